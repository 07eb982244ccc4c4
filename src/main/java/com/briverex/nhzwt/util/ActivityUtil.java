/*
 * Holds one public, mutable, app-wide list of activities; nothing here adds or removes entries.
 */
package com.briverex.nhzwt.util;

import android.app.Activity;

import java.util.ArrayList;

public class ActivityUtil {

	public static ArrayList<Activity> activities = new ArrayList<Activity>();

}
