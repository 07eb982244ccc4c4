/*
 * Lists a department's appointment items, fetched page by page from the server using the
 * department id and name passed in the intent. The first page loads in onCreate. Pull-to-refresh
 * fetches page 1 again and replaces the list, and pull-to-load fetches the next page and appends
 * it to the rows already shown. Every load wraps the rows in a new adapter. Tapping a row opens
 * the reservation form with that row's id if the user is logged in, and the login screen
 * otherwise.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentMattersActivity extends Activity {

	private TitleBar titleBar;
	private String department_id;
	private DragListView listView;
	/**
	 * Holds only the results of the most recent response and is overwritten by every successful
	 * load.
	 */
	private JSONArray jsonArray;
	/**
	 * Holds all rows shown so far; the first load and each refresh reset it to one page, and each
	 * load-more extends it.
	 */
	private JSONArray jSArray = new JSONArray();
	private String department_name;
	/**
	 * Number of the last page requested; it starts at 1 because onCreate asks for page 1.
	 */
	private int page = 1;
	private int page_size = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_apply_event_province_list);
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		department_name = getIntent().getStringExtra("department_name");
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("预约事项");
		listView = (DragListView) findViewById(R.id.online_apply_event_list);

		department_id = getIntent().getStringExtra("department_id");

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		U.showLoadingDialog(this);

		
		Log.i("预约事项", U.HOST + "/appnhjk/projects/ins_appointment"
				+ "?dep_id=" + department_id + "&page=" + page + "&page_size="
				+ page_size);
		U.get(U.HOST + "/appnhjk/projects/ins_appointment"
				+ "?dep_id=" + department_id + "&page=" + page + "&page_size="
				+ page_size, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				U.closeDialog();
				String result = info.result;
				// A body that is the literal text null is treated as an empty list, and only this
				// first load checks for it.
				if (result.equals("null")) {
					U.toast(AppointmentMattersActivity.this, "内容为空");
				} else {
					try {
						JSONObject js = new JSONObject(result);
						jsonArray = js.getJSONArray("results");
						jSArray = jsonArray;
						MyAdapter adapter = new MyAdapter(
								AppointmentMattersActivity.this, jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				U.closeDialog();
				U.showNetErr(AppointmentMattersActivity.this);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					// The processKey is read from the tag that getView sets on the row view,
					// because MyAdapter.getItem returns null.
					if (U.LOGIN_STATE == 1) {
						
						Intent intent = new Intent(AppointmentMattersActivity.this,
								ReservationsSubmitActivity.class);
						intent.putExtra(
								"processKey",
								view.getTag(R.id.tag_processKey).toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(AppointmentMattersActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}

			}
		});

		// 下拉刷新和上拉加载更多
		listView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				U.showLoadingDialog(AppointmentMattersActivity.this);
				U.get(
						U.HOST + "/appnhjk/projects/ins_appointment" + "?dep_id="
								+ department_id + "&page=1&page_size=" + page_size, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								// page goes back to 1 only on success, so after a failed refresh
								// the next load-more continues from the old page number.
								page = 1;
								String result = info.result;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									jsonArray = jsonObject
											.getJSONArray("results");
									jSArray = jsonArray;
									MyAdapter adapter = new MyAdapter(
											AppointmentMattersActivity.this, jsonArray);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();

								} catch (Exception e) {
									e.printStackTrace();
								}
								refreshFinish();
								U.closeDialog();
							}

							private void refreshFinish() {
								listView.stopRefresh();
								long time = System.currentTimeMillis();
								listView.setRefreshTime(U
										.refreshTime(time));
							}

							@Override
							public void onFailure(
									HttpException error,
									String msg) {
								refreshFinish();
								U.closeDialog();
							}
						});
			}

			@Override
			public void onLoadMore() {
				U.showLoadingDialog(AppointmentMattersActivity.this);
				// The pre-increment in the URL advances page before the request is sent, even if
				// the request then fails; e.g. if the request for page 2 fails, the next load-more
				// asks for page 3.
				U.get(
						U.HOST + "/appnhjk/projects/ins_appointment" + "?dep_id="
								+ department_id + "&page=" + ++page + "&page_size=" + page_size,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								String result = info.result;
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									jsonArray = jsonObject
											.getJSONArray("results");
									// An empty page leaves jSArray unchanged, but the list is
									// still rebuilt with a new adapter.
									if (jsonArray.length() > 0) {
										jSArray = joinJSONArray(jSArray,
												jsonArray);
									}
									MyAdapter adapter = new MyAdapter(
											AppointmentMattersActivity.this, jSArray);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();

								} catch (Exception e) {
									e.printStackTrace();
								}

								loadFinish();
								U.closeDialog();
							}

							private void loadFinish() {
								listView.stopLoadMore();
								// After any load-more, whether it succeeds or fails, pull-to-load
								// stays on for the next page.
								listView.setPullLoadEnable(true);
							}

							@Override
							public void onFailure(
									HttpException error,
									String msg) {
								loadFinish();
								U.closeDialog();
							}
						});
			}
		});

	}

	/**
	 * Merges two arrays of JSON objects by writing each object's text, separated by commas, into
	 * one string and parsing it back. Example: [a, b] and [c] give "[a,b,c]", and an empty first
	 * array gives "[c]". Every element must be a JSONObject; a failed cast or parse is swallowed
	 * and null is returned.
	 */
	public static JSONArray joinJSONArray(JSONArray mData, JSONArray array) {
		StringBuffer buffer = new StringBuffer();
		JSONArray joined = null;
		int i, len;
		JSONObject obj;
		try {
			len = mData.length();
			for (i = 0; i < len; i++) {
				obj = (JSONObject) mData.get(i);
				if (i == len - 1) {
					buffer.append(obj.toString());
				} else {
					buffer.append(obj.toString()).append(",");
				}
			}
			len = array.length();
			// The separating comma is added only when both arrays have items.
			if (len > 0 && buffer.length() > 0) {
				buffer.append(",");
			}
			for (i = 0; i < len; i++) {
				obj = (JSONObject) array.get(i);
				if (i == len - 1) {
					buffer.append(obj.toString());
				} else {
					buffer.append(obj.toString()).append(",");
				}
			}

			// The brackets are added last so both loops handle only the comma-separated objects;
			// two empty arrays give "[]".
			buffer.insert(0, "[").append("]");
			joined = new JSONArray(buffer.toString());
		} catch (Exception e) {
		}
		return joined;
	}

	/**
	 * Renders one row per object in the array it is given, showing the department name from the
	 * intent next to each item's ins_name.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		public MyAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0, so click handling depends on view tags
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView tv_online, tv_dept, tv_event;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.appointment_matters, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView
						.findViewById(R.id.apply_event_list_item_tv_dept);
				holder.tv_event = (TextView) convertView
						.findViewById(R.id.apply_event_list_item_tv_event);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				String sp_name = jsonObject.getString("ins_name");
				String  processKey = jsonObject.getString("ins_id");
				// This keyed tag is separate from the holder stored by setTag(holder), so both
				// survive view reuse. It is rewritten for every position, so a reused row always
				// reports the id of the item it currently shows.
				convertView.setTag(R.id.tag_processKey, processKey);
				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(sp_name);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

}
