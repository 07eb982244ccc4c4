/*
 * Shows two lists of downloadable files, sample forms and attachments, decoded from the JSON
 * string passed in the launching Intent's "result" extra. Each row has a download link, and
 * attachment rows also have a delete link. A download runs on its own thread, saves the file under
 * an "hz" directory and posts all dialog and toast updates back through titleBar. A delete asks
 * for confirmation first, calls the server, removes the row from list_fj and broadcasts a fresh
 * attachment listing. list_fj, list_yb and the adapter field are filled in onCreate, so every row
 * action depends on onCreate having parsed the extra.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class YangBiaoActivity extends Activity {
	private ListView listView_yb;
	private TitleBar titleBar;
	private List<Map<String, String>> list_fj;
	private List<Map<String, String>> list_yb;
	/**
	 * delete_fj notifies only this FuJianAdapter after removing a row; the sample-form adapter
	 * lives in a local inside onCreate and is never stored.
	 */
	private FuJianAdapter adapter;
	private ListView listView_fj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yangbiao);
		this.listView_yb = (ListView) findViewById(R.id.yangbiao_listView);
		this.listView_fj = (ListView) findViewById(R.id.fj_listView);
		this.titleBar = (TitleBar) findViewById(R.id.yangbiao_title_bar);
		titleBar.setTitle("附件");
		// The extra must be a JSON object whose "fj" and "yb" values are turned into strings with
		// + "" and then parsed again as arrays of string-to-string maps, so each value must itself
		// hold JSON array text.
		String result = getIntent().getStringExtra("result");
		try {
			ObjectMapper om = new ObjectMapper();
			Map<String, Object> map = om.readValue(result,
					new TypeReference<Map<String, Object>>() {
					});
			// Example: {"fj":"[{\"file_name\":\"a\"}]"} gives fj = [{"file_name":"a"}], which
			// parses into a list with one map whose file_name is "a".
			String fj = map.get("fj") + "";
			String yb = map.get("yb") + "";
			list_fj = om.readValue(fj,
					new TypeReference<List<Map<String, String>>>() {
					});
			list_yb = om.readValue(yb,
					new TypeReference<List<Map<String, String>>>() {
					});
			if (!list_yb.equals("[]")) {
				// Each pass builds a new adapter over the same list and replaces the previous one,
				// so the last one stays attached. With an empty list no adapter is set, but the
				// ListView is still made visible.
				for (int i = 0; i < list_yb.size(); i++) {
					final YangBiaoAdapter adapter = new YangBiaoAdapter(this,
							list_yb);
					listView_yb.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				listView_yb.setVisibility(View.VISIBLE);
			}
			if (!list_fj.equals("[]")) {
				for (int i = 0; i < list_fj.size(); i++) {
					adapter = new FuJianAdapter(this, list_fj);
					listView_fj.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				listView_fj.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下载样表
	private void down_yangbiao(final int position) {
		// Reads the row's FTP and server fields from list_yb by position, then runs the download
		// off the main thread. The dialog from U.showDialog is closed on every path through the
		// worker.
		U.showDialog(this);
		final String ftp_path = list_yb.get(position).get("ftp_path");
		final String server_ip = list_yb.get(position).get("server_ip");
		final String server_out_ip = list_yb.get(position).get("server_out_ip");
		final String file_name = list_yb.get(position).get("file_name");
		final String file_real_name = list_yb.get(position).get("file_real_name");
		// The network and file work runs on this plain thread, so toasts and U.closeDialog are
		// mostly posted through titleBar to run on the UI thread.
		new Thread() {
			public void run() {
				try {
					// Query values are appended exactly as stored in the row map, in the order
					// ftp_path, server_out_ip, server_ip, file_name.
					StringBuilder sb1 = new StringBuilder(String.valueOf(U.HOST))
							.append("/mpt/mtdownloadFile")
							.append("?ftp_path=").append(ftp_path)
							.append("&server_out_ip=").append(server_out_ip)
							.append("&server_ip=").append(server_ip)
							.append("&file_name=").append(file_name);
					URL url = new URL(sb1.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// The connection waits at most 10000 ms to connect; any response code other
					// than 200 takes the "网络请求失败" branch.
					conn.setConnectTimeout(10000);
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						String fileName = file_real_name;
						if (is != null) {
							String status = Environment
									.getExternalStorageState();
							int startIndex = 0;
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								// Files land in an "hz" directory under U.getSdcardPath(), which
								// is created on first use.
								File dir = new File(U.getSdcardPath()
										+ "/hz");
								if (!dir.exists()) {
									dir.mkdirs();
								}
								final String filepath = dir + "/" + fileName;
								File file = new File(filepath);
								// A file_real_name that resolves outside dir only closes the
								// dialog and returns silently, with no toast and nothing written.
								if (!isInsideDir(dir, file)) {
									titleBar.post(new Runnable() {
										@Override
										public void run() {
											U.closeDialog();
										}
									});
									return;
								}
								// A file that already exists is left untouched and is not
								// overwritten, yet it is still reported as downloaded below.
								if (!file.exists()) {

									FileOutputStream fos = new FileOutputStream(
											file);
									// Copies the response in 1024-byte chunks; startIndex is
									// always 0, so each write stores exactly the len bytes just
									// read.
									while ((len = is.read(buffer)) != -1) {
										fos.write(buffer, startIndex, len);
									}
									fos.flush();// 将数据刷到文件中
									fos.close();// 关闭流
								}
								// 下载窗口关闭
								titleBar.post(new Runnable() {
									@Override
									public void run() {
										U.closeDialog();
										U.toast(YangBiaoActivity.this, "下载完成"
												+ filepath);
									}
								});
								
								// Only .doc and .txt paths launch an ACTION_VIEW Intent, with MIME
								// type "application/wps" and FLAG_ACTIVITY_NEW_TASK, and they are
								// started straight from this worker thread. Every other extension
								// only gets a toast with the path.
								if (filepath.endsWith(".doc")
										|| filepath.endsWith(".txt")) {
									U.closeDialog();
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setDataAndType(Uri.fromFile(new File(
											filepath)), "application/wps");
									startActivity(intent);
								} else {
									titleBar.post(new Runnable() {
										@Override
										public void run() {
											U.toast(YangBiaoActivity.this,
													"文件路径：" + filepath);
										}
									});
								}

							} else {
								titleBar.post(new Runnable() {
									@Override
									public void run() {
										U.closeDialog();
										U.toast(YangBiaoActivity.this, "内存卡不可用");
									}
								});
							}
						}
					} else {
						titleBar.post(new Runnable() {
							@Override
							public void run() {
								U.closeDialog();
								U.toast(YangBiaoActivity.this, "网络请求失败");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					titleBar.post(new Runnable() {
						@Override
						public void run() {
							U.closeDialog();
							U.toast(YangBiaoActivity.this, "网络请求失败");
						}
					});
				}
			};
		}.start();
	}
	
	/**
	 * Resolves both paths canonically, which removes "..", "." and symlinks, and then tests that
	 * the target lies strictly below dir. Example: dir /sdcard/hz with name "../x" resolves to
	 * /sdcard/x and fails; "a.doc" resolves to /sdcard/hz/a.doc and passes. It throws IOException
	 * if either path cannot be resolved.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// Adding the separator stops a sibling such as /sdcard/hzother from matching /sdcard/hz,
		// and it rejects dir itself, for example when the name is empty.
		return target.startsWith(base + File.separator);
	}

	/**
	 * Reads the row's FTP credentials and paths up front, then asks for confirmation. The request
	 * is sent only from the dialog's "删除" button.
	 */
	public void delete_fj(final int position){
		final String deletePath = list_fj.get(position).get("deletePath");
		final String server_ip = list_fj.get(position).get("server_ip");
		final String ftp_user_name = list_fj.get(position).get("ftp_user_name");
		final String file_name = list_fj.get(position).get("file_name");
		final String ftp_user_password = list_fj.get(position).get("ftp_user_password");
		final String ftp_port = list_fj.get(position).get("ftp_port");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo); // 设置标题的图片
		builder.setTitle("提示信息");
		builder.setMessage("您确认要删除么?");
		// The positive slot carries the "取消" label and only dismisses; the destructive action is
		// wired to the negative slot below.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				U.showDeleteDialog(YangBiaoActivity.this);
				String url = U.HOST + "/mpt/deletefile" + "?operate=delete"
						+ "&deletePath=" + deletePath + "&file_name=" + file_name
						+ "&ftp_user_name=" + ftp_user_name + "&ftp_user_password="
						+ ftp_user_password + "&server_ip=" + server_ip
						+ "&ftp_port=" + ftp_port + "&attachId" + file_name;
				// attachId is sent with the same value as file_name.
				U.get(U.HOST + "/mpt/deletefile" + "?operate=delete"
						+ "&deletePath=" + deletePath + "&file_name=" + file_name
						+ "&ftp_user_name=" + ftp_user_name + "&ftp_user_password="
						+ ftp_user_password + "&server_ip=" + server_ip
						+ "&ftp_port=" + ftp_port + "&attachId=" + file_name,
						new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						U.closeDialog();
						String result = arg0.result;
						// Only a body that equals exactly "true" counts as deleted; any other body
						// keeps the row and shows "删除失败".
						if (result.equals("true")) {
							U.toast(YangBiaoActivity.this, "删除成功");
							// Removes the row by the position captured when the row was bound. The
							// adapter field shares list_fj, so notifying it refreshes the list.
							list_fj.remove(position);
							adapter.notifyDataSetChanged();
							// Sets the cache expiry of the shared U.httpUtils to 1000 ms before
							// the follow-up request, and the setting stays in place for later
							// calls through it.
							U.httpUtils.configCurrentHttpCacheExpiry(1000);
							// Re-fetches the attachment list for U.PROCESSKEY and U.FLOWINSID and
							// hands the raw response on by broadcast instead of updating this
							// screen.
							U.get(U.HOST + "/mpc/seeattach"
									+ "?processkey=" + U.PROCESSKEY
									+ "&flow_ins_id=" + U.FLOWINSID,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> arg0) {
											String result = arg0.result;
											try {
												Intent inetnt = new Intent();
												// Receivers registered for this action string get
												// the new listing in the "result" extra, in the same
												// key this activity reads on start.
												inetnt.setAction("net.cnwisdom.hhzwt.action.Delete_ACTION");
												inetnt.putExtra("result", result);
												sendBroadcast(inetnt);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(HttpException arg0,
												String arg1) {
											U.showNetErr(YangBiaoActivity.this);
										}
									});

						} else {
							U.toast(YangBiaoActivity.this, "删除失败");
						}
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure shows U.showNetErr and closes the dialog; the row
						// stays in the list.
						U.showNetErr(YangBiaoActivity.this);
						U.closeDialog();
					}
				});
			}
		});
		builder.create().show();
	}

	// 下载附件
	private void down_fj(final int position) {
		// Same flow as down_yangbiao but reads the row from list_fj. It uses the same "hz"
		// directory, so a sample form and an attachment with the same file_real_name resolve to
		// the same file, and the second one is not written.
		U.showDialog(this);
		final String ftp_path = list_fj.get(position).get("ftp_path");
		final String server_ip = list_fj.get(position).get("server_ip");
		final String server_out_ip = list_fj.get(position).get("server_out_ip");
		final String file_name = list_fj.get(position).get("file_name");
		final String file_real_name = list_fj.get(position).get("file_real_name");
		new Thread() {
			public void run() {
				try {
					StringBuilder sb1 = new StringBuilder(String.valueOf(U.HOST))
							.append("/mpt/mtdownloadFile")
							.append("?ftp_path=").append(ftp_path)
							.append("&server_out_ip=").append(server_out_ip)
							.append("&server_ip=").append(server_ip)
							.append("&file_name=").append(file_name);
					URL url = new URL(sb1.toString());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream is = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						String fileName = file_real_name;
						if (is != null) {
							String status = Environment
									.getExternalStorageState();
							int startIndex = 0;
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								File dir = new File(U.getSdcardPath()
										+ "/hz");
								if (!dir.exists()) {
									dir.mkdirs();
								}
								final String filepath = dir + "/" + fileName;
								File file = new File(filepath);
								if (!isInsideDir(dir, file)) {
									titleBar.post(new Runnable() {
										@Override
										public void run() {
											U.closeDialog();
										}
									});
									return;
								}
								if (!file.exists()) {

									FileOutputStream fos = new FileOutputStream(
											file);
									while ((len = is.read(buffer)) != -1) {
										fos.write(buffer, startIndex, len);
									}
									fos.flush();// 将数据刷到文件中
									fos.close();// 关闭流
								}
								// 下载窗口关闭
								titleBar.post(new Runnable() {
									@Override
									public void run() {
										U.closeDialog();
										U.toast(YangBiaoActivity.this, "下载完成"
												+ filepath);
									}
								});

								if (filepath.endsWith(".doc")
										|| filepath.endsWith(".txt")) {
									U.closeDialog();
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.setDataAndType(Uri.fromFile(new File(
											filepath)), "application/wps");
									startActivity(intent);
									// 不获取wps的返回值
									titleBar.post(new Runnable() {
										@Override
										public void run() {
											U.toast(YangBiaoActivity.this,
													"文件路径：" + filepath);
										}
									});
								} else {
									titleBar.post(new Runnable() {
										@Override
										public void run() {
											U.toast(YangBiaoActivity.this,
													"文件路径：" + filepath);
										}
									});
								}

							} else {
								titleBar.post(new Runnable() {
									@Override
									public void run() {
										U.closeDialog();
										U.toast(YangBiaoActivity.this, "内存卡不可用");
									}
								});
							}
						}
					} else {
						titleBar.post(new Runnable() {
							@Override
							public void run() {
								U.closeDialog();
								U.toast(YangBiaoActivity.this, "网络请求失败");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					titleBar.post(new Runnable() {
						@Override
						public void run() {
							U.closeDialog();
							U.toast(YangBiaoActivity.this, "网络请求失败");
						}
					});
				}
			};
		}.start();
	}

	/**
	 * Adapter for list_yb that binds a title and an underlined download link per row. It keeps the
	 * list it is given as is, so changes to that list show after notifyDataSetChanged.
	 */
	class YangBiaoAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		public YangBiaoAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored as the untagged tag, which avoids repeated
			// findViewById calls.
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.yangbiao_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.yangbiao_tv_title);
				holder.tv_download = (TextView) convertView
						.findViewById(R.id.yangbiao_btn_download);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 处理数据
			final String file_real_name = list.get(position).get(
					"file_real_name");
			final String ftp_path = list.get(position).get("ftp_path");
			// The keys read here are "sever_out_ip" and "sever_ip", while the download methods
			// read "server_out_ip" and "server_ip" from the row maps.
			final String server_out_ip = list.get(position).get("sever_out_ip");
			final String server_ip = list.get(position).get("sever_ip");
			final String file_name = list.get(position).get("file_name");
			holder.tv_title.setText(file_real_name);
			// These keyed tags are set on every bind, but the click handler passes only position;
			// the download re-reads the row from list_yb.
			convertView.setTag(R.id.ftp_path, ftp_path);
			convertView.setTag(R.id.server_ip, server_ip);
			convertView.setTag(R.id.server_out_ip, server_out_ip);
			convertView.setTag(R.id.file_name, file_name);
			convertView.setTag(R.id.file_real_name, file_real_name);
			holder.tv_download.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.HINTING_ON);
			holder.tv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are filtered through CommonUtils.isFastDoubleClick so that one tap
					// does not start two download threads.
					if (!CommonUtils.isFastDoubleClick()) {
						down_yangbiao(position);
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_download;
		}
	}

	/**
	 * Adapter for list_fj that works like YangBiaoAdapter but adds an underlined delete link. The
	 * activity holds it in the adapter field so delete_fj can refresh it.
	 */
	class FuJianAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		public FuJianAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = View.inflate(context, R.layout.fujian_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.fj_name);
				holder.tv_download = (TextView) convertView
						.findViewById(R.id.fj_down);
				holder.tv_delete = (TextView) convertView.findViewById(R.id.fj_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 处理数据
			final String file_real_name = list.get(position).get(
					"file_real_name");
			final String ftp_path = list.get(position).get("ftp_path");
			final String server_out_ip = list.get(position).get("sever_out_ip");
			final String server_ip = list.get(position).get("sever_ip");
			final String file_name = list.get(position).get("file_name");
			holder.tv_title.setText(file_real_name);
			convertView.setTag(R.id.ftp_path, ftp_path);
			convertView.setTag(R.id.server_ip, server_ip);
			convertView.setTag(R.id.server_out_ip, server_out_ip);
			convertView.setTag(R.id.file_name, file_name);
			convertView.setTag(R.id.file_real_name, file_real_name);
			holder.tv_download.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.HINTING_ON);
			holder.tv_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.HINTING_ON);
			holder.tv_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isFastDoubleClick()) {
						down_fj(position);
					}
				}
			});
			// Delete uses the same fast-click filter and only opens the confirmation dialog;
			// nothing is removed until the server replies "true".
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isFastDoubleClick()) {
					  delete_fj(position);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_download;
			TextView tv_delete;
		}
	}

}
