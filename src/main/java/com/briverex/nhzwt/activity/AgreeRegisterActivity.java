/*
 * Shows the usage agreement by fetching an article from the server as JSON and rendering its
 * CONTENT field, which holds HTML, in a WebView. The WebView fills the height left in the layout
 * and is set up to fit the page width and allow zooming.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

public class AgreeRegisterActivity extends Activity {

	private TitleBar titleBar;
	private WebView webView;
	/*
	 * 协议
	 */
	private String article_id="304445";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree_register);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		webView = (WebView) findViewById(R.id.agree_register_webview);

		titleBar.setTitle("使用协议");

		// A height of zero with weight 1 makes the WebView take all the vertical space its
		// LinearLayout parent has left below the title bar.
		LinearLayout.LayoutParams mWebViewLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		webView.setLayoutParams(mWebViewLP);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		WebSettings settings = webView.getSettings();
		// The wide viewport together with overview mode opens the page zoomed out to the screen
		// width, and the built-in controls let the user zoom back in.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		
		String url=U.HOST + "/mpc/indexNewsMess" + "?article_id=" + article_id;
		U.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String content = jsonObject.getString("CONTENT");
					webView.getSettings().setDefaultTextEncodingName("UTF-8");
					// The HTML is loaded from a string rather than a URL, so the page appears only
					// after the request and JSON parse succeed; a parse failure leaves the WebView
					// blank.
					webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the WebView stays empty and only the network error message is shown.
				U.showNetErr(AgreeRegisterActivity.this);
			}
		});
		
		
		
	}
}
