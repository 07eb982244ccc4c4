/*
 * First step of password recovery: next checks that the trimmed username is not empty and sends it
 * URL-encoded to the lookup endpoint. Any body other than "null" is passed on unparsed as the
 * "result" extra to FindPwdNextActivity, and this screen finishes.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

public class FindPwdActivity extends Activity {
	private TitleBar titleBar;
	private EditText et_username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("找回密码");
		
		et_username = (EditText) findViewById(R.id.find_pwd_et_username);
	}
	
	public void next(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			String username = et_username.getText().toString().trim();
			// The value is trimmed first, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(username)) {
				U.toast(this, "用户名不能为空");
			} else {
				U.get(U.HOST+U.URL_ZHAO_HUI_MI_MA_USERNAME+"?user_name="+U.encodeParam(username),  new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The server signals an unknown user with the literal "null".
						if (!result.equals("null")) {
							Intent intent = new Intent(FindPwdActivity.this, FindPwdNextActivity.class);
							intent.putExtra("result", result);
							startActivity(intent);
							// Finishing here means pressing Back on the next step skips this
							// screen.
							finish();
						} else {
							U.toast(FindPwdActivity.this, "用户名不存在");
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(FindPwdActivity.this);
					}
				});
			}
		}
	}
}
