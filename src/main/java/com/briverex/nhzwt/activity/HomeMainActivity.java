/*
 * Hosts four bottom tabs, each backed by a fragment in the R.id.ll_home_main container. All four
 * fragments are added once in onCreate and afterwards only hidden or shown, so each one keeps its
 * view and state while another tab is in front. topFragment always names the fragment that is
 * visible. changeFragment hides that fragment, shows the requested one, and records it. onClick
 * pairs each tab TextView with its fragment and repaints all four tabs: the chosen tab gets its
 * pressed icon and blue text, and the others get their plain icon and grey text.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.fragment.HomeSearchNoAndNameFragment;
import com.briverex.nhzwt.fragment.MoreFragment;
import com.briverex.nhzwt.fragment.MyInfoFragment;
import com.briverex.nhzwt.fragment.ReservationsDepartmentFragment;
import com.briverex.nhzwt.fragment.ZhuYeFragment;
import com.briverex.nhzwt.util.ActivityUtil;

/**
 * Suppresses the lint check for colour resource ids passed as colour values; the colours here are
 * parsed from strings.
 */
@SuppressLint("ResourceAsColor")
public class HomeMainActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Tab labels bound to tv_tab0, tv_tab1, tv_tab3 and tv_tab4 by init, which must run before the
	 * listeners are attached.
	 */
	private TextView tv_zhuye;
	private TextView tv_appointment;
	private TextView tv_myInfo;
	private TextView tv_more;

	/**
	 * Each click loads a fresh drawable, so these fields keep no state between clicks.
	 */
	private Drawable topDrawable;
	private Drawable topDrawable1;
	private Drawable topDrawable3;
	private Drawable topDrawable4;

	private FragmentManager fragmentManager;
	private MoreFragment moreFragment;
	private ZhuYeFragment zhuYeFragment;
	private MyInfoFragment myInfoFragment;
	private HomeSearchNoAndNameFragment searchNoAndNameFragment;

	private ReservationsDepartmentFragment reservationsDepartmentFragment;
	private Fragment topFragment;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		ActivityUtil.activities.add(this);

		init();

		// 判断bundle是否为空 ---将登录的用户名权限传递过来

		if (savedInstanceState != null) {
			name = getIntent().getStringExtra("username");
		}

		ActivityUtil.activities.add(HomeMainActivity.this);

		// 添加点击事件
		tv_zhuye.setOnClickListener(this);
		tv_appointment.setOnClickListener(this);
		tv_myInfo.setOnClickListener(this);
		tv_more.setOnClickListener(this);

		// 初始化 Fragment
		fragmentManager = getSupportFragmentManager();
		zhuYeFragment = new ZhuYeFragment();
		searchNoAndNameFragment = new HomeSearchNoAndNameFragment();
		reservationsDepartmentFragment = new ReservationsDepartmentFragment();
		myInfoFragment = new MyInfoFragment();
		moreFragment = new MoreFragment();

		// All four fragments are added in one transaction, so their views all exist from the
		// start. The second transaction below hides all of them except zhuYeFragment.
		fragmentManager.beginTransaction().add(R.id.ll_home_main, myInfoFragment)
				.add(R.id.ll_home_main, moreFragment)
				.add(R.id.ll_home_main, zhuYeFragment)
				.add(R.id.ll_home_main, reservationsDepartmentFragment)
				.commit();
		// topFragment must start as the one fragment left visible. Otherwise the first
		// changeFragment would hide the wrong fragment, and two tabs would show at once.
		topFragment = zhuYeFragment;

		fragmentManager.beginTransaction().addToBackStack(null);

		// Transactions run in commit order, so this hide is applied after the adds above.
		fragmentManager.beginTransaction().hide(reservationsDepartmentFragment)
				.hide(moreFragment).hide(myInfoFragment).commit();

	}

	private void init() {
		tv_zhuye = (TextView) findViewById(R.id.tv_tab0);
		tv_appointment = (TextView) findViewById(R.id.tv_tab1);
		tv_myInfo = (TextView) findViewById(R.id.tv_tab3);
		tv_more = (TextView) findViewById(R.id.tv_tab4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab0:
			changeFragment(zhuYeFragment);

			// setCompoundDrawables draws using the drawable's own bounds, so setBounds to its
			// minimum size is needed; without it the icon has zero size.
			topDrawable = getResources().getDrawable(
					R.drawable.icon_bottom_01_pressed);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
			// The chosen tab's text is #2196f3; the others use #ff999999, an opaque grey written
			// in ARGB.
			tv_zhuye.setTextColor(Color.parseColor("#2196f3"));

			topDrawable1 = getResources().getDrawable(
					R.drawable.icon_bottom_05);
			topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(),
					topDrawable1.getMinimumHeight());
			tv_appointment.setCompoundDrawables(null, topDrawable1, null, null);
			tv_appointment.setTextColor(Color.parseColor("#ff999999"));

			topDrawable3 = getResources().getDrawable(
					R.drawable.icon_bottom_04);
			topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(),
					topDrawable3.getMinimumHeight());
			tv_myInfo.setCompoundDrawables(null, topDrawable3, null, null);
			tv_myInfo.setTextColor(Color.parseColor("#ff999999"));

			topDrawable4 = getResources().getDrawable(
					R.drawable.icon_bootom_05);
			topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(),
					topDrawable4.getMinimumHeight());
			tv_more.setCompoundDrawables(null, topDrawable4, null, null);
			tv_more.setTextColor(Color.parseColor("#ff999999"));

			break;
		case R.id.tv_tab3:
			changeFragment(myInfoFragment);
			// This local topDrawable3 stays in scope for the rest of the switch block, so it
			// shadows the field in the later cases.
			Drawable topDrawable3 = getResources().getDrawable(
					R.drawable.icon_bottom_04_pressed);
			topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(),
					topDrawable3.getMinimumHeight());
			tv_myInfo.setCompoundDrawables(null, topDrawable3, null, null);
			tv_myInfo.setTextColor(Color.parseColor("#2196f3"));
			
			topDrawable = getResources().getDrawable(
					R.drawable.icon_bottom_01);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
			tv_zhuye.setTextColor(Color.parseColor("#ff999999"));

			Drawable topDrawable2 = getResources().getDrawable(
					R.drawable.icon_bottom_05);
			topDrawable2.setBounds(0, 0, topDrawable2.getMinimumWidth(),
					topDrawable2.getMinimumHeight());
			tv_appointment.setCompoundDrawables(null, topDrawable2, null, null);
			tv_appointment.setTextColor(Color.parseColor("#ff999999"));

			
			topDrawable4 = getResources().getDrawable(
					R.drawable.icon_bootom_05);
			topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(),
					topDrawable4.getMinimumHeight());
			tv_more.setCompoundDrawables(null, topDrawable4, null, null);
			tv_more.setTextColor(Color.parseColor("#ff999999"));

			break;
		case R.id.tv_tab1:
			changeFragment(reservationsDepartmentFragment);
			Drawable topDrawable1 = getResources().getDrawable(
					R.drawable.icon_bottom_05_pressed);
			topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(),
					topDrawable1.getMinimumHeight());
			tv_appointment.setCompoundDrawables(null, topDrawable1, null, null);
			tv_appointment.setTextColor(Color.parseColor("#2196f3"));

			topDrawable = getResources().getDrawable(
					R.drawable.icon_bottom_01);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
			tv_zhuye.setTextColor(Color.parseColor("#ff999999"));
			
			// this. is needed here because the local topDrawable3 from the tab3 case is in scope;
			// the bare name would refer to that local, which is unassigned on this path and would
			// not compile.
			this.topDrawable3 = getResources().getDrawable(
					R.drawable.icon_bottom_04);
			this.topDrawable3.setBounds(0, 0, this.topDrawable3.getMinimumWidth(),
					this.topDrawable3.getMinimumHeight());
			tv_myInfo.setCompoundDrawables(null, this.topDrawable3, null, null);
			tv_myInfo.setTextColor(Color.parseColor("#ff999999"));
			
			topDrawable4 = getResources().getDrawable(
					R.drawable.icon_bootom_05);
			topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(),
					topDrawable4.getMinimumHeight());
			tv_more.setCompoundDrawables(null, topDrawable4, null, null);
			tv_more.setTextColor(Color.parseColor("#ff999999"));
			break;
		case R.id.tv_tab4:
			changeFragment(moreFragment);

			// This local topDrawable4 shadows the field only from here on; the earlier cases'
			// topDrawable4 refer to the field.
			Drawable topDrawable4 = getResources().getDrawable(
					R.drawable.icon_bootom_05_pressed);
			topDrawable4.setBounds(0, 0, topDrawable4.getMinimumWidth(),
					topDrawable4.getMinimumHeight());
			tv_more.setCompoundDrawables(null, topDrawable4, null, null);
			tv_more.setTextColor(Color.parseColor("#2196f3"));

			topDrawable = getResources().getDrawable(
					R.drawable.icon_bottom_01);
			topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
					topDrawable.getMinimumHeight());
			tv_zhuye.setCompoundDrawables(null, topDrawable, null, null);
			tv_zhuye.setTextColor(Color.parseColor("#ff999999"));
			
			// topDrawable1 here is the local declared in the tab1 case, still in scope; assigning
			// to it leaves the field unchanged.
			topDrawable1 = getResources().getDrawable(
					R.drawable.icon_bottom_05);
			topDrawable1.setBounds(0, 0, topDrawable1.getMinimumWidth(),
					topDrawable1.getMinimumHeight());
			tv_appointment.setCompoundDrawables(null, topDrawable1, null, null);
			tv_appointment.setTextColor(Color.parseColor("#ff999999"));
			
			// As above, this assigns the local topDrawable3 declared in the tab3 case, not the
			// field.
			topDrawable3 = getResources().getDrawable(
					R.drawable.icon_bottom_04);
			topDrawable3.setBounds(0, 0, topDrawable3.getMinimumWidth(),
					topDrawable3.getMinimumHeight());
			tv_myInfo.setCompoundDrawables(null, topDrawable3, null, null);
			tv_myInfo.setTextColor(Color.parseColor("#ff999999"));
			
			break;
		}
	}

	/**
	 * 切换Fragment
	 */
	public void changeFragment(Fragment fragment) {
		// commit is asynchronous, but topFragment is updated at once, so a fast second click still
		// hides the right fragment. Tapping the current tab hides and shows the same fragment in
		// one transaction, and it stays visible.
		fragmentManager.beginTransaction().hide(topFragment).show(fragment)
				.commit();
		topFragment = fragment;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Intent intent = new Intent();
		String password = intent.getStringExtra("password");
		String username = intent.getStringExtra("username");

		outState.putString("password", password);
		outState.putString("username", username);

	}
}
