/*
 * Turns a ListView into a pull-to-refresh list with a tap-to-load footer. onTouchEvent follows
 * each gesture that starts at the top of the list, shows hints in the header while the finger
 * moves down, and calls onRefresh when the finger is released past the threshold. A click on the
 * footer calls onLoadMore instead. The refreshing flag blocks new pulls until stopRefresh, and the
 * footer keeps its loading text until stopLoadMore; the listener's owner calls both when its work
 * ends.
 */
package com.briverex.nhzwt.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的列表。
 * 列表固定有一个头部行（下拉提示与刷新时间），所以数据行的position从1开始；
 * 头部和底部都不算列表项，点击它们不会触发OnItemClickListener。
 */
public class DragListView extends ListView {
	/** 下拉超过这个距离（dp）松开才刷新 */
	private static final int REFRESH_DISTANCE_DP = 60;

	private DragListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;

	private LinearLayout headerContent;
	private TextView tv_header_hint;
	private TextView tv_refresh_time;
	private TextView tv_footer;

	/** 按下时的纵坐标，-1表示本次手势未开始下拉 */
	private float downY = -1;
	private int refreshDistance;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Threshold in pixels, truncated. At density 2.0, 60 dp gives 120 px, so a release must
		// land more than 120 px below the start point.
		refreshDistance = (int) (REFRESH_DISTANCE_DP * density);
		int padding = (int) (8 * density);

		// 头部：外层一直在列表里，里面的提示只在下拉或刷新时显示
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerContent.setPadding(padding, padding, padding, padding);
		tv_header_hint = new TextView(context);
		tv_header_hint.setText("下拉刷新");
		tv_header_hint.setGravity(Gravity.CENTER);
		tv_refresh_time = new TextView(context);
		tv_refresh_time.setTextSize(12);
		tv_refresh_time.setTextColor(Color.GRAY);
		tv_refresh_time.setGravity(Gravity.CENTER);
		tv_refresh_time.setVisibility(View.GONE);
		headerContent.addView(tv_header_hint);
		headerContent.addView(tv_refresh_time);
		headerContent.setVisibility(View.GONE);
		header.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Header and footer are added in the constructor, so before any setAdapter call, which
		// older ListView versions require. The false argument makes both rows unselectable.
		addHeaderView(header, null, false);

		// 底部：点击“查看更多”加载下一页
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		tv_footer = new TextView(context);
		tv_footer.setText("查看更多");
		tv_footer.setGravity(Gravity.CENTER);
		tv_footer.setPadding(padding, padding * 2, padding, padding * 2);
		tv_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(tv_footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Wrapping tv_footer in a layout lets setPullLoadEnable hide the text while the footer row
		// stays attached.
		addFooterView(footer, null, false);
	}

	public void setDragListViewListener(DragListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Clearing refreshing lets later gestures pass the guard in onTouchEvent again. The
			// listener is not told.
			refreshing = false;
			resetHeader();
		}
	}

	/** 开启时底部回到“查看更多”，关闭时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// The text is reset too, so a footer left on the loading text comes back showing the idle
		// text.
		tv_footer.setText("查看更多");
		tv_footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		tv_refresh_time.setText("上次更新：" + time);
		tv_refresh_time.setVisibility(View.VISIBLE);
	}

	public void stopRefresh() {
		refreshing = false;
		resetHeader();
	}

	public void stopLoadMore() {
		// Only the text changes; visibility stays as setPullLoadEnable left it.
		tv_footer.setText("查看更多");
	}

	private void resetHeader() {
		tv_header_hint.setText("下拉刷新");
		headerContent.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		// Clicks do nothing while loading is off, and the footer is hidden in that state anyway.
		if (!pullLoadEnable) {
			return;
		}
		tv_footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void startRefresh() {
		// The flag is set before the callback, so onTouchEvent ignores any pull from here until
		// stopRefresh.
		refreshing = true;
		tv_header_hint.setText("正在刷新...");
		headerContent.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** 第一行贴着顶部时才允许下拉 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// An empty list counts as the top. Otherwise the header row's top must not lie above the
		// top padding, so a list scrolled even one pixel into the header does not start a pull.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullRefreshEnable || refreshing) {
			// While pulling is off or a refresh runs, the start point is reset. A gesture that
			// began earlier then cannot resume tracking later.
			downY = -1;
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down away from the top records nothing. Tracking may still begin in ACTION_MOVE
			// once scrolling brings the list to the top.
			downY = isAtTop() ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				if (isAtTop()) {
					// The first point seen at the top becomes the start, so distance counts from
					// there and not from the original down.
					downY = ev.getRawY();
				}
				break;
			}
			float distance = ev.getRawY() - downY;
			// Example at density 2: a move 80 px below the start shows the pull hint and 130 px
			// shows the release hint. Moving back above the start hides the header.
			if (distance > 0) {
				headerContent.setVisibility(View.VISIBLE);
				tv_header_hint.setText(distance > refreshDistance ? "松开刷新" : "下拉刷新");
			} else {
				resetHeader();
			}
			break;
		case MotionEvent.ACTION_UP:
			// The threshold is checked again on the release point alone. A pull that crosses it
			// and then drops back below it does not refresh.
			if (downY >= 0 && ev.getRawY() - downY > refreshDistance) {
				downY = -1;
				startRefresh();
				break;
			}
			downY = -1;
			resetHeader();
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			resetHeader();
			break;
		}
		// Every branch passes the event on, so the list still scrolls and takes taps during a
		// pull.
		return super.onTouchEvent(ev);
	}
}
