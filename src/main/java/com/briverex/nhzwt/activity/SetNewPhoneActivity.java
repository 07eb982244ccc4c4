/*
 * First step of changing the phone number: looks up user_id and the current phone for U.USERNAME
 * in the local userinfo table and pre-fills the phone field. getYZM makes a six-digit code, sends
 * it with the phone to U.URL_REGISTER_YZM, and starts a 60-second countdown that locks the phone
 * field. next compares the typed code with the stored one and passes user_id to
 * SetNewPhoneNextActivity. The timer thread and the main-thread handler share total_time and temp,
 * and the end of the countdown clears temp so an expired code no longer matches.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
 * 更改手机号
 */
@SuppressLint("HandlerLeak")
public class SetNewPhoneActivity extends Activity {

	// 标题栏
	private TitleBar titleBar;
	// 验证码
	private TextView set_new_phone_tv_yzm;
	// 验证码
	private EditText et_yzm;
	private EditText et_oldPhone;
	private SQLiteDatabase database;
	private UserInfoOpenHelper helper;
	private String user_id;
	// 计时器
	private Timer timer = new Timer();
	/**
	 * Seconds left on the countdown; restored to 60 when it reaches zero.
	 */
	private int total_time = 60;
	/**
	 * Last code generated: null before any request, and empty after expiry, so next then reports a
	 * mismatch instead of asking for a code.
	 */
	private String temp;
	
	/**
	 * Created on the main thread, so timer ticks posted here update views on that thread instead
	 * of the timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				set_new_phone_tv_yzm.setText(total_time + "秒后失效");
				// After 60 one-second ticks this reaches 0, restoring the label and the click,
				// cancelling the timer and unlocking the phone field.
				if (total_time <= 0) {
					set_new_phone_tv_yzm.setText("获取验证码");
					set_new_phone_tv_yzm.setClickable(true);
					timer.cancel();
					total_time = 60;
					et_oldPhone.setEnabled(true);
					temp="";
				} else {
					et_oldPhone.setEnabled(false);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_phone);
		// 标题栏
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("更改手机号");
		set_new_phone_tv_yzm = (TextView) findViewById(R.id.set_new_phone_tv_yzm);
		et_yzm = (EditText) findViewById(R.id.set_new_phone_et_yzm);
		et_oldPhone = (EditText) findViewById(R.id.set_new_phone_et_oldphone);

		set_new_phone_tv_yzm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		set_new_phone_tv_yzm.setText("获取验证码");
		
		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		// If no row matches, user_id stays null and the phone field stays empty.
		Cursor cursor = database.query("userinfo", null, "username=?",
				new String[] { U.USERNAME }, null, null, null);
		if (cursor.moveToFirst()) {
			user_id = cursor
					.getString(cursor.getColumnIndex("user_id"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			et_oldPhone.setText(phone);
		}
		database.close();

	}

	public void getYZM(View view) {
		String phone = et_oldPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(this, "手机号码不能为空");
		} else {
			// 六位验证码 100000-999999
			int randomCode = new SecureRandom().nextInt(900000) + 100000;
			String verify = String.valueOf(randomCode);
			temp = verify;
			// 启动计时任务
			timer = new Timer();
			// The button stays unclickable until the handler restores it at zero.
			view.setClickable(false);
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					total_time--;
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}, 1000, 1000);
			U.get(U.HOST + U.URL_REGISTER_YZM + "?phone=" + phone
					+ "&yzm=" + verify, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// The server replies with the text "true" when the code was sent.
					if (result.equals("true")) {
						U.toast(SetNewPhoneActivity.this, "验证码已发送到手机上，请您注意查收");
					} else {
						U.toast(SetNewPhoneActivity.this, "验证码接收失败，请您重新获得验证码");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(SetNewPhoneActivity.this);
				}
			});

		}
	}

	/**
	 * 下一步
	 * 
	 * @param view
	 */
	public void next(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			String oldPhone = et_oldPhone.getText().toString().trim();
			String yzm = et_yzm.getText().toString().trim();
			if (TextUtils.isEmpty(oldPhone)) {
				U.toast(this, "原始电话号码不能为空");
			} else if (TextUtils.isEmpty(yzm)) {
				U.toast(this, "验证码不能为空");
			} else if (temp == null) {
				U.toast(this, "请点击获取验证码");
			} else if (!temp.equals(yzm)) {
				U.toast(this, "验证码输入有误，请重新输入");
			} else {
				Intent intent = new Intent(this, SetNewPhoneNextActivity.class);
				// Passes the user_id read in onCreate, which may be null if no local row was
				// found.
				intent.putExtra("user_id", user_id);
				startActivity(intent);
				finish();
			}
		}
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

}
