/*
 * Shows one published case and its attachments. onCreate reads the JSON in the "result" extra with
 * Jackson: the top level is a map whose "ins" value is itself a JSON string of case fields, and
 * whose "file" value is a JSON string holding the attachment list. The case fields fill the fixed
 * TextViews found by initView, and each attachment gets a block of rows built in code and added to
 * ll_gongshi. Each block's download link starts a background thread that fetches the file over
 * HTTP and saves it under the hz folder on external storage, reporting back through titleBar.post.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

@SuppressLint("ResourceAsColor")
public class GongShiActivity extends Activity {

	private TitleBar titleBar;
	private TextView tv_sqbh, tv_cljs, tv_spsx, tv_ywsl, tv_ywpz, tv_dqyw,
			tv_sqf;
	private LinearLayout ll_gongshi;
	/**
	 * Attachment list parsed from "file"; each entry is a string map with file_name,
	 * file_real_name, ftp_path, server_ip, server_out_ip and name_cn.
	 */
	private List<Map<String, String>> list;
	/**
	 * Heading above the attachment section, hidden together with it when there are no attachments.
	 */
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongshifujian);

		// initView must run first, because the underline below and everything in the try block use
		// the views it looks up.
		initView();
		tv.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线

		// Any parse failure, including a missing "ins" or "file" key, jumps to the empty catch at
		// the end, leaving the screen partly filled with no message.
		try {
			String result = getIntent().getStringExtra("result");

			ObjectMapper objectMapper = new ObjectMapper();

			// All values are typed as strings, which is why "ins" and "file" are parsed a second
			// time from their string form.
			Map<String, String> jsonMap = objectMapper.readValue(result,
					new TypeReference<Map<String, String>>() {
					});

			String insString = jsonMap.get("ins");
			Map<String, String> insMap = objectMapper.readValue(insString,
					new TypeReference<Map<String, String>>() {
					});

			String fileString = jsonMap.get("file");
			list = objectMapper.readValue(fileString,
					new TypeReference<List<Map<String, String>>>() {
					});

			tv_sqbh.setText(insMap.get("runnumber"));
			tv_cljs.setText(insMap.get("receviedTime"));
			tv_spsx.setText(insMap.get("processName"));
			tv_sqf.setText(insMap.get("appPersonName"));
			tv_ywsl.setText(insMap.get("startTime"));
			tv_ywpz.setText(insMap.get("completeTime"));
			tv_dqyw.setText(insMap.get("insState"));

			// This compares the raw text "[]", so an empty list written any other way, such as "[
			// ]", takes the else branch and simply adds no rows.
			if (jsonMap.get("file").equals("[]")) {
				ll_gongshi.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			} else {
				ll_gongshi.setVisibility(View.VISIBLE);
				tv.setVisibility(View.VISIBLE);

				// Each pass appends six children in a fixed order: name row, divider,
				// attachment-name row, divider, download row, divider.
				for (int i = 0; i < list.size(); i++) {

					// Held in final locals so that each row's click listener captures that row's
					// values, not the last row's.
					final String file_name = list.get(i).get("file_name"); // 文件原名
					final String file_real_name = list.get(i).get(
							"file_real_name"); // 文件真名
					final String ftp_path = list.get(i).get("ftp_path"); // 文件路径
					final String server_ip = list.get(i).get("server_ip"); // 服务器ip
					final String server_out_ip = list.get(i).get(
							"server_out_ip"); // 服务器out_ip
					final String name_cn = list.get(i).get("name_cn"); // 目录名称

					// 定义目录名称横向布局
					LinearLayout ll_mulumc = new LinearLayout(this);
					ll_mulumc.setOrientation(LinearLayout.HORIZONTAL);
					ll_mulumc.setPadding(0, 5, 0, 5); // 布局距上下的距离

					// 动态定义 目录名称
					TextView mulumc = new TextView(this);
					mulumc.setPadding(15, 15, 0, 5);
					mulumc.setText("目录名称：");
					mulumc.setTextSize(16);
					mulumc.setTextColor(Color.parseColor("#999999"));
					// 定义 目录名称的值
					TextView tv_mulumc = new TextView(this);
					tv_mulumc.setTextSize(16);
					tv_mulumc.setTextColor(Color.parseColor("#4d4d4d"));
					tv_mulumc.setText(name_cn);
					ll_mulumc.addView(mulumc);
					ll_mulumc.addView(tv_mulumc);

					// 第一条横线布局
					LinearLayout ll_view = new LinearLayout(this);
					ll_view.setOrientation(LinearLayout.HORIZONTAL);
					// 动态设置第一条横线
					View view3 = new View(this);
					view3.setBackgroundColor(Color.parseColor("#cccccc"));
					view3.setPadding(0, 10, 0, 10);
					LayoutParams layoutParams3 = new LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					layoutParams3.leftMargin = 10;
					layoutParams3.rightMargin = 10;
					view3.setLayoutParams(layoutParams3);
					ll_view.addView(view3);

					// 定义附件名称横向布局
					LinearLayout ll_fujianmc = new LinearLayout(this);
					ll_fujianmc.setPadding(0, 5, 0, 5);

					LayoutParams layoutParams2 = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);

					ll_fujianmc.setGravity(Gravity.CENTER_VERTICAL);
					ll_fujianmc.setLayoutParams(layoutParams2);
					ll_fujianmc.setOrientation(LinearLayout.HORIZONTAL);

					// 定义附件名称
					TextView fujianmc = new TextView(this);
					fujianmc.setPadding(15, 15, 0, 5);
					fujianmc.setTextSize(16);
					fujianmc.setTextColor(Color.parseColor("#999999"));
					fujianmc.setText("附件名称：");
					// 定义 附件 名称的值
					TextView tv_fujianmc = new TextView(this);
					tv_fujianmc.setTextSize(16);
					tv_fujianmc.setLayoutParams(layoutParams2);
					tv_fujianmc.setTextColor(Color.parseColor("#4d4d4d"));
					// Long names are cut in the middle, so the start and the extension stay
					// visible.
					tv_fujianmc.setEllipsize(TruncateAt.MIDDLE);
					tv_fujianmc.setText(file_real_name);
					ll_fujianmc.addView(fujianmc);
					ll_fujianmc.addView(tv_fujianmc);

					// 第二条横线布局
					LinearLayout ll_view2 = new LinearLayout(this);
					ll_view2.setOrientation(LinearLayout.HORIZONTAL);
					// 动态设置第二条横线
					View view4 = new View(this);
					view4.setBackgroundColor(Color.parseColor("#cccccc"));
					view4.setPadding(0, 10, 0, 10);
					LayoutParams layoutParams4 = new LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					layoutParams4.leftMargin = 10;
					layoutParams4.rightMargin = 10;
					view4.setLayoutParams(layoutParams4);
					ll_view2.addView(view4);

					// 定义 下载按钮横向布局
					LinearLayout ll_btn = new LinearLayout(this);
					ll_btn.setOrientation(LinearLayout.HORIZONTAL);
					ll_btn.setPadding(0, 5, 0, 5);
					LayoutParams layoutParams5 = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams5.leftMargin = 10;
					layoutParams5.rightMargin = 10;
					ll_btn.setGravity(Gravity.RIGHT);

					// 定义 下载 按钮
					final TextView button = new TextView(this);
					button.setText("下载");

					ll_btn.setLayoutParams(layoutParams5);
					button.setClickable(true);
					button.setTextColor(Color.parseColor("#2196f3"));
					button.setTextSize(16);
					button.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
					ll_btn.addView(button);

					// 第三条横线
					View view = new View(this);
					view.setBackgroundColor(R.color.view_color);
					view.setPadding(0, 10, 0, 10);
					LayoutParams ll = new LayoutParams(
							LayoutParams.MATCH_PARENT, 1);
					ll.leftMargin = 10;
					ll.rightMargin = 10;
					view.setLayoutParams(ll);

					ll_gongshi.addView(ll_mulumc);
					ll_gongshi.addView(ll_view);
					ll_gongshi.addView(ll_fujianmc);
					ll_gongshi.addView(ll_view2);
					ll_gongshi.addView(ll_btn);
					ll_gongshi.addView(view);

					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The progress dialog is shown on the main thread before the worker
							// starts, and the worker's result paths close it.
							U.showDialog(GongShiActivity.this);
							new Thread() {
								public void run() {
									// 防抖
									if (!CommonUtils.isFastDoubleClick()) {
										try {
											// The server finds the file from the FTP path, the two
											// server addresses and the stored file_name, while the
											// saved copy is named with file_real_name.
											URL url = new URL(U.HOST
													+ "/mpt/mtdownloadFile"
													+ "?ftp_path=" + ftp_path
													+ "&server_out_ip="
													+ server_out_ip
													+ "&server_ip="
													+ server_ip + "&file_name="
													+ file_name);
											HttpURLConnection conn = (HttpURLConnection) url
													.openConnection();
											conn.setRequestMethod("GET");
											// Only the connect wait is bounded, at 10 seconds, and
											// any status other than 200 ends in the failure toast.
											conn.setConnectTimeout(10 * 1000);
											if (conn.getResponseCode() == 200) {
												U.closeDialog();
												InputStream in = conn
														.getInputStream();
												byte[] buf = new byte[1024];
												int hasRead = 0;
												String fileName = file_real_name;
												// When the stream is null or external storage is not
												// mounted, nothing is written and no completion
												// toast appears.
												if (null != in
														&& Environment
																.getExternalStorageState()
																.equals(Environment.MEDIA_MOUNTED)) {
													File dir = new File(
															U.getSdcardPath()
																	+ "/hz");
													if (!dir.exists()) {
														dir.mkdirs();
													}
													// The file is saved as the sdcard path plus /hz/ and
													// file_real_name. An existing file with that name is
													// kept, and the toast still reports its path.
													final String filepath = dir
															+ "/" + fileName;
													File file = new File(
															filepath);
													// 已存在的文件不再覆盖
													if (!file.exists()) {
														FileOutputStream fos = new FileOutputStream(
																file);
														// Copies in 1024-byte chunks until read returns -1
														// at the end of the stream.
														while ((hasRead = in
																.read(buf)) != -1) {
															fos.write(buf, 0,
																	hasRead);
														}
														fos.flush();
														fos.close();
													}
													// Toasts must run on the main thread, so results are
													// posted through titleBar rather than shown from the
													// worker.
													titleBar.post(new Runnable() {
														@Override
														public void run() {
															U.closeDialog();
															U.toast(
																	GongShiActivity.this,
																	"下载完成"
																			+ filepath);
														}
													});
												}// end if
											} else {
												titleBar.post(new Runnable() {
													@Override
													public void run() {
														U.closeDialog();
														U.toast(
																GongShiActivity.this,
																"网络请求失败");
													}
												});

											}
										} catch (Exception e) {
											// Bad URLs, connection errors and write failures all
											// end in the same failure message.
											e.printStackTrace();
											titleBar.post(new Runnable() {
												@Override
												public void run() {
													U.closeDialog();
													U.toast(GongShiActivity.this,
															"网络请求失败");
												}
											});
										}
									}
								};
							}.start();

						}
					});
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Looks up the fixed views and sets the title; it runs once from onCreate, before any of them
	 * are used.
	 */
	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("公示附件");
		tv_cljs = (TextView) findViewById(R.id.gs_tv_cljs);
		tv_dqyw = (TextView) findViewById(R.id.gs_tv_dqyw);
		tv_spsx = (TextView) findViewById(R.id.gs_tv_spsx);
		tv_sqbh = (TextView) findViewById(R.id.gs_tv_sqbh);
		tv_sqf = (TextView) findViewById(R.id.gs_tv_sqf);
		tv_ywpz = (TextView) findViewById(R.id.gs_tv_ywpz);
		tv_ywsl = (TextView) findViewById(R.id.gs_tv_ywsl);
		ll_gongshi = (LinearLayout) findViewById(R.id.ll_gongshi);
		tv = (TextView) findViewById(R.id.tv);
	}

}
