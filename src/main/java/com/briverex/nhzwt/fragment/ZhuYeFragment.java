/*
 * Builds the home screen. Each tile and the city label open a screen through onClick, and the
 * label shows U.CITY. Most tiles start their activity directly. The hot-approvals tile first
 * fetches data, and the consulting and complaint tiles open the login screen when U.LOGIN_STATE is
 * not 1. A receiver registered on the hosting activity in onCreateView rewrites the city label
 * when the SELECT_CITY action is broadcast, and onDestroy unregisters it.
 */
package com.briverex.nhzwt.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.ApplyActivity;
import com.briverex.nhzwt.activity.BJCXActivity;
import com.briverex.nhzwt.activity.BJTongJiActivity;
import com.briverex.nhzwt.activity.HomeIndexSelectCityActivity;
import com.briverex.nhzwt.activity.LoginActivity;
import com.briverex.nhzwt.activity.PublicAnnouncementActivity;
import com.briverex.nhzwt.activity.RMSPActivity;
import com.briverex.nhzwt.activity.SPGSActivity;
import com.briverex.nhzwt.activity.ZCFGActivity;
import com.briverex.nhzwt.activity.ZhuYeTouSuActivity;
import com.briverex.nhzwt.activity.ZhuYeZiXunActivity;
import com.briverex.nhzwt.ui.SlideShowView;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

