/*
 * First-run welcome screen. start writes wel=true to the "config" preferences, opens
 * SelectCityActivity and finishes, so Back doesn't return here.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.CommonUtils;

/**
 * 首次启动的欢迎页：记下已看过（MainActivity 读 wel），然后进入城市选择
 */
public class WelcomActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
	}

	/**
	 * 开始使用
	 */
	public void start(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("wel", true);
			// commit writes synchronously, so the flag is stored before the next screen opens.
			editor.commit();

			Intent intent = new Intent(WelcomActivity.this, SelectCityActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
