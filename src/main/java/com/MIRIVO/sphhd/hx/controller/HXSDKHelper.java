/*
 * Hands out one lazily created helper, which in turn lazily builds a single HXNotifier on the
 * application context.
 */
package com.MIRIVO.sphhd.hx.controller;

import com.MIRIVO.sphhd.SphApplication;

/**
 * 环信SDK的帮助类，持有聊天消息的通知栏提醒
 */
public class HXSDKHelper {

	private static HXSDKHelper instance = null;

	private HXNotifier notifier = null;

	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			instance = new HXSDKHelper();
		}
		return instance;
	}

	public HXNotifier getNotifier() {
		if (notifier == null) {
			// Built on the first call from SphApplication.applicationContext, so that context must
			// already be set when this runs.
			notifier = new HXNotifier(SphApplication.applicationContext);
		}
		return notifier;
	}
}
