/*
 * Fetches the logged-in user's pending-charge applications from the server and lists them, one
 * JSON object per row. onCreate sends the request and, on a non-empty reply, stores the parsed
 * JSONArray in jsonArray and hands that same array to DSFAdapter. Each row's two underlined links
 * call gongshi or shoufei with the row position, which indexes that shared array. gongshi fetches
 * a publicity file and opens GongShiActivity with it, while shoufei shows a dialog pointing to the
 * payment site held in url.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.ActivityUtil;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DSFActivity extends Activity{
	private ListView listView;
	private JSONArray jsonArray;

	private TitleBar titleBar;
	/**
	 * Used both by the link span and by the confirm button in shoufei. It must match the URL text
	 * written inside the dialog message there, because the span offsets are fixed.
	 */
	private String url="http://www.portal.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);//设置布局填充

		listView = (ListView) findViewById(R.id.list);

		titleBar=(TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("待收费申请");

		ActivityUtil.activities.add(this);

		// Both request callbacks close this dialog, so it goes away whether the request succeeds
		// or fails.
		U.showLoadingDialog(this);
		//单位：毫秒    设置HTTP缓存时间
		U.httpUtils.configCurrentHttpCacheExpiry(1000);

		// Asks for the applications of U.APPPERONID that are in the state 收费. The state value is
		// appended to the URL exactly as written.
		String dsfurl = U.HOST + "/mpt/insinfo" + "?userid="
				+ U.APPPERONID + "&insstate=" + "收费";

		U.get(dsfurl, new RequestCallBack<String>() {

			// 请求成功后，调用此方法。
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				U.closeDialog();

				// The server may send an empty list as "[]" or as the literal "null". Both cases
				// only show a toast and leave the list with no adapter.
				if (result.equals("[]") || result.equals("null")) {
					U.toast(DSFActivity.this, "内容为空");
				} else {
					// A reply that is not a JSON array throws here and is only logged, so the list
					// stays empty with no message to the user.
					try {
						// Kept in the field because gongshi reads rows from it by position.
						jsonArray = new JSONArray(result);
						DSFAdapter adapter = new DSFAdapter(
								getApplicationContext(), jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// 请求失败后，调用此方法。
			@Override
			public void onFailure(HttpException error, String msg) {
				U.showNetErr(DSFActivity.this);
				U.closeDialog();
			}
		});

	}

	/**
	 * The row count is the array length. Rows are read from jsonArray only by position, not
	 * through getItem or getItemId.
	 */
	class DSFAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsonArray;

		public DSFAdapter(Context context, JSONArray jsonArray) {
			this.context = context;
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated once and its ViewHolder is cached in the tag, so later calls
			// only rebind the data.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.dsf_list_item, null);
				holder = new ViewHolder();
				holder.dsf_tv_no = (TextView) convertView.findViewById(R.id.dsf_tv_no);
				holder.dsf_tv_event = (TextView) convertView.findViewById(R.id.dsf_tv_event);
				holder.dsf_tv_dept = (TextView) convertView.findViewById(R.id.dsh_tv_dept);
				holder.dsf_tv_state = (TextView) convertView.findViewById(R.id.dsh_tv_state);
				holder.dsf_tv_time = (TextView) convertView.findViewById(R.id.dsh_tv_time);
				holder.dsf_btn_gongshi = (TextView) convertView.findViewById(R.id.dsf_btn_gongshi);
				holder.dsf_btn_shoufei = (TextView) convertView.findViewById(R.id.dsf_btn_shoufei);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// getString throws on a missing key. The exception is only logged, and the
				// remaining fields of that row are not set.
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				String no = jsonObject.getString("runnumber");
				String event = jsonObject.getString("aeaaName");
				String dept = jsonObject.getString("department_name");
				String time= jsonObject.getString("createtime");
				String state= jsonObject.getString("insState");

				holder.dsf_tv_no.setText(no);
				holder.dsf_tv_event.setText(event);
				holder.dsf_tv_dept.setText(dept);
				holder.dsf_tv_time.setText(U.t2t(time));
				holder.dsf_tv_state.setText(state);

				// setFlags replaces all paint flags, leaving only underline and anti-aliasing set,
				// so both text views look like links.
				holder.dsf_btn_gongshi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
				holder.dsf_btn_shoufei.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);

				holder.dsf_btn_shoufei.setTag(position);
				holder.dsf_btn_gongshi.setTag(position);
				// The listeners are reattached on every bind, so a recycled view calls back with
				// the current row's position, captured from the final parameter. These listeners
				// do not read the tags.
				holder.dsf_btn_gongshi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							gongshi(position);
						}
					}
				});
				holder.dsf_btn_shoufei.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							shoufei(position);
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView dsf_tv_no;
			TextView dsf_tv_event;
			TextView dsf_tv_dept;
			TextView dsf_tv_state;
			TextView dsf_tv_time;
			TextView dsf_btn_gongshi;
			TextView dsf_btn_shoufei;
		}
	}

	/**
	 * Builds the publicity-file query from the row's insId, processKey and runnumber. insId is
	 * cast to String, so a non-string value throws ClassCastException; the catch logs it and no
	 * request is sent.
	 */
	public void gongshi(int position) {
		try{
			String insId= (String) jsonArray.getJSONObject(position).get("insId");
			String processKey=jsonArray.getJSONObject(position).getString("processKey");
			String runnumber=jsonArray.getJSONObject(position).getString("runnumber");

			String gongshiurl = U.HOST + "/mpt/mptpublicFile" + "?insId="
					+ insId + "&processKey=" + processKey
					+ "&runnumber=" + runnumber;

			U.get(gongshiurl, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result=responseInfo.result;
					// The raw response body is passed unchanged as the "result" extra.
					Intent intent=new Intent(DSFActivity.this, GongShiActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				}

				@Override
				public void onFailure(HttpException e, String arg1) {
					U.showNetErr(DSFActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void shoufei(int position) {
		// Offsets 16 and 41 fit this text: the 12 characters of the first sentence, the newline
		// and "网址:" make 16, and the 25-character URL ends at 41. Changing either string needs new
		// offsets.
		SpannableString sp = new SpannableString("请您到下面的网站进行缴费\n网址:http://www.portal.example");
		sp.setSpan(new URLSpan(url), 16, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		AlertDialog.Builder builder = new AlertDialog.Builder(DSFActivity.this);
		builder.setIcon(R.drawable.logo);
		builder.setTitle("提示信息");
		builder.setMessage(sp);
		// Confirm opens url with a VIEW intent and leaves the choice of app to the system. Cancel
		// only dismisses the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent();
				i.setAction("android.intent.action.VIEW");
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		builder.setNegativeButton("取消", new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}


}
