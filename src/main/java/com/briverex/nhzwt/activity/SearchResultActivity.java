/*
 * Shows one application record handed over in the launching Intent and offers the actions that fit
 * its current state. onCreate copies the extras into fields, and the value of insState picks which
 * one of seven LinearLayout groups is made visible and filled with number, creation time,
 * department, state and event. The public methods taking a View have the signature Android uses
 * for layout onClick handlers. Most of them open another activity with field values as extras, or
 * send a GET through U.get to a path under U.HOST and act in the callback. Every handler reads the
 * fields set in onCreate, so all of them rely on onCreate having run first.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Activity whose state is only the record fields copied from the Intent and the view references
 * looked up in initView; delete, withdraw and correction-submit hide their group on success
 * instead of reloading the record.
 */
@SuppressLint("ResourceAsColor")
public class SearchResultActivity extends Activity {

	private TitleBar titleBar;
	/**
	 * Link-style action labels; onCreate underlines them, and the two pingyi labels are also
	 * switched between clickable and greyed out according to pyNum.
	 */
	private TextView ypz_gsfj;
	private TextView ypz_ts,bypz_bypzgzd,bypz_gsfj,bypz_ts,dsf_hqfs,dsf_sf,dsh_clgzd,dsh_cxsq,dsh_zx,dsh_hqfs,zzbl_cklc,zzbl_hqfs,zzbl_slgzd,zzbl_zx,bzcl_bztj,
	bzcl_bzxg,wtj_scsq,wtj_xgsq,bypz_pingyi,ypz_pingyi;
	/**
	 * One container per record state; onCreate calls setVisibility(VISIBLE) on at most one of
	 * them, chosen by insState.
	 */
	private LinearLayout search_wtj_ll,search_dsh_ll,search_dsf_ll,search_zzbl_ll,search_bypz_ll,search_ypz_ll,
	search_bzcl_ll;
	/**
	 * Values copied from the launching Intent's extras; any extra that is absent leaves its field
	 * null, and string concatenation in the request URLs then inserts the text "null".
	 */
	private String createtime,runnumber,aeaaName,insState,
	processkey,insId,businessdep,sonleveldep,receviedTime,department_name,startTime,acceptPeriod,appPersonName;
	/**
	 * Read-only display of runnumber in each state group, one EditText per group.
	 */
	private EditText wtj_no,dsh_no,dsf_no,zzbl_no,bypz_no,ypz_no,bzcl_no;
	private TextView wtj_state,wtj_create_time,wtj_event,wtj_dept,dsh_state,dsh_create_time,dsh_event,dsh_dept,dsf_state,dsf_create_time,dsf_event,dsf_dept,
    zzbl_state,zzbl_create_time,zzbl_event,zzbl_dept,bypz_state,bypz_create_time,bypz_event,bypz_dept,
    ypz_state,ypz_create_time,ypz_event,ypz_dept,bzcl_state,bzcl_create_time,bzcl_event,bzcl_dept;
    /**
     * Used by shoufei both as the text shown in the dialog and as the link target; the span
     * offsets there depend on its exact length.
     */
    private String url ="http://www.portal.example";
	/**
	 * Read only by buzhengtj, where it becomes the nodename query parameter.
	 */
	private String snodeName;
	/**
	 * Review flag from the Intent: 1 shows the greyed "已评议" label, 0 shows the clickable "评议"
	 * link.
	 */
	private int pyNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// setContentView must come before this and before initView, since every findViewById
		// searches the layout it inflates.
		titleBar = (TitleBar)findViewById(R.id.search_wtj_title_bar);
		titleBar.setTitle("查询结果");
		initView();
		
