/*
 * Routes an application to OneTimeToldSingleActivity when the pc extra is "1", and to
 * ProvinceOnlineApplyMoreActivity otherwise. It finishes in both branches, so it never stays on
 * screen. Before routing, it adds itself to two static activity lists and stores department_id in
 * both U.BUSINESSDEP and U.SONLEVELDEP.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.U;

/**
 * 省网上申报   判断当前工单是多个一次性告知或单个一次性告知
 */
public class ProvinceOnlineApplyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_online_apply);
		ActivityUtil.activities.add(ProvinceOnlineApplyActivity.this);
		CloseApplyActivity.closeApplyActivitys.add(ProvinceOnlineApplyActivity.this);
		Intent intent  = getIntent();
		String pc= intent.getStringExtra("pc");
		final String appid = intent.getStringExtra("sp_code");
		final String department_id = intent.getStringExtra("department_id");
		final String processKey = intent.getStringExtra("processKey");
		final String department_name = intent.getStringExtra("department_name");
		U.BUSINESSDEP = department_id;
		U.SONLEVELDEP = department_id;
		if(pc.equals("1")){
			Intent intent2  =new  Intent(ProvinceOnlineApplyActivity.this, OneTimeToldSingleActivity.class);
			intent2.putExtra("department_id", department_id);
			intent2.putExtra("processKey", processKey);
			// The sp_code value keeps its own key here, but is passed as appid to the other
			// screen.
			intent2.putExtra("sp_code", appid);
			// processName comes from the static U.SP_NAME rather than from this Intent.
			intent2.putExtra("processName", U.SP_NAME);
			startActivity(intent2);
			finish();
		}else{
			Intent intent3  =new  Intent(ProvinceOnlineApplyActivity.this, ProvinceOnlineApplyMoreActivity.class);
			intent3.putExtra("appid", appid);
			intent3.putExtra("department_id", department_id);
			intent3.putExtra("processKey", processKey);
			intent3.putExtra("department_name", department_name);
			startActivity(intent3);
			finish();
		}
		
	}
}