@SuppressLint("ShowToast")
public class ZhuYeFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout iv_rmsp;//热门审批按钮
	private LinearLayout iv_spgs;//审批公示
	private LinearLayout iv_bjcx;//办件查询
	private LinearLayout iv_tongji;//办件统计
	private SlideShowView slideShowView;//轮播
	private LinearLayout iv_tousu;//投诉
	private LinearLayout iv_zixun;
	private LinearLayout iv_zcfg;
	private LinearLayout iv_online_chat;
	private LinearLayout iv_apply;//线上申请
	private TextView tv_select_city;//选择城市
	private TextView tv_internet;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Every view is looked up here, so onClick and the receiver rely on onCreateView having
		// run.
		View view = inflater.inflate(R.layout.zhuye, container,false);
		iv_zcfg = (LinearLayout) view.findViewById(R.id.iv_zcfg);
		iv_rmsp = (LinearLayout) view.findViewById(R.id.iv_rmsp);//热门审批按钮
		iv_spgs = (LinearLayout) view.findViewById(R.id.iv_spgs);//审批公示
		iv_bjcx = (LinearLayout) view.findViewById(R.id.iv_bjcx);//办件查询
		iv_tongji = (LinearLayout) view.findViewById(R.id.iv_tongji);//办件统计
		iv_apply = (LinearLayout) view.findViewById(R.id.iv_apply);//线上申请
		slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);//广告轮播
		iv_tousu = (LinearLayout) view.findViewById(R.id.iv_tousu);//投诉
		iv_zixun = (LinearLayout) view.findViewById(R.id.iv_zixun);//咨询
		iv_online_chat = (LinearLayout) view.findViewById(R.id.iv_online_chat);//公告
		tv_select_city = (TextView) view.findViewById(R.id.zhuye_select_city);//选择城市
		tv_internet = (TextView) view.findViewById(R.id.tv_internet_failure);
		
		/** 读取屏幕参数 */
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度dpi（120 / 160 / 240）
		
		float value = (float) ((height - 50 - 96 - 96) * 0.3 / (densityDpi / 160));
		
		// This fragment is the single click listener for all ten views, and onClick tells them
		// apart by id.
		iv_zcfg.setOnClickListener(this);
		iv_spgs.setOnClickListener(this);
		iv_rmsp.setOnClickListener(this);
		iv_bjcx.setOnClickListener(this);
		iv_tongji.setOnClickListener(this);
		iv_apply.setOnClickListener(this);
		iv_tousu.setOnClickListener(this);
		iv_zixun.setOnClickListener(this);
		iv_online_chat.setOnClickListener(this);
		tv_select_city.setOnClickListener(this);
		// The label starts with the current U.CITY. Later changes reach it only through the
		// receiver below.
		tv_select_city.setText(U.CITY);
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with exactly this action reach the receiver.
		filter.addAction("net.cnwisdom.hhzwt.action.SELECT_CITY");
		getActivity().registerReceiver(receiver, filter);
		
		return view;
	}
	
	/**
	 * The broadcast carries no city itself. The receiver rereads U.CITY, so the new value must
	 * already be stored there when the broadcast arrives.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (act.equals("net.cnwisdom.hhzwt.action.SELECT_CITY")) {
				tv_select_city.setText(U.CITY);
			}
			
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreateView, so the activity stops delivering the
		// city broadcast to this fragment.
		getActivity().unregisterReceiver(receiver);
	}
	/**
	 * @describe 对一些控件设置点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks flagged by CommonUtils.isFastDoubleClick are ignored before the id is examined.
		if (!CommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			// The view stored as iv_online_chat opens the announcement screen.
			case R.id.iv_online_chat:
				if (!CommonUtils.isFastDoubleClick()) {//防止重复点击,跳入公告界面
					Intent in = new Intent(getActivity(), PublicAnnouncementActivity.class);
					startActivity(in);
				}
				break;
				
			// The city label opens the city picker. Its new value comes back through the
			// SELECT_CITY receiver, not through a result to this fragment.
			case R.id.zhuye_select_city:
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent10 = new Intent(getActivity(), HomeIndexSelectCityActivity.class);
					startActivity(intent10);
				}
				break;
			case R.id.iv_zcfg:
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(), ZCFGActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_apply:
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent6 = new Intent(getActivity(), ApplyActivity.class);
					startActivity(intent6);
				}
				break;
			case R.id.iv_rmsp:
				if (!CommonUtils.isFastDoubleClick()) {
				// Unlike the other entries, this one fetches the hot-approvals list first. It opens
				// RMSPActivity only when the response is not "null", passing it unparsed as the
				// "result" extra. No loading dialog is shown while it waits, and an answer that
				// comes after the home screen has gone is dropped.
				U.get(U.HOST
						+ U.URL_REMEN_SHEN_PI + "?vmcityout="
						+ U.DISHI, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null) {
							return;
						}
						String result = responseInfo.result;
						if (result.equals("null")) {
							U.toast(getActivity(), "结果为空");
						} else {
							Intent intent = new Intent(getActivity(), RMSPActivity.class);
							intent.putExtra("result", result);
							startActivity(intent);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) {
							U.showNetErr(getActivity());
						}
					}
				});
			}
				break;
			case R.id.iv_spgs:
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent3 = new Intent(getActivity(), SPGSActivity.class);
					startActivity(intent3);
				}
				break;
			case R.id.iv_bjcx:
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent4 = new Intent(getActivity(), BJCXActivity.class);
					startActivity(intent4);
				}
				break;
			case R.id.iv_tongji:
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent5 = new Intent(getActivity(), BJTongJiActivity.class);
					startActivity(intent5);
				}
				break;
			case R.id.iv_zixun:
				if (!CommonUtils.isFastDoubleClick()) {
					// Consulting needs U.LOGIN_STATE to be exactly 1. Any other value opens
					// LoginActivity instead of the consulting screen.
					if (U.LOGIN_STATE == 1) {
						Intent intent8 = new Intent(getActivity(), ZhuYeZiXunActivity.class);
						startActivity(intent8);
					} else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.iv_tousu:
				if (!CommonUtils.isFastDoubleClick()) {
					// Complaints use the same login gate as consulting: only U.LOGIN_STATE 1 opens
					// ZhuYeTouSuActivity.
					if (U.LOGIN_STATE == 1) {
						Intent intent9 = new Intent(getActivity(), ZhuYeTouSuActivity.class);
						startActivity(intent9);
					} else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
