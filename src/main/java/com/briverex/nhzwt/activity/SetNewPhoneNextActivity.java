/*
 * Lets a user replace their account phone number after proving they hold it. getYZM makes a
 * six-digit code, sends it with the number to the server, and starts a one-second Timer. Each tick
 * posts a message to the handler, which shows the countdown and locks the phone field. When the
 * countdown ends, the handler clears the code. submit compares the typed code with that stored
 * code, checks the number, and asks the server to change it. On success it also writes the new
 * number into the local userinfo table.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下一步的Activity
 */
@SuppressLint("HandlerLeak")
public class SetNewPhoneNextActivity extends Activity {

	/**
	 * Replaced by a new Timer on every getYZM call; the handler cancels whichever one is current
	 * when the countdown reaches zero.
	 */
	private Timer timer = new Timer();// 计时器
	/**
	 * Decremented on the Timer's background thread, and read and reset to 60 by the handler on the
	 * main thread.
	 */
	private int total_time = 60;// 设置总共计时的时间60s
	private String user_id;// 当前用户的id

	private EditText et_new_phone;// 新手机号码
	private EditText et_yzm;// 验证码
	private TextView set_new_phone_next_tv_yzm;// 获取验证码
	/**
	 * Set by getYZM and compared in submit. It is cleared to an empty string when the countdown
	 * ends, so after expiry any typed code fails the check.
	 */
	private String temp;// 本地生成的验证码
	private TitleBar titleBar;
	/**
	 * 0 means valid or not yet checked, and 1 means the last focus loss found an invalid number.
	 * Only the focus listener writes it.
	 */
	private int phone_state = 0;
	private UserInfoOpenHelper helper;
	private SQLiteDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_phone_next);
		titleBar = (TitleBar) findViewById(R.id.set_new_phone_next_titlebar);
        titleBar.setTitle("更改新手机号");
		et_new_phone = (EditText) findViewById(R.id.set_new_phone_next_et_new_phone);
		et_yzm = (EditText) findViewById(R.id.set_new_phone_next_et_yzm);
		set_new_phone_next_tv_yzm = (TextView) findViewById(R.id.set_new_phone_next_tv_yzm);

		// 字体下划线
		set_new_phone_next_tv_yzm.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		Intent intent = getIntent();
		user_id = intent.getStringExtra("user_id");

		helper = new UserInfoOpenHelper(SetNewPhoneNextActivity.this);
		// Kept open for the activity's life; submit's success callback updates the userinfo row
		// through it.
		database = helper.getWritableDatabase();
		et_new_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Validation runs only when focus is lost, so submit sees the result from the last
				// time the field was left.
				if (!hasFocus) {// 焦点失去时
					String new_phone = et_new_phone.getText().toString().trim();
					// matches() needs the whole string to fit, and every branch spans 11 digits:
					// 13 plus nine digits, or a three-digit prefix such as 145 plus eight. For
					// example, 17912345678 fails because 9 is not in [0678].
					String reg = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[012356789]\\d{8}|17[0678]\\d{8}";
					if (new_phone.matches(reg)) {
						phone_state = 0;
					} else {
						U.toast(SetNewPhoneNextActivity.this, "手机号不合法");
						phone_state = 1;
					}
				}
			}
		});
	}

	/**
	 * 获取验证码的点击响应事件
	 * 
	 * @param view
	 */
	public void getYZM(View view) {
		String phone = et_new_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(SetNewPhoneNextActivity.this, "新手机号码不能为空");
		} else {
			// nextInt(900000) gives 0 to 899999, so adding 100000 yields 100000 to 999999, always
			// six digits.
			int number = new SecureRandom().nextInt(900000) + 100000;// 6位自动生成数字
			temp = number + "";

			// 每次获取验证码都使用新的计时器
			timer = new Timer();
			// 获取验证码不能再次被点击，并计时开始
			view.setClickable(false);
			// The first tick comes after one second, then one each second. 60 becomes 59 and the
			// label shows 59秒后失效; after 60 ticks the handler sees 0 and stops the timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					total_time--;
					// 通知主线程更新倒计时
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 1000, 1000);

			// 拼接URL
			String url = U.HOST + U.URL_REGISTER_YZM + "?phone="
					+ phone + "&yzm=" + number;
			// 网络请求
			U.get(url, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SetNewPhoneNextActivity.this);
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					// Only the exact body true counts as sent; any other body shows the failure
					// toast.
					if (info.result.equals("true")) {
						U.toast(SetNewPhoneNextActivity.this, "验证码已发送到手机上，请您注意查收");
					} else {
						U.toast(SetNewPhoneNextActivity.this, "验证码接收失败，请您重新获得验证码");
					}
				}
			});
		}
	}

	/**
	 * 提交的响应事件
	 * 
	 * @param view
	 */
	public void submit(View view) {
		// 防止重复点击
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		// The code check comes first, so a wrong code is reported even when the phone field is
		// also empty.
		String phone = et_new_phone.getText().toString().trim();
		String yzm = et_yzm.getText().toString().trim();
		// 验证码已失效（为空）时不允许通过
		if (TextUtils.isEmpty(temp) || !yzm.equals(temp)) {
			U.toast(SetNewPhoneNextActivity.this, "验证码输入有误,请重新输入");
		} else if (TextUtils.isEmpty(phone)) {
			U.toast(SetNewPhoneNextActivity.this, "新手机号码不能为空");
		} else if (phone.length() != 11) {
			U.toast(SetNewPhoneNextActivity.this, "新手机号码位11位");
		} else if (phone_state == 1){
			 U.toast(SetNewPhoneNextActivity.this, "手机号不合法");
		} else {
			// 网络请求
			String URL = U.HOST + U.URL_SET_NEW_PHONE_NO + "?phone="+ phone + "&userid=" + user_id;
			// Reached only with a matching code, a non-empty 11-character number and phone_state
			// equal to 0.
			U.get(URL, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					if (info.result.equals("true")) {
						U.toast(SetNewPhoneNextActivity.this, "修改成功");
						// finish() does not end this callback, so the local update below still
						// runs as the activity closes.
						finish();

						// 表示修改成功就要本地数据库中手机号为新手机号
						Cursor cursor = database.query("userinfo", null,
								"username=?",
								new String[] { U.USERNAME }, null,
								null, null);
						// The row is updated only if one with username U.USERNAME exists;
						// otherwise the local table is left unchanged.
						if (cursor.moveToFirst()) {
							ContentValues values = new ContentValues();
							values.put("phone", phone);

							// values:值；whereClause：条件；whereArgs：参数
							database.update("userinfo", values, "username=?",
									new String[] { U.USERNAME });
						}

					} else {
						U.toast(SetNewPhoneNextActivity.this, "修改失败");
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					U.showNetErr(SetNewPhoneNextActivity.this);
				}
			});
		}
	}

	/**
	 * 页面取消
	 * 
	 * @param view
	 */
	public void cancel(View view) {
		finish();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views; the Timer
	 * thread only posts what=1 messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				set_new_phone_next_tv_yzm.setText(total_time + "秒后失效");
				// On expiry the code is cleared and the counter reset to 60. The code button and
				// the phone field are unlocked so the user can request a fresh code.
				if (total_time <= 0) {// 计时的时间已经到了
					set_new_phone_next_tv_yzm.setText("获取验证码");
					set_new_phone_next_tv_yzm.setClickable(true);
					timer.cancel();
					total_time = 60;
					et_new_phone.setEnabled(true);
					temp = "";
				} else {
					// Locking the field while counting keeps the number the code was sent to from
					// being changed before submit.
					et_new_phone.setEnabled(false);
				}
				break;
			}
		}
	};
}
