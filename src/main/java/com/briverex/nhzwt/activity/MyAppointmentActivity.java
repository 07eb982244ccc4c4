/*
 * Shows the user's appointments in a paged list from /appnhjk/projects/user_appointment, ten per
 * page. Pull-to-refresh resets to page 1, while load-more advances the page and appends the
 * results. A "com.example.nhzwt.revocation" broadcast reloads the first page. An empty first page
 * hides the list and shows the no-data text.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.DragListView;
import com.briverex.nhzwt.ui.DragListViewListener;
import com.briverex.nhzwt.util.U;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppointmentActivity extends Activity {

	private int count;
	/**
	 * Page numbers start at 1 and are sent in the query together with page_size.
	 */
	private int page = 1;
	private String user_id = "";
	private int page_size = 10;
	private ImageView iv_my_face;
	private MyAppointmentAdapter adapter;
	private DragListView lv_appiontment;
	private TextView tv_nodata;
	private int param=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appointment);
		initView();
		getData(0);
	}

	private void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.nhzwt.revocation");
		// Registered here and unregistered in onDestroy, so the reload on revocation only happens
		// while the screen exists.
		registerReceiver(receiver, filter);

		adapter = new MyAppointmentAdapter(this);
		iv_my_face = (ImageView) findViewById(R.id.iv_my_face);
		lv_appiontment = (DragListView) findViewById(R.id.lv_myappointment);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_appiontment.setPullRefreshEnable(true);
		lv_appiontment.setPullLoadEnable(true);
		iv_my_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_appiontment.setDragListViewListener(new DragListViewListener() {

			@Override
			public void onRefresh() {
				// Reset before fetching so the URL asks for page 1. For example, after two
				// load-mores page is 3, and a refresh sends page=1.
				page = 1;
				getData(0);
				// getData only starts the request, so the header stops and the time updates before
				// the reply arrives.
				refreshFinish();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the fetch, so going from 1 to 2 requests items 11 to 20.
				page++;
				getData(1);
				loadFinish();
			}
		});
	}

	public void refreshFinish() {
		lv_appiontment.stopRefresh();
		long time = System.currentTimeMillis();
		lv_appiontment.setRefreshTime(U.refreshTime(time));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals("com.example.nhzwt.revocation")) {
				page = 1;
				getData(0);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void loadFinish() {
		lv_appiontment.stopLoadMore();
		lv_appiontment.setPullLoadEnable(true);
	}

	private void getData(final int isLoadMore) {
		// The dialog is closed in both callbacks, on success and on failure.
		U.showLoadingDialog(this);
		String url = U.HOST + "/appnhjk/projects/user_appointment"
				+ "?user_id=" + U.USER_ID + "&page=" + page
				+ "&page_size=" + page_size;
		Log.i("url---", url);
		U.get(url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				U.closeDialog();
				String result = responseInfo.result;
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("error_code");
						// An error_code of 0 means success. Of the other codes, only 10016
						// produces a message, and the rest are ignored.
						if (code == 0) {
							JSONArray jsonArray = new JSONArray(jsonObject.get(
									"results").toString());
							if (jsonArray.length() == 0) {
								// A value of 0 for isLoadMore marks a first-page fetch, and any
								// other value marks an appended page. An empty appended page only
								// shows a toast and leaves the list as it is.
								if (isLoadMore == 0) {
									lv_appiontment.setVisibility(View.GONE);
									tv_nodata.setVisibility(View.VISIBLE);
									U.toast(MyAppointmentActivity.this,
											"您暂时没有预约的事项");
								} else {
									U.toast(MyAppointmentActivity.this,
											"没有更多预约事项");
								}
							} else {
								if (isLoadMore == 0) {

									// First-page results go through refresh and the adapter is
									// attached again. Later pages go through onLoad followed by
									// notifyDataSetChanged.
									adapter.refresh(jsonArray);
									lv_appiontment.setAdapter(adapter);
								} else {
									adapter.onLoad(jsonArray);
									adapter.notifyDataSetChanged();
								}
							}
						} else if (10016 == code) {
							// 10016: a required parameter is missing
							U.toast(MyAppointmentActivity.this, "缺少必要参数");
						}
					} catch (Exception e) {
						// Malformed JSON, or a missing "error_code" or "results", is only logged.
						e.printStackTrace();
					}
				} else {
					U.toast(MyAppointmentActivity.this, "结果为空");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				U.closeDialog();
				U.showNetErr(MyAppointmentActivity.this);
			}
		});
	}
}
