/*
 * Shows the search number and password that ZiXunActivity passes as Intent extras after a
 * successful submission. A missing extra appears as the text "null" after its label.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;

public class ZiXunResultActivity extends Activity{
	private TitleBar titleBar;
	private TextView tv_no,tv_pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_result);
		titleBar = (TitleBar) findViewById(R.id.zixun_result_titlebar);
		titleBar.setTitle("网上咨询");
		tv_no = (TextView) findViewById(R.id.zixun_no);
		tv_pwd = (TextView) findViewById(R.id.zixun_pwd);
		Intent intent = this.getIntent();
		String no = intent.getStringExtra("searchNum");
		String pwd = intent.getStringExtra("searchPwd");
		tv_no.setText("咨询编号是："+no);
		tv_pwd.setText("咨询密码是："+pwd);
	}

	/**
	 * Only closes this screen, returning to whatever lies below it in the task.
	 */
	public void submit(View view){
		this.finish();
	}
}
