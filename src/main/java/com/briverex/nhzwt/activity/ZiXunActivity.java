/*
 * Lets a logged-in user send an online consultation. onCreate fills the form from the local
 * userinfo row for U.USERNAME and from the department and process passed in the Intent. getVerify
 * makes a six-digit code, asks the server to text it to the typed phone, and starts a one-second
 * countdown. The timer thread posts to handler, which updates the label on the UI thread and, at
 * zero, unlocks the button and phone field and resets temp. submit sends the form only when the
 * typed code equals temp, then opens ZiXunResultActivity with the returned search number and
 * password.
 */
package com.briverex.nhzwt.activity;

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
import android.widget.Button;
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

import org.json.JSONObject;

public class ZiXunActivity extends Activity {
	private EditText et_content, et_email, et_name,
			et_phone, et_sfzh, et_sqmc, et_zxzt, et_address, et_verifycode;
	private EditText et_dept;
	private TitleBar titleBar;
	private SQLiteDatabase database;
	private UserInfoOpenHelper helper;
	/**
	 * Values taken from the Intent extras; apply_department_id, process_key and processname are
	 * added to the submit query string without encoding.
	 */
	private String dept, apply_department_id, processname, process_key;
	private TextView register_tv_verify;// 获取验证码
	private Timer timer = new Timer();
	/**
	 * Code that submit currently accepts; "-1" means no code has been issued. getVerify replaces
	 * it and the handler puts "-1" back when the countdown runs out.
	 */
	private String temp = "-1";
	/**
	 * Seconds left on the countdown; the timer task decrements it, and the handler resets it to 60
	 * when it reaches zero.
	 */
	private int total_time = 60;
	Button tijiaoButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun);
		initView();
		Intent intent = this.getIntent();
		dept = intent.getStringExtra("dept");
		apply_department_id = intent.getStringExtra("department_id");
		processname = intent.getStringExtra("processname");
		et_sqmc.setText(processname);
		et_dept.setText(dept);
		process_key = intent.getStringExtra("processkey");

		helper = new UserInfoOpenHelper(this);
		database = helper.getWritableDatabase();
		// Loads the profile row of the logged-in user; if no row matches, the fields keep whatever
		// the layout gives them.
		Cursor cursor = database.query("userinfo", null,
				"username=?", new String[] { U.USERNAME }, null, null,
				null);
		if (cursor.moveToFirst()) {
			String name = cursor.getString(cursor.getColumnIndex("real_name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String id_card = cursor.getString(cursor.getColumnIndex("id_card"));
			String email = cursor.getString(cursor.getColumnIndex("mail"));
			// The stored text "null" is shown as an empty field rather than literally; address
			// gets the same treatment below.
			if (email.equals("null")){
				et_email.setText("");
			}else {
				et_email.setText(email);
			}
			et_name.setText(name);

			if (address.equals("null")){
				et_address.setText("");
			}else {
				et_address.setText(address);
			}
			et_phone.setText(phone);
			et_sfzh.setText(id_card);
		}
	}

	/**
	 * Rejects an empty phone number. Otherwise it disables the clicked view and starts the
	 * countdown before the request returns, so the button stays locked for the full 60 seconds
	 * even when sending fails.
	 */
	public void getVerify(View view) {
		final String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			U.toast(ZiXunActivity.this, "手机号码不能为空");
		} else {
			// six-digit verification code
			int code = new SecureRandom().nextInt(900000) + 100000;
			final String verify = String.valueOf(code);
			temp = verify;
			// A fresh Timer is needed because the handler cancels the previous one when it
			// expires, and a cancelled Timer cannot schedule again.
			timer = new Timer();
			view.setClickable(false);
			// First tick after one second, then one every second. run executes on the timer
			// thread, so it only changes total_time and leaves all UI work to handler.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					total_time--;
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 1000, 1000);

			U
					.get(U.HOST + "/mpt/mptphonemessage" + "?phone="
							+ phone + "&yzm=" + verify,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> response) {
									String val = response.result;
									// The server answers with the plain text "true" on success;
									// any other body is treated as a failed send.
									if (val.equals("true")) {
										U.toast(ZiXunActivity.this,
												"验证码已发送到手机上，请您注意查收");
									} else {
										U.toast(ZiXunActivity.this,
												"验证码接收失败，请您重新获得验证码");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									U.showNetErr(ZiXunActivity.this);
								}
							});

		}
	}

	/**
	 * Runs on the main thread. Each tick with what 1 shows the seconds left. After 59 ticks the
	 * label reads "1秒后失效"; the next tick brings the count to 0 and restores the label,
	 * clickability, phone field and the 60-second budget.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				register_tv_verify.setText(total_time + "秒后失效");
				if (total_time <= 0) {
					register_tv_verify.setText("获取验证码");
					register_tv_verify.setClickable(true);
					timer.cancel();
					total_time = 60;
					et_phone.setEnabled(true);
					// expired code no longer matches any input, not even an empty one
					temp = "-1";
				} else {
					// Locks the phone field while the code is live, so the number cannot be
					// changed after the code was sent to it.
					et_phone.setEnabled(false);
				}
				break;

			default:
				break;
			}
		};
	};

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("咨询");
		et_content = (EditText) findViewById(R.id.zx_et_content);
		et_email = (EditText) findViewById(R.id.zx_et_email);
		et_name = (EditText) findViewById(R.id.zx_et_name);
		et_phone = (EditText) findViewById(R.id.zx_et_phone);
		et_sfzh = (EditText) findViewById(R.id.zx_et_sfzh);
		et_sqmc = (EditText) findViewById(R.id.zx_et_sqmc);
		et_zxzt = (EditText) findViewById(R.id.zx_et_zxzt);
		et_address = (EditText) findViewById(R.id.zx_et_address);
		et_dept = (EditText) findViewById(R.id.zx_et_dept);
		et_verifycode = (EditText) findViewById(R.id.register_et_verify1);
		register_tv_verify = (TextView) findViewById(R.id.register_tv_verify1);
		// Underlines the verify label so it looks like a link.
		register_tv_verify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tijiaoButton = (Button) findViewById(R.id.apply_event_list_item_btn_online1);
		tijiaoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit(v);
			}
		});
	}

	public void submit(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			String name = et_name.getText().toString().trim();
			String sfzh = et_sfzh.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			String sqmc = et_sqmc.getText().toString().trim();
			String zxzt = et_zxzt.getText().toString().trim();
			String content = et_content.getText().toString().trim();
			String verifycode = et_verifycode.getText().toString().trim();

			// Checks run in order and stop at the first failure, so only one toast appears, and
			// the code is checked before any empty field.
			if (!temp.equals(verifycode)) {
				U.toast(ZiXunActivity.this, "验证码输入有误，请重新输入");
			} else if (TextUtils.isEmpty(name)) {
				U.toast(ZiXunActivity.this, "您的名字不能为空");
			} else if (TextUtils.isEmpty(sfzh)) {
				U.toast(ZiXunActivity.this, "您的身份证号不能为空");
			} else if (TextUtils.isEmpty(address)) {
				U.toast(ZiXunActivity.this, "您的联系地址不能为空");
			} else if (TextUtils.isEmpty(sqmc)) {
				U.toast(ZiXunActivity.this, "您的申请名称不能为空");
			} else if (TextUtils.isEmpty(zxzt)) {
				U.toast(ZiXunActivity.this, "您的咨询主题不能为空");
			} else if (TextUtils.isEmpty(content)) {
				U.toast(ZiXunActivity.this, "您的咨询内容不能为空");
			} else {
				// Typed fields pass through U.encodeParam before they are added to the query
				// string.
				U.get(U.HOST + "/mpt/mptsavequestionapply"
						+ "?apply_username=" + U.encodeParam(name) + "&apply_telephone="
						+ U.encodeParam(phone) + "&apply_idcard=" + U.encodeParam(sfzh) + "&apply_adress="
						+ U.encodeParam(address) + "&apply_title=" + U.encodeParam(zxzt)
						+ "&apply_department_id=" + apply_department_id
						+ "&apply_content=" + U.encodeParam(content) + "&processKey="
						+ process_key + "&processName=" + processname, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						try {
							// The response is JSON. msg "1" means saved and carries searchNum and
							// searchPwd, which go to the result screen before this activity
							// finishes. A malformed body or a missing key throws, and the
							// exception is only logged.
							JSONObject jsonObject = new JSONObject(result);
							String msg = jsonObject.getString("msg");
							if (msg.equals("1")) {
								String searchNum = jsonObject
										.getString("searchNum");
								String searchPwd = jsonObject
										.getString("searchPwd");
								Intent intent = new Intent(ZiXunActivity.this,
										ZiXunResultActivity.class);
								intent.putExtra("searchNum", searchNum);
								intent.putExtra("searchPwd", searchPwd);
								startActivity(intent);
								U.toast(ZiXunActivity.this, "提交成功");
								ZiXunActivity.this.finish();
							} else if (msg.equals("0")) {
								U.toast(ZiXunActivity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(ZiXunActivity.this);
					}
				});

			}
		}
	}

	/**
	 * Clears only the subject and content; the prefilled identity fields and the code stay as they
	 * are.
	 */
	public void reset(View view) {
		et_content.setText("");
		et_zxzt.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		database.close();
	}

}
