/*
 * Shows the result of a submitted application: department, item name, applicant, received time,
 * and the run number in an editable field. The screen registers itself in
 * CloseApplyActivity.closeApplyActivitys and in ActivityUtil.activities. Both the return button
 * and the back key open HomeMainActivity and finish every registered apply activity.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.U;

/**
 * 系统提示，输入受理编号
 *
 */
public class ShowApplyResultActivity extends Activity {

	private TextView tv_event;
	private TextView tv_person;
	private TextView tv_receiver_company;
	private TextView tv_time;
	private Intent intent;
	private EditText et_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_apply_result);
		init();
		// Registered so that the close loops below also finish this screen.
		CloseApplyActivity.closeApplyActivitys.add(this);
		intent = getIntent();
		tv_receiver_company.setText(U.DEPARTMENT_NAME);
		tv_event.setText(U.SP_NAME);
		tv_person.setText(U.APPPERSONNAME);
		et_no.setText(intent.getStringExtra("runnumber"));
		// The raw receviedTime extra is passed through U.t2t before it is displayed.
		tv_time.setText(U.t2t(intent.getStringExtra("receviedTime")));
		ActivityUtil.activities.add(this);
	}
	private void init() {
		tv_event = (TextView) findViewById(R.id.result_tv_event);
		et_no = (EditText) findViewById(R.id.result_tv_no);
		tv_person = (TextView) findViewById(R.id.result_tv_person);
		tv_receiver_company = (TextView) findViewById(R.id.result_tv_receiver_company);
		tv_time = (TextView) findViewById(R.id.result_tv_time);
	}
	
	/**
	 * 用户点击返回首页按钮关闭所有的申请Acivity回到Home界面
	 * @param view
	 */
	public void resultSubmit(View view){
		finish();
		Intent intent = new Intent(ShowApplyResultActivity.this,HomeMainActivity.class);
		startActivity(intent);
		// Finishes every screen in the list, this one included; the list itself is not cleared
		// here.
		for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
			activity.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ShowApplyResultActivity.this,HomeMainActivity.class);
			startActivity(intent);
			for (Activity activity : CloseApplyActivity.closeApplyActivitys) {
				activity.finish();
			}
		}
		// super still handles the back key, which finishes this screen as well.
		return super.onKeyDown(keyCode, event);
	}
}
