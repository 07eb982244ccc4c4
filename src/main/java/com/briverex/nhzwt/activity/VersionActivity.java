/*
 * Shows a newer version's number and description from the intent extras and lets the user start
 * its download. The description and its heading appear only when the text is neither empty nor
 * "null". The download handler hands id and file_real_name to UpdateService and closes the screen.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.ui.UpdateService;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

/**
 * 新版本更新界面
 * 
 */
public class VersionActivity extends Activity {
 private TextView tv_version,new_founction,tv_contents;
 private String file_real_name,id,apk_path=U.getSdcardPath()+"/hz",description;
 private TitleBar titleBar;
 private String new_apk_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("新版本");
		tv_version=(TextView) findViewById(R.id.tv_version);
		new_founction=(TextView) findViewById(R.id.new_founction);
		tv_contents=(TextView) findViewById(R.id.version_tv_contents);
		Intent intent=getIntent();
		String version=intent.getStringExtra("version");
		file_real_name=intent.getStringExtra("file_real_name");
		id=intent.getStringExtra("id");
		description=intent.getStringExtra("description");
		tv_version.setText("讷河政务通V"+version);
		if (description.equals("")|| description.equals("null")) {
			new_founction.setVisibility(View.GONE);
			// GONE removes the heading from the layout. INVISIBLE hides the text view but keeps
			// its space.
			tv_contents.setVisibility(View.INVISIBLE);
		} else {
			new_founction.setVisibility(View.VISIBLE);
			tv_contents.setVisibility(View.VISIBLE);
			tv_contents.setText(description);
		}
	}

	public void download(View view) {
		// The service start, toast and finish() run only when CommonUtils.isFastDoubleClick()
		// returns false.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent i = new Intent(this, UpdateService.class);
			i.putExtra("id", id);
			i.putExtra("file_real_name", file_real_name);
			// "title" carries the int resource id of app_name, not the string itself.
			i.putExtra("title", R.string.app_name);
			i.putExtra("size", "5326454");
			startService(i);
			U.toast(this, "正在后台下载，稍后会自动安装");
			finish();
		}
	}
}
