/*
 * Changes the logged-in user's password on the server. Focus listeners on the old and new password
 * fields check each value when the user leaves the field. They record the result in a state flag,
 * which submit later reads alongside its own checks. submit reads the username from the config
 * preferences and sends the encoded old and new passwords. It reads the server's plain-text reply,
 * and on success stores the new password both in U.PASSWORD and in preferences.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

/**
 * 修改密码
 *
 */
public class SetNewPwdActivity extends Activity {
	
	private EditText et_oldPwd;
	private EditText et_newPwd;
	private EditText et_confirmPwd;
	private TitleBar titleBar;
	private SharedPreferences sp;
	/**
	 * 1 after the last focus loss on the old-password field found a listed symbol or an inner
	 * space, else 0; submit refuses while it is 1.
	 */
	private int oldpwd_state = 0;
	private int newpwd_state = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd);
		// Adds this activity to the shared ActivityUtil.activities list.
		ActivityUtil.activities.add(this);
		initView();
		
		// Must be set before submit runs, because submit reads the stored username from it.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		///原密码
		et_oldPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {//焦点失去时
					String oldpwd = et_oldPwd.getText().toString().trim();
					// The leading and trailing .* make matches() succeed when any listed ASCII or
					// full-width symbol appears anywhere. For example, abc!123 is rejected, while
					// abc_123 passes because underscore is not in the class.
					String reg = ".*[`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？].*";
					if (oldpwd.matches(reg)) {
						U.toast(SetNewPwdActivity.this, "原密码不合法");
						oldpwd_state = 1;
					} else if (oldpwd.contains(" ")){
						U.toast(SetNewPwdActivity.this, "原密码不能含有空格");
						oldpwd_state = 1;
						et_oldPwd.setText("");
					} else {
						oldpwd_state = 0;
					}
				}
			}
		});
		
		///新密码
		et_newPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {//焦点失去时
					String newpwd = et_newPwd.getText().toString().trim();
					String reg = ".*[`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？].*";
					if (newpwd.matches(reg)) {
						U.toast(SetNewPwdActivity.this, "新密码不合法");
						newpwd_state = 1;
					} else if (newpwd.contains(" ")){
						U.toast(SetNewPwdActivity.this, "新密码不能含有空格");
						newpwd_state = 1;
						et_newPwd.setText("");
					} else {
						newpwd_state = 0;
					}
				}
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("修改密码");
		
		et_confirmPwd = (EditText) findViewById(R.id.set_pwd_confirmpwd);
		et_newPwd = (EditText) findViewById(R.id.set_pwd_newpwd);
		et_oldPwd = (EditText) findViewById(R.id.set_pwd_oldpwd);
		
	}
	
	/**
	 * 确认修改密码
	 * @param view
	 */
	public void submit(View view){
		if (!CommonUtils.isFastDoubleClick()) {//避免重复点击
			final String oldPwd = et_oldPwd.getText().toString().trim();
			final String newPwd = et_newPwd.getText().toString().trim();
			String confirmPwd = et_confirmPwd.getText().toString().trim();
			// Falls back to an empty string when no username is stored, and that value is still
			// sent as the username parameter.
			final String username = sp.getString("username", "");//获取当前的用户名名称
			
			// Checks run in order and stop at the first failure. The confirmation field has no
			// focus check; it is only compared for equality with the new password.
			if (TextUtils.isEmpty(oldPwd)) {
				U.toast(this, "原密码不能为空");
			} else if (oldpwd_state == 1 ) {
				U.toast(this, "原密码不合法");
			} else if (TextUtils.isEmpty(newPwd)) {
				U.toast(this, "新密码不能为空");
			} else if (newPwd.length() < 6){
				U.toast(this, "新密码至少为6位");
			} else if (newpwd_state == 1) {
				U.toast(this, "新密码不合法");
			} else if (TextUtils.isEmpty(confirmPwd)) {
				U.toast(this, "确认密码不能为空");
			} else if (!newPwd.equals(confirmPwd)) {
				U.toast(this, "两次密码不一致,请重新输入");
			} else {
				//拼接
				String URL = U.HOST + U.URL_SET_NEW_PWD + "?username=" + U.encodeParam(username) + "&oldpassword=" + U.encodeParam(oldPwd) + "&password=" + U.encodeParam(newPwd) + "&phone=";
				//网络请求
				U.get(URL, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// The server answers in plain text. Only the exact strings 密码错误 and 修改成功
						// are recognised, and anything else is treated as a failure.
						String str = info.result;
						if (str.equals("密码错误")) {
							U.toast(getApplicationContext(), "更改密码失败！原始密码输入错误!");
						} else if (str.equals("修改成功")) {
							U.toast(getApplicationContext(), "更改密码成功！");
							// Both the in-memory U.PASSWORD and the stored password are updated,
							// and commit() writes synchronously before the activity closes.
							U.PASSWORD = newPwd;
							sp.edit().putString("password", newPwd).commit();
							finish();
						} else {
							U.toast(getApplicationContext(), "更改密码失败！");
						}
					}
					
					@Override
					public void onFailure(HttpException exception, String msg) {
						U.showNetErr(SetNewPwdActivity.this);
					}
				});
			}
		}
	}
	
	/**
	 * 取消
	 * @param view
	 */
	public void cancel(View view){
		finish();
	}
}
