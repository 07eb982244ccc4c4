/*
 * Starts and stops NotificationService for the caller and stores the notification icon in the
 * PREFS preferences. The service reads that icon each time it posts a notification.
 */
package com.briverex.nhzwt.client;

import android.content.Context;
import android.content.Intent;

/**
 * 推送服务的开关：记下通知图标，启动或停止 NotificationService
 */
public class ServiceManager {

	/**
	 * Package-private name shared with NotificationService, which opens the same preferences file.
	 */
	static final String PREFS = "push_client";

	static final String NOTIFICATION_ICON = "notification_icon";

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	/** 通知栏图标，服务显示通知时使用 */
	public void setNotificationIcon(int iconId) {
		// commit writes synchronously, so the icon is stored before startService can run.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}

	public void stopService() {
		context.stopService(new Intent(context, NotificationService.class));
	}
}
