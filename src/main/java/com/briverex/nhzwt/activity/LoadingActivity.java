/*
 * Entry screen for a user who is not logged in: it either opens the home page without logging in
 * or opens the login page. It adds itself to ActivityUtil.activities. A receiver, registered in
 * onCreate and unregistered in onDestroy, finishes this page when the close broadcast arrives
 * after a login elsewhere. goHome finishes it directly.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

/**
 * 未登录时的入口：进入首页或登录。登录（或注册）成功后的广播关闭本页
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// Added to ActivityUtil.activities in the same way as the other activities here.
		ActivityUtil.activities.add(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("net.cnwisdom.hhzwt.action.CLOSE_LOADING_ACTION");
		// Registered for this activity's whole lifetime, so a login that finishes while
		// LoginActivity is on top can still close this page.
		registerReceiver(receiver, filter);
	}

	/**
	 * Created as a field initializer, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.cnwisdom.hhzwt.action.CLOSE_LOADING_ACTION")) {
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 进入首页（不登录）
	 */
	public void goHome(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(LoadingActivity.this, HomeMainActivity.class);
			startActivity(intent);
			// 首页已打开：之后的登录只关闭登录页，不再新开首页
			U.GO_HOME = 1;
			finish();
		}
	}

	/**
	 * 登录
	 */
	public void login(View view) {
		// Unlike goHome, this page is not finished here. It stays until the close broadcast
		// arrives.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
}