		// setFlags replaces the whole flag set, so each label keeps exactly underline plus
		// anti-aliasing and loses any other paint flag it had.
		ypz_gsfj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
		ypz_ts.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
		bypz_bypzgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		bypz_gsfj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		bypz_ts.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		dsf_hqfs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		dsf_sf.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		dsh_clgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		dsh_cxsq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		dsh_hqfs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		dsh_zx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		zzbl_cklc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		zzbl_hqfs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		zzbl_slgzd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		zzbl_zx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		wtj_scsq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		wtj_xgsq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		bzcl_bztj.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		bzcl_bzxg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		
		Intent intent = getIntent();
		createtime = intent.getStringExtra("createtime");
		runnumber = intent.getStringExtra("runnumber");
		aeaaName = intent.getStringExtra("processName");
		insState = intent.getStringExtra("insState");
		processkey = intent.getStringExtra("processKey");
		insId = intent.getStringExtra("insId");
		businessdep = intent.getStringExtra("businessdep");
		sonleveldep = intent.getStringExtra("sonleveldep");
		receviedTime = intent.getStringExtra("receviedTime");
		department_name = intent.getStringExtra("department_name");
		startTime = intent.getStringExtra("startTime");
		acceptPeriod = intent.getStringExtra("acceptPeriod");
		appPersonName = intent.getStringExtra("appPersonName");
		snodeName = intent.getStringExtra("snodeName");
		// Defaults to 0 when the extra is missing, so a record without pyNum shows the clickable
		// review link.
		pyNum = intent.getIntExtra("pyNum", 0);
		// insState must be non-null here, since equals on null throws and the activity fails to
		// start. Only exact matches count, so a state outside these seven strings makes no group
		// visible and fills no fields.
		if(insState.equals("未提交")){
			search_wtj_ll.setVisibility(View.VISIBLE);
			wtj_no.setText(runnumber);
			wtj_create_time.setText(createtime);
			wtj_dept.setText(department_name);
			wtj_state.setText(insState);
			wtj_event.setText(aeaaName);
			
		}else if(insState.equals("待审核")){
			search_dsh_ll.setVisibility(View.VISIBLE);
			dsh_no.setText(runnumber);
			dsh_create_time.setText(createtime);
			dsh_dept.setText(department_name);
			dsh_state.setText(insState);
			dsh_event.setText(aeaaName);
		}else if(insState.equals("收费")){
			search_dsf_ll.setVisibility(View.VISIBLE);
			dsf_no.setText(runnumber);
			dsf_create_time.setText(createtime);
			dsf_dept.setText(department_name);
			dsf_state.setText(insState);
			dsf_event.setText(aeaaName);
		}else if(insState.equals("正在办理")){
			search_zzbl_ll.setVisibility(View.VISIBLE);
			zzbl_no.setText(runnumber);
			zzbl_create_time.setText(createtime);
			zzbl_dept.setText(department_name);
			zzbl_state.setText(insState);
			zzbl_event.setText(aeaaName);
		}else if(insState.equals("不予批准")){
			// Only 1 and 0 are handled; any other pyNum leaves bypz_pingyi as the layout defines
			// it. Disabling both clickability and enabled state blocks the pingyi handler on this
			// label.
			if(pyNum==1){
				bypz_pingyi.setText("已评议");
				bypz_pingyi.setClickable(false);
				bypz_pingyi.setTextColor(Color.parseColor("#999999"));
				bypz_pingyi.setEnabled(false);
			}else if(pyNum==0){
				bypz_pingyi.setText("评议");
				bypz_pingyi.setTextColor(Color.parseColor("#2196f3"));
				// The earlier underline block does not include the pingyi labels, so the underline
				// is set here only for the clickable case.
				bypz_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
				bypz_pingyi.setClickable(true);
				bypz_pingyi.setEnabled(true);
			}
			search_bypz_ll.setVisibility(View.VISIBLE);
			bypz_no.setText(runnumber);
			bypz_create_time.setText(createtime);
			bypz_dept.setText(department_name);
			bypz_state.setText(insState);
			bypz_event.setText(aeaaName);
			
			
			
		}else if(insState.equals("批准")){
			//已评议变为不可点击
			if(pyNum==1){
				ypz_pingyi.setText("已评议");
				ypz_pingyi.setClickable(false);
				ypz_pingyi.setTextColor(Color.parseColor("#999999"));
				ypz_pingyi.setEnabled(false);
			}else if(pyNum==0){
				ypz_pingyi.setText("评议");
				ypz_pingyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //下划线
				ypz_pingyi.setClickable(true);
				ypz_pingyi.setEnabled(true);
				ypz_pingyi.setTextColor(Color.parseColor("#2196f3"));
			}
			//未评议变为可点击
			
			search_ypz_ll.setVisibility(View.VISIBLE);
			ypz_no.setText(runnumber);
			ypz_create_time.setText(createtime);
			ypz_dept.setText(department_name);
			ypz_state.setText(insState);
			ypz_event.setText(aeaaName);
		}else if(insState.equals("补正")){
			search_bzcl_ll.setVisibility(View.VISIBLE);
			bzcl_no.setText(runnumber);
			bzcl_create_time.setText(createtime);
			bzcl_dept.setText(department_name);
			bzcl_state.setText(insState);
			bzcl_event.setText(aeaaName);
		}
	}

	/**
	 * Binds every view field; onCreate calls it before touching any of them. An id missing from
	 * search_result yields null, and the first call on that field then throws
	 * NullPointerException.
	 */
	private void initView() {
		ypz_gsfj = (TextView)findViewById(R.id.search_result_ypz_gsfj);
		ypz_ts = (TextView)findViewById(R.id.search_result_ypz_ts);
		bypz_bypzgzd=(TextView)findViewById(R.id.search_result_tv_bypz_bypzgzd);
		bypz_gsfj=(TextView)findViewById(R.id.search_result_tv_bypz_gsfj);
		bypz_ts=(TextView)findViewById(R.id.search_result_tv_bypz_ts);
		bypz_pingyi=(TextView)findViewById(R.id.search_result_bypz_btn_pingyi);
		ypz_pingyi=(TextView)findViewById(R.id.search_result_tv_ypz_pingyi);
		wtj_scsq=(TextView)findViewById(R.id.search_result_tv_wtj_scsq);
		wtj_xgsq=(TextView)findViewById(R.id.search_result_tv_wtj_xgsq);
		dsf_sf=(TextView)findViewById(R.id.search_result_tv_dsf_sf);
		dsf_hqfs=(TextView)findViewById(R.id.search_dsf_btn_getMethod);
		dsh_clgzd=(TextView)findViewById(R.id.search_result_tv_dsh_clgzd);
		dsh_cxsq=(TextView)findViewById(R.id.search_result_tv_dsh_cxsq);
		dsh_zx=(TextView)findViewById(R.id.search_result_tv_dsh_zx);
		dsh_hqfs=(TextView)findViewById(R.id.search_dsh_btn_getMethod);
		zzbl_cklc=(TextView)findViewById(R.id.search_result_tv_zzbl_cklc);
		zzbl_hqfs=(TextView)findViewById(R.id.search_result_tv_zzbl_hqfs);
		zzbl_slgzd=(TextView)findViewById(R.id.search_result_tv_zzbl_slgzd);
		zzbl_zx=(TextView)findViewById(R.id.search_result_tv_zzbl_zx);
		bzcl_bztj=(TextView)findViewById(R.id.search_result_tv_bzcl_bztj);
		bzcl_bzxg=(TextView)findViewById(R.id.search_result_tv_bzcl_bzxg);
		search_wtj_ll = (LinearLayout)findViewById(R.id.search_wtj_ll);
		wtj_no=(EditText)findViewById(R.id.search_wtj_et_no);
		wtj_state=(TextView)findViewById(R.id.search_wtj_tv_state);
		wtj_create_time=(TextView)findViewById(R.id.search_wtj_tv_create_time);
		wtj_event=(TextView)findViewById(R.id.search_wtj_tv_event);
		wtj_dept=(TextView)findViewById(R.id.search_wtj_tv_dept);
		
		search_dsh_ll=(LinearLayout)findViewById(R.id.search_dsh_ll);
		dsh_no=(EditText)findViewById(R.id.search_dsh_et_no);
		dsh_state=(TextView)findViewById(R.id.search_dsh_tv_state);
		dsh_create_time=(TextView)findViewById(R.id.search_dsh_tv_create_time);
		dsh_event=(TextView)findViewById(R.id.search_dsh_tv_event);
		dsh_dept=(TextView)findViewById(R.id.search_dsh_tv_dept);
		
		search_dsf_ll=(LinearLayout)findViewById(R.id.search_dsf_ll);
		dsf_no=(EditText)findViewById(R.id.search_dsf_et_no);
		dsf_state=(TextView)findViewById(R.id.search_dsf_tv_state);
		dsf_create_time=(TextView)findViewById(R.id.search_dsf_tv_create_time);
		dsf_event=(TextView)findViewById(R.id.search_dsf_tv_event);
		dsf_dept=(TextView)findViewById(R.id.search_dsf_tv_dept);
		
		search_zzbl_ll=(LinearLayout)findViewById(R.id.search_zzbl_ll);
		zzbl_no=(EditText)findViewById(R.id.search_zzbl_et_no);
		zzbl_state=(TextView)findViewById(R.id.search_zzbl_tv_state);
		zzbl_create_time=(TextView)findViewById(R.id.search_zzbl_tv_create_time);
		zzbl_event=(TextView)findViewById(R.id.search_zzbl_tv_event);
		zzbl_dept=(TextView)findViewById(R.id.search_zzbl_tv_dept);
		
		search_bypz_ll=(LinearLayout)findViewById(R.id.search_bypz_ll);
		bypz_no=(EditText)findViewById(R.id.search_bypz_et_no);
		bypz_state=(TextView)findViewById(R.id.search_bypz_tv_state);
		bypz_create_time=(TextView)findViewById(R.id.search_bypz_tv_create_time);
		bypz_event=(TextView)findViewById(R.id.search_bypz_tv_event);
		bypz_dept=(TextView)findViewById(R.id.search_bypz_tv_dept);
		
		search_ypz_ll=(LinearLayout)findViewById(R.id.search_ypz_ll);
		ypz_no=(EditText)findViewById(R.id.search_ypz_et_no);
		ypz_state=(TextView)findViewById(R.id.search_ypz_tv_state);
		ypz_create_time=(TextView)findViewById(R.id.search_ypz_tv_create_time);
		ypz_event=(TextView)findViewById(R.id.search_ypz_tv_event);
		ypz_dept=(TextView)findViewById(R.id.search_ypz_tv_dept);
		
		search_bzcl_ll=(LinearLayout)findViewById(R.id.search_bzcl_ll);
		bzcl_no=(EditText)findViewById(R.id.search_bzcl_et_no);
		bzcl_state=(TextView)findViewById(R.id.search_bzcl_tv_state);
		bzcl_create_time=(TextView)findViewById(R.id.search_bzcl_tv_create_time);
		bzcl_event=(TextView)findViewById(R.id.search_bzcl_tv_event);
		bzcl_dept=(TextView)findViewById(R.id.search_bzcl_tv_dept);
	}
	
	
	/**
	 * Opens ApplyFormActivity in edit mode with flag "xg"; buzhengxg opens the same form with flag
	 * "bzxg" and extra correction data.
	 */
	public void xiugai(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(SearchResultActivity.this, ApplyFormActivity.class);
			intent.putExtra("processkey", processkey);
			intent.putExtra("insId", insId);
			intent.putExtra("businessdep", businessdep);
			intent.putExtra("sonleveldep", sonleveldep);
			intent.putExtra("flag", "xg");
			startActivity(intent);
		}
	}
	/**
	 * The confirmation dialog opens on every tap; the double-click check guards only the delete
	 * request sent from its positive button.
	 */
	public void delete(View v){
		new AlertDialog.Builder(this)
        .setTitle("提示信息")
        .setIcon(R.drawable.logo)
        .setMessage("申请编号为:"+runnumber+"\n您确认要删除此项申请么?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @SuppressLint("NewApi")
			public void onClick(DialogInterface dialog, int which) {
               if(!CommonUtils.isFastDoubleClick()){
                   // Query values are appended unencoded, e.g. insId 12, processkey K, businessdep
                   // D gives ".../mptdelflowins?insId=12&processKey=K&businessDep=D".
                   String url = U.HOST+"/mpt/mptdelflowins"+"?insId="+insId+"&processKey="+processkey+"&businessDep="+businessdep;
    			   U.get(url, new RequestCallBack<String>() {

    				@Override
    				public void onSuccess(ResponseInfo<String> arg0) {
    					String result = arg0.result;
    					// Only the exact body "success" counts; any other body shows nothing and
    					// leaves the group on screen.
    					if(result.equals("success")){
    						U.toast(SearchResultActivity.this,"删除成功");
    						search_wtj_ll.setVisibility(View.GONE);
    					}
    				}
    				
    				@Override
    				public void onFailure(HttpException arg0, String arg1) {
    					U.showNetErr(SearchResultActivity.this);
    				}
    			});
               }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            // Cancel only dismisses; no request is sent.
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        }).show();

	}
	/**
	 * Opens the material receipt screen locally from stored fields; no network call.
	 */
	public void clgzd(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(SearchResultActivity.this, MaterialGZDActivity.class);
			intent.putExtra("runnumber", runnumber);
			intent.putExtra("receviedTime", receviedTime);
			intent.putExtra("department_name", department_name);
			intent.putExtra("aeaaName", aeaaName);
			startActivity(intent);
		}
	}
	
	/**
	 * Fetches how the result is to be collected for this record. A body of "null" means nothing is
	 * stored; any other body is parsed as a JSON object. The outer try covers only building and
	 * sending the request, because the callback runs later with its own try.
	 */
	public void getMethod(View v){
		if(!CommonUtils.isFastDoubleClick()){
			try {
				String url = U.HOST+"/mpt/mptselgain"+"?insId="+insId+"&processKey="+processkey+"&opt="+"get";
				U.get(url, new RequestCallBack<String>() {
	
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if(result.equals("null")){
							U.toast(SearchResultActivity.this, "内容为空");
						}else{
							try{
								// All seven keys are read before branching, so a missing key
								// throws JSONException and no screen opens, even in the non-post
								// branch that uses only gain_type.
								JSONObject jsonObject = new JSONObject(result);
								//gain_type  post_person  post_phone  post_fix_phone 
								//post_address  post_apply_content post_postcode
								String gain_type=jsonObject.getString("gain_type");
								String post_person=jsonObject.getString("post_person");
								String post_phone=jsonObject.getString("post_phone");
								String post_fix_phone=jsonObject.getString("post_fix_phone");
								String post_address=jsonObject.getString("post_address");
								String post_apply_content=jsonObject.getString("post_apply_content");
								String post_postcode=jsonObject.getString("post_postcode");
								
								// "post" opens PostGetMethodActivity with the full address data;
								// any other gain_type opens NormalGetMethodActivity with only the
								// type and ids.
								if(gain_type.equals("post")){
									//post获取方式
									Intent intent = new Intent(SearchResultActivity.this, PostGetMethodActivity.class);
									intent.putExtra("gain_type", gain_type);
									intent.putExtra("post_person", post_person);
									intent.putExtra("post_phone", post_phone);
									intent.putExtra("post_fix_phone", post_fix_phone);
									intent.putExtra("post_address", post_address);							
									intent.putExtra("post_apply_content", post_apply_content);
									intent.putExtra("post_postcode", post_postcode);
									intent.putExtra("insId", insId);
									intent.putExtra("processKey", processkey);
									startActivity(intent);
								}else{
									Intent intent = new Intent(SearchResultActivity.this, NormalGetMethodActivity.class);
									intent.putExtra("gain_type", gain_type);
									intent.putExtra("insId", insId);
									intent.putExtra("processKey", processkey);
									startActivity(intent);
								}
	
							
								
							}catch (Exception e){
								// A parse failure is only logged; the user gets no message.
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(SearchResultActivity.this);
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests process details, then opens ZiXunActivity with the returned processname and
	 * department_id plus the stored department name and process key.
	 */
	public void zixun(View v){
		if(!CommonUtils.isFastDoubleClick()){
			String url = U.HOST+"/mpt/mtpOnlineQuestionApply"+"?processkey="+processkey+"&isIndex="+"N";
			U.get(url, new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try{
						ObjectMapper mapper = new ObjectMapper();
						// The body is read into a generic map; a processname or department_id that
						// is not a JSON string throws ClassCastException in the casts below, which
						// the catch logs.
						Map<String,Object> map = mapper.readValue(result,new TypeReference<Map<String,Object>>(){});
						String processname = (String) map.get("processname");
						Intent intent = new Intent(SearchResultActivity.this, ZiXunActivity.class);
						intent.putExtra("processname", processname);
						intent.putExtra("dept", department_name);
						intent.putExtra("processkey", processkey);
						intent.putExtra("department_id", (String) map.get("department_id"));
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SearchResultActivity.this);
				}
			});
		}
	}
	/**
	 * Same dialog-then-request pattern as delete, but against mptrepealFlowIns, and it hides the
	 * pending-review group on success.
	 */
	public void chexiao(View v){
		new AlertDialog.Builder(this)
        .setTitle("提示信息")
        .setIcon(R.drawable.logo)
        .setMessage("申请编号为:"+runnumber+"\n您确认要撤销此项申请么?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!CommonUtils.isFastDoubleClick()){
					String url = U.HOST+"/mpt/mptrepealFlowIns"+"?insId="+insId+"&processKey="+processkey+"&businessDep="+businessdep;
					U.get(url, new RequestCallBack<String>() {
	
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							// Only the exact body "success" shows the toast and hides
							// search_dsh_ll; anything else leaves the screen unchanged.
							if(result.equals("success")){
								U.toast(SearchResultActivity.this, "撤销成功");
								search_dsh_ll.setVisibility(View.GONE);
							}
						}
	
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(SearchResultActivity.this);
						}
					});
				}
			}
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        }).show();

	
	}
	/**
	 * Shows the payment address in a dialog; unlike most handlers it has no double-click guard, so
	 * quick taps can stack dialogs.
	 */
	public void shoufei(View v){
		SpannableString sp = new SpannableString("请您到下面的网站进行缴费\n"+"网址:"+url);
		// Offsets traced: the first line is 12 characters, plus "\n" and the 3-character "网址:"
		// gives 16, where url begins. url has 25 characters, so the span ends at 16+25=41, the end
		// of the string. With a shorter url, 41 passes the end and setSpan throws. With a longer
		// one, only part of the url is spanned.
		sp.setSpan(new URLSpan(url),16,41,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Builder builder = new AlertDialog.Builder(SearchResultActivity.this); 
		builder.setIcon(R.drawable.logo);
		builder.setTitle("提示信息");  
		builder.setMessage(sp);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) { 
			    // The positive button opens url directly with ACTION_VIEW; if no app handles the
			    // link, startActivity throws ActivityNotFoundException.
			    Intent intent = new Intent(Intent.ACTION_VIEW);     
			    intent.setData(Uri.parse(url));
			    startActivity(intent);
			}  
		}); 
		 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
			}  
		});  

		builder.create().show();  
	}
	/**
	 * Passes the raw response body unparsed to LiuChengActivity. This endpoint takes the lowercase
	 * parameter insid.
	 */
	public void cklc(View v){
		if(!CommonUtils.isFastDoubleClick()){
			String url = U.HOST+"/mpt/mptcklc"+"?insid="+insId;
			U.get(url, new RequestCallBack<String>() {
	
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try{
						Intent intent = new Intent(SearchResultActivity.this, LiuChengActivity.class);
						intent.putExtra("result", result);
						startActivity(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SearchResultActivity.this);
				}
			});
		}
	}
	/**
	 * Builds the acceptance notice from stored fields only; the extra keys differ in case between
	 * screens ("insid" here, "insId" in bypzgzd).
	 */
	public void slgzd(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(SearchResultActivity.this, SLGZDActivity.class);
		    intent.putExtra("department_name", department_name);
		    intent.putExtra("runnumber", runnumber);
		    intent.putExtra("startTime", startTime);
		    intent.putExtra("aeaaName", aeaaName);
		    intent.putExtra("appPersonName", appPersonName);
		    intent.putExtra("processKey", processkey);
		    intent.putExtra("acceptPeriod", acceptPeriod);
		    intent.putExtra("insid", insId);
		    startActivity(intent);
		}
	}
	
	/**
	 * The raw public-notice response goes straight to GongShiActivity; nothing is parsed here, so
	 * no exception handling is needed.
	 */
	public void gongshi(View v){
		if(!CommonUtils.isFastDoubleClick()){
			String url = U.HOST+"/mpt/mptpublicFile"+"?insId="+insId+"&processKey="+processkey+"&runnumber="+runnumber;
			U.get(url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					Intent intent = new Intent(SearchResultActivity.this, GongShiActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SearchResultActivity.this);
				}
			});
		}
	}
	
	/**
	 * Same fields as slgzd, sent to the rejection notice screen.
	 */
	public void bypzgzd(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(SearchResultActivity.this, BYPZGZDActivity.class);
		    intent.putExtra("department_name", department_name);
		    intent.putExtra("runnumber", runnumber);
		    intent.putExtra("startTime", startTime);
		    intent.putExtra("aeaaName", aeaaName);
		    intent.putExtra("appPersonName", appPersonName);
		    intent.putExtra("insId", insId);
		    intent.putExtra("processKey", processkey);
		    intent.putExtra("acceptPeriod", acceptPeriod);
		    startActivity(intent);
		}
	}
	
	/**
	 * parentId is sent empty; only department_id is taken from the reply and passed to
	 * TouSuActivity with the run number and event name.
	 */
	public void tousu(View v){
		if(!CommonUtils.isFastDoubleClick()){
			String url = U.HOST+"/mpt/mptcreate"+"?isIndex="+"N"+"&processKey="+processkey+"&parentId=";
			U.get(url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try{
						
						// A body that is not a JSON object, or that lacks department_id, throws
						// here and is logged; no screen opens.
						JSONObject jsonObject = new JSONObject(result);
						String department_id=jsonObject.getString("department_id");
						Intent intent = new Intent(SearchResultActivity.this, TouSuActivity.class);
						intent.putExtra("runnumber", runnumber);
						intent.putExtra("aeaaName", aeaaName);
						intent.putExtra("department_id", department_id);
						startActivity(intent);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SearchResultActivity.this);
				}
			});
		}
	}
	
	
	/**
	 * Asks the server about the review for this record and user (U.APPPERONID) before opening the
	 * review form.
	 */
	public void pingyi(View v){
		if(!CommonUtils.isFastDoubleClick()){
			String url = U.HOST+"/mpt/mptcouncilcx"+"?insid="+insId+"&userid="+U.APPPERONID;
			U.get(url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					// A body of "null" silently does nothing; any other body, whatever its
					// content, opens PYActivity.
					if(!result.equals("null")){
						Intent intent = new Intent(SearchResultActivity.this, PYActivity.class);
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
					U.showNetErr(SearchResultActivity.this);
				}
			});
			
		}
	}
	/**
	 * Fetches the correction reason and node name first, then opens the application form with flag
	 * "bzxg" so it can show them.
	 */
	public void buzhengxg(View v){
		if(!CommonUtils.isFastDoubleClick()){
			String url =  U.HOST+"/mpt/mptcxsupply"+"?insid="+insId;
			U.get(url, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						// Both keys must be present, or getString throws and the form does not
						// open.
						JSONObject jsonObject = new JSONObject(result);
						String reason = jsonObject.getString("reason");
						String nodeName = jsonObject.getString("nodeName");
						Intent intent = new Intent(SearchResultActivity.this, ApplyFormActivity.class);
						intent.putExtra("processkey", processkey);
						intent.putExtra("insId", insId);
						intent.putExtra("businessdep", businessdep);
						intent.putExtra("sonleveldep", sonleveldep);
						intent.putExtra("reason", reason);
						intent.putExtra("flag", "bzxg");
						intent.putExtra("nodeName", nodeName);
						intent.putExtra("runnumber", runnumber);
						startActivity(intent);
					}  catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SearchResultActivity.this);
				}
			});
			
		}
		
	}
	/**
	 * The button labels are paired the other way from delete and chexiao: the positive button "取消"
	 * only dismisses, and the negative button "确认" sends the request.
	 */
	public void buzhengtj(View v){
		Builder builder = new AlertDialog.Builder(SearchResultActivity.this); 
		builder.setIcon(R.drawable.logo);
		builder.setTitle("提示信息");  
		builder.setMessage("您确定要提交补正材料吗？");  
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			}  
		}); 
		 
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				if(!CommonUtils.isFastDoubleClick()){
					// snodeName comes from the launching intent (the looked-up record), not from
					// this request.
					String url =  U.HOST+"/mpt/mptsupplytj"+"?nodename="+snodeName+"&flowinsid="+insId+"&flowkey="+processkey;
					U.get(url, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							// Only the body "true" hides the correction group; no message is shown
							// on success or on any other body.
							if(result.equals("true")){
								search_bzcl_ll.setVisibility(View.GONE);
							}
						}
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(SearchResultActivity.this);
						}
					});
				}
				
			} 
		});

		// create().show() is equivalent to the builder's own show() used in delete and chexiao.
		builder.create().show();

	}

}
