/*
 * Runs the sign-up screen. When the user requests an SMS code, the activity generates it itself,
 * keeps it in temp and sends it to the server with the phone number, while a one-second Timer
 * drives a 60-second countdown through handler. Focus-loss listeners pre-check the password and
 * phone and record the outcome in state flags. Register later consults those flags along with
 * length, match and code checks. On server result "1" it passes the credentials on, stores the
 * user in the local userinfo table, finishes and broadcasts a close-loading action.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

// 注册页面
@SuppressLint("HandlerLeak")
public class RegisterActivity extends Activity {

	private UserInfoOpenHelper helper;
	/**
	 * Opened writable in onCreate and closed in onDestroy. It is used only for the insert after a
	 * successful registration.
	 */
	private SQLiteDatabase database;
	private EditText et_username; // 用户名
	private EditText et_password; // 密码
	private EditText et_verifycode; // 验证码
	private EditText et_phone; // 手机号码
	private EditText et_sfzh; // 身份证号
	private EditText et_confirm_pwd; // 确认密码
	private EditText et_real_name; // 真实姓名
	private TextView tv_xieyi; // 协议
	private TextView register_tv_verify; // 验证码
	private TelephonyManager mTelephonyMgr;
	/**
	 * Holds the last generated code. It stays null until the first request and is reset to "" when
	 * the countdown expires, so an expired code no longer matches any input.
	 */
	private String temp;
	// 0 手机号码和密码状态(正确) 1 手机号码和密码状态(不正确)
	private int phone_state = 0;
	private int username_state = 0;
	private int password_state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// 初始化(findViewById)
		init();
		// 初始化帮助类
		helper = new UserInfoOpenHelper(this); // 类的对象
		database = helper.getWritableDatabase();

		// 输入框失去焦点监听
		et_username.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		// 密码
		et_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when the field loses focus, and only for non-empty input.
				// Until then password_state keeps its previous value, starting at 0.
				if (!hasFocus) {
					String password = et_password.getText().toString().trim();
					if (!password.equals("")) {
						// matches() must cover the whole string, so the leading and trailing .*
						// make any single listed symbol anywhere in the password count as a hit.
						String pattern = ".*[`~!@#$^&*()=|{}':;'\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'？].*";
						System.out.println("密码" + password.matches(pattern));
						if (password.matches(pattern)!=false) {
							U.toast(RegisterActivity.this, "密码不合法");
							password_state = 1;
							// The rejected password is cleared, so register then stops at the
							// empty-password check before reaching password_state.
							et_password.setText("");
							
						}else if (password.contains(" ")) {
							U.toast(RegisterActivity.this, "密码不含空格");
							password_state = 1;
							et_password.setText("");
							
						}else{
							password_state = 0;
						}
					}
				}
			}
		});

		// 手机号
		et_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String phone_num = et_phone.getText().toString().trim();
					if (!phone_num.equals("")) {
						// This requires exactly 11 digits with an allowed prefix. For example,
						// "13812345678" passes, while "14612345678" fails because 14 must be
						// followed by 5 or 7.
						String pattern = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[012356789]\\d{8}|17[0678]\\d{8}";
						System.out.println("手机号" + phone_num.matches(pattern));
						if (!phone_num.matches(pattern)) {
							U.toast(RegisterActivity.this, "手机号不合法");
							phone_state = 1;
						} else {
							phone_state = 0;
						}
					}
				}
			}
		});
		/**
		 * 设置改变文字颜色代码
		 */
		String text = "点击上面的“注册”按钮，即表示您已同意《使用协议》";
		// end = start + 6, the length of the bracketed title. The blue span therefore covers
		// exactly the agreement name at the end of the sentence.
		int start = text.indexOf("《");
		int end = start + "《使用协议》".length();
		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2196f5")),
				start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_xieyi.setText(spannable);
		register_tv_verify.setText("获取验证码");
	}

	/*
	 * 获取验证码
	 */
	public void getVerify(View view) {

		final String number = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			U.toast(this, "手机号码不能为空");
		} else {
			// 随机六位数字
			SecureRandom random = new SecureRandom();
			// nextDouble lies in [0, 1), so num falls in [100000, 999999] and always has six
			// digits. For example, 0.5 gives 550000.
			int num = (int) (random.nextDouble() * 900000 + 100000);
			final String str_num = String.valueOf(num);
			temp = str_num;
			// A fresh Timer replaces the field on each request. The handler cancels this one when
			// the countdown reaches zero.
			timer = new Timer();
			// The tapped view stays unclickable until the handler re-enables register_tv_verify at
			// zero.
			view.setClickable(false);
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// This runs on the Timer thread. Only the decrement happens here; the UI is
					// updated on the main thread through the handler message.
					total_time--;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 1000, 1000);
			// The phone number and the generated code travel as query parameters. The server
			// replies with the literal text "true" on success.
			String url = U.HOST + U.URL_REGISTER_YZM + "?phone="
					+ number + "&yzm=" + str_num;
			U.get(url, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					String result = responseInfo.result;
					if (result.equals("true")) {
						U.toast(RegisterActivity.this,
								"验证码已发送到手机上，请您注意查收");
					} else {
						U.toast(RegisterActivity.this,
								"验证码接收失败，请您重新获得验证码");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(RegisterActivity.this);
				}
			});
		}
	}

	private Timer timer = new Timer();
	/**
	 * The countdown length in seconds. After the first one-second delay, the first tick shows 59
	 * and the 60th tick reaches 0.
	 */
	private int total_time = 60;
	/**
	 * Handles the what == 1 ticks from the Timer on the main thread. While time remains, the phone
	 * field stays locked so the code stays tied to the number it was sent to.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				register_tv_verify.setText(total_time + "秒后失效");

				// At zero the label, clickability and phone field are restored, the timer is
				// stopped, the counter is reset to 60 for the next request, and the code is
				// invalidated.
				if (total_time <= 0) {
					register_tv_verify.setText("获取验证码");
					register_tv_verify.setClickable(true);
					timer.cancel();
					total_time = 60;
					et_phone.setEnabled(true);
					temp = "";
				} else {
					et_phone.setEnabled(false);
				}
				break;

			default:
				break;
			}
		};
	};

	/*
	 * 用户协议
	 */
	public void go(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(this, AgreeRegisterActivity.class);
			startActivity(intent);
		}
	}

	/*
	 * 初始化控件
	 */
	private void init() {
		et_username = (EditText) findViewById(R.id.register_et_username);
		et_password = (EditText) findViewById(R.id.register_et_password);
		et_verifycode = (EditText) findViewById(R.id.register_et_verify);
		et_phone = (EditText) findViewById(R.id.register_et_phone);
		et_sfzh = (EditText) findViewById(R.id.register_et_sfzh);
		et_confirm_pwd = (EditText) findViewById(R.id.register_et_confirm);
		et_real_name = (EditText) findViewById(R.id.register_et_real_name);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		register_tv_verify = (TextView) findViewById(R.id.register_tv_verify);
		// Combining the underline flag with anti-aliasing makes the "获取验证码" label render like a
		// link.
		register_tv_verify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/*
	 * 注册事件
	 */
	public void register(View view) {
		// The checks run in order and only the first failure is toasted. The request is sent only
		// when every check passes.
		if (!CommonUtils.isFastDoubleClick()) {
			final String username = et_username.getText().toString().trim();
			final String password = et_password.getText().toString().trim();
			String verifycode = et_verifycode.getText().toString().trim();
			final String phone = et_phone.getText().toString().trim();
			final String sfzh = et_sfzh.getText().toString().trim();
			String confirmPwd = et_confirm_pwd.getText().toString().trim();
			final String real_name = et_real_name.getText().toString().trim();

			if (TextUtils.isEmpty(username)) {
				U.toast(this, "用户名不能为空");
			} else if (username.length()<6) {
				U.toast(this, "用户名至少为6位");
			} else if (username.length()>18) {
				U.toast(this, "用户名长度应在6到18个字符之间");
			}else if (username_state == 1) {
				U.toast(this, "用户名不合法");
			}else if (TextUtils.isEmpty(password)) {
				U.toast(this, "密码不能为空");
			}else if (password.length()<6) {
				U.toast(this, "密码不少于6位");
			}else if (password.length()>16) {
				U.toast(this, "密码长度应在6到16个字符之间");
			}else if (password_state == 1) {
				U.toast(this, "密码不合法");
			} else if (TextUtils.isEmpty(confirmPwd)) {
				U.toast(this, "确认密码不能为空");
			} else if (!password.equals(confirmPwd)) {
				U.toast(this, "两次密码不一致,重新输入");
			} else if (TextUtils.isEmpty(sfzh)) {
				U.toast(this, "不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				U.toast(this, "电话号码不能为空");
			} else if (phone.length() != 11) {
				U.toast(this, "电话号码的位数为11位");
			}

			else if (phone_state == 1) {
				U.toast(this, "手机号码不合法");
			} else if (TextUtils.isEmpty(real_name)) {
				U.toast(this, "真实姓名不能为空");
			}else if (TextUtils.isEmpty(sfzh)) {
				U.toast(this, "身份证号不能为空");
			}else if (sfzh.length() != 18) {
				U.toast(this, "身份证号码为18位");
			}else if (TextUtils.isEmpty(verifycode)) {
				U.toast(this, "验证码不能为空");
			} else if (temp == null) {
				U.toast(this, "请点击获取验证码");
			} else if (!temp.equals(verifycode)) {
				U.toast(this, "验证码输入有误，请重新输入");
			} else {

				// 正确注册
				String param = String.format("user_name=%s&password=%s&real_name=%s&id_card=%s&phone=%s", U.encodeParam(username),U.encodeParam(password),U.encodeParam(real_name),U.encodeParam(sfzh),U.encodeParam(phone));
				String url = U.HOST + U.URL_REGISTER+"?"+param;
				U.get(url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The server answers with a bare status code as text. "1" is success, "0"
						// and the negative codes name the failure or the duplicate field, and any
						// other reply gets the generic failure toast.
						if (result.equals("0")) {
							U.toast(RegisterActivity.this, "注册失败");
						} else if (result.equals("-1")) {
							U.toast(RegisterActivity.this, "用户名已存在");
						} else if (result.equals("-2")) {
							U.toast(RegisterActivity.this, "手机号码已存在");
						} else if (result.equals("-3")) {
							U.toast(RegisterActivity.this,
									"用户名、手机号码、身份证号已存在");
						} else if (result.equals("-4")) {
							U.toast(RegisterActivity.this, "身份证号已存在");
						} else if (result.equals("1")) {
							U.toast(RegisterActivity.this, "注册成功");
							// 注册成功之后，跳转到登录界面
							if (U.REGISTER_TYPE == 0) {
								Intent intent = new Intent(
										RegisterActivity.this,
										LoginActivity.class);
								intent.putExtra("username", username);
								intent.putExtra("password", password);
								startActivity(intent);
							} else if (U.REGISTER_TYPE == 1) {
								// 携带用户名和密码返回上一界面
								Intent intent=new Intent();  
								intent.putExtra("username",username);
								intent.putExtra("password", password);  
								setResult(Activity.RESULT_OK,intent);
							}
							// 添加方法执行操作(将数据插入进去)
							ContentValues values = new ContentValues();
							// These keys are the column names of the userinfo table. The row is
							// written only after the server has reported success.
							values.put("phone", phone);
							values.put("username", username);
							values.put("id_card", sfzh);
							values.put("password", password);
							//用户真实姓名
							values.put("real_name", real_name);

							database.insert("userinfo", null,
									values);
							// The insert has already run at this point. finish only schedules
							// teardown, so the broadcast below is still sent from this callback.
							finish();
							// 发送广播
							Intent intent = new Intent();
							intent.setAction("net.cnwisdom.hhzwt.action.CLOSE_LOADING_ACTION");
							sendBroadcast(intent);
						} else {
							U.toast(RegisterActivity.this, "对不起,注册失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(RegisterActivity.this);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The database is closed before the superclass teardown. It was opened once in onCreate
		// and is shared by every callback of this activity.
		database.close();
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}
}
