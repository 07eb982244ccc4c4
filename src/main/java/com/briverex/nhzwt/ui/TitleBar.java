/*
 * Custom title bar that inflates a layout with a back button and a title text and adds it as its
 * only child. All three constructors run the same setup, so the bar behaves the same whether it is
 * built from XML or in code.
 */
package com.briverex.nhzwt.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.nhzwt.R;

@SuppressLint("NewApi")
public class TitleBar extends LinearLayout {
	private ImageView iv_back;
	private TextView tv_title;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initview();

	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();

	}

	public TitleBar(Context context) {
		super(context);
		initview();

	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}
	public void setTitleNoBack(String title) {
		tv_title.setText(title);
		// GONE, unlike INVISIBLE, also removes the button's space, so the title shifts left.
		iv_back.setVisibility(View.GONE);
	}

	private void initview() {
		View view = View.inflate(getContext(), R.layout.titlebar, null);
		// The height is set here from the titlebar_height dimension because the layout was
		// inflated with a null parent, so its root's own layout size is not applied.
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				getContext().getResources().getDimensionPixelSize(
						R.dimen.titlebar_height)));

		iv_back = (ImageView) view.findViewById(R.id.leftButton);

		tv_title = (TextView) view.findViewById(R.id.tv_title);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		this.addView(view);
	}
}
