/*
 * Second step of password recovery. It reads the account's phone, security question, answer and
 * user id from the JSON in the "result" extra, then lets the user prove ownership either with a
 * six-digit code sent to that phone or with the security answer. getYZM creates the code, stores
 * it in temp, asks the server to send it and starts a one-second Timer. The Timer's ticks reach
 * handler, which counts total_time down from 60 and clears temp when it reaches zero. phoneNext
 * and mibaoNext check the input against temp or the stored answer and, on a match, open
 * FindPwdCompleteActivity with user_id and close this screen.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FindPwdNextActivity extends Activity {

	private TitleBar titlebar;
	private Spinner spinner;
	private EditText et_phone, et_yzm, et_answer;
	private TextView tv_yzm;
	private TextView tv_question;
	private String user_id;
	/**
	 * These values are parsed once in onCreate and compared later by the two next-step methods.
	 */
	private String json_question_type, json_question, json_answer,
			json_phone, temp;
	private LinearLayout ll_mibao, ll_phone;
	/**
	 * A fresh Timer replaces this one on every code request, because a cancelled java.util.Timer
	 * cannot schedule again.
	 */
	private Timer timer = new Timer();
	private String[] singleMethod = { "手机号码方式找回" };
	/**
	 * The spinner entries double as keys: onItemSelected compares against these exact strings, so
	 * renaming one here means changing those comparisons too.
	 */
	private String[] methods = { "手机号码方式找回", "密保方式找回" };
	/**
	 * Seconds left before the current code lapses; it is decremented on the timer thread and read
	 * and reset by handler.
	 */
	private int total_time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_next);

		titlebar = (TitleBar) findViewById(R.id.find_pwd_next_titlebar);
		titlebar.setTitle("找回密码");

		spinner = (Spinner) findViewById(R.id.find_pwd_next_spinner);
		et_phone = (EditText) findViewById(R.id.find_pwd_next_et_phone);
		et_yzm = (EditText) findViewById(R.id.find_pwd_next_et_yzm);
		et_answer = (EditText) findViewById(R.id.find_pwd_next_et_answer);
		tv_yzm = (TextView) findViewById(R.id.find_pwd_next_tv_yzm);
		tv_question = (TextView) findViewById(R.id.find_pwd_next_mibao_question);
		ll_mibao = (LinearLayout) findViewById(R.id.find_pwd_next_ll_mibao);
		ll_phone = (LinearLayout) findViewById(R.id.find_pwd_next_ll_phone);
		tv_yzm.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 下划线

		// 获取上一个页面传来的密保
		String result = getIntent().getStringExtra("result");
		// Malformed JSON or a missing key lands in the catch below, leaving the fields after that
		// point unset and the spinner without an adapter.
		try {
			JSONObject jsonObject = new JSONObject(result);
			json_phone = jsonObject.getString("phone");
			json_question = jsonObject.getString("question");
			json_question_type = jsonObject.getString("question_type");
			json_answer = jsonObject.getString("answer");
			user_id = jsonObject.getString("user_id");
			et_phone.setText(json_phone);
			// The phone field is fixed to the number on file, and phoneNext also rejects any other
			// number.
			et_phone.setEnabled(false);

			// An empty answer means no security question is set, so only the phone method is
			// offered; otherwise both methods go into the spinner.
			if (!json_answer.equals("")) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, methods);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String method = (String) spinner
								.getItemAtPosition(position);
						if (method.equals("手机号码方式找回")) {
							et_phone.setText(json_phone);
							et_phone.setEnabled(false);
							ll_phone.setVisibility(View.VISIBLE);
							ll_mibao.setVisibility(View.GONE);
						} else if (method.equals("密保方式找回")) {
							ll_mibao.setVisibility(View.VISIBLE);
							ll_phone.setVisibility(View.GONE);
							// A question stored as the literal text "null" is shown as blank.
							if (json_question.equals("null")) {
								tv_question.setText("");
							} else {
								tv_question.setText(json_question);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			} else {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, singleMethod);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String m = (String) spinner
								.getItemAtPosition(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void getYZM(View view) {

		final String phone;

		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(this, "手机号码不能为空");
		} else {
			// 六位验证码
			final int ra = new SecureRandom().nextInt(900000) + 100000;
			String verify = String.valueOf(ra);
			// Kept so phoneNext can compare the typed code; each newer request overwrites it.
			temp = verify;

			timer = new Timer();
			// The button stays unclickable until handler re-enables tv_yzm when the countdown
			// ends.
			view.setClickable(false);

			// The first tick comes after one second and then every second. Timer runs on its own
			// thread, so it only sends message 1 and leaves the views to handler on the main
			// thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					total_time--;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

			}, 1000, 1000);

			String url = U.HOST + U.URL_REGISTER_YZM + "?phone="
					+ phone + "&yzm=" + verify;

			// The generated code is sent to the server as the yzm query parameter, next to the
			// phone number.
			U.get(url, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// The server replies with the plain text "true" on success; any other body
					// counts as a failed send.
					if (response.result.equals("true")) {
						U.toast(FindPwdNextActivity.this,
								"验证码已发送到手机上，请您注意查收");
					} else {
						U.toast(FindPwdNextActivity.this,
								"验证码接收失败，请您重新获得验证码");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					U.showNetErr(FindPwdNextActivity.this);
				}
			});

		}
	}

	/**
	 * Runs on the main thread, and each message 1 shows the seconds left. At zero it re-enables
	 * the button and the phone field, cancels the timer, restores 60 and empties temp, so a code
	 * typed after 60 seconds no longer matches.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tv_yzm.setText(total_time + "秒后失效");
				if (total_time <= 0) {
					tv_yzm.setText("获取验证码");
					tv_yzm.setClickable(true);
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

	/**
	 * 手机方式找回
	 * 
	 * @param view
	 */
	public void phoneNext(View view) {
		// 防抖
		if (!CommonUtils.isFastDoubleClick()) {

			String phone = et_phone.getText().toString().trim();
			String yzm = et_yzm.getText().toString().trim();

			// Checks run in this order: a length of 11, the same number as on file, a non-empty
			// code, a requested code, then a match.
			if (phone.length() != 11) {
				U.toast(this, "手机号码为11位");
			} else if (!phone.equals(json_phone)) {
				U.toast(this, "手机号码不正确");
			} else {
				if (TextUtils.isEmpty(yzm)) {
					U.toast(this, "验证码不能为空");
				} else {
					// temp is null only before the first request. After expiry it is empty, so a
					// stale code falls through to the mismatch message instead.
					if (temp == null) {
						U.toast(this, "请点击获取验证码");
					} else if (!temp.equals(yzm)) {
						U.toast(this, "验证码不正确，请重新输入");
					} else {
						Intent intent = new Intent(this,
								FindPwdCompleteActivity.class);
						intent.putExtra("user_id", user_id);
						startActivity(intent);
						// finish removes this screen, so going back from the next one skips it.
						finish();
					}
				}
			}
		}
	}

	/**
	 * 密保方式找回
	 * 
	 * @param view
	 */
	public void mibaoNext(View view) {
		// 防抖
		if (!CommonUtils.isFastDoubleClick()) {
			String answer = et_answer.getText().toString().trim();
			// An exact, case-sensitive match against the stored answer, after trimming only the
			// input.
			if (!answer.equals(json_answer)) {
				U.toast(this, "密保答案不正确");
			} else {
				// 进入设置新密码的页面
				Intent intent = new Intent(this, FindPwdCompleteActivity.class);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
				finish();
			}
		}
	}

}
