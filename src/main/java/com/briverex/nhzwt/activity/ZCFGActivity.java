/*
 * Shows a paged list of policy items from U.HOST + "/mpc/zcfglist". onCreate fetches page 1,
 * stores the total from "count", and builds a ZCFGAdapter over the parsed "sj" array.
 * Pull-to-refresh fetches page 1 again and replaces the array and the adapter. Load-more fetches
 * the next page and appends its items to the shared jsonArray, then loadFinish compares the
 * requested page with count to turn paging off. getView tags each row with id, i_wailian and
 * c_address, and the click listener passes these to ZCFGDetailActivity.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 政策法规列表
 */
public class ZCFGActivity extends Activity {
	private DragListView listView;
	private ZCFGAdapter adapter;
	/**
	 * This is the same JSONArray object the current adapter holds, so rows that load-more appends
	 * here appear after notifyDataSetChanged.
	 */
	private JSONArray jsonArray;
	/**
	 * page is the last page loaded; param is the page load-more last requested, and loadFinish
	 * reads it.
	 */
	private int page=1,param=0;
	/**
	 * The server reports this total in "count"; loadFinish uses it to decide when paging ends.
	 */
	private int count;// 总数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcfg_list);
		// The dialog stays up until this request's success or failure callback closes it.
		U.showLoadingDialog(this);
		listView = (DragListView) findViewById(R.id.zcfg_list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		long time = System.currentTimeMillis();
		listView.setRefreshTime(U.refreshTime(time));
		U.get(U.HOST + "/mpc/zcfglist" + "?page="+page,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				 String result= response.result;
				 U.closeDialog();
				 // When the body is the text "null", only a toast shows and no adapter is set.
				 if (result.equals("null")) {
					U.toast(ZCFGActivity.this, "结果为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The "sj" value is turned into a string and parsed again as an array.
						jsonArray = new JSONArray(jsonObject.get("sj").toString());
						String s_count = jsonObject.get("count").toString();
						// A non-numeric count throws here; the catch only prints the error, so the
						// list gets no adapter.
						count = Integer.parseInt(s_count);
						adapter = new ZCFGAdapter(ZCFGActivity.this, jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(ZCFGActivity.this);
				U.closeDialog();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Fast repeated taps are ignored, so a double tap opens only one detail screen.
				if (CommonUtils.isFastDoubleClick()) {
					
				} else {
					// 跳转至详情
					Intent intent=new Intent(ZCFGActivity.this, ZCFGDetailActivity.class);
					// ZCFGAdapter.getView sets these three keyed tags on each row; they go to
					// ZCFGDetailActivity as string extras.
					intent.putExtra("id", arg1.getTag(R.id.zcfg_id).toString());
					intent.putExtra("i_wailian", arg1.getTag(R.id.i_wailian).toString());
					intent.putExtra("c_address", arg1.getTag(R.id.c_address).toString());
					startActivity(intent);
				}
			}
		});

		listView.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				U.showLoadingDialog(ZCFGActivity.this);
				// Refresh always asks for page 1 and replaces both the array and the adapter; paging
				// then starts again from page 1.
				U.get(U.HOST + "/mpc/zcfglist" + "?page="+1,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						 String result= response.result;
						 try {
							JSONObject jsonObject = new JSONObject(result);
							jsonArray = new JSONArray(jsonObject.get("sj").toString());
							String s_count = jsonObject.get("count").toString();
							count = Integer.parseInt(s_count);
							adapter = new ZCFGAdapter(ZCFGActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							page = 1;
							// Turns loading back on, since an earlier loadFinish may have turned
							// it off.
							listView.setPullLoadEnable(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						 // This runs whether or not parsing succeeded, so the refresh header
						 // always stops.
						 refreshFinish();
						 U.closeDialog();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(ZCFGActivity.this);
						refreshFinish();
						U.closeDialog();
					}
				});
			}
			@Override
			public void onLoadMore() {
				U.showLoadingDialog(ZCFGActivity.this);
				// page moves forward before the request, so param is the page being fetched, e.g.
				// 2 on the first load-more. A failed request takes it back.
				param=++page;
				U.get(U.HOST + "/mpc/zcfglist" + "?page="+param,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result= response.result;
						System.out.println("sjresult  "+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray arr = new JSONArray(jsonObject.get("sj").toString());
							for (int i = 0; i < arr.length(); i++) {
								JSONObject jsonObject2 = arr.getJSONObject(i);
								// Appending to the shared array, rather than building a new
								// adapter, keeps the rows already shown.
								jsonArray.put(jsonObject2);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// loadFinish runs after both success and failure, so the footer always
						// leaves its loading state.
						loadFinish();
						U.closeDialog();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(ZCFGActivity.this);
						// The page was not loaded, so the next load-more asks for it again.
						param=--page;
						loadFinish();
						U.closeDialog();
					}
				});
			}
		});
	}

	/**
	 * Stops the pull header and shows the current time, formatted by U.refreshTime, as the last
	 * refresh.
	 */
	public void refreshFinish() {
		listView.stopRefresh();
		long time = System.currentTimeMillis();
		listView.setRefreshTime(U.refreshTime(time));
	}

	/**
	 * Ends the footer's loading state, and turns off load-more once the last page is reached,
	 * assuming 20 items per page.
	 */
	public void loadFinish() {
		listView.stopLoadMore();
		// Fewer than 20 items fit on one page; e.g. count 15 gives 15 / 20 = 0, so loading turns
		// off.
		if (count / 20 < 1) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		// With a partial last page, the page count is count / 20 + 1; e.g. count 45 gives 3
		// pages, so fetching page 3 ends loading. A multiple of 20 fills its last page, e.g.
		// count 40 gives 2 pages.
		if (param >= (count % 20 != 0 ? count / 20 + 1 : count / 20)) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
	}
	public void search(View v) {
		Intent intent=new Intent(ZCFGActivity.this, SearchZCFGResultActivity.class);
		startActivity(intent);
	}
	
	public void back(View v) {
		this.finish();
	}

	/**
	 * Shows each JSONObject in the array as a row with its title and publish time.
	 */
	class ZCFGAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		public ZCFGAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public Object getItem(int position) {
			// If the index can't be read, the position itself is returned as the item.
			Object o = position;
			try {
				o = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.zcfg_list_item, null);  
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.zcfg_tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.zcfg_tv_time);
				// The holder is the row's untagged tag; the keyed tags set below are kept apart
				// from it.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(position);
				// getString throws if a key is missing; the row then keeps any text and tags left
				// from a recycled view.
				String id = jsonObject.getString("id");
				String c_title = jsonObject.getString("c_title");
				String d_publishTime=jsonObject.getString("d_publishTime");
				String i_wailian = jsonObject.getString("i_wailian");
				String c_address=jsonObject.getString("c_address");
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
			TextView tv_name,tv_time;
		}
	}
}
