/*
 * Shows a list of cities fetched from the server. When one is tapped, its department_name, website
 * and web_city_urL go into U and the config preferences, and the name returns to the caller as the
 * select_city extra with RESULT_OK. Jackson parses the JSON array of string maps, and the same
 * list backs both the adapter and the click handler.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 登录界面选择城市
 * 
 */

public class LoginSelectCityActivity extends Activity {
	
	private ListView  listView;
	/**
	 * Filled only by the request callback and read by position on click, so it stays null until a
	 * response has been parsed.
	 */
	private List<Map<String,String>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_index_select_city);
		
		listView = (ListView) findViewById(R.id.login_select_city_listView);
		
		//获取城市信息
		U.showLoadingDialog(this);
		// The list comes from the host in the nhzwt.host system property or a fixed fallback, not
		// from U.HOST, which a selection below overwrites.
		U.get(System.getProperty("nhzwt.host", "http://203.0.113.10/hz_root") + U.URL_CHANG_CITY, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				try {
					ObjectMapper mapper = new ObjectMapper();
					list = mapper.readValue(result, new  TypeReference <List <Map<String,String>>>(){}  );            
					// Each pass installs a new adapter over the same list, leaving one in place;
					// an empty list sets none, and the view stays blank.
					for (int i = 0; i < list.size(); i++) {
						SelectCityAdapter adapter = new SelectCityAdapter(LoginSelectCityActivity.this,list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					U.closeDialog();
				} catch (Exception e) {
					// On a parse error the dialog still closes and list keeps its earlier value.
					e.printStackTrace();
					U.closeDialog();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(LoginSelectCityActivity.this);
				U.closeDialog();
			}
			
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					String website = list.get(position).get("website");
					String city = list.get(position).get("department_name");
					String web_city_urL = list.get(position).get("web_city_urL");
					U.CITY = city;
					// Later requests built from U.HOST, such as login, now go to the chosen city's
					// website.
					U.HOST = website;
					U.DISHI = web_city_urL;
					Intent intent = new Intent();
					SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit(); // 获取SharedPreferences的编辑类对象
					// commit writes the choice before finish returns to the caller.
					editor.putBoolean("city", true); // 保存
					editor.putString("select_city", U.CITY);
					editor.putString("ip_address", U.HOST);
					editor.putString("dishi", U.DISHI);
					editor.commit(); // 调用commit方法，保存数据到sp文件中
					
					intent.putExtra("select_city", U.CITY);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		

	}
	
	// 返回
	public void close(View v) {
		finish();
	}
	
	/**
	 * 选择地市的列表适配器
	 */
	class SelectCityAdapter extends BaseAdapter {

		private Context context;
		private List<Map<String,String>> list;
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		/**
		 * Holds the activity's list reference, so changes to that list show only after
		 * notifyDataSetChanged.
		 */
		public SelectCityAdapter(Context context,List<Map<String,String>> list) {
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
		
		// 调优，滑动快的时候缓存view
		private View view;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder firstViewHolder;
			// Recycled rows take their FirstViewHolder from the tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				view = View.inflate(context, R.layout.select_city_item, null);
				firstViewHolder = new FirstViewHolder();
				firstViewHolder.first_tv = (TextView) view.findViewById(R.id.select_city_item_tv);
				// 最后存入对象
				view.setTag(firstViewHolder);
			}
			else{
				
				view = convertView;
				// 取出对象
				firstViewHolder = (FirstViewHolder) view.getTag();
			}
			
			// A map without department_name yields null, shown as empty text.
			final String city = list.get(position).get("department_name");
			firstViewHolder.first_tv.setText(city);
			
			return view;
		}
		
		class FirstViewHolder {
			TextView first_tv;
		}
	}
}
