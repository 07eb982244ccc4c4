/*
 * Lists the user's complaint records, which arrive as JSON text in the starting intent's "result"
 * extra, so no network call is made here. onCreate uses Jackson to map the text to a list of
 * string maps. The inner adapter binds six keys of each map to the TextViews of a row.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MyTouSuActivity extends Activity {

	private TitleBar titleBar;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tousu);
		titleBar = (TitleBar) findViewById(R.id.my_tousu_title_bar);
		titleBar.setTitle("我的投诉");
		listView = (ListView) findViewById(R.id.my_tousu_list);

		// Should hold a JSON array of objects with string values. Malformed text makes readValue
		// throw, which is logged and leaves the list without an adapter.
		String result = getIntent().getStringExtra("result");

		try {
			ObjectMapper mapper = new ObjectMapper();
			List<Map<String, String>> list = mapper.readValue(result,
					new TypeReference<List<Map<String, String>>>() {
					});

			// Runs once per element, each pass installing a new adapter over the same list, and
			// the last one stays. An empty list leaves the ListView with no adapter.
			for (int i = 0; i < list.size(); i++) {
				MyTouSuAdapter adapter = new MyTouSuAdapter(this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class MyTouSuAdapter extends android.widget.BaseAdapter {

		private Context context;
		/**
		 * Holds the parsed list by reference; getCount and getView read it directly.
		 */
		private List<Map<String, String>> list;

		public MyTouSuAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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

			ViewHolder holder = null;
			// A new row is inflated and its TextViews are cached in a ViewHolder tag, which
			// recycled views reuse instead of searching again.
			if (convertView == null) {
				convertView = View
						.inflate(context, R.layout.my_tousu_item, null);
				holder = new ViewHolder();

				holder.tv_content = (TextView) convertView
						.findViewById(R.id.my_tousu_item_tv_content);
				holder.tv_create_time = (TextView) convertView
						.findViewById(R.id.my_tousu_item_tv_create_time);
				holder.tv_dept = (TextView) convertView
						.findViewById(R.id.my_tousu_item_tv_dept);
				holder.tv_no = (TextView) convertView
						.findViewById(R.id.my_tousu_item_tv_no);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.my_tousu_item_tv_title);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.my_tousu_item_tv_type);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// An absent key yields null, and TextView shows null text as empty.
			String apply_title = list.get(position).get("apply_title");
			String apply_content = list.get(position).get("apply_content");
			String apply_create_time = list.get(position).get(
					"apply_create_time");
			String aeaaName = list.get(position).get("aeaaName");
			String runnumber = list.get(position).get("runnumber");
			String department_name = list.get(position)
					.get("department_name");

			// All six fields are set on every bind, so a recycled row keeps no text from its
			// previous record.
			holder.tv_content.setText(apply_content);
			holder.tv_create_time.setText(apply_create_time);
			holder.tv_dept.setText(department_name);
			holder.tv_no.setText(runnumber);
			holder.tv_title.setText(apply_title);
			holder.tv_type.setText(aeaaName);

			return convertView;
		}

		class ViewHolder {
			TextView tv_title;
			TextView tv_content;
			TextView tv_create_time;
			TextView tv_type;
			TextView tv_dept;
			TextView tv_no;
		}

	}

}
