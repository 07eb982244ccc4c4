/*
 * Lists the current user's applications in state 未提交 (unsubmitted), fetched from /mpt/insinfo as a
 * JSON array of string maps, and lets each one be edited or deleted. onCreate registers the
 * activity in two static lists, shows a loading dialog and requests the data for U.APPPERONID. The
 * parsed list feeds WTJAdapter. The edit link copies row values into U and fields, then after
 * confirmation opens ApplyFormActivity with flag "xg". The delete link stores keys in U and, once
 * confirmed, calls /mpt/mptdelflowins. On "success" it drops the row and rebuilds the adapter.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 未提交的办件界面
 * 
 */
public class WTJActivity extends Activity {
	private ListView listView;
	private List<Map<String, String>> list;
	private WTJAdapter adapter;
	private TitleBar titleBar;
	/**
	 * xiugaiInfo copies these from the tapped row, and the confirm dialog's click handler reads
	 * them later.
	 */
	private String processkey, insId, businessdep, sonleveldep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// The activity is added to two static lists: CloseApplyActivity.closeApplyActivitys here
		// and ActivityUtil.activities below.
		CloseApplyActivity.closeApplyActivitys.add(this);
		listView = (ListView) findViewById(R.id.list);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("未提交申请");
		ActivityUtil.activities.add(this);
		U.showLoadingDialog(WTJActivity.this);
		// The expiry is set on the shared U.httpUtils object, not on this request alone.
		U.httpUtils.configCurrentHttpCacheExpiry(1000);
		U.get(U.HOST + "/mpt/insinfo"
				+ "?userid=" + U.APPPERONID + "&insstate=" + "未提交",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;// [{}]
						U.closeDialog();
						// The bodies "[]" and "null" both lead to a toast instead of a list. Any
						// earlier adapter stays in place.
						if ((!result.equals("[]")) && (!result.equals("null"))) {
							try {
							ObjectMapper mapper = new ObjectMapper();
							// Jackson maps the array to one string map per application. A parse
							// failure is only printed, which leaves the list and the screen
							// unchanged.
							list = mapper.readValue(result,
										new TypeReference<List<Map<String, String>>>() {
										});
							adapter = new WTJAdapter(
										getApplicationContext(), list);
							adapter.notifyDataSetChanged();
							listView.setAdapter(adapter);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							U.toast(WTJActivity.this, "内容为空");
						}
					}

					// Both callbacks close the loading dialog; here it happens after the network
					// error is shown.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						U.showNetErr(WTJActivity.this);
						U.closeDialog();
					}
				});
	}

	/**
	 * Each row shows runnumber, aeaaName, department_name, insState and createtime, plus two
	 * underlined links that act on the row's position.
	 */
	public class WTJAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> list;

		@Override
		public int getCount() {
			return list.size();
		}

		public WTJAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so every row returns 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and then reused. The ViewHolder in its tag avoids
			// repeated findViewById calls on recycled views.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.wtj_list_item, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView.findViewById(R.id.wtj_tv_dept);
				holder.tv_event = (TextView) convertView.findViewById(R.id.wtj_tv_event);
				holder.tv_no = (TextView) convertView.findViewById(R.id.wtj_tv_no);
				holder.tv_state = (TextView) convertView.findViewById(R.id.wtj_tv_state);
				holder.tv_time = (TextView) convertView.findViewById(R.id.wtj_tv_time);
				holder.btn_xiugai = (TextView) convertView.findViewById(R.id.wtj_btn_xiugai);
				holder.btn_delete = (TextView) convertView.findViewById(R.id.wtj_btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.tv_no.setText(list.get(position).get("runnumber"));
				holder.tv_event.setText(list.get(position).get("aeaaName"));
				holder.tv_dept.setText(list.get(position).get("department_name"));
				holder.tv_state.setText(list.get(position).get("insState"));
				holder.tv_time.setText(list.get(position).get("createtime"));
				// setFlags replaces the paint's flags with underline plus anti-aliasing, so the
				// two text views look like links.
				holder.btn_delete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.btn_xiugai.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.btn_xiugai.setTag(position);
				holder.btn_delete.setTag(position);
				// Listeners are set again on every bind, so a recycled view always acts on the
				// position it currently shows.
				holder.btn_xiugai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							xiugaiInfo(position);
						}
					}
				});
				holder.btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							deleteInfo(position);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	public class ViewHolder {
		TextView tv_no, tv_event, tv_dept, tv_time, tv_state, btn_xiugai, btn_delete;
	}

	/**
	 * Stores aeaaName, department_name and runnumber in static U fields and keeps processKey,
	 * insId, businessDep and sonleveldep in fields. It then asks for confirmation before opening
	 * ApplyFormActivity.
	 */
	public void xiugaiInfo(int position) {
		try {
			U.SP_NAME = list.get(position).get("aeaaName");
			U.DEPARTMENT_NAME = list.get(position).get("department_name");
			U.RUNNUMBER = list.get(position).get("runnumber");
			processkey = list.get(position).get("processKey");
			insId = list.get(position).get("insId");
			businessdep = list.get(position).get("businessDep");
			sonleveldep = list.get(position).get("sonleveldep");
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.logo)
					.setTitle("提示信息")
					.setMessage("申请编号:"+list.get(position).get("runnumber")
							+"\n申请事项:"+list.get(position).get("aeaaName")+"\n您确认要修改此项申请么?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The extras come from the fields, which hold the values of
									// the row tapped last.
									Intent intent = new Intent(WTJActivity.this,
											ApplyFormActivity.class);
									intent.putExtra("processkey", processkey);
									intent.putExtra("insId", insId);
									intent.putExtra("businessdep", businessdep);
									intent.putExtra("sonleveldep", sonleveldep);
									intent.putExtra("flag", "xg");
									startActivity(intent);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores insId, processKey and businessDep in static U fields. Once the user confirms, they
	 * are sent to /mpt/mptdelflowins as query parameters.
	 */
	public void deleteInfo(final int position) {
		try {
			U.INSID = list.get(position).get("insId");
			U.DELETE_PROCESSKEY = list.get(position).get("processKey");
			U.DELETE_BUSINESSDEP = list.get(position).get("businessDep");
			new AlertDialog.Builder(this)
					.setTitle("提示信息").setIcon(R.drawable.logo)
					.setMessage("申请编号为:"+list.get(position).get("runnumber")+"\n您确认要删除此项申请么?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									U.get(
											U.HOST
													+ "/mpt/mptdelflowins"
													+ "?insId="
													+ U.INSID
													+ "&processKey="
													+ U.DELETE_PROCESSKEY
													+ "&businessDep="
													+ U.DELETE_BUSINESSDEP,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(
														ResponseInfo<String> info) {
													// Only the exact body "success" counts. Any other
													// body leaves the list unchanged and shows no
													// message.
													if (info.result
															.equals("success")) {
														U.toast(
																WTJActivity.this,
																"删除成功");
														// position is the index captured when the row was
														// bound. The row is removed from the list and a new
														// adapter is built over what remains.
														list.remove(position);
														adapter = new WTJAdapter(
																WTJActivity.this,
																list);
														listView.setAdapter(adapter);
														adapter.notifyDataSetChanged();
														
														// A broadcast with a fixed action announces the
														// deletion to any registered receiver.
														Intent intent = new Intent();
														intent.setAction("net.cnwisdom.hhzwt.action.BZCL_ACTION");
														sendBroadcast(intent);
													}
												}

												@Override
												public void onFailure(
														HttpException arg0, String arg1) {
													U.showNetErr(WTJActivity.this);

												}
											});
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
