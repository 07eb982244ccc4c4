/*
 * Shows a paged list of entries in state 批准 for the area in U.DISHI, and opens a tapped entry in
 * GongShiActivity. loadData and onRefresh both fetch page 1, replace jsonArray and the adapter,
 * and reset page. onLoadMore fetches the next page and appends its rows to the same jsonArray the
 * adapter reads. loadFinish then compares param with a page count derived from count to decide
 * whether load-more stays on. A tap reads insId and processKey from the row's view tags, fetches
 * that entry's content and passes the raw response on as the "result" extra.
 */
package com.briverex.nhzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.GongShiActivity;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists items fetched with the fixed state filter 批准, 20 per page, with pull-to-refresh and
 * load-more. page counts the pages shown so far, param holds the page of the latest load-more,
 * and count is the server's total across all pages.
 */
public class SPGSYPZFragment extends Fragment {

	private DragListView listView;
	private SPGSPZAdapter adapter;
	private int page= 1;
	private int param= 0;
	private int count;
	/**
	 * Holds the rows on screen. The current adapter is built with this same array object, so rows
	 * appended here show up after notifyDataSetChanged.
	 */
	private JSONArray jsonArray;
	
	/**
	 * @describe 加载数据
	 */
	public void loadData() {
		// The query always asks for page 1. The response is read as an object whose "sj" field
		// holds the rows and whose "count" field holds the total. A body that is exactly "null"
		// only raises a toast.
		U.get(U.HOST + "/mpc/wsgslist" + "?insState="
				+ "批准" + "&page=" + "1"
				+ "&vmcityout=" + U.DISHI, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A copy that is not (or no longer) on the screen drops the answer.
				if (getActivity() == null) {
					return;
				}
				String result = responseInfo.result;
				if (result.equals("null")) {
					U.toast(getActivity(), "内容为空");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// "sj" is turned to text and then parsed again as an array. A failure in
						// this field or in "count" skips the adapter swap and the page reset
						// below.
						jsonArray = new JSONArray(jsonObject.get("sj")
								.toString());
						String s_count = jsonObject.get("count").toString();
						count = Integer.parseInt(s_count);
						// A new adapter is built on every full load, so rows added by earlier
						// load-more calls are dropped.
						adapter = new SPGSPZAdapter(getActivity(), jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Page 1 is shown again, so load-more starts over from page 2.
						page = 1;
						listView.setPullLoadEnable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The dialog is closed on both the empty path and the parsed path, as well as in
				// onFailure below.
				U.closeDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (getActivity() != null) {
					U.showNetErr(getActivity());
				}
				U.closeDialog();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.spgs_ypz_list, container,
				false);
		listView = (DragListView) view.findViewById(R.id.spgs_ypz_list);
		
		loadData();//加载数据
		U.showLoadingDialog(getActivity());
		// Both pull gestures start enabled. The success paths switch load-more back on, and
		// loadFinish switches it off.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		
		//设置刷新时间
		long time = System.currentTimeMillis();
		// The header's last-refresh label starts at the creation time. refreshFinish updates it
		// after each pull-to-refresh.
		listView.setRefreshTime(U.refreshTime(time));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps flagged by CommonUtils.isFastDoubleClick start no content request.
				if(!CommonUtils.isFastDoubleClick()) {
					// These tags are set in getView from the item's insId and processKey, before
					// the other fields are read.
					String insId = view.getTag(R.id.spgs_insId).toString();
					String processKey = view.getTag(R.id.spgs_processKey).toString();
					U.showLoadingDialog(getActivity());
					U.get(U.HOST + "/mpc/wsgsContent" + "?insId="
							+ insId + "&processKey=" + processKey, new RequestCallBack<String>() {
								
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// The dialog is closed before the result is checked, so it is gone
							// whether a toast or the next screen follows. Both "null" and an empty
							// body count as no content.
							U.closeDialog();
							if (result.equals("null") || result.equals("")) {
								U.toast(getActivity(), "内容为空");
							} else {
								Intent intent = new Intent(getActivity(), GongShiActivity.class);
								intent.putExtra("result", result);
								startActivity(intent);
							}
						}
					
						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(getActivity());
							U.closeDialog();
						}
					});
				}
			}
		});
		
		listView.setDragListViewListener(new DragListViewListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh repeats the page-1 request of loadData. On success and on
				// failure alike, refreshFinish then stops the header and stamps the current time.
				U.showLoadingDialog(getActivity());
				/*** 网络请求 */
				U.get(U.HOST
						+ "/mpc/wsgslist" + "?insState="
						+ "批准" + "&page=" + "1" + "&vmcityout="
						+ U.DISHI, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String s_count = jsonObject.get("count").toString();
							count = Integer.parseInt(s_count);
							jsonArray = new JSONArray(jsonObject.get("sj").toString());
							adapter = new SPGSPZAdapter(getActivity(), jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							page = 1;
							listView.setPullLoadEnable(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						U.closeDialog();
						refreshFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(getActivity());
						refreshFinish();
						U.closeDialog();
					}
				});
			}
			
			@Override
			public void onLoadMore() {
				U.showLoadingDialog(getActivity());
				// page moves ahead before the request, so param names the page being asked for.
				// After a full load, the first load-more asks for page 2 and the next for page 3.
				// Both paths that lose the page step back again.
				param = ++page;
				U.get(U.HOST
								+ "/mpc/wsgslist" + "?insState="
								+ "批准" + "&page=" + param + "&vmcityout="
								+ U.DISHI, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A "null" body adds nothing but still runs loadFinish, which may switch
						// load-more off based on param.
						if (!result.equals("null")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								JSONArray jsonArray1 = new JSONArray(jsonObject.get("sj").toString());
								for(int i=0;i<jsonArray1.length();i++) {
									JSONObject obj = jsonArray1.getJSONObject(i);
									// Rows go into the fragment's jsonArray, the same array object
									// the current adapter holds. notifyDataSetChanged therefore
									// shows them after the existing rows.
									jsonArray .put(obj);
								}
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								// The page was not added, so the next load-more asks for it again.
								param = --page;
							}
						}
						U.closeDialog();
						loadFinish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
						// Stepping back keeps page and param on the last page that was actually
						// added, so the next pull retries the failed page.
						param = --page;
						loadFinish();
						U.closeDialog();
					}
				});
			}
		});
		return view;
	}
	
	/**
	 * Stops the pull-to-refresh header and sets its label to the current time.
	 */
	public void refreshFinish() {
		listView.stopRefresh();
		long time = System.currentTimeMillis();
		listView.setRefreshTime(U.refreshTime(time));
		
	}

	/**
	 * Ends the footer's loading state and turns load-more off once the last page is reached,
	 * assuming 20 items per page. For count 45, pageCount is 2 and the remainder is 5, so loading stops once
	 * param reaches 3; for count 40 it stops at 2. Any count below 20 stops it on the first call.
	 */
	public void loadFinish() {
		listView.stopLoadMore();
		// Integer division gives the full pages: count 45 gives 2 here, and the remainder check
		// below raises it to 3.
		int pageCount = count / 20;
		if (pageCount < 1) {
			listView.setPullLoadEnable(false);
		}
		if (count % 20 != 0) {
			pageCount++;
		}
		if (param >= pageCount) {
			listView.setPullLoadEnable(false);
		}
	}
	
	/** 自定义adapter **/
	class SPGSPZAdapter extends BaseAdapter {

		/**
		 * Caches a row's six text views. The holder is stored as the row view's plain tag, so a
		 * recycled view skips the findViewById lookups.
		 */
		class ViewHolder {
			TextView tv_username;
			TextView tv_no;
			TextView tv_event;
			TextView tv_dept;
			TextView tv_apply_time;
			TextView tv_pz_time;
		}

		@Override
		public int getCount() {
			// Reads the adapter's own jsonArray field, which shadows the fragment's field of the
			// same name. Both point to one array until the next full load replaces the adapter.
			return jsonArray.length();
		}

		private Context context;
		private JSONArray jsonArray;

		public SPGSPZAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public Object getItem(int position) {
			// An index the array cannot return yields the Integer position instead of a row
			// object.
			Object object;
			try {
				object = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object = position;
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// The row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.spgs_ypz_list_item, null);
				holder = new ViewHolder();
				holder.tv_apply_time = (TextView) convertView.findViewById(R.id.pz_tv_apply_time);
				holder.tv_dept = (TextView) convertView.findViewById(R.id.pz_tv_dept);
				holder.tv_event = (TextView) convertView.findViewById(R.id.pz_tv_event);
				holder.tv_no = (TextView) convertView.findViewById(R.id.tv_pz_no);
				holder.tv_pz_time = (TextView) convertView.findViewById(R.id.pz_tv_time);
				holder.tv_username = (TextView) convertView.findViewById(R.id.pz_tv_username);
				// The holder uses the untyped tag. The keyed tags spgs_insId and spgs_processKey,
				// set per row below, are kept separately from it.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A missing field ends this block early, leaving the texts that the recycled view
			// already had. The tags are set first, so a tap still opens this row's item.
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				String insId = jsonObject.getString("insId");
				String processKey = jsonObject.getString("processKey");
				convertView.setTag(R.id.spgs_insId, insId);	
				convertView.setTag(R.id.spgs_processKey, processKey);	
				
				String appPersonname = jsonObject.getString("appPersonName");
				String runnumber = jsonObject.getString("runnumber");
				String processName = jsonObject.getString("processName");
				String department_name = jsonObject.getString("department_name");
				String receviedTime = jsonObject.getString("receviedTime");
				String completeTime = jsonObject.getString("completeTime");
				
				holder.tv_apply_time.setText(receviedTime);
				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(processName);
				holder.tv_no.setText(runnumber);
				holder.tv_pz_time.setText(completeTime);
				holder.tv_username.setText(appPersonname);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
}
