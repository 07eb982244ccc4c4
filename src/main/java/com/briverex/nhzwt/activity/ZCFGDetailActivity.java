/*
 * Shows one policy item, using the id, i_wailian and c_address extras sent by the list screen.
 * When i_wailian equals "是", the header views are hidden and the WebView loads c_address directly.
 * Otherwise the screen fetches U.HOST + "/mpc/zcfgContent" with the id. It then fills the title
 * and a line with issuing department, document number, publish date and effective date, and
 * renders "c_content" as HTML in the WebView.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

/**
 * 政策法规详情
 */
public class ZCFGDetailActivity extends Activity {
	private TextView tv_title,tv_dept;
	private WebView webView;
	private TitleBar titleBar;
	private RelativeLayout rl_symbol;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zcfg_detail);
		U.showLoadingDialog(ZCFGDetailActivity.this);
		rl_symbol=(RelativeLayout) findViewById(R.id.rl_symbol);
		titleBar = (TitleBar) findViewById(R.id.zcfg_detail_title_bar);
		titleBar.setTitle("政策法规");
		tv_title =(TextView) findViewById(R.id.zcfg_tv_title);
		tv_dept = (TextView) findViewById(R.id.tv_post_dept_name);
		webView = (WebView) findViewById(R.id.news_content);
		// Zero height with weight 1 makes the WebView take the space left in its LinearLayout
		// parent.
		LinearLayout.LayoutParams mWebViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1.f);
		webView.setLayoutParams(mWebViewLP);
		WebSettings webSettings = webView.getSettings();
		// These settings fit wide pages to the screen and allow pinch zoom with built-in controls.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setSupportZoom(true);
		Intent intent = getIntent();
		final String id = intent.getStringExtra("id");
		String i_wailian = intent.getStringExtra("i_wailian");
		String c_address = intent.getStringExtra("c_address");
		if (i_wailian.equals("是")) {
			// No request is made on this path, so the dialog closes at once and is not tied to
			// page loading.
			U.closeDialog();
			rl_symbol.setVisibility(View.GONE);
			tv_dept.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			webView.loadUrl(c_address);
		} else {
			rl_symbol.setVisibility(View.VISIBLE);
			tv_dept.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.VISIBLE);
			U.get(U.HOST + "/mpc/zcfgContent" + "?id="+id,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					 String result= response.result;
					 // The dialog closes before parsing, so a parse error still dismisses it.
					 U.closeDialog();
					 try {
						JSONObject jsonObject = new JSONObject(result);
						String c_content = jsonObject.getString("c_content");
						String c_title = jsonObject.getString("c_title");
						String c_postDepName = jsonObject.getString("c_postDepName");
						String c_symbol = jsonObject.getString("c_symbol");
						String d_publishTime = jsonObject.getString("d_publishTime");
						String d_excuteTime = jsonObject.getString("d_excuteTime");
						
						webView.getSettings().setDefaultTextEncodingName("UTF-8");
						// The body is an HTML string rendered as UTF-8 with an empty base URL.
						webView.loadDataWithBaseURL("", c_content, "text/html", "UTF-8", "");
						tv_title.setText(c_title);
						// The four labeled fields are joined into one text, separated by "\t\r  ".
						tv_dept.setText("发文单位："+c_postDepName+"\t\r  "+"文号："+c_symbol+
								"\t\r  "+"发布日期："+d_publishTime+"\t\r  "+"执行日期："+d_excuteTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// On failure the header views stay visible but empty, and a network error
					// shows.
					U.showNetErr(ZCFGDetailActivity.this);
					U.closeDialog();
				}
			});
		}
		
	}
}
