/*
 * Keeps a separate public, app-wide activity list; this class itself never adds or removes
 * entries.
 */
package com.briverex.nhzwt.util;

import android.app.Activity;

import java.util.ArrayList;

public class CloseApplyActivity {
	public static ArrayList<Activity> closeApplyActivitys = new ArrayList<>();
}
