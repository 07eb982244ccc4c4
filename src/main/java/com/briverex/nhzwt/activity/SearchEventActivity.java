/*
 * Searches service items by name on the server and lists the matches in a pull-to-refresh,
 * pull-to-load list; tapping a row opens OneTimeToldSingleActivity. select stores the typed term
 * in event and fetches page 1, onRefresh fetches page 1 of that same term again, and onLoadMore
 * fetches the next page. Each response's "sj" array is wrapped in a new SearchEventAdapter.
 * getView tags each row with its sp_object and processKey. The click listener copies sp_object
 * into the static U.SP_OBJECT, and begin sends processKey as an intent extra.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchEventActivity extends Activity {

	private EditText et_event;
	/**
	 * The term last submitted through select. Refresh and load-more reuse it, so pulling repeats
	 * that search rather than reading whatever the box holds now.
	 */
	private String event;
	private DragListView listView;
	private SearchEventAdapter adapter;
	private int param = 0;
	/**
	 * The last page requested, starting at 1. onLoadMore increments it before sending, so after a
	 * search the first load-more asks for page 2. It is not lowered when that request fails or
	 * returns "null".
	 */
	private int page = 1;
	/**
	 * Replaced by the "sj" array of each successful response.
	 */
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_event_result_list);

		listView = (DragListView) findViewById(R.id.search_event_result_list);
		et_event = (EditText) findViewById(R.id.et_event_name);

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		long time = System.currentTimeMillis();
		// Stamps the list header with the current time, as refreshFinish does after each refresh.
		listView.setRefreshTime(U.refreshTime(time));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A row whose data getView could not read has no tags and opens nothing.
				if (view.getTag(R.id.sp_object) != null && !CommonUtils.isFastDoubleClick()) {
					String sp_object = view.getTag(R.id.sp_object).toString();
					// sp_object goes into the shared static field before the next screen starts,
					// while only processKey travels in the intent.
					U.SP_OBJECT = sp_object;
					SearchEventActivity.this.begin(view);
				}
			}
		});
		listView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				U.showLoadingDialog(SearchEventActivity.this);
				U.get(U.HOST + "/mpt/seespbyspName" + "?sp_name="
						+ event + "&page=1" + "&vmcityout="+U.DISHI,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// The server answers with the literal text "null" when nothing
								// matches, and the list is then hidden.
								if (result.equals("null")) {
									U.toast(SearchEventActivity.this,
											"查询结果为空");
									listView.setVisibility(View.GONE);
								} else {
									try {
										JSONObject jsObject = new JSONObject(
												result);
										// The "sj" member is turned into text and parsed again as
										// an array. A missing key throws, and the catch leaves the
										// previous list on screen.
										jsonArray = new JSONArray(jsObject.get(
												"sj").toString());
										adapter = new SearchEventAdapter(
												SearchEventActivity.this,
												jsonArray);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										listView.setVisibility(View.VISIBLE);
										// Resetting page makes the next load-more ask for page 2.
										// Pull-to-load is turned back on here because loadFinish
										// turns it off.
										page = 1;
										listView.setPullLoadEnable(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// This runs after both branches, including a caught parse error,
								// so the spinner and the dialog always end.
								refreshFinish();
								U.closeDialog();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								U.showNetErr(SearchEventActivity.this);
								refreshFinish();
								U.closeDialog();
							}
						});
			}

			@Override
			public void onLoadMore() {
				U.showLoadingDialog(SearchEventActivity.this);
				param = ++page;
				U.get(U.HOST + "/mpt/seespbyspName" + "?sp_name="
						+ event + "&page=" + param + "&vmcityout="+U.DISHI,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								if (!result.equals("null")) {
									try {
										JSONObject jsObject = new JSONObject(
												result);
										jsonArray = new JSONArray(jsObject.get(
												"sj").toString());
										// The values read here are discarded. getString throws
										// when any row lacks "selectoption", so that whole page
										// falls to the catch and is not shown.
										for (int i = 0; i < jsonArray.length(); i++) {
											jsonArray.getJSONObject(i)
													.getString("selectoption");
										}
										// This adapter holds only the new page, so the list now
										// shows just that page's rows. The adapter field still
										// refers to the earlier one.
										SearchEventAdapter adapter = new SearchEventAdapter(
												SearchEventActivity.this,
												jsonArray);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										listView.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								loadFinish();
								U.closeDialog();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								U.showNetErr(SearchEventActivity.this);
								loadFinish();
								U.closeDialog();
							}
						});

			}
		});
	}

	/**
	 * 开始办理
	 */
	public void begin(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(SearchEventActivity.this,
					OneTimeToldSingleActivity.class);
			// This relies on the tag getView set for the row. A row whose binding failed has no
			// such tag.
			intent.putExtra("processKey",
					v.getTag(R.id.tag_cxevent_processkey).toString());
			startActivity(intent);
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 点击“查询”按钮后的处理逻辑
	 */
	public void select(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Saved before the request so that later refresh and load-more gestures reuse it.
			event = et_event.getText().toString().trim();
			if (TextUtils.isEmpty(event)) {
				U.toast(SearchEventActivity.this, "查询的事项名称不能为空");
			} else {
				// Same request as onRefresh, but with no loading dialog and no refresh-finish
				// step.
				U.get(U.HOST + "/mpt/seespbyspName" + "?sp_name="
						+ event + "&page=1" + "&vmcityout="+U.DISHI,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								if (result.equals("null")) {
									U.toast(SearchEventActivity.this,
											"查询结果为空");
									listView.setVisibility(View.GONE);
								} else {
									try {
										JSONObject jsObject = new JSONObject(
												result);
										jsonArray = new JSONArray(jsObject.get(
												"sj").toString());
										adapter = new SearchEventAdapter(
												SearchEventActivity.this,
												jsonArray);
										listView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										listView.setVisibility(View.VISIBLE);
										page = 1;
										listView.setPullLoadEnable(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								U.showNetErr(SearchEventActivity.this);
							}
						});
			}
		}
	}

	/**
	 * Called after each refresh, success or failure, to stop the header animation and update the
	 * time shown.
	 */
	public void refreshFinish() {
		listView.stopRefresh();
		long time = System.currentTimeMillis();
		listView.setRefreshTime(U.refreshTime(time));
	}

	private void loadFinish() {
		listView.stopLoadMore();
		// Pull-to-load is turned off after each load-more, success or failure. onCreate, a search
		// and a refresh that show a list turn it on.
		listView.setPullLoadEnable(false);
	}

	/**
	 * 搜索结果的适配器
	 */
	class SearchEventAdapter extends BaseAdapter {

		private Context context;
		private JSONArray jsonArray;

		@Override
		public int getCount() {
			// Every response gets a new adapter, so the count is fixed for its lifetime.
			return jsonArray.length();
		}

		public SearchEventAdapter(Context context, JSONArray jsons) {
			this.context = context;
			jsonArray = jsons;
		}

		@Override
		public Object getItem(int position) {
			// Falls back to the boxed position when the array read fails, for example when the
			// position is out of range.
			Object obj = position;
			try {
				obj = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views looked up only once. A recycled row brings back its
			// cached ViewHolder from the plain tag.
			if (null == convertView) {
				convertView = View.inflate(context,
						R.layout.search_event_result_item, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView
						.findViewById(R.id.search_event_result_tv_dept);
				holder.tv_event = (TextView) convertView
						.findViewById(R.id.search_event_result_tv_event);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.search_event_result_tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				// Each cast expects a string. A missing key or a value of another type throws, and
				// the catch skips the rest of this row's binding.
				String processName = (String) jsonObject.get("processName");
				String department_name = (String) jsonObject
						.get("department_name");
				String sp_type = (String) jsonObject.get("sp_type");
				String processKey = (String) jsonObject.get("processKey");
				String sp_object = (String) jsonObject.get("sp_object");
				// Keyed tags live alongside the ViewHolder set through setTag(Object), so neither
				// overwrites the other.
				convertView.setTag(R.id.sp_object, sp_object);

				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(processName);
				holder.tv_type.setText(sp_type);
				convertView.setTag(R.id.tag_cxevent_processkey, processKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_dept;
			TextView tv_event;
			TextView tv_type;
			Button btn_online_apply;
		}
	}
}
