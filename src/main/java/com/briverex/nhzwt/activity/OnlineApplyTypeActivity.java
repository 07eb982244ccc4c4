/*
 * Shows a paged list of processes for one category, named by the "selectoption" extra and sent as
 * typename to /mpt/seeprocesstype. Each response is a JSON object: its "sj" array holds the rows
 * and "count" gives the total. The first load stores count and installs a MyAdapter over
 * jsonArray. Refresh replaces both the array and the adapter with page 1. Load-more appends the
 * next page's rows to the array the adapter already holds, then loadFinish compares requestedPage
 * with count to decide whether load-more stays on. A tap copies the row's tags into an intent for
 * OneTimeToldSingleActivity and into static fields on U.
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
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineApplyTypeActivity extends Activity {

	private TitleBar titleBar;
	private DragListView listView; 
	private JSONArray jsonArray;
	/**
	 * Last page requested. Refresh resets it to 1 and load-more pre-increments it.
	 */
	private int page = 1;
	/**
	 * Kept as a field because load-more calls notifyDataSetChanged on it after appending. It is
	 * null until a first load with a non-zero count succeeds; in that case the resulting exception
	 * is caught inside load-more's try block.
	 */
	private MyAdapter adapter;
	/**
	 * Page number of the most recent load-more request, read by loadFinish.
	 */
	private int requestedPage = 0;
	/**
	 * Total row count from the first response's "count" field. Refresh does not update it, so
	 * loadFinish always works from the first load's total.
	 */
	int count;
	int tempRowNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_apply_event_type_list);

		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("事项类别_网上申报");
		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		listView = (DragListView) findViewById(R.id.online_apply_event_type_draglist);

		Intent intent = getIntent();
		// Final so the anonymous callbacks can use it. It is appended to the URLs as it is.
		final String selectoption = intent.getStringExtra("selectoption"); 
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		long time =System.currentTimeMillis();
		// The refresh header shows a time before any refresh has run.
		listView.setRefreshTime(U.refreshTime(time));
		U.showLoadingDialog(this);
		U.get(U.HOST+"/mpt/seeprocesstype"+"?typename="+selectoption+"&page="+page, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;			
				U.closeDialog(); 
				// Both the literal text "null" and an empty body count as empty and get a toast. A
				// count of 0 below gets the same toast.
				if(result.equals("null")||result.equals("")){  
					U.toast(OnlineApplyTypeActivity.this, "内容为空");
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The "sj" value is turned back into text and parsed again as its own
						// array.
						jsonArray = new JSONArray(jsonObject.get("sj").toString());
						String s_count = jsonObject.get("count").toString();
						count = Integer.parseInt(s_count);    //当传来的参数count为0时，不显示列表，给出"内容为空"提示信息
						if(count==0){
				            U.toast(OnlineApplyTypeActivity.this, "内容为空");
						}else {
							
							adapter = new MyAdapter(OnlineApplyTypeActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				U.showNetErr(OnlineApplyTypeActivity.this);
				U.closeDialog();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!CommonUtils.isFastDoubleClick()) {
					String sp_object = arg1.getTag(R.id.sp_object).toString();
					U.SP_OBJECT = sp_object;
					begin(arg1);					
				}


			}

		});

		listView.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				U.showLoadingDialog(OnlineApplyTypeActivity.this);
				// Refresh requests page 1 and replaces the list with the rows returned; it then
				// resets page and turns load-more back on, so the next load-more asks for page 2.
				U.get(U.HOST+"/mpt/seeprocesstype"+"?typename="+selectoption+"&page=1", new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						// Reset on success only, so after a failed refresh the next load-more
						// keeps counting from the old page.
						page = 1;
						listView.setPullLoadEnable(true);
						try {
							JSONObject jsonObject = new JSONObject(result);
							jsonArray = new JSONArray(jsonObject.get("sj").toString());
							adapter = new MyAdapter(OnlineApplyTypeActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Stops the refresh header whether or not the parse succeeded.
						refreshFinish();
						U.closeDialog();
					}

					private void refreshFinish(){
						long time =System.currentTimeMillis();
						listView.setRefreshTime(U.refreshTime(time));
						listView.stopRefresh();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						refreshFinish();
						U.closeDialog();
					}
				});
			}

			@Override
			public void onLoadMore() {
				U.showLoadingDialog(OnlineApplyTypeActivity.this);
				// requestedPage keeps the page number of this request so loadFinish can compare it with
				// the page total. For example, the first load-more sets page and requestedPage to 2.
				requestedPage = ++page;
				U.get(U.HOST+"/mpt/seeprocesstype"+"?typename="+selectoption+"&page="+requestedPage, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The rows are appended to jsonArray, the same array the adapter
							// holds, so notifyDataSetChanged is enough to show them. For example,
							// with 20 rows on screen and 20 in the second page, getCount becomes
							// 40.
							JSONArray jsonArray2 = new JSONArray(jsonObject.get("sj").toString());
							for (int i = 0; i < jsonArray2.length(); i++) {    //解决加载更多
								JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
								jsonArray.put(jsonObject2);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called on both success and failure, so loadFinish judges by the page
						// number asked for, not by rows received.
						loadFinish();
						U.closeDialog();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadFinish();
						U.closeDialog();
					}
				});		
			}

		});

	}
	
	/**
	 * Stops load-more once the last page, assumed to hold 20 rows, has been requested. With count
	 * 15, count/20 is 0 and load-more stops at once. With count 45 there are 45/20+1 = 3 pages, so
	 * it stops when requestedPage reaches 3. With count 40, neither test applies and load-more stays
	 * enabled.
	 */
	public void loadFinish(){
		if (count/20<1) {
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}
		// Only the requested page number is checked here. An empty or failed page does not turn
		// load-more off by itself.
		if (count%20!=0) {
			int pageCount = (count/20) + 1;
			if (requestedPage>=pageCount ) {
				listView.stopLoadMore();
				listView.setPullLoadEnable(false);
			}
		}
	}
	
	/**
	 * 用于发送一个意图，开始跳转
	 * @param view
	 */
	public void begin(View view){
		// The view must be a row built by MyAdapter.getView, because every extra is read from tags
		// that getView sets. The "processName" extra is put twice, and the second put replaces the
		// first; both tags hold the same processName.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(OnlineApplyTypeActivity.this, OneTimeToldSingleActivity.class);
			intent.putExtra("processName", view.getTag(R.id.tag_process_name).toString());
			intent.putExtra("department_name", view.getTag(R.id.tag_department_name).toString());
			intent.putExtra("department_id", view.getTag(R.id.department_id).toString());
			intent.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
			intent.putExtra("sp_code", view.getTag(R.id.sp_code).toString());
			U.ISOUTSIDE = view.getTag(R.id.isOutside).toString();
			U.DEPARTMENT_NAME = view.getTag(R.id.tag_department_name).toString();	
			U.SP_NAME = view.getTag(R.id.tag_process_name).toString();	
			U.PROCESSKEY = view.getTag(R.id.tag_processKey).toString();
			intent.putExtra("processName", view.getTag(R.id.fxmc).toString()); 
			startActivity(intent);	
		}
	}
	/**
	 * 用于显示列表
	 *
	 */
	class MyAdapter extends BaseAdapter{
		private Context context;
		private JSONArray jsonArray;
		
		public MyAdapter(Context context, JSONArray jsonArray){
			this.context = context;
			this.jsonArray = jsonArray;
		}
		
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.online_apply_event_type_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView.findViewById(R.id.online_apply_event_type_tv_dept);
				holder.tv_event = (TextView) convertView.findViewById(R.id.online_apply_event_type_tv_event);
				holder.tv_type = (TextView) convertView.findViewById(R.id.online_apply_event_type_tv_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject jsonObject;
			
			try {
				// processKey and department_id are tagged before the texts are set, and sp_object,
				// sp_code, fxmc and isOutside after. A missing key stops the row at that point, so
				// a reused view keeps the later tags of its earlier row.
				jsonObject = jsonArray.getJSONObject(position);
				String sp_code = jsonObject.getString("sp_code");
				String sp_type = jsonObject.getString("sp_type");
				String processName = jsonObject.getString("processName");	
				String department_name = jsonObject.getString("department_name");	
				String processKey = jsonObject.getString("processKey");
				convertView.setTag(R.id.tag_processKey, processKey); 
				String department_id = jsonObject.getString("department_id");
				convertView.setTag(R.id.department_id, department_id);
				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(processName);
				holder.tv_type.setText(sp_type);
				
				convertView.setTag(R.id.tag_department_name, department_name); 				
				convertView.setTag(R.id.tag_process_name, processName); 				
				String sp_object = jsonObject.getString("sp_object");
				convertView.setTag(R.id.sp_object, sp_object);
				convertView.setTag(R.id.sp_code, sp_code);
				convertView.setTag(R.id.fxmc, processName); 
				String isOutside = jsonObject.getString("isOutside");
				convertView.setTag(R.id.isOutside, isOutside);
				
			} catch (Exception e) {
				// Any exception in the row, not only a JSON error, is printed here, and the view
				// is still returned.
				e.printStackTrace();
			}


			return convertView;
		}
		
		class ViewHolder{
			TextView tv_dept;
			TextView tv_event;
			TextView tv_type;
			TextView tv_online;
		}
		
	}
	

}
