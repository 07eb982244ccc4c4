/*
 * Looks up one application by the number the user enters. When the server finds it, the response's
 * fields are passed as string extras to SearchResultActivity, and this screen then closes. The
 * literal response "null" produces a toast. A missing field or bad JSON is only logged.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

public class SearchNoActivity extends Activity {
	private EditText et_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_no);

		et_no = (EditText) findViewById(R.id.search_et_no);
	}


	/**
	 * 点击查询请求后台数据
	 */
	public void search(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Trimmed, so input made only of spaces counts as empty and sends no request.
			final String nummber = et_no.getText().toString().trim();
			if (TextUtils.isEmpty(nummber)) {
				U.toast(SearchNoActivity.this, "您要查询的申请编号不能为空");
			} else {
				U.get(U.HOST + "/mpt/queryinsinfo" + "?nummber="
						+ nummber, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// "null" is the server's answer for an unknown number.
							if (!result.equals("null")) {
								JSONObject jsObject = new JSONObject(result);
								// getString throws when a key is absent. The catch then swallows
								// it, so no screen opens and no message is shown.
								String insState = jsObject.getString("insState");
								String runnumber = jsObject
										.getString("runnumber");
								String aeaaName = jsObject
										.getString("processName");
								String createtime = jsObject
										.getString("createtime");
								String insId = jsObject.getString("insId");
								String processKey = jsObject
										.getString("processKey");
								String businessdep = jsObject.getString("businessDep");
								String sonleveldep = jsObject.getString("sonleveldep");
								String receviedTime = jsObject.getString("receviedTime");
								String startTime = jsObject.getString("startTime");
								String appPersonName = jsObject.getString("appPersonName");
								String acceptPeriod = jsObject.getString("acceptPeriod");
								String department_name = jsObject.getString("department_name");
								
								Intent intent = new Intent(
										SearchNoActivity.this,
										SearchResultActivity.class);
								// 补正状态下额外传递环节名称
								if (insState.equals("补正")) {
									String snodeName = jsObject
											.getString("snadeName");
									intent.putExtra("snodeName", snodeName);
								}
								intent.putExtra("insState", insState);
								intent.putExtra("runnumber", runnumber);
								intent.putExtra("aeaaName", aeaaName);
								intent.putExtra("createtime", createtime);
								intent.putExtra("insId", insId);
								intent.putExtra("processKey", processKey);
								intent.putExtra("businessdep", businessdep);
								intent.putExtra("sonleveldep", sonleveldep);
								intent.putExtra("receviedTime", receviedTime);
								intent.putExtra("startTime", startTime);
								intent.putExtra("appPersonName", appPersonName);
								intent.putExtra("acceptPeriod", acceptPeriod);
								intent.putExtra("department_name", department_name);
								// finish comes after startActivity, so going back from the result
								// skips this search screen.
								SearchNoActivity.this.startActivity(intent);
								finish();
							} else {
								U.toast(SearchNoActivity.this,
										"对不起，没有您要查询的申请事项");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only the failure callback reports network errors; a success with
						// unusable content stays silent.
						U.showNetErr(SearchNoActivity.this);
					}
				});
			}
		}
	}

	public void back(View v) {
		finish();
	}
}
