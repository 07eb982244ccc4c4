/*
 * Drives the sign-in screen. It fills the username and password fields from the launching intent
 * or from the registration screen's result, and lets the user pick a city through
 * LoginSelectCityActivity. On login it checks the fields and sends them with U.get. The reply is
 * either a negative code, shown as a toast, or a JSON user record. That record is written to the
 * config SharedPreferences, to static fields on U and to the userinfo SQLite table. The screen
 * then broadcasts and either just closes or opens HomeMainActivity, depending on U.GO_HOME.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.helper.UserInfoOpenHelper;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 登录类
 */
public class LoginActivity extends Activity {
	private EditText et_username; // 用户名
	private EditText et_password; // 密码
	private TextView tv_change_city;
	private SharedPreferences sp;
	/**
	 * Request code for the registration screen. onActivityResult copies username and password back
	 * only for this code, which must differ from the city picker's 0x11.
	 */
	private final int REGISTER_FLAG = 0x111; // 注册的返回标识码

	private ContentValues values;
	/**
	 * Opened from a new UserInfoOpenHelper inside the login success callback and closed at the end
	 * of that same block, so it is usable only there.
	 */
	private SQLiteDatabase database;
	private UserInfoOpenHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The same config file is read by initSaveData, written on successful login and written by
		// the city picker.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		et_username = (EditText) findViewById(R.id.login_et_username);
		et_password = (EditText) findViewById(R.id.login_et_password);

		Intent intent = getIntent();
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		// Both extras must be present; if only one arrives, neither field is filled.
		if (username != null && password != null) {
			et_username.setText(username);
			et_password.setText(password);
		}

