/*
 * Fetches the current user's in-progress applications from the server as a JSON array, lists them,
 * and lets each row open one of four follow-up screens. onCreate sends the request, and on success
 * the parsed array is stored in the jsonArray field and handed to the adapter. The row click
 * handlers (zixun, getMethod, slgzd, ckll) later read their row's fields from that same field by
 * position. Each handler either builds an Intent straight from the row or first makes another GET
 * and forwards data from the reply to the next Activity.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for applications whose state matches the fixed state filter sent in onCreate; its layout
 * is the shared list layout with a TitleBar.
 */
public class ZZBLActivity extends Activity {

	private TitleBar titleBar;
	private ListView listView;
	/**
	 * Filled only when onCreate's request succeeds with a non-empty body; the four row handlers
	 * index into it, and rows exist only once the adapter built from it is set.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		listView = (ListView) findViewById(R.id.list);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("正在办理申请");
		// Adds this Activity to the static list kept by ActivityUtil; nothing in this class
		// removes it again.
		ActivityUtil.activities.add(this);
		// The loading dialog opened here is closed in both onSuccess and onFailure below, so each
		// request outcome dismisses it.
		U.showLoadingDialog(this);
		// Sets the cache expiry on the shared client to 1000 before the GET, so a quick reopen can
		// reuse the reply but a later one fetches the list again.
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		// The user id comes from the shared U.APPPERONID value and the state filter is a fixed
		// literal, so the list always shows one user's applications in one state.
		U.get(U.HOST + "/mpt/insinfo" + "?userid="
				+ U.APPPERONID + "&insstate=" + "正在办理",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						U.closeDialog();
						// An empty array or the literal text null gets a toast and no adapter, so
						// the list stays blank; any other body goes to the JSON parser.
						if(result.equals("[]")||result.equals("null")){
							U.toast(ZZBLActivity.this, "内容为空");
						}else{
						try {
							// A body that is not a JSON array throws here, is caught below, and
							// leaves the list blank with no message to the user.
							jsonArray = new JSONArray(result);
							ZZBLAdapter adapter = new ZZBLAdapter(
									getApplicationContext(), jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The error is shown before the dialog is closed; no adapter is set, so
						// the list stays empty.
						U.showNetErr(ZZBLActivity.this);
						U.closeDialog();
					}
				});
	}

	/**
	 * One row per element of the array it was given; getCount reads the array length each time, so
	 * it follows the same array the handlers read.
	 */
	public class ZZBLAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		public ZZBLAdapter(Context context, JSONArray jsonArray) {
			super();
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its views looked up once; a recycled row brings its
			// ViewHolder back through the tag, so findViewById is skipped.
			if (view == null) {
				view = View.inflate(context, R.layout.zzbl_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.zzbl_tv_no = (TextView) view
						.findViewById(R.id.zzbl_tv_no);
				viewHolder.zzbl_tv_event = (TextView) view
						.findViewById(R.id.zzbl_tv_event);
				viewHolder.zzbl_tv_dept = (TextView) view
						.findViewById(R.id.zzbl_tv_dept);
				viewHolder.zzbl_tv_state = (TextView) view
						.findViewById(R.id.zzbl_tv_state);
				viewHolder.zzbl_tv_time = (TextView) view
						.findViewById(R.id.zzbl_tv_time);
				viewHolder.zzbl_btn_getmethod = (TextView) view
						.findViewById(R.id.zzbl_btn_getmethod);
				viewHolder.zzbl_btn_cklc = (TextView) view
						.findViewById(R.id.zzbl_btn_cklc);
				viewHolder.zzbl_btn_slgzd = (TextView) view
						.findViewById(R.id.zzbl_btn_slgzd);
				viewHolder.zzbl_btn_zixun = (TextView) view
						.findViewById(R.id.zzbl_btn_zixun);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			try {
				// Each field is read with get and cast to String: a missing key throws
				// JSONException, which is caught below and skips the remaining setters and
				// listeners for that row.
				viewHolder.zzbl_tv_no.setText((String) jsonArray
						.getJSONObject(position).get("runnumber"));
				viewHolder.zzbl_tv_event.setText((String) jsonArray
						.getJSONObject(position).get("aeaaName"));
				viewHolder.zzbl_tv_state.setText((String) jsonArray
						.getJSONObject(position).get("insState"));
				viewHolder.zzbl_tv_time.setText((String) jsonArray
						.getJSONObject(position).get("createtime"));
				// setFlags replaces all paint flags with underline plus anti-aliasing, so the four
				// action labels are drawn like links.
				viewHolder.zzbl_btn_cklc.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.zzbl_btn_getmethod.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.zzbl_btn_slgzd.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.zzbl_btn_zixun.getPaint().setFlags(
						Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				viewHolder.zzbl_btn_zixun.setTag(position);
				viewHolder.zzbl_btn_getmethod.setTag(position);
				viewHolder.zzbl_btn_slgzd.setTag(position);
				viewHolder.zzbl_btn_cklc.setTag(position);
				
				// Listeners are set again on every getView call, so a recycled row's buttons act
				// on the new position rather than the one it first showed; isFastDoubleClick drops
				// rapid repeat taps.
				viewHolder.zzbl_btn_getmethod.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CommonUtils.isFastDoubleClick()){
							getMethod(position);
						}
						
					}
				});
				viewHolder.zzbl_btn_cklc.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CommonUtils.isFastDoubleClick()){
							ckll(position);
						}
					}
				});
				viewHolder.zzbl_btn_slgzd.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CommonUtils.isFastDoubleClick()){
							slgzd(position);
						}
						
					}
				});
				viewHolder.zzbl_btn_zixun.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!CommonUtils.isFastDoubleClick()){
							zixun(position);
						}
						
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Holds the looked-up views of one inflated row so that recycling it needs no new lookups.
		 */
		class ViewHolder {
			TextView zzbl_tv_no;
			TextView zzbl_tv_event;
			TextView zzbl_tv_dept;
			TextView zzbl_tv_state;
			TextView zzbl_tv_time;

			TextView zzbl_btn_getmethod;
			TextView zzbl_btn_cklc;
			TextView zzbl_btn_slgzd;
			TextView zzbl_btn_zixun;
		}

	}

	/**
	 * Shows a notice dialog first; only its positive button sends a GET for the row's processKey,
	 * and the reply's processname and department_id are combined with the row's own department
	 * name and processkey to open ZiXunActivity. Closing the dialog any other way sends nothing.
	 */
	public void zixun(int position) {
		try {
			// Declared final because the dialog's button listener and the nested callback capture
			// them.
			final String processkey = (String) jsonArray.getJSONObject(position)
					.get("processKey");
			final String dept = (String) jsonArray.getJSONObject(position).get(
					"department_name");
			AlertDialog.Builder builder = new AlertDialog.Builder(ZZBLActivity.this);
			builder.setTitle("咨询提示");
			builder.setMessage("您好！本栏目受理企业和个人在网上审批方面的有关问题。由于咨询数量较多，回复需要一定的时间。"
					+ "为节省您的宝贵时间，如咨询审批事项方面的问题，建议您在网站首页的“按市直单位申报”中选择相关审批部门，进入您要咨询的审批事项，详细阅读“一次性告知单”，或拨打“一次性告知单”中的“业务咨询电话”进行咨询。"
					+ "如咨询网上审批技术方面的问题，您可以拨打客服电话0000-00000000、00000000进行咨询。");
			builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					U.get(U.HOST
							+ "/mpt/mtpOnlineQuestionApply?processkey="
							+ processkey + "&isIndex=" + "N",
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									try {
										ObjectMapper mapper = new ObjectMapper();
										// The reply is read as a generic map with Jackson; if
										// processname or department_id is not a string, the cast
										// throws, the catch below logs it, and no screen opens.
										Map<String, Object> map = mapper
												.readValue(result,
														new TypeReference<Map<String, Object>>() {
														});
										String processname = (String) map
												.get("processname");
										String department_id = (String) map
												.get("department_id");
										Intent intent = new Intent(
												ZZBLActivity.this, ZiXunActivity.class);
										intent.putExtra("department_id",
												department_id);
										intent.putExtra("processname",
												processname);
										intent.putExtra("dept", dept);
										intent.putExtra("processkey",
												processkey);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(HttpException error, String msg) {
									U.showNetErr(ZZBLActivity.this);

								}
							});

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server how the row's result will be obtained and opens one of two screens. A reply
	 * of literal null gets a toast; otherwise all seven fields are read with getString, so a reply
	 * missing any of them throws and opens nothing, even when only the plain screen would use
	 * them.
	 */
	public void getMethod(int position) {
		try {
			final String insId = (String) jsonArray.getJSONObject(position)
					.get("insId");
			final String processKey = (String) jsonArray.getJSONObject(position)
					.get("processKey");

			// Sets the same short cache expiry as onCreate before this request.
			U.httpUtils.configCurrentHttpCacheExpiry(1000);
			U.get(U.HOST + "/mpt/mptselgain" + "?insId=" + insId
					+ "&processKey=" + processKey + "&opt=" + "get",
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (result.equals("null")) {
								U.toast(ZZBLActivity.this,
										"历史数据无审批结果获取方式");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String gain_type = jsonObject
											.getString("gain_type");
									String post_person = jsonObject
											.getString("post_person");
									String post_phone = jsonObject
											.getString("post_phone");
									String post_fix_phone = jsonObject
											.getString("post_fix_phone");
									String post_address = jsonObject
											.getString("post_address");
									String post_apply_content = jsonObject
											.getString("post_apply_content");
									String post_postcode = jsonObject
											.getString("post_postcode");
									// Only the exact value post opens the postal screen with all
									// delivery fields; any other gain_type opens
									// NormalGetMethodActivity with just gain_type, insId and
									// processKey.
									if (gain_type.equals("post")) {
										Intent intent = new Intent(
												ZZBLActivity.this,
												PostGetMethodActivity.class);
										intent.putExtra("gain_type", gain_type);
										intent.putExtra("post_person",
												post_person);
										intent.putExtra("post_phone",
												post_phone);
										intent.putExtra("post_fix_phone",
												post_fix_phone);
										intent.putExtra("post_address",
												post_address);
										intent.putExtra("post_apply_content",
												post_apply_content);
										intent.putExtra("post_postcode",
												post_postcode);
										intent.putExtra("insId", insId);
										intent.putExtra("processKey",
												processKey);
										startActivity(intent);
									} else {
										Intent intent = new Intent(
												ZZBLActivity.this,
												NormalGetMethodActivity.class);
										intent.putExtra("gain_type", gain_type);
										intent.putExtra("insId", insId);
										intent.putExtra("processKey",
												processKey);
										startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(ZZBLActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies eight fields of the row into extras for SLGZDActivity with no network call. getString
	 * turns non-string values into text, while department_name uses get with a cast and throws on
	 * a non-string. The id goes under the key insid, not insId as in getMethod, so the receiving
	 * screen must read that spelling.
	 */
	public void slgzd(int position) {
		try {
			String aeaaName = jsonArray.getJSONObject(position).getString(
					"aeaaName");
			String processKey = jsonArray.getJSONObject(position).getString(
					"processKey");
			String department_name = (String) jsonArray.getJSONObject(position)
					.get("department_name");
			String runnumber = jsonArray.getJSONObject(position).getString(
					"runnumber");
			String startTime = jsonArray.getJSONObject(position).getString(
					"startTime");
			String appPersonName = jsonArray.getJSONObject(position).getString(
					"appPersonName");
			String acceptPeriod = jsonArray.getJSONObject(position).getString(
					"acceptPeriod");
			String insid = jsonArray.getJSONObject(position).getString("insId");
			Intent intent = new Intent(this, SLGZDActivity.class);
			intent.putExtra("department_name", department_name);
			intent.putExtra("runnumber", runnumber);
			intent.putExtra("startTime", startTime);
			intent.putExtra("aeaaName", aeaaName);
			intent.putExtra("appPersonName", appPersonName);
			intent.putExtra("processKey", processKey);
			intent.putExtra("acceptPeriod", acceptPeriod);
			intent.putExtra("insid", insid);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the step history for the row's insId and passes the raw reply body unparsed to
	 * LiuChengActivity, so parsing happens there. No cache expiry is set here, so this request
	 * uses whatever value the shared client last had.
	 */
	public void ckll(int position) {
		try {
			String insId = (String) jsonArray.getJSONObject(position).get(
					"insId");
			U.get(U.HOST + "/mpt/mptcklc" + "?insid=" + insId,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								Intent intent = new Intent(ZZBLActivity.this,
										LiuChengActivity.class);
								intent.putExtra("result", result);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(ZZBLActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
