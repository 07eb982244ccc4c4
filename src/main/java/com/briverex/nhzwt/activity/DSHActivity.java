/*
 * Loads the current user's applications in the "待审核" state from the server and shows them in a
 * list, one row per application. Each row has four text buttons, and each one calls a method of
 * this activity with the row position: revoke, consult, material correction and collection method.
 * The `list` field is shared by the activity's handlers and by the adapter, and it holds the same
 * data the rows show. `list` stays null until the first load succeeds with a non-empty body.
 * Revoking, consulting and choosing a collection method each make a request first; material
 * correction opens its screen straight from the row's fields.
 */
package com.briverex.nhzwt.activity;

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
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/*
 *    文件名:DSHActivity
 *    描述:待审核申请列表
 *
 */
public class DSHActivity extends Activity {
	/**
	 * Null until onCreate's request returns a parsable, non-empty array; the adapter keeps this
	 * same reference, so revokeApply's removal is what the rows display afterwards.
	 */
	private List<Map<String, String>> list;
	private ListView listView;
	private DSHAdapter adapter;
	private TitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		listView = (ListView)findViewById(R.id.list);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("待审核申请");
		
		ActivityUtil.activities.add(this);
		
		//弹出加载框
		U.showLoadingDialog(this);
		// Sets a 1000 ms cache expiry on the shared HttpUtils, so a reload within about a second
		// may reuse the cached response while later loads reach the server.
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		// The user id and the state literal are concatenated into the query as-is, without
		// encoding.
		U.get(U.HOST+ "/mpt/insinfo"+"?userid="+U.APPPERONID+"&insstate="+"待审核", new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String result = responseInfo.result;
			// The loading dialog is closed before the body is checked, so it goes away on the
			// empty path and on a parse error too.
			U.closeDialog();
            // The server signals no records with "[]" or "null"; then no adapter is set, `list`
            // stays null and the ListView remains blank.
            if(result.equals("[]")||result.equals("null")){//如果为空，弹出提示框
			   U.toast(DSHActivity.this, "内容为空");
			}else {
				try {
					ObjectMapper objectMapper = new ObjectMapper();
					// Jackson maps each JSON object to a Map<String,String>; if parsing fails, the
					// catch below leaves the list without an adapter.
					list = objectMapper.readValue(result, new TypeReference<List<Map<String, String>>>(){});
					adapter = new DSHAdapter(DSHActivity.this.getApplicationContext(), list);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			  }
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a network failure the error is shown and the loading dialog is dismissed.
				U.showNetErr(DSHActivity.this);
				U.closeDialog();
			}
		});
	}
	
	/**
	 * Binds each map in the shared list to a dsh_list_item row, reusing inflated rows through a
	 * ViewHolder; getItem and getItemId return null and 0, so all row actions go by position
	 * instead.
	 */
	class DSHAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String,String>> list;
		
		@Override
		public int getCount() {
			// The count follows the backing list, so after revokeApply removes an entry the list
			// shows one row fewer.
			return list.size();//真实条目数
		}
		
		public DSHAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up only when a row is first inflated; recycled rows get their
			// holder back from the tag.
			if (convertView==null) {
				convertView = View.inflate(context, R.layout.dsh_list_item, null);
				holder = new ViewHolder();
				//编号
				holder.dsh_tv_no = (TextView)convertView.findViewById(R.id.dsh_tv_no);
				//事项名称
				holder.dsh_tv_event = (TextView)convertView.findViewById(R.id.dsh_tv_event);
				//部门名称
				holder.dsh_tv_dept = (TextView)convertView.findViewById(R.id.dsh_tv_dept);
				//状态
				holder.dsh_tv_state=(TextView)convertView.findViewById(R.id.dsh_tv_state);
				//时间
				holder.dsh_tv_time=(TextView)convertView.findViewById(R.id.dsh_tv_time);
				//撤销申请
				holder.dsh_btn_delete=(TextView)convertView.findViewById(R.id.dsh_btn_delete);
				//审批、咨询
				holder.dsh_btn_zixun=(TextView)convertView.findViewById(R.id.dsh_btn_zixun);
				//获取方式
				holder.dsh_btn_get_method=(TextView)convertView.findViewById(R.id.dsh_btn_get_method);
				//材料补正
				holder.dsh_btn_clgzd=(TextView)convertView.findViewById(R.id.dsh_btn_clgzd);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				//编号
				holder.dsh_tv_no.setText(list.get(position).get("runnumber"));
				//事项名称
				holder.dsh_tv_event.setText(list.get(position).get("aeaaName"));
				//部门名称
				holder.dsh_tv_dept.setText(list.get(position).get("department_name"));
				holder.dsh_tv_state.setText(list.get(position).get("insState"));
				 //创建时间
				holder.dsh_tv_time.setText(list.get(position).get("createtime"));
				//撤销申请
				holder.dsh_btn_delete.setTag(position);
				// setFlags replaces the paint's whole flag set with underline plus anti-alias, so
				// the text buttons look like links; this is reapplied on every bind because rows
				// are recycled.
				holder.dsh_btn_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				//审批、咨询
				holder.dsh_btn_zixun.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				//获取方式
				holder.dsh_btn_get_method.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				//材料补正
				holder.dsh_btn_clgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				holder.dsh_btn_zixun.setTag(position);
				//获取方式
				holder.dsh_btn_get_method.setTag(position);
				holder.dsh_btn_clgzd.setTag(position);
				
				
				// Listeners are rebuilt on each bind and capture the final position, so a recycled
				// row's buttons always act on the entry it currently shows; isFastDoubleClick
				// drops repeated taps.
				holder.dsh_btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!CommonUtils.isFastDoubleClick()) {
							//撤销申请
							revokeApply(position);	
						}
					}
				});
				//审批、咨询
				holder.dsh_btn_zixun.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!CommonUtils.isFastDoubleClick()) {
							//审批、咨询
							zixun(position);
						}
					}
				});
				//材料补正
				holder.dsh_btn_clgzd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!CommonUtils.isFastDoubleClick()) {
							material(position);
							
						}
					}
				});
				//获取方式
				holder.dsh_btn_get_method.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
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
		 * Holds the nine views of one row so getView avoids repeated findViewById calls.
		 */
		class ViewHolder{
			TextView dsh_tv_no,dsh_tv_event,dsh_tv_dept,dsh_tv_state,dsh_tv_time;
			TextView dsh_btn_delete,dsh_btn_zixun,dsh_btn_clgzd,dsh_btn_get_method;
		}
	}
	
	
	//撤销申请
	public void  revokeApply(final int position){
		// The row's insId, processKey and businessDep are stored in static U fields before the
		// dialog opens; the confirm handler reads them back from U, not from the row.
		try {
			//业务单号
			U.INSID=list.get(position).get("insId");
			 //事项编号
			U.DELETE_PROCESSKEY=list.get(position).get("processKey");
			U.DELETE_BUSINESSDEP=list.get(position).get("businessDep");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息").setIcon(R.drawable.logo)
		.setMessage("申请编号为:"+ list.get(position).get("runnumber")+"\n您确认要撤销此项申请么?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int arg1) {
				// The revoke endpoint answers with the literal "success"; any other body leaves
				// the list unchanged with no message.
				U.get( U.HOST+ "/mpt/mptrepealFlowIns"+"?insId="+U.INSID+"&processKey="+U.DELETE_PROCESSKEY+"&businessDep="+U.DELETE_BUSINESSDEP,
						new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.equals("success")) {
							U.toast(DSHActivity.this, "撤销成功");
							// Removes by the position captured when the dialog was built: revoking
							// index 1 of 3 leaves 2 rows, and the former index 2 becomes index 1.
							list.remove(position);
							// A new adapter is built over the same list, with the activity as its
							// context this time.
							adapter =new DSHAdapter(DSHActivity.this, list);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Sends a broadcast so that any receiver registered for this action
							// can react to the revocation.
							Intent intent = new Intent();
							//发送广播
							intent.setAction("net.cnwisdom.hhzwt.action.BZCL_ACTION");
							DSHActivity.this.sendBroadcast(intent);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(DSHActivity.this);
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int arg1) {
				dialogInterface.dismiss();
			}
		}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public void zixun(final int position){
		// Takes the process key and department name from the row, shows a notice, and on "下一步"
		// fetches the question-apply info (isIndex=N) before opening ZiXunActivity.
		try {
			/**
			 *      事项编号
			 */
			final String processkey=list.get(position).get("processKey");
			  /**
			 *           部门
			 */
			final String dept=list.get(position).get("department_name");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("咨询提示");
			builder.setMessage("您好！本栏目受理企业和个人在网上审批方面的有关问题。由于咨询数量较多，回复需要一定的时间。"
					+ "为节省您的宝贵时间，如咨询审批事项方面的问题，建议您在网站首页的“按市直单位申报”中选择相关审批部门，"
					+ "进入您要咨询的审批事项，详细阅读“一次性告知单”，或拨打“一次性告知单”中的“业务咨询电话”进行咨询。"
					+ "如咨询网上审批技术方面的问题，您可以拨打客服电话0451-00000000、00000000进行咨询。");
			builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					U.get( U.HOST+ "/mpt/mtpOnlineQuestionApply"+"?processkey="+processkey+"&isIndex="+"N",
							new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								ObjectMapper mapper = new ObjectMapper();
								// The response is parsed as Map<String,Object> and its values are
								// cast to String; a non-string value throws, is caught below, and
								// the next screen does not open.
								Map<String,Object> map = mapper.readValue(result, new TypeReference<Map<String,Object>>(){});
								//事项名称
								String  processname = (String) map.get("processname");
								//部门编号
								String department_id=(String) map.get("department_id");
								// The process name and department id come from the response; the
								// department name and process key come from the row.
								Intent intent =new Intent(DSHActivity.this,ZiXunActivity.class);
								intent.putExtra("processname",processname);
								intent.putExtra("dept",dept);
								intent.putExtra("processkey",processkey);
								intent.putExtra("department_id", department_id);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							U.showNetErr(DSHActivity.this);
						}
					});	
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	//材料补正
	public void material(int position){
		// Makes no request: four fields of the row are passed straight to MaterialGZDActivity,
		// with the "receviedTime" key spelled as the data spells it.
		try {
			/**
			 *      申请编号
			 */
		     String  runnumber = list.get(position).get("runnumber");
			/**
			 *    收件时间
			 */
		     String receviedTime=list.get(position).get("receviedTime");
			/**
			 *    事项名称
			 */
		     String aeaaName=list.get(position).get("aeaaName");
		    /**
			 *        部门
			 */
		    String department_name=list.get(position).get("department_name");
		    
			
			Intent intent =new Intent(DSHActivity.this,MaterialGZDActivity.class);
			intent.putExtra("runnumber",runnumber);
	    	intent.putExtra("receviedTime",receviedTime);
	    	intent.putExtra("aeaaName",aeaaName);
	    	intent.putExtra("department_name",department_name);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		
		}
	}
	
	
	
	
	//选择领取方式
	public void  getMethod(final int position){
		// Looks up the collection method recorded for the row's application (opt=get) and opens
		// the matching screen for it.
		try {
			//业务单号
			final String insId =list.get(position).get("insId");
			//事项编号
			final String processKey=list.get(position).get("processKey");
			
			U.httpUtils.configCurrentHttpCacheExpiry(1000);
			U.get(U.HOST+ "/mpt/mptselgain"
					+"?insId="+insId
					+"&processKey="+processKey
					+"&opt="+"get", 
					new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// A body of "null" means no collection method is recorded for this
					// application.
					if (result.equals("null")) {
						//弹出提示框
						U.toast(DSHActivity.this, "历史数据无审批结果获取方式");
					}else {
						try {
							// JSONObject.getString throws when a key is missing, so all seven keys
							// must be present even when the type is not "post"; otherwise the
							// catch runs and no screen opens.
							JSONObject jsonObject = new JSONObject(result);
							//获取类型 
							String gain_type=jsonObject.getString("gain_type");
							//快递邮寄
							String post_person=jsonObject.getString("post_person");
							String post_phone=jsonObject.getString("post_phone");
							String post_fix_phone=jsonObject.getString("post_fix_phone");
							String post_address=jsonObject.getString("post_address");
							String post_apply_content=jsonObject.getString("post_apply_content");
							String post_postcode=jsonObject.getString("post_postcode");
							
							// Only the "post" type gets the mailing fields; any other type opens
							// NormalGetMethodActivity with just the type and the two ids.
							if (gain_type.equals("post")) {
								Intent intent = new Intent(DSHActivity.this,PostGetMethodActivity.class);
								//领取方式
								intent.putExtra("gain_type", gain_type);
								//姓名
								intent.putExtra("post_person", post_person);
								//电话
								intent.putExtra("post_phone", post_phone);
								//固定电话
								intent.putExtra("post_fix_phone", post_fix_phone);
								//地址
								intent.putExtra("post_address", post_address);
								// 附注信息
								intent.putExtra("post_apply_content", post_apply_content);
								//邮编
								intent.putExtra("post_postcode", post_postcode);
								//携带传过来的参数
								intent.putExtra("insId", insId);
								intent.putExtra("processKey", processKey);
								startActivity(intent);
							}else {
								Intent intent = new Intent(DSHActivity.this,NormalGetMethodActivity.class);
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
					U.showNetErr(DSHActivity.this);
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
