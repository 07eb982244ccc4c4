/*
 * Shows the steps of a process, read from the "result" intent extra as a JSON array of objects
 * with a nodename key. Each step becomes a TextView followed by an arrow ImageView, appended to
 * the ll layout. Every step but the last is green, is marked 已办完, and keeps its arrow. The last
 * step is orange, is marked 正在办理中, and has its arrow hidden. A parse failure is only logged,
 * leaving the layout empty under the title.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.ui.TitleBar;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class LiuChengActivity extends Activity {
	private TitleBar titleBar;
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liucheng);

		// initView must run first because the loop below adds views to ll.
		initView();
		ObjectMapper mapper = new ObjectMapper();
		List<Map<String, String>> list;
		String result = getIntent().getStringExtra("result");

		try {
			list = mapper.readValue(result,
					new TypeReference<List<Map<String, String>>>() {
					});
			for (int i = 0; i < list.size(); i++) {
				String nodename = list.get(i).get("nodename");
				TextView tv = new TextView(this);
				ImageView im = new ImageView(this);
				tv.setText(nodename + "(" + "已办完" + ")");
				tv.setTextColor(Color.parseColor("#A1D269"));
				tv.setGravity(Gravity.CENTER);
				im.setImageResource(R.drawable.jiantou);
				// For three nodes A, B and C, this gives A(已办完) with an arrow, B(已办完) with an
				// arrow, and C(正在办理中) with none. A single node gives only the in-progress row, and
				// an empty array adds nothing.
				if (i == list.size() - 1) {
					tv.setTextColor(Color.parseColor("#FDA635"));
					// GONE removes the arrow from layout, so no arrow space follows the last step.
					im.setVisibility(View.GONE);
					tv.setText(nodename + "(" + "正在办理中" + ")");
				}
				ll.addView(tv);
				ll.addView(im);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("流程信息展示");

		ll = (LinearLayout) findViewById(R.id.ll);
	}
}
