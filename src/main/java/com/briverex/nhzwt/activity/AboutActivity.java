/*
 * Shows the app name with the installed version, and lets the user open the usage agreement or
 * check for a newer release. The version name read in onCreate is kept in a field and sent as the
 * version query parameter. The JSON reply is compared with it to decide between opening
 * VersionActivity with the release details and showing a toast. Both buttons ignore a second tap
 * that CommonUtils reports as a fast double click.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

public class AboutActivity extends Activity {

	private TitleBar titleBar;
	private TextView tv_version;
	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		tv_version = (TextView) findViewById(R.id.about_tv_name_version);

		titleBar.setTitle("关于");

		// Stored so that checkVersion can both send it to the server and compare it with the
		// version in the reply.
		versionName = U.VersionName(this);

		tv_version.setText("讷河政务通" + "V" + versionName);

	}

	/*
	 * 使用协议
	 */
	public void xieyi(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(AboutActivity.this,
					AgreeRegisterActivity.class);
			startActivity(intent);
		}

	}

	/*
	 * 检查版本更新
	 */
	@SuppressWarnings("unused")
	public void checkVersion(View view) {
		if (!CommonUtils.isFastDoubleClick()) {

			U.checkVerson(AboutActivity.this);
			// 检查版本更新
			String url = U.HOST + U.URL_VERSION_CHECK + "?version="
					+ versionName;

			U.get(url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					U.closeDialog();
					String result = info.result;
					try {
						JSONObject jsonObject1 = new JSONObject(result);
						String msg = jsonObject1.getString("msg");
						// A msg of "0" means the reply carries a nested JSON string under sj with
						// the release fields. The two other known msg texts are shown as toasts
						// unchanged, and any other msg is ignored without a message.
						if (msg.equals("0")) {
							String sj = jsonObject1.getString("sj");
							JSONObject jsonObject = new JSONObject(sj);
							String version = jsonObject.getString("version");
							String id = jsonObject.getString("id");
							String description = jsonObject
									.getString("description");
							String file_real_name = jsonObject
									.getString("file_real_name");
							// Any difference opens the update screen, not only a higher number;
							// e.g. a local "1.2" against a server "1.1" still opens
							// VersionActivity.
							if (!versionName.equals(version)) {
								Intent intent2 = new Intent(AboutActivity.this,
										VersionActivity.class);
								intent2.putExtra("version", version);
								intent2.putExtra("file_real_name",
										file_real_name);
								intent2.putExtra("id", id);
								intent2.putExtra("description", description);
								startActivity(intent2);
							} else {
								U.toast(AboutActivity.this, "当前版本为最新版本");
							}

						} else if (msg.equals("当前为最高版本!")) {
							U.toast(AboutActivity.this, msg);

						} else if (msg.equals("暂无可用资源!")) {
							U.toast(AboutActivity.this, msg);
						}

					} catch (Exception e) {
						// A missing key or a malformed reply ends here with only a stack trace,
						// and the user sees no message.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error,
						String msg) {
					U.showNetErr(AboutActivity.this);
					U.closeDialog();
				}
			});

		}
	}

}
