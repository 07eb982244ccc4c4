/*
 * Loads the city list from the server, shows each entry's department_name in a ListView, and
 * switches the app to the city the user taps. Each entry is a map whose website, department_name
 * and web_city_urL values become U.HOST, U.CITY and U.DISHI. These values are saved to the
 * "config" SharedPreferences under ip_address, select_city and dishi, and announced with the
 * SELECT_CITY broadcast. When U.LOGIN_STATE is 1, the switch first logs in against the new host
 * with U.USERNAME and U.PASSWORD and checks the reply before saving; otherwise it saves at once.
 * The list field is filled only by the first request's callback.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class HomeIndexSelectCityActivity extends Activity {
	// 首页选择地市的ListView
	private ListView listView;
	// 填充数据的集合
	private List<Map<String, String>> list;
	/**
	 * These three values are copied from the tapped entry in onItemClick and read again later
	 * inside the login callback, when its reply arrives.
	 */
	private String website;
	private String city;
	private String web_city_urL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_index_select_city);

		// 查找控件
		listView = (ListView) findViewById(R.id.login_select_city_listView);

		// 获取接口数据（地市信息）
		U.showLoadingDialog(this);
		// The host comes from the nhzwt.city.host system property when it is set, otherwise from
		// U.URl_GENGGAI_CITY; U.URL_CHANG_CITY is appended to it.
		String url = System.getProperty("nhzwt.city.host", U.URl_GENGGAI_CITY) + U.URL_CHANG_CITY;
		Log.i("请求地市接口", url);
		// The loading dialog shown above is closed on every outcome: after a successful parse, in
		// the catch, and in onFailure.
		U.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;

				try {

					ObjectMapper mapper = new ObjectMapper();
					// The reply must be a JSON array of objects with string values; any other
					// shape throws, lands in the catch, and leaves list unset and the ListView
					// empty.
					list = mapper.readValue(json,
							new TypeReference<List<Map<String, String>>>() {
							});
					for (int i = 0; i < list.size(); i++) {
						SelectCityAdapter adapter = new SelectCityAdapter(
								HomeIndexSelectCityActivity.this, list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}

					Log.i("获取接口信息", list.toString());

					U.closeDialog();

				} catch (Exception e) {
					e.printStackTrace();
					U.closeDialog();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				U.showNetErr(HomeIndexSelectCityActivity.this);
				U.closeDialog();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 快速重复点击为无效点击，不做处理
				if (CommonUtils.isFastDoubleClick())
					return;
				// 设置主机地址ip_address
				website = list.get(position).get("website");
				city = list.get(position).get("department_name");
				web_city_urL = list.get(position).get("web_city_urL");
				// position indexes list directly; this matches the adapter because the adapter
				// wraps the same list instance and getItemId returns the position.
				changeCity(position);
			}

			private void changeCity(final int position) {
				U.showChangingDialog(HomeIndexSelectCityActivity.this);
				// 先判断是否是登陆状态 ，分情况讨论
				// 如果是登陆的，在HTTP请求切换之后判断用户名密码是否成功，再是做下一步的处理
				// 如果是未登陆的，就直接在SharedPreferences中保存之后发广播
				if (U.LOGIN_STATE == 1) {

					// The URL is built on the tapped city's website, so the stored credentials are
					// checked by that city's server; U.encodeParam is applied to both values for
					// the query string.
					String url = website
							+ U.URL_LOGIN
							+ "?username="
							+ U.encodeParam(U.USERNAME)
							+ "&password="
							+ U.encodeParam(U.PASSWORD);

					// 发请求带上用户名和密码
					U.get(url, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							U.closeDialog();
							// 服务器判断密码是否成功的返回值判断：-1、-2、-3、-4 都是失败的结果
							try {
								// A reply of exactly -1, -2, -3 or -4 means the login was refused;
								// any other reply is parsed below as a JSON object.
								if (json.equals("-1") || json.equals("-2")
										|| json.equals("-3")
										|| json.equals("-4")) {
									U.toast(
											HomeIndexSelectCityActivity.this,
											"用户名或错误密码");
									// Even when the login is refused, the tapped city is adopted
									// and saved. The login screen is then opened so the user can
									// sign in against it.
									U.CITY = city;
									U.HOST = website;
									U.DISHI = web_city_urL;
									
									SharedPreferences sp = getSharedPreferences(
											"config", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("select_city", U.CITY);
									editor.putString("ip_address", U.HOST);
									editor.putString("dishi", U.DISHI);

									// commit writes synchronously, so the new values are stored
									// before the broadcast below is sent.
									editor.commit();

									// 跳到登陆页重新输入
									Intent intent = new Intent(
											HomeIndexSelectCityActivity.this,
											LoginActivity.class);
									startActivity(intent);
									
									Intent intent2 = new Intent();
									intent2.setAction("net.cnwisdom.hhzwt.action.SELECT_CITY");
									sendBroadcast(intent2);

									finish();
								} else {
									// The reply's password field is compared with the lowercase
									// MD5 hex of U.PASSWORD. Both the user name and the digest
									// must match exactly.
									String md5password = MD5(U.PASSWORD);
									JSONObject jsonObject = new JSONObject(json);
									// getString throws if a key is missing; the catch then only
									// logs it, and the dialog is already closed.
									String user_name = jsonObject.getString("user_name");
									String password = jsonObject.getString("password");
									if (U.USERNAME.equals(user_name)&& md5password.equals(password)) {
										U.CITY = city;
										U.HOST = website;
										U.DISHI = web_city_urL;

										SharedPreferences sp = getSharedPreferences(
												"config", MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("select_city", U.CITY);
										editor.putString("ip_address", U.HOST);
										editor.putString("dishi", U.DISHI);

										editor.commit();
										
										Intent intent = new Intent();
										intent.setAction("net.cnwisdom.hhzwt.action.SELECT_CITY");
										sendBroadcast(intent);
										U.toast(
												HomeIndexSelectCityActivity.this,
												"切换成功");
										finish();
									}else{
										U.toast(
												HomeIndexSelectCityActivity.this,
												"切换失败");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							U.showNetErr(HomeIndexSelectCityActivity.this);
							U.closeDialog();
						}
					});

				} else {
					
					website = list.get(position).get("website");
					city = list.get(position).get("department_name");
					web_city_urL = list.get(position).get("web_city_urL");
					// Not logged in: the city is adopted and saved without any request.
					U.CITY = city;
					U.HOST = website;
					U.DISHI = web_city_urL;

					SharedPreferences sp = getSharedPreferences("config",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("select_city", U.CITY);
					editor.putString("ip_address", U.HOST);
					editor.putString("dishi", U.DISHI);
					editor.commit();
					
					Intent intent = new Intent();
					intent.setAction("net.cnwisdom.hhzwt.action.SELECT_CITY");
					sendBroadcast(intent);
					
					U.toast(HomeIndexSelectCityActivity.this, "切换成功");
					finish();
					U.closeDialog();
				}

			}

		});
	}

	/**
	 * public with a single View parameter, the signature a layout onClick handler needs; it only
	 * finishes the screen.
	 */
	public void close(View view) {
		this.finish();
	}

	

	// SelectCityAdapter
	class SelectCityAdapter extends BaseAdapter {

		// 初始化Context和list集合
		private Context context;
		/**
		 * This is the same list instance the activity holds, so adapter positions and activity
		 * positions always agree.
		 */
		private List<Map<String, String>> list;

		@Override
		public int getCount() {
			return list.size();
		}

		public SelectCityAdapter(Context context,
				List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			/********************* 复用View ********************************/
			final FirstViewHolder firstViewHolder;

			// 如果convertView 为空，就重新new一条视图
			if (convertView == null) {
				// 根据布局获取View
				convertView = View.inflate(context,
						R.layout.select_city_item, null);
				// The holder is stored as the row's tag, so a recycled convertView skips
				// findViewById.
				firstViewHolder = new FirstViewHolder();

				// 获取子控件，并赋值
				firstViewHolder.first_tv = (TextView) convertView
						.findViewById(R.id.select_city_item_tv);

				// 设置Tag
				convertView.setTag(firstViewHolder);

			} else {// 不为空的话重新复用就好了
				firstViewHolder = (FirstViewHolder) convertView.getTag();
			}

			// Only department_name is shown per row; the other keys are read only when the row is
			// tapped.
			String map_city = list.get(position).get("department_name");
			firstViewHolder.first_tv.setText(map_city);
			return convertView;
		}

		class FirstViewHolder {
			TextView first_tv;
		}
	}

	/**
	 * Returns the MD5 digest of s as 32 lowercase hex characters, two for each of the 16 digest
	 * bytes.
	 */
	public static String MD5(String s) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Each char is narrowed to its low 8 bits, so 'a' (97) stays byte 97, but any char above
		// 255 loses its upper bits before hashing.
		char[] charArray = s.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// The mask turns a signed byte into 0–255: byte -1 becomes 255, giving "ff" rather
			// than toHexString's "ffffffff".
			int val = ((int) md5Bytes[i]) & 0xFF;
			// Values below 16 get a leading zero: 10 would give "a" alone and becomes "0a", which
			// keeps every byte at two characters.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	// 每个字符与 0x6c 异或
	public static String encryptmd5(String str) {
		// XORs each char with 108: 'A' (65) ^ 108 = 45, which is '-'. Applying the method twice
		// returns the original string.
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (c[i] ^ 108);
		}
		String s = new String(c);
		return s;
	}
}
