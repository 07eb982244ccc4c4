/*
 * Shows a single announcement passed in by the launching Intent. The "title" extra fills the title
 * view. The "content" extra is rendered as HTML with clickable links, or replaced by a centred
 * placeholder when it is empty. The back image just finishes the activity.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverex.nhzwt.R;

/**
 * 公告详情
 * 
 */

public class PublicAnnouncementActivityDetail extends Activity {
	// 公告标题
	private TextView textPubliDetailTitle;
	// 公告内容
	private TextView textPubliDetailContent;
	private ImageView imgPublicDetailBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_announcement_activity_detail);
		Intent intent = getIntent();
		@SuppressWarnings("unused")
		String idpb = intent.getStringExtra("idpb");
		@SuppressWarnings("unused")
		String adDate = intent.getStringExtra("adddate");
		String content = intent.getStringExtra("content");
		String title = intent.getStringExtra("title");
		textPubliDetailTitle = (TextView) findViewById(R.id.textPubliDetailTitle);
		textPubliDetailContent = (TextView) findViewById(R.id.textPubliDetailContent);
		imgPublicDetailBack = (ImageView) findViewById(R.id.imgPublicDetailBack);
		imgPublicDetailBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Appending "" turns a missing title extra into the text "null" rather than handing
		// setText a null reference.
		textPubliDetailTitle.setText(title + "");
		// Only an exactly empty string selects the placeholder branch. Any other content, even
		// whitespace, is parsed as HTML.
		if (content.equals("")) {
			textPubliDetailContent.setText("暂无内容！");
			textPubliDetailContent.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			textPubliDetailContent.setText(Html.fromHtml(content));
			textPubliDetailContent.setClickable(true);
			// 下面一行代码使html里能响应超链接可点击事件
			textPubliDetailContent.setMovementMethod(LinkMovementMethod
					.getInstance());
		}
	}
}
