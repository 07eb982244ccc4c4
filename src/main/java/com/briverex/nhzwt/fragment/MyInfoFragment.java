/*
 * The "Mine" tab, with the user name and entries for the user's applications, consultations,
 * complaints, appointments, account, bindings and online chat. Every entry sends users who aren't
 * logged in to LoginActivity first. Some entries open directly. Others first fetch a URL for the
 * current U.USER_ID and pass the raw body on as the "result" extra, or fetch chat server details.
 * A receiver for the login broadcast refreshes the name. It is registered in onCreateView and
 * unregistered in onDestroyView, so each view registers exactly once.
 */
package com.briverex.nhzwt.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.BindOtherNoActivity;
import com.briverex.nhzwt.activity.LoginActivity;
import com.briverex.nhzwt.activity.MyApplyActivity;
import com.briverex.nhzwt.activity.MyAppointmentActivity;
import com.briverex.nhzwt.activity.MyTouSuActivity;
import com.briverex.nhzwt.activity.MyZhangHaoActivity;
import com.briverex.nhzwt.activity.MyZiXunActivity;
import com.briverex.nhzwt.activity.OnlineChatActivity;
import com.briverex.nhzwt.ui.TitleBar;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import org.json.JSONObject;

/**
 * “我的”页：个人的申报、咨询、投诉、预约、账号、绑定和在线咨询入口，未登录时先去登录
 */
public class MyInfoFragment extends Fragment implements View.OnClickListener {

	private TextView tv_name;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.my_info, container, false);
		TitleBar titleBar = (TitleBar) view.findViewById(R.id.my_info_title_bar);
		titleBar.setTitleNoBack("我的");
		tv_name = (TextView) view.findViewById(R.id.my_info_tv_name);
		view.findViewById(R.id.my_info_apply).setOnClickListener(this);
		view.findViewById(R.id.my_info_zixun).setOnClickListener(this);
		view.findViewById(R.id.my_info_tousu).setOnClickListener(this);
		view.findViewById(R.id.my_info_appointment).setOnClickListener(this);
		view.findViewById(R.id.my_info_zhanghao).setOnClickListener(this);
		view.findViewById(R.id.my_info_bind).setOnClickListener(this);
		view.findViewById(R.id.my_info_chat).setOnClickListener(this);
		// Shown at once from U's current state, because a login that happened earlier won't send
		// the broadcast again.
		showName();

		// 登录成功（MainActivity 自动登录或 LoginActivity）后更新用户名
		IntentFilter filter = new IntentFilter();
		filter.addAction("net.cnwisdom.hhzwt.action.NOW_LOGIN");
		// Registered on the host activity, so it must be unregistered there in onDestroyView.
		// Registering in another callback would break that pairing.
		getActivity().registerReceiver(receiver, filter);
		return view;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("net.cnwisdom.hhzwt.action.NOW_LOGIN")) {
				showName();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	private void showName() {
		if (U.LOGIN_STATE == 1) {
			tv_name.setText(U.USERNAME);
		} else {
			tv_name.setText("未登录");
		}
	}

	@Override
	public void onClick(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			// 每个入口都只对已登录的用户开放
			if (U.LOGIN_STATE != 1) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				return;
			}
			switch (v.getId()) {
			case R.id.my_info_apply:
				startActivity(new Intent(getActivity(), MyApplyActivity.class));
				break;
			case R.id.my_info_zixun:
				// The cache expiry of the shared U.httpUtils is set to 1000 right before
				// startWithResult makes its request. The tousu and bind entries do the same.
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				startWithResult(U.HOST + U.URL_MY_ZIXUN + "?user_id=" + U.USER_ID,
						MyZiXunActivity.class);
				break;
			case R.id.my_info_tousu:
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				startWithResult(U.HOST + U.URL_MY_TOUSU + "?user_id=" + U.USER_ID,
						MyTouSuActivity.class);
				break;
			case R.id.my_info_appointment:
				startActivity(new Intent(getActivity(), MyAppointmentActivity.class));
				break;
			case R.id.my_info_zhanghao:
				startActivity(new Intent(getActivity(), MyZhangHaoActivity.class));
				break;
			case R.id.my_info_bind:
				U.httpUtils.configCurrentHttpCacheExpiry(1000);
				startWithResult(U.HOST + U.URL_SELECT_BIND + "?user_id=" + U.USER_ID,
						BindOtherNoActivity.class);
				break;
			case R.id.my_info_chat:
				startChat();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 取回 url 的内容，作为 result 交给要打开的界面
	 */
	private void startWithResult(String url, final Class<?> target) {
		// The loading dialog is closed in both callbacks, so it never stays open after either
		// outcome.
		U.showLoadingDialog(getActivity());
		U.get(url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				U.closeDialog();
				Intent intent = new Intent(getActivity(), target);
				// The body is passed unparsed. The target activity has to read the "result" string
				// itself.
				intent.putExtra("result", responseInfo.result);
				startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.closeDialog();
				U.showNetErr(getActivity());
			}
		});
	}

	/**
	 * 在线咨询：先取客服的地址和端口 {"ip":"…","port":N}
	 */
	private void startChat() {
		U.showLoadingDialog(getActivity());
		U.get(U.HOST + U.URL_ONLINE, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed before parsing, so a bad body still doesn't leave it open.
				U.closeDialog();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Intent intent = new Intent(getActivity(), OnlineChatActivity.class);
					intent.putExtra("ip", jsonObject.getString("ip"));
					// getString and getInt throw when a key is missing or of the wrong type. The
					// catch then prints a stack trace and the chat screen is not opened.
					intent.putExtra("port", jsonObject.getInt("port"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				U.closeDialog();
				U.showNetErr(getActivity());
			}
		});
	}
}
