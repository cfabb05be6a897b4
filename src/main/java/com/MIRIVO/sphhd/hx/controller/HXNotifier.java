/*
 * Wraps the system NotificationManager so the chat reminder posted under NOTIFY_ID can be cleared
 * from the notification bar.
 */
package com.MIRIVO.sphhd.hx.controller;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 聊天消息的通知栏提醒
 */
public class HXNotifier {

	protected static final int NOTIFY_ID = 365;

	protected NotificationManager notificationManager = null;

	public HXNotifier(Context context) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 退出登录时清除通知栏上的聊天提醒
	 */
	public void reset() {
		// Guards against getSystemService having returned null, in which case reset does nothing.
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFY_ID);
		}
	}
}
