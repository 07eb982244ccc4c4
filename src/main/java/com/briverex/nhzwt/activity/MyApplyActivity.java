/*
 * Shows the user's application counts in seven categories, fetched from /mpt/appinfo for
 * U.APPPERONID. Each count fills a TextView and also gates a button that opens the list screen for
 * that category. Counts start at "0" and are replaced when a request succeeds. They are fetched
 * again whenever a BZCL_ACTION broadcast arrives while the screen is alive.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

public class MyApplyActivity extends Activity {

	private TitleBar titleBar;
	private TextView tv_bypz;
	private TextView tv_bzcl;
	private TextView tv_dsf;
	private TextView tv_dsh;
	private TextView tv_wtj;
	private TextView tv_ypz;
	private TextView tv_zzbl;

	/**
	 * Counts are kept as the strings the server returns, and the click handlers compare them to
	 * "0" exactly. So a value like "00" would still open its list.
	 */
	private String zzbl = "0";
	private String sf = "0";
	private String dsl = "0";
	private String bypz = "0";
	private String pz = "0";
	private String wtj = "0";
	private String bz = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shenbao);
		// Added to the CloseApplyActivity list rather than to ActivityUtil.
		CloseApplyActivity.closeApplyActivitys.add(this);
		titleBar = (TitleBar) findViewById(R.id.my_shenbao_title_bar);
		titleBar.setTitle("我的申报");
		tv_bypz = (TextView) findViewById(R.id.my_shenbao_tv_bypz);
		tv_bzcl = (TextView) findViewById(R.id.my_shenbao_tv_bzcl);
		tv_dsf = (TextView) findViewById(R.id.my_shenbao_tv_dsf);
		tv_dsh = (TextView) findViewById(R.id.my_shenbao_tv_dsh);
		tv_wtj = (TextView) findViewById(R.id.my_shenbao_tv_wtj);
		tv_ypz = (TextView) findViewById(R.id.my_shenbao_tv_ypz);
		tv_zzbl = (TextView) findViewById(R.id.my_shenbao_tv_zzbl);
		
		// Shows zeros until the first response arrives.
		tv_bypz.setText(bypz);
		tv_bzcl.setText(bz);
		tv_dsf.setText(sf);
		tv_dsh.setText(dsl);
		tv_wtj.setText(wtj);
		tv_ypz.setText(pz);
		tv_zzbl.setText(zzbl);
		U.get(U.HOST +
				"/mpt/appinfo"+"?userid="+U.APPPERONID, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A body of the literal text "null" means the server has no record for
						// this user.
						if(result.equals("null")) {
							U.toast(MyApplyActivity.this, "结果为空");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								wtj = jsonObject.getString("wtj");
								zzbl = jsonObject.getString("zzbl");
								sf = jsonObject.getString("sf");
								// The JSON keys do not match the field names one to one. "dsh"
								// goes into dsl, "sf" is shown in tv_dsf, "bz" in tv_bzcl and "pz"
								// in tv_ypz.
								dsl = jsonObject.getString("dsh");
								bypz = jsonObject.getString("bypz");
								bz = jsonObject.getString("bz");
								pz = jsonObject.getString("pz");
								tv_bypz.setText(bypz);
								tv_bzcl.setText(bz);
								tv_dsf.setText(sf);
								tv_dsh.setText(dsl);
								tv_wtj.setText(wtj);
								tv_ypz.setText(pz);
								tv_zzbl.setText(zzbl);
							} catch (Exception e) {
								// If a key is missing, the fields assigned before it keep their
								// new values while every TextView keeps its old text. The buttons
								// can then gate on counts that are not shown.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						U.showNetErr(MyApplyActivity.this);
					}
				});
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.cnwisdom.hhzwt.action.BZCL_ACTION");
		// The receiver field is initialized when the object is constructed, so it is non-null
		// here. It must be unregistered in onDestroy so the registration does not outlive the
		// activity.
		registerReceiver(receiver,filter);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(arg1.getAction().equals("net.cnwisdom.hhzwt.action.BZCL_ACTION")){
				refreshCounts();
			}
		}

		// Sends the same request and applies the same key-to-field mapping as onCreate, so both
		// must be changed together.
		private void refreshCounts() {
			U.get(U.HOST +
					"/mpt/appinfo"+"?userid="+U.APPPERONID, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if(result.equals("null")) {
								U.toast(MyApplyActivity.this, "结果为空");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(result);
									wtj = jsonObject.getString("wtj");
									zzbl = jsonObject.getString("zzbl");
									sf = jsonObject.getString("sf");
									dsl = jsonObject.getString("dsh");
									bypz = jsonObject.getString("bypz");
									bz = jsonObject.getString("bz");
									pz = jsonObject.getString("pz");
									tv_bypz.setText(bypz);
									tv_bzcl.setText(bz);
									tv_dsf.setText(sf);
									tv_dsh.setText(dsl);
									tv_wtj.setText(wtj);
									tv_ypz.setText(pz);
									tv_zzbl.setText(zzbl);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onFailure(HttpException arg0,
								String arg1) {
							U.showNetErr(MyApplyActivity.this);
						}
					});
			
		}
	};
	/**
	 * Ignores fast repeated taps. If the count is "0" it shows a toast; otherwise it opens
	 * WTJActivity. The handlers below follow the same pattern with their own counts and screens.
	 */
	public void wtj(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(wtj.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			}else {
				Intent intent = new Intent(this,WTJActivity.class);
				startActivity(intent);
			}
		}
	}

	public void dsh(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(dsl.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			} else {
				Intent intent = new Intent(this,DSHActivity.class);
				startActivity(intent);
			}
		}
	}

	public void dsf(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(sf.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			} else {
				Intent intent = new Intent(this,DSFActivity.class);
				startActivity(intent);
			}
		}
	}

	public void zzbl(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(zzbl.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			} else {
				Intent intent = new Intent(this,ZZBLActivity.class);
				startActivity(intent);
			}
		}
	}

	public void bzcl(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(bz.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			} else {
				Intent intent = new Intent(this,BZCLActivity.class);
				startActivity(intent);
			}
		}
	}

	public void bypz(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(bypz.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			} else {
				Intent intent = new Intent(this,BYPZActivity.class);
				startActivity(intent);
			}
		}
	}

	public void ypz(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			if(pz.equals("0")){
				U.toast(MyApplyActivity.this, "内容为空");
			} else {
				Intent intent = new Intent(this,YPZActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Unlike the other handlers, this one opens its screen regardless of any count.
	 */
	public void tongji(View v){
		if (CommonUtils.isFastDoubleClick()) {
			
		} else {
			Intent intent = new Intent(this,MyTongJiActivity.class);
			startActivity(intent);
		}
	}
}
