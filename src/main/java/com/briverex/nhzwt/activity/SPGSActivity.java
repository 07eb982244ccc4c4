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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.fragment.SPGSBPZFragment;
import com.briverex.nhzwt.fragment.SPGSGSZFragment;
import com.briverex.nhzwt.fragment.SPGSYCXFragment;
import com.briverex.nhzwt.fragment.SPGSYPZFragment;

import java.util.ArrayList;
import java.util.List;

public class SPGSActivity extends FragmentActivity {
	private ViewPager vp;
	private TextView tab1, tab2, tab3, tab4, tvtab;
	List<Fragment> list = new ArrayList<Fragment>();
	int screenWidth = 0;
	int start = 0;
	boolean tabflag = false;
	SPGSYPZFragment spgsypzFragment = null;
	SPGSBPZFragment spgsbpzFragment = null;
	SPGSGSZFragment spgsgszFragment = null;
	SPGSYCXFragment spgsycxFragment = null;

	/**
	 * All four fragments are created with the activity, so the pager always has exactly these four
	 * pages in tab order (onCreate swaps in those restored after a recreation). Only the first loads
	 * data up front; the others load when their tab is clicked.
	 */
	public SPGSActivity() {
		spgsypzFragment = new SPGSYPZFragment();
		spgsbpzFragment = new SPGSBPZFragment();
		spgsgszFragment = new SPGSGSZFragment();
		spgsycxFragment = new SPGSYCXFragment();
		spgsypzFragment.loadData();
		list.add(spgsypzFragment);
		list.add(spgsbpzFragment);
		list.add(spgsgszFragment);
		list.add(spgsycxFragment);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spgs);
		vp = (ViewPager) findViewById(R.id.spgs_viewpager);
		tvtab = (TextView) findViewById(R.id.spgs_tv_tag);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The indicator is a quarter of the screen width, one slot per tab.
		tvtab.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, 2));
		tab1 = (TextView) findViewById(R.id.spgs_tv_tab1);
		tab2 = (TextView) findViewById(R.id.spgs_tv_tab2);
		tab3 = (TextView) findViewById(R.id.spgs_tv_tab3);
		tab4 = (TextView) findViewById(R.id.spgs_tv_tab4);
		TabListener tl = new TabListener();
		tab1.setOnClickListener(tl);
		tab2.setOnClickListener(tl);
		tab3.setOnClickListener(tl);
		tab4.setOnClickListener(tl);

		tab1.setTextColor(Color.parseColor("#2196f3"));

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the manager holds the restored pages under the pager's tags, and the
		// pager shows those, so the tabs must load them and not the copies made above.
		for (int i = 0; i < list.size(); i++) {
			Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.spgs_viewpager + ":" + i);
			if (restored != null) {
				list.set(i, restored);
			}
		}
		spgsypzFragment = (SPGSYPZFragment) list.get(0);
		spgsbpzFragment = (SPGSBPZFragment) list.get(1);
		spgsgszFragment = (SPGSGSZFragment) list.get(2);
		spgsycxFragment = (SPGSYCXFragment) list.get(3);
		vp.setAdapter(new VpAdapter(fm));

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				/**
				 * * 在屏幕滚动过程中不断被调用 * @param position :当前页的索引 * @param
				 * positionOffset :当前页偏移的百分比 * @param
				 * positionOffsetPixels :当前页偏移的像素位置
				 */

				// During a swipe the indicator follows the finger at a quarter of the page offset.
				// For a 1080 px screen, position 1 and offset 540, it sits at 270+135=405 px. After a tab
				// click, only the tab colour is updated.
				if (positionOffsetPixels > 0) {
					if (!tabflag) {
						TranslateAnimation ta = new TranslateAnimation(screenWidth / 4 * position + positionOffsetPixels / 4, screenWidth / 4 * position
								+ positionOffsetPixels / 4, 0, 0);
						ta.setFillAfter(true);
						ta.setDuration(1000);
						tvtab.startAnimation(ta);
					} else {
						// This assumes the four tab ids are consecutive resource values in tab
						// order.
						TextView tab = (TextView) findViewById(R.id.spgs_tv_tab1 + position);
						clearcolor();
						tab.setTextColor(Color.parseColor("#2196f3"));
					}
				} else {
					TextView tab = (TextView) findViewById(R.id.spgs_tv_tab1 + position);
					clearcolor();
					tab.setTextColor(Color.parseColor("#2196f3"));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When idle, the indicator snaps to the current page and tabflag is cleared,
				// so later swipes animate again.
				if (state == ViewPager.SCROLL_STATE_IDLE) {// 停止滑动
					int end = vp.getCurrentItem();
					TranslateAnimation ta = new TranslateAnimation(screenWidth / 4 * end, screenWidth / 4 * end, 0, 0);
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
		// Puts the indicator back under the current page with no visible animation on returning to
		// the screen.
		int end = vp.getCurrentItem();
		TranslateAnimation ta = new TranslateAnimation(screenWidth / 4 * end, screenWidth / 4 * end, 0, 0);
		ta.setFillAfter(true);
		ta.setDuration(0);
		tvtab.startAnimation(ta);
		super.onResume();
	}

	class VpAdapter extends FragmentPagerAdapter {

		public VpAdapter(FragmentManager fm) {
			super(fm);
		}

		// 提供数据集的各个页面
		public Fragment getItem(int i) {
			return list.get(i);
		}

		// 获取数据集中页面的数量
		public int getCount() {
			return list.size();
		}

	}

	class TabListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The old page is captured before setCurrentItem so the animation starts from the
			// previously selected tab. tabflag makes onPageScrolled only recolour tabs during this
			// programmatic scroll.
			start = vp.getCurrentItem();
			tabflag = true;
			switch (v.getId()) {
			case R.id.spgs_tv_tab1:
				spgsypzFragment.loadData();
				vp.setCurrentItem(0);
				break;
			case R.id.spgs_tv_tab2:
				spgsbpzFragment.loadData();
				vp.setCurrentItem(1);
				break;
			case R.id.spgs_tv_tab3:
				spgsgszFragment.loadData();
				vp.setCurrentItem(2);
				break;
			case R.id.spgs_tv_tab4:
				spgsycxFragment.loadData();
				vp.setCurrentItem(3);
				break;
			}
			int end = vp.getCurrentItem();
			// Slides the indicator from the old tab's slot to the new one over 200 ms.
			TranslateAnimation ta = new TranslateAnimation(start * (screenWidth / 4), screenWidth / 4 * end, 0, 0);
			ta.setFillAfter(true);
			ta.setDuration(200);
			tvtab.startAnimation(ta);
		}
	}

	public void clearcolor() {
		tab1.setTextColor(Color.parseColor("#000000"));
		tab2.setTextColor(Color.parseColor("#000000"));
		tab3.setTextColor(Color.parseColor("#000000"));
		tab4.setTextColor(Color.parseColor("#000000"));
	}

	public void back(View view) {
		finish();
	}

	public void search(View view) {
		Intent intent = new Intent(this, SearchSPGSActivity.class);
		startActivity(intent);
	}

}
