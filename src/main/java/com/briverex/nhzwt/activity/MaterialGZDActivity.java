/*
 * Shows a read-only receipt for submitted materials. The number, time, department and event come
 * from intent extras, and the receiver name comes from U.APPPERSONNAME, which login fills.
 * materialSubmit only closes the screen.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.U;

public class MaterialGZDActivity extends Activity {
	
	private TextView tv_no;
	private TextView tv_receivedName;
	private TextView tv_receivedTime;
	private TextView tv_receivedCompany;
	private TextView tv_event;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materialgzd);
		// Added to the shared ActivityUtil list alongside the other screens.
		ActivityUtil.activities.add(this);
		tv_no = (TextView) findViewById(R.id.materialgzd_et_no);
		tv_receivedName = (TextView) findViewById(R.id.materialgzd_tv_receiver_name);
		tv_receivedTime = (TextView) findViewById(R.id.materialgzd_tv_time);
		tv_receivedCompany = (TextView) findViewById(R.id.materialgzd_tv_receiver_company);
		tv_event = (TextView) findViewById(R.id.materialgzd_tv_event);
		Intent intent = getIntent();
		// The starting screen must use these exact extra keys, including the spelling
		// "receviedTime".
		tv_no.setText(intent.getStringExtra("runnumber"));
		tv_receivedName.setText(U.APPPERSONNAME);
		tv_receivedTime.setText(intent.getStringExtra("receviedTime"));
		tv_receivedCompany.setText(intent.getStringExtra("department_name"));
		tv_event.setText(intent.getStringExtra("aeaaName"));
	}

	/**
	 * Takes a View so it can serve as a click handler. It sends nothing and only closes the
	 * screen.
	 */
	public void materialSubmit(View v) {
		finish();
	}
}
