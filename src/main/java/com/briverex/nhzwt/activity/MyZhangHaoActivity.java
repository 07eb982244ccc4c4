/*
 * Account menu screen. After setting the title, each public View-taking handler opens one screen
 * (profile, edit info, change phone, change password), but only when CommonUtils.isFastDoubleClick
 * returns false, so a too-quick repeat tap starts nothing. Only the profile screen receives an
 * extra, the current U.USERNAME under the key username.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

/**
 * 我的账号界面
 */
public class MyZhangHaoActivity extends Activity{
	
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.my_zhanghao);
		 titleBar=(TitleBar) findViewById(R.id.my_zhanghao_title_bar);
		 titleBar.setTitle("我的账号");
	}
	
	/**
	 * 点击账号资料按钮时,跳到账号资料页面
	 * @param v
	 */
	public void my_ziliao(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MyZhangHaoActivity.this,UsernameInfoActivity.class);
			// U.USERNAME is read at tap time, so the profile screen gets the value current when
			// the button is pressed, not when this screen opened.
			intent.putExtra("username", U.USERNAME);
			startActivity(intent);
		}
	}
	
	/**
	 * 点击修改信息按钮时,跳到修改信息页面
	 * @param v
	 */
	public void xiugaiinfo(View v) {
		// Opens the edit-info screen with no extras; that screen has to find the user on its own.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MyZhangHaoActivity.this,UpdateInfoActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 点击更换手机号码按钮时,跳到更换手机号码页面
	 * @param v
	 */
	public void setNewPhone(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MyZhangHaoActivity.this,SetNewPhoneActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 点击修改密码按钮时,跳到修改密码页面
	 * @param v
	 */
	public void setPwd(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(MyZhangHaoActivity.this,SetNewPwdActivity.class);
			startActivity(intent);
		}
	}

}
