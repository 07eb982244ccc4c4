/*
 * Shows the user's appointments from a JSONArray and lets the user cancel a pending one. refresh
 * replaces the backing array and onLoad appends to it, and neither calls notifyDataSetChanged, so
 * callers decide when the list redraws. getView binds one row; for rows whose flag is 待办 it shows
 * a revoke button whose listener stores that row's id in the shared field and opens a confirmation
 * dialog. Confirming calls revoke, which sends a GET request carrying that id and, on a success
 * reply, shows a toast and sends the com.example.nhzwt.revocation broadcast.
 */
package com.briverex.nhzwt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约List适配器
 */
public class MyAppointmentAdapter extends BaseAdapter {
	/**
	 * 预约列表
	 */
	private JSONArray jsonArray;
	private Context context;
	/**
	 * Row id of the last tapped revoke button. The dialog callbacks carry no row position, so
	 * revoke() reads the id from here.
	 */
	private String id = "";

	public MyAppointmentAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts the rows in whatever array refresh last stored, including any rows onLoad has
		// appended to it since.
		return jsonArray.length();
	}

	/**
	 * 添加ITEM
	 * 
	 * @param array
	 *            要追加的数据
	 */
	public void onLoad(JSONArray array) {
		// Appends each object in order. An element that is not a JSONObject throws JSONException,
		// which is logged, and the loop continues with the next one. Because refresh keeps the
		// caller's reference, this also grows the caller's array.
		for (int i = 0; i < array.length(); i++) {
			try {
				jsonArray.put(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新
	 * 
	 * @param array
	 *            新的数据
	 */
	public void refresh(JSONArray array) {
		// Keeps the reference as given, so later onLoad calls change this same JSONArray object.
		this.jsonArray = array;
	}

	@Override
	public Object getItem(int position) {
		// If the lookup throws, for example for a position past the end, the boxed position itself
		// is returned instead of a row object.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its eight TextViews are cached in a ViewHolder tag. Recycled
		// rows reuse that tag, so every field below must be set on each call to overwrite the text
		// of the row the view last showed.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_appointment_list, null);
			holder.tv_subject_name = (TextView) convertView
					.findViewById(R.id.tv_subject_name);
			holder.tv_appointment_time = (TextView) convertView
					.findViewById(R.id.tv_appointment_time);
			holder.tv_appointment_duration = (TextView) convertView
					.findViewById(R.id.tv_appointment_duration);
			holder.tv_appointment_state = (TextView) convertView
					.findViewById(R.id.tv_appointment_state);
			holder.tv_state_head = (TextView) convertView
					.findViewById(R.id.tv_state_head);
			holder.tv_department_name = (TextView) convertView
					.findViewById(R.id.tv_department_name);
			holder.tv_revocation = (TextView) convertView
					.findViewById(R.id.tv_revocation);
			holder.tv_complete = (TextView) convertView
					.findViewById(R.id.tv_complete);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Numbering is 1-based: position 0 shows NO.1, position 4 shows NO.5.
		holder.tv_state_head.setText("NO." + (position + 1));
		try {
			holder.tv_subject_name.setText(jsonArray.getJSONObject(position)
					.getString("ins_name"));
			holder.tv_appointment_time.setText(jsonArray.getJSONObject(position)
					.getString("createTime"));
			holder.tv_appointment_duration.setText(jsonArray.getJSONObject(
					position).getString("apptime"));
			holder.tv_appointment_state.setText(jsonArray.getJSONObject(
					position).getString("flag"));
			holder.tv_department_name.setText(jsonArray.getJSONObject(position)
					.getString("simple_name"));
			// Both buttons' visibility is set in each branch because a recycled view may come from
			// a row in the other state. A missing key throws at its first getString, which skips
			// the rest of this binding, including the listener.
			if ("待办".equals(jsonArray.getJSONObject(position).getString("flag"))) {
				holder.tv_revocation.setVisibility(View.VISIBLE);
				holder.tv_complete.setVisibility(View.GONE);
			}
			else {
				holder.tv_revocation.setVisibility(View.GONE);
				holder.tv_complete.setVisibility(View.VISIBLE);
			}

			// The listener is replaced on every bind, so a recycled view's button acts on the
			// position captured here. It is attached even when the button is hidden.
			holder.tv_revocation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The id goes into the shared field because the dialog and the request run
						// later. A second tap before confirming overwrites it.
						id = jsonArray.getJSONObject(position).getString("id");
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					dialog();
				}
			});
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_subject_name;
		TextView tv_appointment_time;
		TextView tv_appointment_duration;
		TextView tv_appointment_state;
		TextView tv_state_head;
		TextView tv_department_name;
		TextView tv_revocation;
		TextView tv_complete;
	}

	/**
	 * Only the positive button leads on to revoke. The negative button just dismisses the dialog,
	 * leaving id set to the last tapped row.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("您确定要撤销吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				revoke();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void revoke() {
		U.showLoadingDialog(context);

		// Uses the id captured by the most recent revoke tap as the query parameter.
		String url = U.HOST
				+ "/appnhjk/projects/del_user_appointment?id=" + id;

		Log.i("url---", url);
		U.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The loading dialog opened at the start of revoke is closed first on both the
				// success and the failure path.
				U.closeDialog();
				String result = responseInfo.result;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("error_code");
						// Success needs error_code 0 and results equal to the string "true". Code
						// 0 with any other results, or any code other than 0 or 10016, shows
						// nothing. Parse errors are only logged.
						if (0 == code) {
							boolean revoked = jsonObject.getString("results")
									.equals("true");
							if (revoked) {
								U.toast(context, "撤销成功");
								Intent intent = new Intent();
								// The broadcast carries no extras, so receivers learn only that
								// some revoke succeeded, not which row.
								intent.setAction("com.example.nhzwt.revocation");
								context.sendBroadcast(intent);
							}
						}
						else if (10016 == code) {
							U.toast(context, "缺少必要参数");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					U.toast(context, "结果为空");
				}

			}

			@Override
			public void onFailure(HttpException e, String msg) {
				U.closeDialog();
				U.showNetErr(context);
			}
		});
	}

}
