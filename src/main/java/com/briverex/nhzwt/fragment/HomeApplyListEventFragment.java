/*
 * Category version of the apply list. It reuses HomeApplyListProvinceFragment's fetch, list and
 * click handling and overrides only the two hooks: url gives the category endpoint, and open
 * starts OnlineApplyTypeActivity with the row's "name" as the "selectoption" extra.
 */
package com.briverex.nhzwt.fragment;

import android.content.Intent;

import com.briverex.nhzwt.activity.OnlineApplyTypeActivity;
import com.briverex.nhzwt.util.U;

import java.util.Map;

/**
 * 在线申请_按类别：事项类别 [{"name":"…","count":N}]，点击进入该类别（typename=name）的网上申报事项
 */
public class HomeApplyListEventFragment extends HomeApplyListProvinceFragment {

	@Override
	protected String url() {
		return U.URL_EVENT_TYPE_APPLY;
	}

	@Override
	protected Intent open(Map<String, String> row) {
		Intent intent = new Intent(getActivity(), OnlineApplyTypeActivity.class);
		intent.putExtra("selectoption", row.get("name"));
		return intent;
	}
}
