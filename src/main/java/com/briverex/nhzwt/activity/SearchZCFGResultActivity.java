/*
 * Searches policy and regulation records by title and symbol against the /mpc/zcfgtj endpoint and
 * shows them in a paged pull-to-refresh list; tapping a row opens ZCFGDetailActivity. select,
 * wired from the layout, stores the two trimmed inputs in title and symbol and loads page 1.
 * onRefresh and onLoadMore reuse those stored values, so they query whatever select last stored.
 * All three share jsonArray, adapter, page and count: select and refresh replace the array and
 * adapter, while load-more appends into the array the adapter already holds. loadFinish uses count
 * and param to turn load-more off once the last 20-row page is reached.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询政策法规结果界面
 */
public class SearchZCFGResultActivity extends Activity {

	// 标题栏
	private TitleBar titleBar;
	private DragListView listView;
	private EditText et_title;
	private EditText et_symbol;
	/**
	 * Rows backing the list; the current adapter holds this same instance, so appending to it and
	 * calling notifyDataSetChanged shows the new rows.
	 */
	private JSONArray jsonArray;
	private SearchZCFGResultAdapter adapter;
	private String title;
	private String symbol;
	/**
	 * Last page loaded: reset to 1 after a successful first-page load, raised by load-more and
	 * lowered again if that request fails.
	 */
	private int page = 1;
	/**
	 * Page requested by the most recent load-more, compared against the total page count in
	 * loadFinish.
	 */
	private int param;

	/**
	 * Total record count from the server's "count" field; only refresh and load-more update it,
	 * select does not.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_zcfg_result_list);

		// 标题栏
		titleBar = (TitleBar) findViewById(R.id.search_zcfg_result_title_bar);
		titleBar.setTitle("查询政策法规结果");
		et_title = (EditText) findViewById(R.id.search_zcfg_et_title);
		et_symbol = (EditText) findViewById(R.id.search_zcfg_et_symbol);
		listView = (DragListView) findViewById(R.id.search_zcfg_result_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				String url = U.HOST + "/mpc/zcfgtj";

				// Always asks for page 1 with the title and symbol stored by the last select,
				// appended to the query string as they are.
				url = url + "?cTitle=" + title + "&cSymbol=" + symbol + "&page="
						+ 1;

				U.get(url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							JSONObject object = new JSONObject(result);
							// The count is converted to text and then parsed, so both a JSON
							// number and a numeric string work; anything else throws, skips the
							// rest of the block and leaves the old list showing.
							String s_count = object.get("count").toString();
							count = Integer.parseInt(s_count);
							jsonArray = new JSONArray(object.get("sj")
									.toString());

							// A fresh adapter over the new array, because load-more later appends
							// into whichever array this adapter references.
							adapter = new SearchZCFGResultAdapter(
									SearchZCFGResultActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
							// Resetting page means the next load-more asks for page 2.
							page = 1;
							listView.setPullLoadEnable(true);

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both success and a parse exception, so the refresh header
						// always stops.
						refreshFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchZCFGResultActivity.this);
						refreshFinish();
					}
				});

			}

			@Override
			public void onLoadMore() {
				String url = U.HOST + "/mpc/zcfgtj";
				// Pre-increment: from page 1 this requests page 2, and param records 2 for
				// loadFinish.
				param = ++page;

				url = url + "?cTitle=" + title + "&cSymbol=" + symbol + "&page="
						+ param;

				U.get(url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							JSONObject object = new JSONObject(result);
							String s_count = object.get("count").toString();
							count = Integer.parseInt(s_count);
							JSONArray array = new JSONArray(object.get("sj")
									.toString());

							// Each new object is put onto the shared jsonArray rather than into a
							// new adapter, so existing rows and scroll position stay.
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								jsonArray.put(obj);
							}
							adapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);

						} catch (Exception e) {
							e.printStackTrace();
						}
						loadFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchZCFGResultActivity.this);
						// Rolls page back so the same page is requested on the next pull.
						param = --page;
						loadFinish();
					}
				});

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores rapid repeat taps so the detail screen opens once.
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(SearchZCFGResultActivity.this,
							ZCFGDetailActivity.class);
					// These tags are set per row in getView; they are keyed by resource id because
					// the untagged slot holds the ViewHolder.
					intent.putExtra("id", view.getTag(R.id.zcfg_id).toString());
					intent.putExtra("i_wailian", view.getTag(R.id.i_wailian).toString());
					intent.putExtra("c_address", view.getTag(R.id.c_address).toString());
					startActivity(intent);
				}
			}

		});
	}

	class SearchZCFGResultAdapter extends BaseAdapter {

		/**
		 * Same instance the activity passed in, so appends made through the activity's field are
		 * visible here.
		 */
		private JSONArray jsonArray;
		private Context context;

		public SearchZCFGResultAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			try {
				object = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error the position itself is returned as the item.
				object = position;
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the two TextViews only for new rows; recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.zcfg_list_item,
						null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.zcfg_tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.zcfg_tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject object = jsonArray.getJSONObject(position);
				// The casts require id, c_title and d_publishTime to be JSON strings, otherwise
				// the exception is caught and a recycled row keeps its previous text and tags;
				// i_wailian and c_address go through getString, which converts other types.
				String id = (String) object.get("id");
				String c_title = (String) object.get("c_title");
				String d_publishTime = (String) object.get("d_publishTime");
				String i_wailian = object.getString("i_wailian");
				String c_address = object.getString("c_address");
				holder.tv_name.setText(c_title);
				holder.tv_time.setText(d_publishTime);
				convertView.setTag(R.id.zcfg_id, id);
				convertView.setTag(R.id.i_wailian, i_wailian);
				convertView.setTag(R.id.c_address, c_address);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_time;
		}

	}

	public void select(View view) {
		if (!CommonUtils.isFastDoubleClick()) {

			title = et_title.getText().toString().trim();
			symbol = et_symbol.getText().toString().trim();

			// At least one of title or symbol must be filled in.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(symbol)) {
				U.toast(this, "请至少填写一项再进行查询");
			} else {
				String url = U.HOST + "/mpc/zcfgtj";

				url = url + "?cTitle=" + title + "&cSymbol=" + symbol + "&page="
						+ 1;

				U.get(url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A body of the literal text "null" means no results, and the list is
						// hidden.
						if (result.equals("null")) {
							U.toast(SearchZCFGResultActivity.this, "结果为空");
							listView.setVisibility(View.INVISIBLE);
						} else {
							try {
								JSONObject object = new JSONObject(result);
								// Only "sj" is read here, so loadFinish works from the count of
								// the last refresh or load-more.
								jsonArray = new JSONArray(object.get("sj")
										.toString());

								adapter = new SearchZCFGResultAdapter(
										SearchZCFGResultActivity.this,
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
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SearchZCFGResultActivity.this);
					}
				});

			}

		}

	}

	public void refreshFinish() {
		listView.stopRefresh();
		listView.setRefreshTime(U.refreshTime(System.currentTimeMillis()));
	}

	// 每页20条，已到最后一页时停止加载更多
	public void loadFinish() {
		// Example: count 45 gives pageCount 2 with remainder 5, so 3 pages, and load-more turns
		// off once param reaches 3; count 40 gives exactly 2 pages; any count under 20 gives
		// pageCount 0 and turns it off at once.
		int pageCount = count/20;
		listView.stopLoadMore();
		if(pageCount<1){
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		if(param>=(count%20!=0 ? pageCount+1 : pageCount)){
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
	}

}
