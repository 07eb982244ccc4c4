/*
 * Acts as the launch screen. It fixes the city, host and dishi values in the shared "config"
 * preferences and in U, then waits one second on a background thread. After the wait it routes the
 * user in one of three ways: to WelcomActivity on first run, to LoadingActivity when no
 * credentials are stored, or to an automatic login with the stored username and password. A
 * successful login fills U's user fields and opens HomeMainActivity. A network failure opens
 * HomeMainActivity in an offline state that uses the cached flag.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.U;

import java.security.MessageDigest;

import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Reassigned below to a second handle on the same file, which the login failure callback later
	 * uses to read the cached "flag".
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActivityUtil.activities.add(this);
		// Each launch starts with both reset to 0. Login later sets LOGIN_STATE to 1 on success,
		// or to 2 together with GO_HOME 1 on network failure.
		U.LOGIN_STATE = 0;
		U.GO_HOME = 0;
		sp = getSharedPreferences("config", 0);
		// A "wel" of false means the welcome screen has not been passed yet. When both credentials
		// are empty, the login screen opens instead of an automatic login.
		final boolean wel = sp.getBoolean("wel", false);
		final boolean city = sp.getBoolean("city", false);
		final String username = sp.getString("username", "");
		final String password = sp.getString("password", "");
		String md5password = MD5(password);
		U.CITY = "讷河";
		// The nhzwt.host system property overrides the host; without it the built-in default is
		// used.
		U.HOST = System.getProperty("nhzwt.host", "http://203.0.113.10/hz_root");
		U.DISHI = "nhs";
		// MODE_PRIVATE is 0, so this handle and the one above refer to the same preferences file.
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor el = sp.edit();
		el.putBoolean("city", true);
		el.putString("select_city", U.CITY);
		el.putString("ip_address", U.HOST);
		el.putString("dishi", U.DISHI);
		// commit writes synchronously, so select_city, ip_address and dishi are stored before any
		// screen opened later reads them.
		el.commit();
		// Runs on its own thread so the one-second pause does not block the UI thread.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
					if (wel == false) {
						Intent intent = new Intent(MainActivity.this,
								WelcomActivity.class);
						startActivity(intent);
						finish();
					} else {
						if (username.equals("") && password.equals("")) {
							Intent intent = new Intent(MainActivity.this,
									LoadingActivity.class);
							startActivity(intent);
							finish();
						} else {
							// Both credentials are URL-encoded, so characters such as & or =
							// cannot break the query string.
							U.get(U.HOST +
									U.URL_LOGIN + "?username="+U.encodeParam(username)+"&password="+U.encodeParam(password),
									new RequestCallBack<String>() {

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String result = responseInfo.result;
											try {
												// The server answers errors with a bare code from
												// "-1" to "-4", and anything else is parsed as JSON.
												// Each error shows a toast and opens
												// LoadingActivity, and this screen is not finished.
												if(result.equals("-1")){
													U.toast(MainActivity.this, "没有用户名");
													Intent intent = new Intent(MainActivity.this,
															LoadingActivity.class);
													startActivity(intent);
												}else if(result.equals("-2")){
													U.toast(MainActivity.this, "用户名或错误密码");
													Intent intent = new Intent(MainActivity.this,
															LoadingActivity.class);
													startActivity(intent);
												}else if(result.equals("-3")){
													U.toast(MainActivity.this, "登录失败");
													Intent intent = new Intent(MainActivity.this,
															LoadingActivity.class);
													startActivity(intent);
												}else if(result.equals("-4")){
													U.toast(MainActivity.this, "请输入用户名和密码");
													Intent intent = new Intent(MainActivity.this,
															LoadingActivity.class);
													startActivity(intent);
												}else{
													// If any key read below is missing, a JSONException
													// is thrown and the catch block treats it as a
													// failed login.
													JSONObject jsonObject = new JSONObject(result);
													String user_id = jsonObject.getString("user_id");
													String id_card = jsonObject.getString("id_card");
													String json_username = jsonObject.getString("user_name");
													String pwd = jsonObject.getString("password");
													String real_name = jsonObject.getString("real_name");
													U.USERNAME = json_username;
													// U.PASSWORD keeps the locally stored password,
													// while U.PWD takes the "password" field returned by
													// the server.
													U.PASSWORD = password;
													U.USER_ID = user_id;
													U.PWD = pwd;
													U.APPPERONID = user_id;
													U.IDCARD = id_card;
													U.APPPERSONNAME = real_name;
													String flag = jsonObject.getString("flag");

													U.USER_FLAG = flag;

													Intent intent = new Intent(
															getApplicationContext(),
															HomeMainActivity.class);
													intent.putExtra("userid",
															user_id);
													startActivity(intent);
													Intent intent_gb = new Intent();
													// Announces the successful login to any receiver
													// registered for this action.
													intent_gb
															.setAction("net.cnwisdom.hhzwt.action.NOW_LOGIN");
													sendBroadcast(intent_gb);
													U.LOGIN_STATE = 1;
													finish();
												} 
											} catch (Exception e) {
												U.toast(MainActivity.this, "登录失败");
												Intent intent = new Intent(MainActivity.this,
														LoadingActivity.class);
												startActivity(intent);
											}
										}

										@Override
										public void onFailure(
												HttpException arg0,
												String arg1) {
											U.showNetErr(MainActivity.this);
											// Reads the "flag" last cached in config, which is ""
											// if none was ever stored, so the home screen can open
											// without a server reply.
											String flag = sp.getString("flag", "");
											U.USER_FLAG = flag;
											Intent intent = new Intent(
													MainActivity.this,
													HomeMainActivity.class);
											startActivity(intent);
											U.LOGIN_STATE = 2;
											U.GO_HOME = 1;
											finish();

										}
									});
						}
					}
				} catch (InterruptedException e) {
					// If the sleep is interrupted, no navigation happens and this screen stays
					// open.
					e.printStackTrace();
				}
				// Has no effect, because the thread was created without a Runnable.
				super.run();
			}
		}.start();
	}

	/**
	 * Returns the digest as 32 lowercase hex characters, or "" if the MD5 algorithm is
	 * unavailable. Each char is narrowed to its low 8 bits before hashing, so input is hashed as
	 * one byte per character.
	 */
	public static String MD5(String s) {
		MessageDigest mdInst = null;
		try {
			mdInst = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = s.toCharArray();
		byte[] bArray = new byte[charArray.length];
		int i = 0;
		for (; i < charArray.length; i++){
			bArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = mdInst.digest(bArray);

		StringBuffer hexValue = new StringBuffer();

		for (i = 0; i < md5Bytes.length; i++) {
			// Masking turns a signed byte such as -1 into 255, so toHexString yields "ff" rather
			// than "ffffffff".
			int val = ((int) md5Bytes[i]) & 0xff;

			// Pads single-digit values so every byte takes two characters: 10 becomes "0" + "a" =
			// "0a".
			if (val < 16) {
				hexValue.append("0");
			}

			hexValue.append(Integer.toHexString(val));

		}

		return hexValue.toString();

	}

	/**
	 * No digest is computed here; each char is only XORed with 0x6c, so applying the method twice
	 * restores the input. For example, 'A' (0x41) becomes 0x2d, which is '-'.
	 */
	public static String encryptmd5(String str) {
		char[] pc = str.toCharArray();
		for (int i = 0; i < pc.length; i++) {
			pc[i] = (char) (pc[i] ^ 0x6c);
		}
		String stringParam = new String(pc);
		return stringParam;
	}

}
