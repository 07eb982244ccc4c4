/*
 * Hosts two list fragments in a swipeable ViewPager under a pair of text tabs, with a thin bar
 * under the tabs marking the current page. The fragments are built in the constructor so the
 * adapter can hand them out by index: page 0 is the province list and page 1 the event list. The
 * bar is moved with fill-after TranslateAnimations from three places: the page scroll callbacks
 * while the user drags, the tab click listener, and onResume. A tab tap sets tabflag so the scroll
 * callbacks stop dragging the bar, and the flag is cleared again once the pager goes idle.
 */
package com.briverex.nhzwt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.fragment.HomeApplyListEventFragment;
import com.briverex.nhzwt.fragment.HomeApplyListProvinceFragment;
import com.briverex.nhzwt.util.CloseApplyActivity;
import com.briverex.nhzwt.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 在线申请
 */
@SuppressWarnings("deprecation")
public class ApplyActivity extends FragmentActivity {

	/* from XML */
	private ImageView iv_search;

	/* from Local */
	ViewPager vp = null;
	TextView tvtab = null;
	TextView tab1,tab2;
	List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Set in onCreate; half of it is both the width of the bar and the distance between the bar's
	 * two positions.
	 */
	int screenWidth = 0;
	int start = 0;
	HomeApplyListEventFragment listEventFragment = null;
	HomeApplyListProvinceFragment listProvinceFragment = null;
	boolean tabflag = false;

	public ApplyActivity() {
		listEventFragment = new HomeApplyListEventFragment();
		listProvinceFragment = new HomeApplyListProvinceFragment();
		list.add(listProvinceFragment);
		list.add(listEventFragment);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply);

		CloseApplyActivity.closeApplyActivitys.add(this);

		/* from XML */
		iv_search = (ImageView) findViewById(R.id.apply_search);
		vp = (ViewPager) findViewById(R.id.apply_viewPager);
		tvtab = (TextView) findViewById(R.id.tvtag);
		tab1=(TextView) findViewById(R.id.tab1);
		tab2=(TextView) findViewById(R.id.tab2);

		iv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastDoubleClick()) {

					// 搜索
					Intent intent = new Intent(ApplyActivity.this,
							SearchEventActivity.class);
					startActivity(intent);
				}
			}
		});

		// Example: on a 1080-pixel-wide screen the bar is 540 by 4 pixels and sits at x 0 for page
		// 0 and at x 540 for page 1.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		tvtab.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, 4));
		TabListener tl = new TabListener();
		tab1.setOnClickListener(tl);
		tab2.setOnClickListener(tl);
		tab1.setTextColor(Color.parseColor("#2196f3"));

		FragmentManager fm = getSupportFragmentManager();
		vp.setAdapter(new VpAdapter(fm));
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg2 is the scroll offset in pixels and is halved because the bar travels half
				// as far as the page. Example: with a width of 1080, dragging from page 0 by 400
				// pixels puts the bar at 0 + 200. A zero offset, or a drag during a tab tap,
				// recolors the tabs instead.
				if (arg2 > 0 && !tabflag) {
					TranslateAnimation ta = new TranslateAnimation(screenWidth / 2 * arg0
							+ (arg2 / 2), screenWidth / 2 * arg0 + (arg2 / 2), 0, 0);
					ta.setFillAfter(true);
					ta.setDuration(1000);
					tvtab.startAnimation(ta);
				} else {
					// Picks the tab view by adding the page index to tab1's id, so this relies on
					// tab2's resource id being exactly one greater.
					TextView tab = (TextView) findViewById(R.id.tab1 + arg0);
					clearcolor();
					tab.setTextColor(Color.parseColor("#2196f3"));

				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Once the pager is idle, the indicator snaps to the settled page and offset-following is
				// turned back on.
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					int end = vp.getCurrentItem();
					TranslateAnimation ta = new TranslateAnimation(screenWidth / 2 * end,
							screenWidth / 2 * end, 0, 0);
					ta.setFillAfter(true);
					tvtab.startAnimation(ta);
					tabflag = false;
				}

			}
		});

	}

	protected void onCreateView(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Snaps the bar straight over the current page with a zero-length animation each time the
		// screen returns to the foreground.
		int end = vp.getCurrentItem();
		TranslateAnimation ta = new TranslateAnimation(screenWidth / 2 * end, screenWidth / 2 * end,
				0, 0);
		ta.setFillAfter(true);
		ta.setDuration(0);
		tvtab.startAnimation(ta);
		super.onResume();
	}

	/**
	 * Serves the fragments built in the constructor, so the page count is the size of that list,
	 * which is two.
	 */
	class VpAdapter extends FragmentPagerAdapter {
		public VpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	public void clearcolor() {
		tab1.setTextColor(Color.parseColor("#4c4c4c"));
		tab2.setTextColor(Color.parseColor("#4c4c4c"));
	}

	class TabListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Records the page before switching so the bar slides from the old tab to the new one,
			// while tabflag keeps onPageScrolled from dragging it. Example: with a width of 1080,
			// tapping tab2 on page 0 slides the bar from 0 to 540 in 200 ms.
			start = vp.getCurrentItem();
			tabflag = true;
			switch (v.getId()) {
			case R.id.tab1:
				vp.setCurrentItem(0);
				break;
			case R.id.tab2:
				vp.setCurrentItem(1);
				break;
			}
			int end = vp.getCurrentItem();
			TranslateAnimation ta = new TranslateAnimation(start * (screenWidth / 2),
					(screenWidth / 2) * end, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(200);
			tvtab.startAnimation(ta);
		}
	}
	public void back(View view){
		finish();
	}

}
