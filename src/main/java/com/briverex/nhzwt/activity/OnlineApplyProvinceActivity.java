/*
 * Shows a pull-to-refresh list of items for one department, whose department_id comes from the
 * launching intent and is sent to the /mpt/seesp path. Each successful response is parsed as a
 * JSON array and gets a new MyAdapter. getView copies each row's fields onto its row view as keyed
 * tags. A tap reads those tags in begin to fill the intent for ProvinceOnlineApplyActivity and
 * several static fields on U. The refresh and load-more callbacks share page, jsonArray and the
 * list's load-more switch.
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

public class OnlineApplyProvinceActivity extends Activity{


	private TitleBar titleBar;
	private DragListView listView; 
	private JSONArray jsonArray;
	/**
	 * Number of the page last asked for. onLoadMore pre-increments it before building the URL, so
	 * the first load-more requests page=2.
	 */
	private int page = 1;
	/**
	 * Appended to every request URL as it is. If the extra is absent, getStringExtra gives null
	 * and string concatenation writes the text "null" into the URL.
	 */
	private String department_id;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_apply_event_province_list);

		ActivityUtil.activities.add(this);
		CloseApplyActivity.closeApplyActivitys.add(this);
		
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("政府部门_网上申报");

		listView = (DragListView) findViewById(R.id.online_apply_event_list);
		Intent intent = getIntent();

		department_id = intent.getStringExtra("department_id");

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// The loading dialog stays up until one of the two callbacks below closes it.
		U.showLoadingDialog(this);
		Log.i("网上申报", U.HOST+"/mpt/seesp"+"?department_id="+department_id);
		U.get(U.HOST+"/mpt/seesp"+"?department_id="+department_id, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				U.closeDialog();
				String result = arg0.result;				
				// A body of the literal text "null" counts as empty: a toast is shown, no adapter
				// is set, and the list stays blank. Any other body that is not a JSON array makes
				// the constructor below throw, and that error is only printed.
				if(result.equals("null")){
					U.toast(OnlineApplyProvinceActivity.this, "内容为空");
					
				}else{				

					try {
						jsonArray = new JSONArray(result);
						MyAdapter adapter = new MyAdapter(OnlineApplyProvinceActivity.this, jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				U.closeDialog();
				U.showNetErr(OnlineApplyProvinceActivity.this);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!CommonUtils.isFastDoubleClick()) {
					// The row's tags are set in MyAdapter.getView. A row whose JSON lacked a field
					// keeps a null tag, or the tag of the row that view last showed.
					String sp_object = arg1.getTag(R.id.sp_object).toString();
					U.SP_OBJECT = sp_object;
					begin(arg1);					
				}

			}

		});

		listView.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onRefresh() {
				U.showLoadingDialog(OnlineApplyProvinceActivity.this);

				// Refresh sends the same URL as the first load, with no page parameter.
				U.get(U.HOST+"/mpt/seesp"+"?department_id="+department_id, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Refresh resets page to 1 and turns load-more back on, so the next load-more
						// asks for page=2.
						page = 1;					
						listView.setPullLoadEnable(true);
						String reault = arg0.result;
						try {

							jsonArray = new JSONArray(reault);
							MyAdapter adapter = new MyAdapter(OnlineApplyProvinceActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {					
							e.printStackTrace();
						}
						// Runs after the parse whether or not it succeeded, so the refresh header
						// is always stopped and stamped with the current time.
						refreshFinish();
						U.closeDialog();
					}

					private void refreshFinish(){
						long time =System.currentTimeMillis();
						listView.stopRefresh();						
						listView.setRefreshTime(U.refreshTime(time));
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
				U.showLoadingDialog(OnlineApplyProvinceActivity.this);
				// page goes up before the request is sent, so a failed load-more still advances
				// it. Only a successful refresh sets it back to 1.
				U.get(U.HOST+"/mpt/seesp"+"?department_id="+department_id+"&page="+(++page), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {					
						String reault = arg0.result;

						try {
							// The fetched page replaces jsonArray and gets a new adapter, so the
							// list shows only that page's rows and not the earlier ones.
							jsonArray = new JSONArray(reault);
							MyAdapter adapter = new MyAdapter(OnlineApplyProvinceActivity.this, jsonArray);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						loadFinish();
						U.closeDialog();
					}

					private void loadFinish(){
						// Load-more is switched off after any single attempt, whether it succeeded
						// or failed. Only a refresh turns it back on.
						listView.stopLoadMore();
						listView.setPullLoadEnable(false);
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
	 * 用于发送一个意图，开始跳转
	 * @param view
	 */
	public void begin(View view){
		// The view must be a row built by MyAdapter.getView, because every extra is read from tags
		// that getView sets. Department name, sp name, processKey and isOutside are also written
		// to static fields on U before the next activity starts.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(OnlineApplyProvinceActivity.this, ProvinceOnlineApplyActivity.class);
			intent.putExtra("pc", view.getTag(R.id.tag_pc).toString());
			intent.putExtra("sp_code", view.getTag(R.id.tag_sp_code).toString());
			intent.putExtra("department_id", view.getTag(R.id.department_id).toString());
			intent.putExtra("processKey", view.getTag(R.id.tag_processKey).toString());
			intent.putExtra("department_name", view.getTag(R.id.tag_department_name).toString());
			intent.putExtra("sp_name", view.getTag(R.id.tag_sp_name).toString());
			U.DEPARTMENT_NAME = view.getTag(R.id.tag_department_name).toString();	
			U.SP_NAME = view.getTag(R.id.tag_sp_name).toString();
			U.PROCESSKEY = view.getTag(R.id.tag_processKey).toString();	
			U.ISOUTSIDE = view.getTag(R.id.isOutside).toString();	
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
		
		/**
		 * Keeps a reference to the caller's array, not a copy.
		 */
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
			// No item objects or ids are exposed. The click handler therefore takes its data from
			// the row view's tags, not from position or id.
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New views are inflated only when none can be reused. The holder is stored as the
			// view's unkeyed tag, and the row data goes under separate keyed tags.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.online_apply_event_province_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView.findViewById(R.id.apply_event_list_item_tv_dept);
				holder.tv_event = (TextView) convertView.findViewById(R.id.apply_event_list_item_tv_event);
				holder.tv_type = (TextView) convertView.findViewById(R.id.apply_event_list_item_tv_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			JSONObject jsonObject;
			
			try {
				// getString throws if a key is missing, and the catch below just prints the error.
				// The texts and tags after the missing key are not updated for this row, so a
				// reused view keeps the values of its earlier row. sp_object and isOutside are
				// read last, after the texts are set.
				jsonObject = jsonArray.getJSONObject(position);
				String sp_type = jsonObject.getString("sp_type");
				String sp_name = jsonObject.getString("sp_name");
				String department_name = jsonObject.getString("department_name");	
				String pc = jsonObject.getString("pc");
				String sp_code = jsonObject.getString("sp_code");
				String processKey = jsonObject.getString("processKey");
				String department_id = jsonObject.getString("department_id");
				String isOutside = jsonObject.getString("isOutside");
				convertView.setTag(R.id.department_id, department_id);
				convertView.setTag(R.id.tag_processKey, processKey);
				convertView.setTag(R.id.tag_sp_code, sp_code);
				convertView.setTag(R.id.tag_pc, pc);
				holder.tv_dept.setText(department_name);
				holder.tv_event.setText(sp_name);
				holder.tv_type.setText(sp_type);
				
				convertView.setTag(R.id.tag_sp_name, sp_name); 				
				convertView.setTag(R.id.tag_department_name, department_name); 				
				String sp_object = jsonObject.getString("sp_object");
				convertView.setTag(R.id.sp_object, sp_object);
				convertView.setTag(R.id.isOutside, isOutside);
				

			} catch (JSONException e) {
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
