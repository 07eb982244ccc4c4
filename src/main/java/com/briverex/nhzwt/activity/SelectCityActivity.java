/*
 * Fetches the list of selectable cities, shows their department_name values, and on tap switches
 * the app to the chosen city. The chosen entry's website, department_name and web_city_urL become
 * U.HOST, U.CITY and U.DISHI and are also saved in the "config" preferences. The screen then
 * closes, starts LoadingActivity and sends a broadcast. The list field is shared by the fetch
 * callback and the click listener, and a tapped position indexes into it directly.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 选择城市
 */
public class SelectCityActivity extends Activity {

	private ListView listView;
	/**
	 * Replaced by the parsed response; the adapter gets this same list, so list positions match
	 * the rows the click listener receives.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		listView = (ListView) findViewById(R.id.select_city_listView);
		
		U.showLoadingDialog(this);

		// The base address comes from the nhzwt.host system property, falling back to a fixed
		// default, not from U.HOST, which this screen is what sets.
		U.get(System.getProperty("nhzwt.host", "http://203.0.113.10/hz_root") + U.URL_CHANG_CITY,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;

						try {
							ObjectMapper mapper = new ObjectMapper();
							// Jackson maps the body to a list of string-keyed, string-valued maps;
							// a body that does not fit throws into the catch below.
							list = mapper.readValue(result,
									new TypeReference<List<Map<String, String>>>() {
									});

							for (int i = 0; i < list.size(); i++) {
								SelectCityAdapter adapter = new SelectCityAdapter(
										SelectCityActivity.this, list);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();

							}
							U.closeDialog();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						U.showNetErr(SelectCityActivity.this);
						U.closeDialog();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					String host_ip = list.get(position).get("website");
					String city = list.get(position).get("department_name");
					String dishi = list.get(position).get("web_city_urL");
					
					// These static fields are what other screens read, for example U.HOST as the
					// base of search requests.
					U.CITY = city;
					U.HOST = host_ip;
					U.DISHI = dishi;
					

					SharedPreferences sp = getSharedPreferences("config",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// The "city" flag marks that a city has been chosen; the other three keys
					// mirror the static fields so they can be restored later.
					editor.putBoolean("city", true);
					editor.putString("select_city", U.CITY);
					editor.putString("ip_address", U.HOST);
					editor.putString("dishi", U.DISHI);
					// commit writes synchronously, so the values are stored before LoadingActivity
					// starts.
					editor.commit();
					finish();

					Intent intent1 = new Intent(SelectCityActivity.this,
							LoadingActivity.class);
					startActivity(intent1);

					Intent intent = new Intent();
					intent.setAction("net.cnwisdom.hhzwt.action.SELECT_CITY_ACTION");
					sendBroadcast(intent);
				}

			}
		});

	}

	class SelectCityAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		private Context context;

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
			FirstViewHolder firstViewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.select_city_item,
						null);
				firstViewHolder = new FirstViewHolder();
				firstViewHolder.first_tv = (TextView) convertView
						.findViewById(R.id.select_city_item_tv);

				convertView.setTag(firstViewHolder);
			} else {
				firstViewHolder = (FirstViewHolder) convertView.getTag();
			}
			// Each row shows only department_name; the other keys are read only on click.
			String city = list.get(position).get("department_name");

			firstViewHolder.first_tv.setText(city);
			return convertView;
		}

		class FirstViewHolder {
			TextView first_tv;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the event on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void close(View view) {
		finish();
	}

}
