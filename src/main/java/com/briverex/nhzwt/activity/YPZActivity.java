/*
 * Lists the current user's applications in the "批准" state, which come from /mpt/insinfo. Each row
 * offers three actions: public notice (gongshi), evaluation (pingyi) and complaint (tousu). The
 * reply is parsed into the jsonArray field. YPZAdapter renders each object, and each row's buttons
 * pass that row's position to the matching action method. Each action reads fields at that index,
 * makes one more request and opens the next screen. A receiver for the PINGYI_ACTION broadcast
 * restarts this screen so the list is fetched again. It is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class YPZActivity extends Activity {
	private ListView listView;
	private TitleBar titleBar;
	/**
	 * This field is set only when a non-empty reply is parsed, and it is read by position in
	 * gongshi, pingyi and tousu. Their buttons exist only after the adapter has been built from
	 * it.
	 */
	private JSONArray jsonArray;
	/**
	 * On the matching action this starts a fresh YPZActivity and finishes the current one, so
	 * onCreate runs again and reloads the list.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("net.cnwisdom.hhzwt.action.PINGYI_ACTION")) {
				Intent intent1 = new Intent(YPZActivity.this, YPZActivity.class);
				startActivity(intent1);
				finish();
			}
		}
	};
	private String callbackActivityPackageName;
	private String callbackActivityClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		listView = (ListView) findViewById(R.id.list);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("已批准申请");
		// 加入被管理的activity
		ActivityUtil.activities.add(this);
		// The loading dialog is closed in both onSuccess and onFailure, so neither outcome leaves
		// it showing.
		U.showLoadingDialog(this);
		Intent intent = getIntent();

		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		U.get(U.HOST + "/mpt/insinfo"
						+ "?userid=" + U.APPPERONID
						+ "&insstate=" + "批准",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						U.closeDialog();
						// A body of "[]" or the literal "null" means no approved items. A toast is
						// shown and no adapter is set, so the list stays blank.
						if (result.equals("[]") || result.equals("null")) {
							U.toast(YPZActivity.this, "内容为空");
						} else {
							try {
								jsonArray = new JSONArray(result);
								YPZAdapter adapter = new YPZAdapter(
										getApplicationContext(), jsonArray);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(YPZActivity.this);
						U.closeDialog();
					}
				});
		// This registration is paired with the unregisterReceiver call in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.cnwisdom.hhzwt.action.PINGYI_ACTION");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 公示
	 * 
	 * @param position
	 */
	public void gongshi(int position) {
		// If the row lacks any of the three keys, or insId is not a String, the exception is
		// caught below and no request is made. The reply body is passed unparsed to
		// GongShiActivity as the "result" extra.
		String insId = null;
		String processKey = null;
		String runnumber = null;
		try {
			insId = (String) jsonArray.getJSONObject(position).get("insId");
			processKey = jsonArray.getJSONObject(position).getString(
					"processKey");
			runnumber = jsonArray.getJSONObject(position).getString("runnumber");
			U.get(U.HOST
							+ "/mpt/mptpublicFile"
							+ "?insId=" + insId
							+ "&processKey=" + processKey
							+ "&runnumber=" + runnumber,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							Intent intent = new Intent(YPZActivity.this,
									GongShiActivity.class);
							intent.putExtra("result", result);
							startActivity(intent);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(YPZActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 评议
	 * 
	 * @param position
	 */
	private void pingyi(int position) {
		// The six row values are copied into final locals so the callback can put them into the
		// PYActivity intent. PYActivity opens only when the mptcouncilcx reply is anything other
		// than the literal "null"; otherwise nothing visible happens.
		try {
			final String runnumber = (String) jsonArray.getJSONObject(position).get(
					"runnumber");
			final String createtime = (String) jsonArray.getJSONObject(position).get(
					"createtime");
			final String department_name = (String) jsonArray.getJSONObject(position).get(
					"department_name");
			final String aeaaName = (String) jsonArray.getJSONObject(position).get("aeaaName");
			final String insState = (String) jsonArray.getJSONObject(position).get("insState");
			final String insId = (String) jsonArray.getJSONObject(position).get("insId");
			U.get(U.HOST
							+ "/mpt/mptcouncilcx"
							+ "?insid=" + insId
							+ "&userid=" + U.APPPERONID,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (!arg0.result.equals("null")) {
								Intent intent = new Intent(YPZActivity.this,
										PYActivity.class);
								intent.putExtra("runnumber", runnumber);
								intent.putExtra("createtime", createtime);
								intent.putExtra("department_name",
										department_name);
								intent.putExtra("aeaaName", aeaaName);
								intent.putExtra("insState", insState);
								intent.putExtra("insId", insId);
								startActivity(intent);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(YPZActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 投诉
	 * 
	 * @param position
	 */
	public void tousu(int position) {
		// The mptcreate reply must be a JSON object containing "department_id". That id is added
		// to the row's runnumber, businessDep and aeaaName before TouSuActivity opens. If parsing
		// fails, nothing opens and the error is only printed.
		try {
			final String runnumber = (String) jsonArray.getJSONObject(position).get(
					"runnumber");
			final String businessDep = (String) jsonArray.getJSONObject(position).get(
					"businessDep");
			final String aeaaName = (String) jsonArray.getJSONObject(position).get("aeaaName");
			String processkey = (String) jsonArray.getJSONObject(position).get(
					"processKey");
			U.httpUtils.configCurrentHttpCacheExpiry(1000);
			U.get(U.HOST + "/mpt/mptcreate"
					+ "?isIndex=N" + "&processkey=" + processkey,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							try {
								JSONObject obj = new JSONObject(result);
								String department_id = obj
										.getString("department_id");
								Intent intent = new Intent(YPZActivity.this,
										TouSuActivity.class);
								intent.putExtra("runnumber", runnumber);
								intent.putExtra("businessDep", businessDep);
								intent.putExtra("department_id", department_id);
								intent.putExtra("aeaaName", aeaaName);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(YPZActivity.this);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter keeps its own reference to the array it is given. Since getItem returns null and
	 * getItemId returns 0, rows are told apart only by position.
	 */
	public class YPZAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		class ViewHolder {
			private TextView ypz_tv_no;
			private TextView ypz_tv_event;
			private TextView ypz_tv_dept;
			private TextView ypz_tv_state;
			private TextView ypz_tv_time;
			private TextView ypz_btn_tousu;
			private TextView ypz_btn_pingyi;
			private TextView ypz_btn_gongshi;
		}

		public YPZAdapter(Context context, JSONArray jsonArray) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Row views are recycled. A new row looks up its views once and stores the holder as
			// the view's tag, and a reused row takes the holder back from the tag. Because of
			// this, every piece of per-row state must be set again on each call.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.ypz_list_item, null);
				holder = new ViewHolder();
				holder.ypz_tv_no = (TextView) convertView.findViewById(R.id.ypz_tv_no);
				holder.ypz_tv_event = (TextView) convertView
						.findViewById(R.id.ypz_tv_event);
				holder.ypz_tv_dept = (TextView) convertView
						.findViewById(R.id.ypz_tv_dept);
				holder.ypz_tv_state = (TextView) convertView
						.findViewById(R.id.ypz_tv_state);
				holder.ypz_tv_time = (TextView) convertView
						.findViewById(R.id.ypz_tv_time);
				holder.ypz_btn_tousu = (TextView) convertView
						.findViewById(R.id.ypz_btn_tousu);
				holder.ypz_btn_pingyi = (TextView) convertView
						.findViewById(R.id.ypz_btn_pingyi);
				holder.ypz_btn_gongshi = (TextView) convertView
						.findViewById(R.id.ypz_btn_gongshi);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}

			try {
				holder.ypz_tv_no.setText((String) jsonArray.getJSONObject(position)
						.get("runnumber"));
				holder.ypz_tv_event.setText((String) jsonArray.getJSONObject(
						position).get("aeaaName"));
				holder.ypz_tv_dept.setText((String) jsonArray.getJSONObject(
						position).get("department_name"));
				holder.ypz_tv_state.setText((String) jsonArray.getJSONObject(
						position).get("insState"));
				holder.ypz_tv_time.setText((String) jsonArray.getJSONObject(
						position).get("createtime"));
				int pyNum = (Integer) jsonArray.getJSONObject(position).get(
						"pyNum");
				// pyNum 1 marks the row as already evaluated: the button is disabled, grey and
				// reads "已评议". pyNum 0 re-enables it in blue, undoing that state on a recycled
				// row. Any other value keeps whatever the recycled view last showed.
				if (pyNum == 1) {
					holder.ypz_btn_pingyi.setText("已评议");
					holder.ypz_btn_pingyi.setClickable(false);
					holder.ypz_btn_pingyi.setEnabled(false);
					holder.ypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					holder.ypz_btn_pingyi.setTextColor(Color.parseColor("#999999"));
				}
				else if (pyNum == 0) {
					holder.ypz_btn_pingyi.setText("评议");
					holder.ypz_btn_pingyi.setClickable(true);
					holder.ypz_btn_pingyi.setEnabled(true);
					holder.ypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					holder.ypz_btn_pingyi.setTextColor(Color.parseColor("#2196f3"));
				}
				
				holder.ypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置TextView下划线
				holder.ypz_btn_gongshi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置TextView下划线
				holder.ypz_btn_tousu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//设置TextView下划线

				// The listeners below capture the final position directly instead of reading these
				// tags. Setting new listeners on each call replaces the ones a recycled view
				// carried from its earlier row.
				holder.ypz_btn_pingyi.setTag(position);
				holder.ypz_btn_tousu.setTag(position);
				holder.ypz_btn_gongshi.setTag(position);
				
				holder.ypz_btn_gongshi.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							gongshi(position);
						}
					}
				});
				holder.ypz_btn_pingyi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							pingyi(position);
						}
					}
				});
				holder.ypz_btn_tousu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							tousu(position);
						}
					}
				});
			} catch (JSONException e) {
				// A missing key stops filling the row partway through, but the view is still
				// returned, so it can show leftover text from a recycled row.
				e.printStackTrace();
			}

			return convertView;
		}
	}

}
