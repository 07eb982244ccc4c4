/*
 * Shows the current user's applications in the 不予批准 state and offers four actions for each one.
 * onCreate requests the list with U.APPPERONID as userid and 不予批准 as insstate, then parses the
 * body into the jsonArray field. BYPZAdapter binds each entry to a row and wires its four text
 * buttons to pingyi, tousu, bypzgzd and gongshi. Those methods look up the same entry by row
 * position and start a detail activity, either at once or after one more request. A broadcast
 * receiver restarts the activity when its action arrives, which makes onCreate fetch the list
 * again.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 不予批准申请列表
 *
 */
@SuppressLint("ResourceAsColor")
public class BYPZActivity extends Activity {
	private ListView listView;
	/**
	 * Assigned only when the list response parses; the adapter holds the same instance, so a row
	 * position indexes the same entry in both places.
	 */
	private JSONArray jsonArray;
	private TitleBar titleBar;
	
	/**
	 * On the matching action it starts a new instance of this activity and finishes the current
	 * one, so the list is fetched again; registered at the end of onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("net.cnwisdom.hhzwt.action.PINGYI_ACTION")){
				Intent launch = new Intent(BYPZActivity.this,BYPZActivity.class);
				startActivity(launch);
				BYPZActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		
		listView = (ListView) findViewById(R.id.list);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("不予批准申请");
		ActivityUtil.activities.add(this);
		U.showLoadingDialog(BYPZActivity.this); 
		// Set just before the list request so that request uses this expiry; tousu sets the same
		// value before its own request.
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		U.get(U.HOST+"/mpt/insinfo"+"?userid="+U.APPPERONID+"&insstate="+"不予批准", new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				U.closeDialog();
				// The bodies "[]", "null" and "" all count as no data: a toast is shown and the
				// list gets no adapter, so no rows or buttons appear.
				if(result.equals("[]")||result.equals("null")||result.equals("")){
					U.toast(BYPZActivity.this, "内容为空");
				}else{
					try {
						// If parsing fails the exception is only printed; the dialog is already
						// closed above, so the screen stays empty without a message.
						jsonArray = new JSONArray(result);
						// The adapter gets the same array object as the field, which keeps its row
						// positions in step with the action methods.
						BYPZAdapter adapter = new BYPZAdapter(getApplicationContext(), jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				U.showNetErr(BYPZActivity.this);
				// Both callbacks close the loading dialog, so it never stays open after a response
				// or failure.
				U.closeDialog();;
			}
		});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.cnwisdom.hhzwt.action.PINGYI_ACTION");
		// Registered after the request is issued; onDestroy must keep the matching
		// unregisterReceiver call.
		registerReceiver(receiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	/**
	 * 评议
	 */
	private void pingyi(int position){
		// Each value is cast to String, so a missing key or a non-string value throws; the catch
		// below prints it and no request is sent.
		try {
			final String runnumber = (String) jsonArray.getJSONObject(position).get("runnumber");
			final String createtime = (String) jsonArray.getJSONObject(position).get("createtime");
			final String department_name = (String) jsonArray.getJSONObject(position).get("department_name");
			final String aeaaName = (String) jsonArray.getJSONObject(position).get("aeaaName");
			final String insState = (String) jsonArray.getJSONObject(position).get("insState");
			final String insId = (String) jsonArray.getJSONObject(position).get("insId");
			
			// Asks for the council record of this entry's insId before opening the review screen.
			U.get(U.HOST+"/mpt/mptcouncilcx" +
					"?insid="+insId+
					"&userid="+U.APPPERONID, new RequestCallBack<String>() {


				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					// Any body except the literal "null" opens PYActivity with the six row values;
					// "null" does nothing and shows no message.
					if(!(result.equals("null"))){
						Intent intent = new Intent(BYPZActivity.this,PYActivity.class);
						intent.putExtra("runnumber", runnumber);
						intent.putExtra("createtime", createtime);
						intent.putExtra("department_name", department_name);
						intent.putExtra("aeaaName", aeaaName);
						intent.putExtra("insState", insState);
						intent.putExtra("insId", insId);
						startActivity(intent);
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(BYPZActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 投诉
	 */
	public void tousu(int position){
		try {
			final String runnumber = (String) jsonArray.getJSONObject(position).get("runnumber");
			final String aeaaName = (String) jsonArray.getJSONObject(position).get("aeaaName");
			// The JSON key is "processKey" but it is sent below as the processkey query parameter.
			final String processkey = (String) jsonArray.getJSONObject(position).get("processKey");
			U.httpUtils.configCurrentHttpCacheExpiry(1000); 
			U.get(U.HOST+"/mpt/mptcreate"+"?isIndex="+"N"+"&processkey="+processkey, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						// The response must be a JSON object with department_id; if parsing fails
						// TouSuActivity is not started and only a stack trace is printed.
						String department_id = new JSONObject(result).getString("department_id");
						Intent intent = new Intent(BYPZActivity.this,TouSuActivity.class);
						intent.putExtra("runnumber", runnumber);
						intent.putExtra("aeaaName", aeaaName);
						intent.putExtra("department_id", department_id);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(BYPZActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 跳转到不予批准告知单view
	 */
	public void bypzgzd(int position){
		try {
			// No request here; getString turns non-string values into text, while the get-and-cast
			// lines need real strings, and any failure stops the launch.
			final String aeaaName = jsonArray.getJSONObject(position).getString("aeaaName");
			final String department_name = (String) jsonArray.getJSONObject(position).get("department_name");
			final String runnumber = jsonArray.getJSONObject(position).getString("runnumber");	
			final String startTime = jsonArray.getJSONObject(position).getString("startTime");
			final String appPersonName = jsonArray.getJSONObject(position).getString("appPersonName");
			final String insId = (String) jsonArray.getJSONObject(position).get("insId");
			final String processKey = jsonArray.getJSONObject(position).getString("processKey");
			final String acceptPeriod = jsonArray.getJSONObject(position).getString("acceptPeriod");
			
			Intent intent = new Intent(BYPZActivity.this,BYPZGZDActivity.class);
			intent.putExtra("department_name", department_name);
			intent.putExtra("runnumber", runnumber);
			intent.putExtra("startTime", startTime);
			intent.putExtra("aeaaName", aeaaName);
			intent.putExtra("appPersonName", appPersonName);
			intent.putExtra("insId", insId);
			intent.putExtra("processKey", processKey);
			intent.putExtra("acceptPeriod", acceptPeriod);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 公示信息
	 */
	public void gongshi(int position){
		try {
			final String insId = (String) jsonArray.getJSONObject(position).get("insId");
			final String processKey = jsonArray.getJSONObject(position).getString("processKey");
			final String runnumber = jsonArray.getJSONObject(position).getString("runnumber");
			// The response body is passed to GongShiActivity unparsed as the "result" extra.
			U.get(U.HOST+"/mpt/mptpublicFile"+
					"?insId="+insId+
					"&processKey="+processKey+
					"&runnumber="+runnumber, new RequestCallBack<String>() {


				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					Intent intent = new Intent(BYPZActivity.this,GongShiActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(BYPZActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public class BYPZAdapter extends BaseAdapter{
		/**
		 * Its own reference to the array given at construction; getCount and getView read it
		 * directly.
		 */
		private JSONArray jsonArray;
		private Context context;
		
		public BYPZAdapter(Context context,JSONArray jsonArray){
			this.context = context;
			this.jsonArray = jsonArray;
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		
		@Override
		public Object getItem(int position) {
			// Items and ids are not used by this list; getView reads each entry from jsonArray by
			// position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds a row and its ViewHolder only when no view is recycled; otherwise the holder
			// is taken from the tag stored on first build.
			if(convertView==null){
				convertView = View.inflate(context, R.layout.bypz_list_item, null);
                holder = new ViewHolder();
    			holder.bypz_tv_no = (TextView) convertView.findViewById(R.id.bypz_tv_no);
    			holder.bypz_tv_event = (TextView) convertView.findViewById(R.id.bypz_tv_event);
    			holder.bypz_tv_dept = (TextView) convertView.findViewById(R.id.bypz_tv_dept);
    			holder.bypz_tv_state = (TextView) convertView.findViewById(R.id.bypz_tv_state);
    			holder.bypz_tv_time = (TextView) convertView.findViewById(R.id.bypz_tv_time);
    			holder.bypz_btn_tousu = (TextView) convertView.findViewById(R.id.bypz_btn_tousu);
    			holder.bypz_btn_pingyi = (TextView) convertView.findViewById(R.id.bypz_btn_pingyi);
    			holder.bypz_btn_gongshi = (TextView) convertView.findViewById(R.id.bypz_btn_gongshi);
    			holder.bypz_btn_bypzgzd = (TextView) convertView.findViewById(R.id.bypz_btn_bypzgzd);
    			holder.bypz_tv_tip =  (TextView) convertView.findViewById(R.id.bypz_tv_tip);
                convertView.setTag(holder);
            }else{
            	holder = (ViewHolder) convertView.getTag();
            }
			try {
				holder.bypz_tv_no.setText((String)jsonArray.getJSONObject(position).get("runnumber"));
				holder.bypz_tv_event.setText((String)jsonArray.getJSONObject(position).get("aeaaName"));
				holder.bypz_tv_dept.setText((String)jsonArray.getJSONObject(position).get("department_name"));
				holder.bypz_tv_state.setText((String)jsonArray.getJSONObject(position).get("insState"));
				holder.bypz_tv_time.setText((String)jsonArray.getJSONObject(position).get("createtime"));
				// The cast requires an Integer; any other type throws, and the catch leaves the
				// rest of this row as it was last bound.
				int pyNum = (Integer)jsonArray.getJSONObject(position).get("pyNum");
				// For example pyNum 1 greys the button, reads 已评议 and cannot be clicked; 0
				// restores blue, 评议 and clicking. Other values leave the state a recycled row last
				// had.
				if(pyNum==1){
					holder.bypz_btn_pingyi.setText("已评议");
					holder.bypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);  
					holder.bypz_btn_pingyi.setTextColor(Color.parseColor("#999999"));
					holder.bypz_btn_pingyi.setClickable(false);
					holder.bypz_btn_pingyi.setEnabled(false);
				}else if(pyNum==0){
					holder.bypz_btn_pingyi.setText("评议");
					holder.bypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
					holder.bypz_btn_pingyi.setClickable(true);
					holder.bypz_btn_pingyi.setEnabled(true);
					holder.bypz_btn_pingyi.setTextColor(Color.parseColor("#2196f3"));
				}
				holder.bypz_btn_bypzgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);   
				holder.bypz_btn_tousu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);   
				holder.bypz_btn_gongshi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				holder.bypz_btn_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				// The listeners below are set anew on each bind and capture the final position, so
				// a recycled row always acts on the entry it now shows.
				holder.bypz_btn_pingyi.setTag(position);
				holder.bypz_btn_tousu.setTag(position);
				holder.bypz_btn_bypzgzd.setTag(position);
				holder.bypz_btn_gongshi.setTag(position);
				holder.bypz_btn_gongshi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// A click that comes too soon after the previous one, as judged by
						// CommonUtils.isFastDoubleClick, is ignored, so a double tap does not
						// start two requests or screens; the other three buttons use the same
						// guard.
						if(!CommonUtils.isFastDoubleClick()){
							gongshi(position);
						}
					}
				});
				holder.bypz_btn_pingyi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(!CommonUtils.isFastDoubleClick()){
							pingyi(position);
						}
					}
				});
				holder.bypz_btn_tousu.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(!CommonUtils.isFastDoubleClick()){
							tousu(position);
						}
					}
				});
				holder.bypz_btn_bypzgzd.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(!CommonUtils.isFastDoubleClick()){
							bypzgzd(position);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return  convertView;
		}
		class ViewHolder{
			/**
			 * One field per TextView in bypz_list_item; getView fills the ones it uses when it
			 * builds a row.
			 */
			TextView bypz_tv_no,bypz_tv_event,bypz_tv_dept,bypz_tv_state,bypz_tv_time,bypz_tv_tip,bypz_btn_getmethod,bypz_btn_tousu,bypz_btn_pingyi,bypz_btn_gongshi,bypz_btn_bypzgzd,bypz_btn_print;
		}
	}
}
