/*
 * Shows the number and password of a submitted complaint, taken from the "count" and "password"
 * string extras of the starting intent, under a fixed title. The submit handler only closes the
 * screen.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;

/**
 * 投诉结果界面
 * 
 */
public class TouSuResultActivity extends Activity {
	private TextView tv_no,tv_pwd;
	private TitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousu_result);
		tv_no = (TextView) findViewById(R.id.tousu_result_no);
		tv_pwd = (TextView) findViewById(R.id.tousu_result_pwd);
		titleBar = (TitleBar) findViewById(R.id.tousu_result_titlebar);
		titleBar.setTitle("投诉结果");
		Intent intent = getIntent();
		String count = intent.getStringExtra("count");
		String password = intent.getStringExtra("password");
		tv_no.setText("投诉编号是："+count);
		tv_pwd.setText("投诉密码是："+password);
		
	}

	/**
	 * Takes a View so it can serve as a click handler. It ignores the view and calls finish().
	 */
	public void submit(View view){
		finish();
	}
}
