/*
 * Shows the current user's applications whose state is 补正 and lets the user act on each one.
 * GetData fetches the rows as JSON into the list field and gives that same list to a BZCLAdapter.
 * The adapter draws each row and shows two of four action links, picked by the row's insState. A
 * tap passes the row position to buZhengXiuGai, buZhengTiJiao, zixun or getMethod. Each of these
 * reads fields from list.get(position), sends a GET through U.get, and then opens another activity
 * or reloads the list. Row actions depend on GetData having filled list first.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Hosts the request list; the activity and its adapter share one list of string maps, each map
 * holding one application's fields by key.
 */
@SuppressLint("NewApi")
public class BZCLActivity extends Activity{
	private ListView listView;
	private BZCLAdapter adapter;
	private List<Map<String,String>>list;
	private TitleBar titleBar;
	private String sonleveldep;
	private String businessdep;
	private String runnumber;
	private String processkey;
	private String insId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// Registers the activity in two static collections, which lets code elsewhere reach it
		// while it is open.
		CloseApplyActivity.closeApplyActivitys.add(this);
		listView = (ListView) findViewById(R.id.list);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("补正材料申请");
		ActivityUtil.activities.add(this);
		GetData();
	}
	/**
	 * Loads the rows; a loading dialog stays up until the request succeeds or fails.
	 */
	private void GetData(){
		U.showLoadingDialog(this);
		// Sets the HTTP cache expiry to 1000 ms, so a reload more than a second after the last one
		// sends a fresh request instead of reusing the cached reply.
		U.httpUtils.configCurrentHttpCacheExpiry(1000 * 1);
		String url = U.HOST+"/mpt/insinfo"+"?"+"userid="+U.APPPERONID+"&insstate="+"补正";
		U.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				U.closeDialog();
				// A body of the literal text "null" means there are no items; rows shown by an
				// earlier load are cleared.
				if(result.equals("null")){
					U.toast(BZCLActivity.this, "内容为空");
					listView.setAdapter(null);
				}else {
					// If parsing throws, list keeps its earlier value and the adapter already on
					// screen is left as it was, so the old rows stay visible.
					try {
					ObjectMapper mapper=new ObjectMapper();
					// Jackson maps the JSON array into the shared list, one map per element;
					// non-string values would make this call throw.
					list=mapper.readValue(result, new TypeReference<List<Map<String, String>>>() {});
					
					//使用mapper读   
						adapter = new BZCLAdapter(getApplicationContext(),list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(BZCLActivity.this);
				U.closeDialog();
			}
		});
	}
	
	/**
	 * Opens the screen for the chosen way of collecting the approval result. An index outside
	 * list, or a list that has not loaded yet, throws inside the outer try and only the stack
	 * trace is printed.
	 */
	public void getMethod(int position){
		try {
			final String insId = list.get(position).get("insId");
			final String processKey = list.get(position).get("processKey");
			U.httpUtils.configCurrentHttpCacheExpiry(1000 * 1);
			// The same one-second cache expiry as GetData is set before this query, and the
			// request carries opt=get.
			U.get(U.HOST+"/mpt/mptselgain"+"?insId="+insId+"&processKey="+processKey+"&opt="+"get" , new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if(result.equals("null")){
						U.toast(BZCLActivity.this, "历史数据无审批结果获取方式");
					}else {
						try {
							// All seven keys are read before the branch, so a missing key makes
							// getString throw JSONException; then no screen opens, even when
							// gain_type is not post.
							JSONObject jsonObject =  new JSONObject(result);
							String gain_type = jsonObject.getString("gain_type");
							String post_person = jsonObject.getString("post_person");
							String post_phone = jsonObject.getString("post_phone");
							String post_fix_phone = jsonObject.getString("post_fix_phone");
							String post_address = jsonObject.getString("post_address");
							String post_apply_content = jsonObject.getString("post_apply_content");
							String post_postcode = jsonObject.getString("post_postcode");
							// Only the exact value "post" goes to the postal screen with the
							// address details; any other value opens the normal screen with just
							// gain_type and the two ids.
							if(gain_type.equals("post")){
								Intent intent = new Intent(BZCLActivity.this, PostGetMethodActivity.class);
								intent.putExtra("gain_type", gain_type);
								intent.putExtra("post_person", post_person);
								intent.putExtra("post_phone", post_phone);
								intent.putExtra("post_fix_phone", post_fix_phone);
								intent.putExtra("post_address", post_address);
								intent.putExtra("post_apply_content", post_apply_content);
								intent.putExtra("post_postcode", post_postcode);
								intent.putExtra("insId", insId);
								intent.putExtra("processKey", processKey);
								startActivity(intent);
							}else {
								Intent intent = new Intent(BZCLActivity.this, NormalGetMethodActivity.class);
								intent.putExtra("gain_type", gain_type);
								intent.putExtra("insId", insId);
								intent.putExtra("processKey", processKey);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(BZCLActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a notice dialog first; only its positive button sends the request, and the result
	 * opens ZiXunActivity.
	 */
	public void zixun(int position){
		try {
			// Both values are read when the dialog is built, so the listener uses this row's data
			// no matter what the list holds by the time of the tap.
			final String processkey = list.get(position).get("processKey");
			final String dept = list.get(position).get("department_name");
			AlertDialog.Builder dialog = new AlertDialog.Builder(BZCLActivity.this);;
			dialog.setTitle("咨询提示");
			dialog.setMessage("您好！本栏目受理企业和个人在网上审批方面的有关问题。由于咨询数量较多，回复需要一定的时间。为节省您的宝贵时间，如咨询审批事项方面的问题，建议您在网站首页的“按市直单位申报”中选择相关审批部门，进入您要咨询的审批事项，详细阅读“一次性告知单”，或拨打“一次性告知单”中的“业务咨询电话”进行咨询。如咨询网上审批技术方面的问题，您可以拨打客服电话0000-12345678、87654321进行咨询。");
			dialog.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					//跳转页面
					
					U.get(U.HOST+"/mpt/mtpOnlineQuestionApply"+"?"+"processkey="+processkey+"&isIndex=N", new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								ObjectMapper mapper = new ObjectMapper();
								// The reply is read as a generic map, and the casts to String
								// throw ClassCastException if the server sends another type; that
								// exception is caught and the screen does not open.
								Map<String, Object> map = mapper.readValue(result, new TypeReference<Map<String,Object>>(){});
								String processname = (String)map.get("processname");
								String department_id = (String)map.get("department_id");
								Intent intent = new Intent(BZCLActivity.this,ZiXunActivity.class);
								intent.putExtra("processname", processname);
								// dept comes from the list row, not from the reply; the reply
								// gives only processname and department_id.
								intent.putExtra("dept", dept);
								intent.putExtra("processkey", processkey);
								intent.putExtra("department_id", department_id);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(BZCLActivity.this);
						}
					});
					
				}
			});
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 补正修改
	 */
	public void buZhengXiuGai(int position) {
		try {
			// These static fields on U are set before the request is sent, so they hold this row's
			// values even if the request later fails.
			U.SP_NAME = list.get(position).get("aeaaName");
			U.DEPARTMENT_NAME = list.get(position).get("department_name");
			U.RUNNUMBER = list.get(position).get("runnumber");
			// Kept per tap, so a tap on another row before the response arrives cannot change the
			// insId, processkey and other values sent on.
			final String processkey = list.get(position).get("processKey");
			final String insId = list.get(position).get("insId");
			final String businessdep = list.get(position).get("businessDep");
			final String sonleveldep = list.get(position).get("sonleveldep");
			final String runnumber = list.get(position).get("runnumber");
			U.get(U.HOST+"/mpt/mptcxsupply"+"?insid="+insId , new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						// The reply must contain both reason and nodeName; if either is missing
						// the JSON read throws and ApplyFormActivity does not start.
						JSONObject jsonObject = new JSONObject(result);
						String reason = jsonObject.getString("reason");
						String nodeName = jsonObject.getString("nodeName");
						Intent intent = new Intent(BZCLActivity.this,ApplyFormActivity.class);
						intent.putExtra("processkey", processkey);
						intent.putExtra("insId", insId);
						intent.putExtra("runnumber", runnumber);
						intent.putExtra("businessdep", businessdep);
						intent.putExtra("sonleveldep", sonleveldep);
						intent.putExtra("reason", reason);
						// The flag value bzxg tells ApplyFormActivity that it was opened from this
						// correction list.
						intent.putExtra("flag", "bzxg");
						intent.putExtra("nodeName", nodeName);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(BZCLActivity.this);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Confirms, then submits the corrections for the row; the request sends snodeName, insId and
	 * processKey as nodename, flowinsid and flowkey.
	 */
	private void buZhengTiJiao(int position) {
		try {
			final	String snodeName = list.get(position).get("snodeName");
			final String flowinsid = list.get(position).get("insId");
			final String flowkey = list.get(position).get("processKey");
			new AlertDialog.Builder(BZCLActivity.this).setIcon(R.drawable.logo).setTitle("提示信息").setMessage("您是否确认相关补正内容已填报完毕?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					U.get(U.HOST+"/mpt/mptsupplytj"+"?nodename="+snodeName+"&flowinsid="+flowinsid+"&flowkey="+flowkey, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Only a body of exactly "true" counts as success. Then the list is
							// reloaded, so the submitted row can drop out, and a broadcast goes
							// out for other receivers; any other body does nothing.
							if(result.equals("true")){
								GetData();
								Intent intent = new Intent();
								intent.setAction("net.cnwisdom.hhzwt.action.BZCL_ACTION");
								BZCLActivity.this.sendBroadcast(intent);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(BZCLActivity.this);
						}
					});
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	 /**
	  * Adapter over the list that GetData parsed; each row's action links call back into the
	  * activity's methods with that row's position.
	  */
	 public class BZCLAdapter extends BaseAdapter{
		private Context context;
		/**
		 * Points to the same list instance as the activity's field at construction, because
		 * GetData passes it straight in.
		 */
		private List<Map<String,String>>list;
		@Override
		public int getCount() {
			return list.size();
		}

		public BZCLAdapter(Context context, List<Map<String,String>>list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so positions, not ids, identify rows in this adapter.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated only when none is recycled; a recycled view reuses its
			// ViewHolder, and every field below is set again so no data is left from the row it
			// showed before.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.bzcl_list_item, null);
				holder = new ViewHolder();
				holder.bzcl_tv_no = (TextView) convertView.findViewById(R.id.bzcl_tv_no);
				holder.bzcl_tv_event = (TextView) convertView.findViewById(R.id.bzcl_tv_event);
				holder.bzcl_tv_dept = (TextView) convertView.findViewById(R.id.bzcl_tv_dept);
				holder.bzcl_tv_state = (TextView) convertView.findViewById(R.id.bzcl_tv_state);
				holder.bzcl_tv_time = (TextView) convertView.findViewById(R.id.bzcl_tv_time);
				holder.bzcl_btn_bzxg= (TextView) convertView.findViewById(R.id.bzcl_btn_bzxg);
				holder.bzcl_btn_bztj= (TextView) convertView.findViewById(R.id.bzcl_btn_bztj);
				holder.bzcl_btn_bzzx= (TextView) convertView.findViewById(R.id.bzcl_btn_bzzx);
				holder.bzcl_btn_bzhq= (TextView) convertView.findViewById(R.id.bzcl_btn_bzhq);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.bzcl_tv_no.setText(list.get(position).get("runnumber"));
				holder.bzcl_tv_event.setText(list.get(position).get("aeaaName"));
				holder.bzcl_tv_dept.setText(list.get(position).get("department_name"));
				holder.bzcl_tv_state.setText(list.get(position).get("insState"));
				holder.bzcl_tv_time.setText(list.get(position).get("createtime"));
				// setFlags replaces all paint flags with underline plus anti-aliasing, which draws
				// these TextViews as links.
				holder.bzcl_btn_bztj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
				holder.bzcl_btn_bzxg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
				holder.bzcl_btn_bzzx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
				holder.bzcl_btn_bzhq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线
				holder.bzcl_btn_bzxg.setTag(position);
				holder.bzcl_btn_bztj.setTag(position);
				holder.bzcl_btn_bzzx.setTag(position);
				holder.bzcl_btn_bzhq.setTag(position);
				// A row in 补正反馈 state shows only the consult and get-method links; any other state
				// shows only modify and submit. If insState is absent, equals throws and the
				// remaining steps are skipped, so a recycled view keeps the visibility and
				// listeners of the row it showed before.
				if(list.get(position).get("insState").equals("补正反馈")){
					holder.bzcl_btn_bzxg.setVisibility(View.GONE);
					holder.bzcl_btn_bztj.setVisibility(View.GONE);
					holder.bzcl_btn_bzzx.setVisibility(View.VISIBLE);
					holder.bzcl_btn_bzhq.setVisibility(View.VISIBLE);
					
				}else {
					holder.bzcl_btn_bzxg.setVisibility(View.VISIBLE);
					holder.bzcl_btn_bztj.setVisibility(View.VISIBLE);
					holder.bzcl_btn_bzzx.setVisibility(View.GONE);
					holder.bzcl_btn_bzhq.setVisibility(View.GONE);
				}
				// New listeners are set on every bind; each captures the final position, so a
				// recycled view always acts on the row it now shows.
				holder.bzcl_btn_bzxg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// isFastDoubleClick filters out quick repeat taps, so a single tap does
						// not send the same request twice.
						if (!CommonUtils.isFastDoubleClick()) {
							buZhengXiuGai(position);
						}
					}
				});
				holder.bzcl_btn_bztj.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							buZhengTiJiao(position);
						}
					}
				});
				holder.bzcl_btn_bzzx.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							zixun(position);
						}
					}
				});
				holder.bzcl_btn_bzhq.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							getMethod(position);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Holds the row's views once found, so later binds skip findViewById.
		 */
		class  ViewHolder {
			TextView bzcl_tv_no;
			TextView bzcl_tv_event;
			TextView bzcl_tv_dept;
			TextView bzcl_tv_state;
			TextView bzcl_tv_time;
			TextView bzcl_btn_bzxg;
			TextView bzcl_btn_bztj;
			TextView bzcl_btn_bzzx;
			TextView bzcl_btn_bzhq;
		}
	}
	
}
