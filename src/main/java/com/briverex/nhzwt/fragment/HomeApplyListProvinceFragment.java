/*
 * Lists the departments of the current city for online application and opens the chosen one.
 * onCreateView fetches url() with vmcityout=U.DISHI. Jackson parses the JSON array into a list of
 * string maps, which replaces the list field and is shown by MyAdapter. A click passes that row's
 * map to open(). url and open are the hooks subclasses override to reuse this flow for another
 * endpoint and target screen.
 */
package com.briverex.nhzwt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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
import com.briverex.nhzwt.activity.OnlineApplyProvinceActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 在线申请_按部门：部门列表 [{"id":"…","name":"…"}]，点击进入该部门的网上申报事项
 */
public class HomeApplyListProvinceFragment extends Fragment {

	private ListView listView;
	/**
	 * Empty until the response arrives, so no row can be clicked before then. The click handler
	 * always reads the latest parsed list.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_apply_list, container, false);
		listView = (ListView) view.findViewById(R.id.home_apply_list_view);

		// The request is asynchronous, and the click listener below is attached before the
		// response comes back.
		U.get(U.HOST + url() + "?vmcityout=" + U.DISHI, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A body of the literal text "null" means no entries. Only a toast is shown and
				// the list stays empty.
				if (result.equals("null")) {
					U.toast(getActivity(), "内容为空");
				} else {
					try {
						ObjectMapper mapper = new ObjectMapper();
						// Each element must be an object whose values bind to String, for example
						// {"id":"1","name":"X"}. If parsing fails, only a stack trace is printed
						// and the list is left unchanged.
						list = mapper.readValue(result,
								new TypeReference<List<Map<String, String>>>() {
								});
						listView.setAdapter(new MyAdapter(getActivity(), list));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(getActivity());
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					// The position is the same index in list as the adapter's, because both hold
					// the same parsed list.
					startActivity(open(list.get(position)));
				}
			}
		});
		return view;
	}

	protected String url() {
		return U.URL_PROVINCE_DANWEI_APPLY;
	}

	/** 点击一行要打开的页面 */
	protected Intent open(Map<String, String> row) {
		Intent intent = new Intent(getActivity(), OnlineApplyProvinceActivity.class);
		intent.putExtra("department_id", row.get("id"));
		return intent;
	}

	/**
	 * Holds the parsed list by reference and shows each row's "name" in tv_dept. A ViewHolder kept
	 * in the tag saves findViewById on recycled rows.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		public MyAdapter(Context context, List<Map<String, String>> list) {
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.home_fragment_apply_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView.findViewById(R.id.tv_dept);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_dept.setText(list.get(position).get("name"));
			return convertView;
		}

		class ViewHolder {
			TextView tv_dept;
		}
	}
}
