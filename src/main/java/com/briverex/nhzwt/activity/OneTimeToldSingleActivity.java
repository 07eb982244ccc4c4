/*
 * Shows a matter's one-time notice page in a WebView and starts the online application for it.
 * onCreate reads processKey and an optional department_id from the Intent and loads the notice URL
 * for that processKey. apply sends users who aren't logged in to LoginActivity. Otherwise it
 * copies the keys into U's static fields before opening ApplyFormActivity, so those fields must be
 * set before that activity starts.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

/**
 * 一次性告知单：显示事项的告知单页面，在线申请进入申报表单
 */
public class OneTimeToldSingleActivity extends Activity {

	private String processKey;
	private String department_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_time_told_single);
		ActivityUtil.activities.add(this);
		// Registered in both ActivityUtil.activities and CloseApplyActivity.closeApplyActivitys.
		CloseApplyActivity.closeApplyActivitys.add(this);

		TitleBar titleBar = (TitleBar) findViewById(R.id.one_time_told_single_title_bar);
		titleBar.setTitle("一次性告知单");

		// 只有 processKey 是每个入口都会传的；department_id 只有部分入口传
		Intent intent = getIntent();
		processKey = intent.getStringExtra("processKey");
		department_id = intent.getStringExtra("department_id");

		WebView webView = (WebView) findViewById(R.id.one_time_told_single_webview);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a WebViewClient set, links on the notice page load inside this WebView instead of
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		// For example, processKey "abc" gives U.HOST + U.URL_YI_CI_XING_GAO_ZHI_DAN +
		// "?processKey=abc".
		webView.loadUrl(U.HOST + U.URL_YI_CI_XING_GAO_ZHI_DAN + "?processKey=" + processKey);
	}

	/**
	 * 在线申请
	 */
	public void apply(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Only the value 1 counts as logged in. The user goes to LoginActivity and must tap
			// apply again afterwards.
			if (U.LOGIN_STATE != 1) {
				Intent intent = new Intent(OneTimeToldSingleActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			// ApplyFormActivity 新申请时按 U.PROCESSKEY 取表单，提交时带上 U.BUSINESSDEP / U.SONLEVELDEP
			U.PROCESSKEY = processKey;
			// Without a department_id, U.BUSINESSDEP and U.SONLEVELDEP keep whatever values an
			// earlier screen left in them.
			if (department_id != null) {
				U.BUSINESSDEP = department_id;
				U.SONLEVELDEP = department_id;
			}
			Intent intent = new Intent(OneTimeToldSingleActivity.this, ApplyFormActivity.class);
			startActivity(intent);
		}
	}
}
