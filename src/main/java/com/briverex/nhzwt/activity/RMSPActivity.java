/*
 * Lists processes from a JSON string handed in as the "result" extra. The object's "sj" field is
 * parsed into an array that backs RMSPAdapter. Each row view carries its item's processKey and
 * sp_object as keyed view tags. A tap reads those tags back, copies them into U.PROCESSKEY and
 * U.SP_OBJECT, and opens OneTimeToldSingleActivity with the key as the "processKey" extra. A parse
 * failure is only printed, so the list is then left without an adapter.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门审批界面
 * 
 */
public class RMSPActivity extends Activity{
	
	private TitleBar titleBar;
	private ListView listView;
	private RMSPAdapter adapter;
	private JSONArray jsonArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rmsp_list);
		
		titleBar = (TitleBar)findViewById(R.id.rmsp_title_bar);
		titleBar.setTitle("热门审批");
		listView = (ListView) findViewById(R.id.rmsp_listview);
		
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		
		try {
			JSONObject jsonObject = new JSONObject(result);
			// "sj" is turned into text and parsed again. This works whether the field holds a
			// JSONArray or a string containing one.
			jsonArray = new JSONArray(jsonObject.get("sj").toString());
			
			adapter = new RMSPAdapter(RMSPActivity.this, jsonArray);
			
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// CommonUtils.isFastDoubleClick filters out a quick repeat tap, so the next screen
				// is not started twice.
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(RMSPActivity.this, OneTimeToldSingleActivity.class);				
					// These tags are the ones getView attached for this row, so they always match
					// the item currently bound to the tapped view.
					intent.putExtra("processKey", view.getTag(R.id.rm_processKey).toString());
					U.PROCESSKEY = view.getTag(R.id.rm_processKey).toString();
					U.SP_OBJECT = view.getTag(R.id.sp_object).toString();
					startActivity(intent);
				}
			}
		});
	}
	
	class RMSPAdapter extends BaseAdapter{
		private Context context;
		private JSONArray jsonArray;

		public RMSPAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// If the array lookup throws, the boxed position is returned instead of the element,
			// so the error never propagates to the ListView.
			Object object = position;
			try {
				object = jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows are reused. A row is inflated and given a new ViewHolder in its plain
			// tag only when convertView is null. The keyed tags set below sit beside the holder
			// without replacing it.
			if(convertView==null){
				convertView = View.inflate(context, R.layout.rmsp_listview_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView)convertView.findViewById(R.id.rmsp_tv_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				
				String processKey = (String)jsonObject.get("processKey");
				String processName = (String)jsonObject.get("processName");
				String sp_object = jsonObject.getString("sp_object");
				
			
				holder.tv_name.setText(processName);
				// These keyed tags are rewritten on every bind, so a recycled row does not keep
				// the previous item's processKey and sp_object.
				convertView.setTag(R.id.rm_processKey, processKey);
				convertView.setTag(R.id.sp_object, sp_object);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_name;
		}
		
	}
}
