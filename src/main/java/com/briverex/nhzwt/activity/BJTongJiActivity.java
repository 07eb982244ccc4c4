/*
 * Fetches case-handling totals for the city in U.DISHI once in onCreate and shows them in six text
 * views: monthly and cumulative finished and accepted counts, plus two failure rates. A loading
 * dialog covers the request and is closed on both success and failure. Empty values fall back to
 * "0" for counts and "0.0%" for rates.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

/**
 * 办件统计
 */

public class BJTongJiActivity extends Activity {
	private TitleBar titleBar;
	private TextView tv_bybj;
	private TextView tv_bysl;
	private TextView tv_gzsjwsbbl;
	private TextView tv_ydsbbl;
	private TextView tv_ljbj;
	private TextView tv_ljsl;

	/**
	 * These are defaults until a reply arrives; the parsed reply overwrites them, and they are
	 * read only within onSuccess.
	 */
	private String system_month_banjie = "0";// 本月办结
	private String system_month_shouli = "0";// 本月受理
	private String system_all_banjie = "0";// 累计办结
	private String system_all_shouli = "0";// 累计受理
	private String ipNum = "0.0%";// 预定失败率
	private String timeNum = "0.0%";// 工作时间外失败率

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banjian_tongji);
		
		titleBar = (TitleBar) findViewById(R.id.banjian_tongji_title_bar);
		titleBar.setTitle("办件统计");
		
		tv_bysl = (TextView) findViewById(R.id.tv_bysl);
		tv_bybj = (TextView) findViewById(R.id.tv_bybj);
		tv_ljbj = (TextView) findViewById(R.id.tv_ljbj);
		tv_ljsl = (TextView) findViewById(R.id.tv_ljsl);
		tv_gzsjwsbbl = (TextView) findViewById(R.id.tv_gzsjwsbbl);
		tv_ydsbbl = (TextView) findViewById(R.id.tv_ydsbbl);
		
		U.showLoadingDialog(this);
		U.get(U.HOST + "/mpc/bjtjlist" + "?vmcityout=" + U.DISHI, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				U.closeDialog();
				// A body of the literal text "null" means no data, so every view gets its zero
				// value instead of parsing.
				if (result.equals("null")) {
					tv_bybj.setText("0");
					tv_bysl.setText("0");
					tv_ljbj.setText("0"); 
					tv_ljsl.setText("0");
					tv_gzsjwsbbl.setText("0.0%");
					tv_ydsbbl.setText("0.0%");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getString throws on a missing key, jumping to the catch; since all six
						// keys are read before any view is set, one missing key leaves every view
						// unchanged.
						system_month_banjie = jsonObject.getString("system_month_banjie");

						system_month_shouli = jsonObject.getString("system_month_shouli");
						
						system_all_banjie = jsonObject.getString("system_all_banjie");
						
						system_all_shouli = jsonObject.getString("system_all_shouli");
						
						ipNum = jsonObject.getString("ipNum");
						timeNum = jsonObject.getString("timeNum");
						
						// An empty count shows as "0": a reply with system_month_banjie "" and
						// system_month_shouli "12" shows 0 and 12.
						if (system_month_banjie.equals("")) {
							tv_bybj.setText("0");
						} else {
							tv_bybj.setText(system_month_banjie);
						}

						if (system_month_shouli.equals("")) {
							tv_bysl.setText("0");
						} else {
							tv_bysl.setText(system_month_shouli);
						}

						if (system_all_banjie.equals("")) {
							tv_ljbj.setText("0");
						} else {
							tv_ljbj.setText(system_all_banjie);
						}
						
						if (system_all_shouli.equals("")) {
							tv_ljsl.setText("0");
						} else {
							tv_ljsl.setText(system_all_shouli);
						}

						// 工作时间外失败率
						if (timeNum.equals("") || timeNum.equals("null")) {
							tv_gzsjwsbbl.setText("0.0%");
						} else {
							tv_gzsjwsbbl.setText(timeNum);
						}

						// 移动失败率
						if (ipNum.equals("") || ipNum.equals("null")) {
							tv_ydsbbl.setText("0.0%");
						} else {
							tv_ydsbbl.setText(ipNum);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// On a failed request the dialog is closed and every view gets the same zero
				// values as for the "null" reply.
				U.showNetErr(BJTongJiActivity.this);
				U.closeDialog();
				tv_bybj.setText("0");
				tv_bysl.setText("0");
				tv_ljbj.setText("0"); 
				tv_ljsl.setText("0");
				tv_gzsjwsbbl.setText("0.0%");
				tv_ydsbbl.setText("0.0%");
			}
		});
		
	
	}

}