		tv_change_city = (TextView) findViewById(R.id.login_tv_change_city);
		// Shows whatever city U currently holds; login refuses to continue while U.CITY equals "".
		tv_change_city.setText(U.CITY);
		tv_change_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						LoginSelectCityActivity.class);
				// 0x11 is the request code onActivityResult matches to read the chosen city.
				startActivityForResult(intent, 0x11);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a backed-out child, which returns no data
		// intent, changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REGISTER_FLAG) {
				String username = data.getStringExtra("username");
				String password = data.getStringExtra("password");
				et_username.setText(username);
				et_password.setText(password);
			}
			// 跟换城市
			if (requestCode == 0x11) {
				String city = data.getStringExtra("select_city");
				tv_change_city.setText(city);
				// Setting U.CITY here is what lets login pass its city check; the picker has
				// already saved its choice and set U.HOST.
				U.CITY = city;
			}
		}
	}

	/**
	 * Restores the last stored username and password from config, with empty strings when nothing
	 * was saved.
	 */
	private void initSaveData() {
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		sp.getString("change_city", "");
		et_username.setText(username);
		et_password.setText(password);

	}

	/**
	 * 处理登录的逻辑
	 * 
	 * @param view
	 *            控件对应的view对象
	 */
	public void login(View view) {
		// Taps that CommonUtils.isFastDoubleClick reports as too quick are dropped, so a double
		// tap does not send two requests.
		if (!CommonUtils.isFastDoubleClick()) {
			// 获取用户输入的信息
			final String username = et_username.getText().toString().trim();
			U.i(username);
			final String password = et_password.getText().toString().trim();
			// U.PASSWORD and U.PWD, the MD5 hex of the trimmed password, are set before
			// validation, so they change even when the checks below reject the input.
			U.PASSWORD = password;
			String pwd = MD5(password);
			U.PWD = pwd;
			// 1.用户没有填写用户名
			if (TextUtils.isEmpty(username)) {
				U.toast(LoginActivity.this, "用户名不能为空");
			}
			// 2.用户没有填写密码
			else if (TextUtils.isEmpty(password)) {
				U.toast(LoginActivity.this, "密码不能为空");
			} else if (password.contains(" ")) {
				U.toast(LoginActivity.this, "密码不能含有空格");
			} else if (U.CITY.equals("")) {
				U.toast(LoginActivity.this, "请选择地区");
			}
			// 3.用户输入的用户名和密码都存在
			else {
				// The request is a GET to U.HOST + U.URL_LOGIN with username and password as query
				// parameters, each passed through U.encodeParam.
				String param = String.format("username=%s&password=%s",
						U.encodeParam(username), U.encodeParam(password));

				// Every outcome below closes this dialog: each error code, the JSON branch and
				// onFailure.
				U.showLoginDialog(LoginActivity.this);

				String ssString = U.HOST + U.URL_LOGIN + "?"
						+ param;
				// 不记录带密码的参数
				Log.i("登录的接口", U.HOST + U.URL_LOGIN);
				U.get(ssString, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.print("dengl;i" + U.HOST
								+ U.URL_LOGIN + "?");
						// The reply is a bare string. "-1" to "-4" select an error toast; anything
						// else is parsed as a JSON user object.
						String result = responseInfo.result;
						try {
							if (result.equals("-1")) {
								U.toast(LoginActivity.this, "用户名不存在,请切换城市或注册新账号");
								U.closeDialog();
							} else if (result.equals("-2")) {
								U.toast(LoginActivity.this, "用户名或错误密码,请重试");
								U.closeDialog();
							} else if (result.equals("-3")) {
								U.toast(LoginActivity.this, "登录失败");
								U.closeDialog();
							} else if (result.equals("-4")) {
								U.toast(LoginActivity.this, "请输入用户名和密码");
								U.closeDialog();
							} else {
								// The dialog is closed before parsing so it does not stay up when
								// a getString call throws; that exception is caught below, and
								// nothing after the failing key is saved.
								U.closeDialog();
								JSONObject jsonObject = new JSONObject(
										result);
								// Every key is read with getString, which throws if the key is
								// absent, so the success path needs all of these keys in the
								// reply.
								String user_id = jsonObject.getString("user_id");
								U.USER_ID = user_id;
								String json_username = jsonObject
										.getString("user_name");
								jsonObject.getString("password");
								String id_card = jsonObject.getString("id_card");
								String phone = jsonObject.getString("phone");
								U.PHONE = phone;
								String address = jsonObject
										.getString("address");
								String create_time = jsonObject
										.getString("create_time");
								String last_login_time = jsonObject
										.getString("last_login_time");
								String real_name = jsonObject
										.getString("real_name");

								String business_name = jsonObject
										.getString("business_name");

								String business_code = jsonObject
										.getString("business_code");
								String business_zzcodenumber = jsonObject
										.getString("business_zzcodenumber");
								String business_person = jsonObject
										.getString("business_person");
								String business_id_card = jsonObject
										.getString("business_id_card");
								String province = jsonObject
										.getString("province");
								String city = jsonObject.getString("city");
								// The county key is stored under the column name country in the
								// table below.
								String country = jsonObject.getString("county");
								String mail = jsonObject.getString("mail");
								String tel = jsonObject.getString("tel");
								String postcode = jsonObject
										.getString("postcode");
								String business_nowadd = jsonObject
										.getString("business_nowadd");
								String business_loginadd = jsonObject
										.getString("business_loginadd");
								String business_type = jsonObject
										.getString("business_type");
								String business_tel = jsonObject
										.getString("business_tel");
								String business_fax = jsonObject
										.getString("business_fax");
								String business_money = jsonObject
										.getString("business_money");
								String business_info = jsonObject
										.getString("business_info");
								String business_scope = jsonObject
										.getString("business_scope");
								String flag = jsonObject.getString("flag");
								String last_login_ip = jsonObject
										.getString("last_login_ip");
								String stop_type = jsonObject
										.getString("stop_type");
								String be_stop = jsonObject.getString("be_stop");
								String jj_time = jsonObject.getString("jj_time");
								String stop_time = jsonObject
										.getString("stop_time");
								String answer = jsonObject.getString("answer");
								String question = jsonObject
										.getString("question");
								String question_type = jsonObject
										.getString("question_type");
								String business_flag = jsonObject
										.getString("business_flag");
								String radion_falg = jsonObject
										.getString("radion_falg");
								String radion_flag_two = jsonObject
										.getString("radion_flag_two");
								String aeaa_flag = jsonObject
										.getString("aeaa_flag");
								String group_flag = jsonObject
										.getString("group_flag");

								// The preferences keep a subset of the record: the server's
								// user_name, the typed password with its MD5, and the selected
								// city.
								SharedPreferences.Editor editor = sp.edit(); // 获取SharedPreferences的编辑类对象
								editor.putString("username", json_username);
								editor.putString("password", password);
								editor.putString("userid", user_id);
								editor.putString("pwd", pwd);
								editor.putString("id_card", id_card);
								editor.putString("phone", phone);
								editor.putString("address", address);
								editor.putString("create_time", create_time);
								editor.putString("last_login_time",
										last_login_time);
								editor.putString("real_name", real_name);
								editor.putString("business_name", business_name);
								editor.putString("business_zzcodenumber",
										business_zzcodenumber);
								editor.putString("business_person",
										business_person);
								editor.putString("business_id_card",
										business_id_card);
								editor.putString("change_city", U.CITY);
								editor.putString("flag", flag);
								editor.commit(); // 调用commit方法，保存数据到sp文件中

								// These U statics hold the signed-in user for the rest of the app
								// to read.
								U.APPPERONID = user_id;
								U.APPPERSONNAME = real_name;
								U.USERNAME = json_username;
								U.IDCARD = id_card;
								U.USER_FLAG = flag;

								helper = new UserInfoOpenHelper(
										LoginActivity.this);
								database = helper.getWritableDatabase();
								// Looks up a row by the server's user_name to choose between
								// update and insert, so a second login with the same name rewrites
								// its row instead of adding one.
								Cursor cursor = database.query(
										"userinfo", null,
										"username=?",
										new String[] { json_username }, null, null,
										null);
								if (cursor.moveToFirst()) {
									values = new ContentValues();
									values.put("username", json_username);
									values.put("password", password);
									values.put("pwd", pwd);
									values.put("user_id", user_id);
									values.put("id_card", id_card);
									values.put("phone", phone);
									values.put("address", address);
									values.put("create_time", create_time);
									values.put("last_login_time",
											last_login_time);
									values.put("real_name", real_name);
									values.put("business_name", business_name);
									values.put("business_code", business_code);
									values.put("business_zzcodenumber",
											business_zzcodenumber);
									values.put("business_person",
											business_person);
									values.put("business_id_card",
											business_id_card);
									values.put("province", province);
									values.put("city", city);
									values.put("country", country);
									values.put("mail", mail);
									values.put("flag", flag);
									values.put("tel", tel);
									values.put("business_nowadd",
											business_nowadd);
									values.put("business_loginadd",
											business_loginadd);
									values.put("business_type", business_type);
									values.put("business_tel", business_tel);
									values.put("business_fax", business_fax);
									values.put("business_money", business_money);
									values.put("business_info", business_info);
									values.put("business_flag", business_flag);
									values.put("business_scope", business_scope);
									values.put("postcode", postcode);
									values.put("last_login_ip", last_login_ip);
									values.put("stop_type", stop_type);
									values.put("be_stop", be_stop);
									values.put("jj_time", jj_time);
									values.put("stop_time", stop_time);
									values.put("answer", answer);
									values.put("question", question);
									values.put("question_type", question_type);
									values.put("radion_falg", radion_falg);
									values.put("aeaa_flag", aeaa_flag);
									values.put("radion_flag_two",
											radion_flag_two);
									values.put("group_flag", group_flag);
									// U.USERNAME was just set to json_username, so the update
									// matches the same row the query found.
									database.update(
											"userinfo",
											values, "username=?",
											new String[] { U.USERNAME });

								} else {
									// Same columns as the update branch; a new column must be
									// added to both.
									values = new ContentValues();
									values.put("username", json_username);
									values.put("password", password);
									values.put("pwd", pwd);
									values.put("user_id", user_id);
									values.put("id_card", id_card);
									values.put("phone", phone);
									values.put("address", address);
									values.put("create_time", create_time);
									values.put("last_login_time",
											last_login_time);
									values.put("real_name", real_name);
									values.put("business_name", business_name);
									values.put("business_code", business_code);
									values.put("business_zzcodenumber",
											business_zzcodenumber);
									values.put("business_person",
											business_person);
									values.put("business_id_card",
											business_id_card);
									values.put("province", province);
									values.put("city", city);
									values.put("country", country);
									values.put("mail", mail);
									values.put("flag", flag);
									values.put("tel", tel);
									values.put("business_nowadd",
											business_nowadd);
									values.put("business_loginadd",
											business_loginadd);
									values.put("business_type", business_type);
									values.put("business_tel", business_tel);
									values.put("business_fax", business_fax);
									values.put("business_money", business_money);
									values.put("business_info", business_info);
									values.put("business_flag", business_flag);
									values.put("business_scope", business_scope);
									values.put("postcode", postcode);
									values.put("last_login_ip", last_login_ip);
									values.put("stop_type", stop_type);
									values.put("be_stop", be_stop);
									values.put("jj_time", jj_time);
									values.put("stop_time", stop_time);
									values.put("answer", answer);
									values.put("question", question);
									values.put("question_type", question_type);
									values.put("radion_falg", radion_falg);
									values.put("aeaa_flag", aeaa_flag);
									values.put("radion_flag_two",
											radion_flag_two);
									values.put("group_flag", group_flag);
									database.insert("userinfo",
											null, values);
								}
								// Reached after either branch, so the database is closed whether
								// it updated or inserted.
								database.close();

								U.toast(LoginActivity.this, "登录成功");
								// 发送广播 关闭网络请求
								Intent intent2 = new Intent();
								// Both broadcasts go out after preferences, U fields and the table
								// are written, so receivers see the stored login.
								intent2.setAction("net.cnwisdom.hhzwt.action.CLOSE_LOADING_ACTION");
								sendBroadcast(intent2);
								
								Intent intent_gb = new Intent();
								intent_gb.setAction("net.cnwisdom.hhzwt.action.NOW_LOGIN");
								sendBroadcast(intent_gb);

								// When U.GO_HOME is 1 the screen only finishes and sends the
								// select-city broadcast. Otherwise it opens HomeMainActivity and
								// sets GO_HOME to 1, so every later successful login takes the
								// first branch.
								if (U.GO_HOME == 1) {
									finish();
									// 发送广播改变城市
									Intent intent11 = new Intent();
									intent11.setAction("net.cnwisdom.hhzwt.action.SELECT_CITY");
									sendBroadcast(intent11);
								} else {

									Intent intent3 = new Intent(
											LoginActivity.this,
											HomeMainActivity.class);
									intent3.putExtra("userid", user_id);
									// This is the typed, trimmed username, which can differ from
									// the server's user_name stored above.
									intent3.putExtra("username", username);

									editor.putString("username", username);
									editor.putString("password", password);

									startActivity(intent3);
									finish();
									U.GO_HOME = 1;
								}
								// Set on both branches, only after a JSON reply has been fully
								// processed.
								U.LOGIN_STATE = 1;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows the error and closes the dialog; no field,
						// preference or U value is changed.
						U.showNetErr(LoginActivity.this);
						U.closeDialog();
					}
				});
			}
		}

	}

	// 保存用户名和密码
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys the launching intent uses for its extras.
		String username = et_username.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		outState.putString("username", username);
		outState.putString("password", password);

	}

	// 处理注册的逻辑
	public void register(View view) {

		if (!CommonUtils.isFastDoubleClick()) {

			// 带回传值的跳转页面的显示
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// The registration screen hands its username and password back through REGISTER_FLAG;
			// U.REGISTER_TYPE is set to 1 right after launch.
			startActivityForResult(intent, REGISTER_FLAG);
			U.REGISTER_TYPE = 1;
		}
	}

	// 处理忘记密码的逻辑
	public void findPwd(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(LoginActivity.this,
					FindPwdActivity.class);
			startActivity(intent);
		}

	}

	// MD5加密，32位
	public static String MD5(String str) {
		// Returns "" if the MD5 algorithm cannot be obtained.
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char is narrowed to its low byte before hashing, so the hash matches MD5 of the
		// text's bytes only for chars up to 0xFF. For example, "abc" hashes the bytes 0x61 0x62
		// 0x63.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff maps the signed byte to 0..255. Values under 16 get a leading
			// zero, so each byte gives two digits and the result is 32 lowercase hex characters.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * XORs every char with 0x6c and keeps the length; XOR is its own inverse, so applying it to
	 * its own output returns the input.
	 */
	public static String encryptmd5(String str) {
		char[] a = str.toCharArray();
		for (int i = 0; i < a.length; i++) {
			a[i] = (char) (a[i] ^ 0x6c);
		}
		String s = new String(a);
		return s;
	}

	/**
	 * Opens HomeMainActivity and finishes this screen so back does not return here.
	 */
	protected void startLoginActivity() {
		Intent intent = new Intent(LoginActivity.this, HomeMainActivity.class);
		startActivity(intent);
		finish();
	}

	// 返回
	public void back(View v) {
		finish();
	}

}
