/*
 * Final step of password recovery: the user_id comes from the intent extra, and a focus listener
 * flags special characters in the new password. complete then validates both fields in a fixed
 * order and sends the encoded password. Only a "true" response closes the screen.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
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

public class FindPwdCompleteActivity extends Activity {
	private TitleBar titleBar;
	private EditText et_new_password, et_confirm;
	private String user_id;
	/**
	 * Updated only when the new-password field loses focus, so it stays 0 if that field never
	 * gives up focus before submit.
	 */
	private int password_state = 0;//0:合法、1：非法
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_complete);
		titleBar = (TitleBar) findViewById(R.id.find_pwd_complete_titlebar);
		titleBar.setTitle("找回密码");
		
		et_new_password = (EditText) findViewById(R.id.find_pwd_complete_et_new_pwd);
		et_confirm = (EditText) findViewById(R.id.find_pwd_complete_et_confirm_pwd);
		user_id = getIntent().getStringExtra("user_id");
		
		//失去焦点时检测密码是否含特殊字符
		et_new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus == false) {  
                    String newpwd = et_new_password.getText().toString().trim();
                    // Matches when any listed symbol appears anywhere in the text: "abc@123" sets
                    // the flag to 1, while "abc123" sets it to 0.
                    String pattern = ".*[`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？].*";  
					if (newpwd.matches(pattern)) {
						U.toast(FindPwdCompleteActivity.this, "密码不合法");
						password_state = 1;
					} else {
						password_state = 0;
					}
                }  
            }  
        });
	}
	
	public void complete(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			String newPwd = et_new_password.getText().toString().trim();
			String confirmPwd = et_confirm.getText().toString().trim();
			// Checks run in order (empty, shorter than 6 after trimming, flagged characters, empty
			// confirm, mismatch) and only the first failure is shown; "12345" stops at the length
			// check.
			if (TextUtils.isEmpty(newPwd)) {
				U.toast(this, "新密码不能为空");
			} else if (newPwd.length() < 6) {
				U.toast(this, "密码不少于6位");
			} else if (password_state == 1) {
				U.toast(this, "新密码不合法");
			}  else if (TextUtils.isEmpty(confirmPwd)) {
				U.toast(this, "确认密码不能为空");
			}else if (!newPwd.equals(confirmPwd)) {
				U.toast(this, "两次输入的密码不一致");
			} else {
				// The password is URL-encoded, while user_id is appended exactly as received from
				// the intent.
				U.get(U.HOST+U.URL_ZHAO_HUI_MI_MA_NEW_PWD+"?password="+U.encodeParam(newPwd)+"&user_id="+user_id,  new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Only the literal "true" counts as success; every other body shows the
						// failure message and keeps the screen open.
						if (result.equals("true")) {
							finish();
						} else {
							U.toast(FindPwdCompleteActivity.this, "找回密码失败");
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(FindPwdCompleteActivity.this);
					}
				});
			}
		}
	}
}
