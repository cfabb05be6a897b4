/*
 * Shows a short toast on the main thread: directly when already there, otherwise by posting to a
 * lazily created main-looper Handler shared by all calls. Null text or a null context is ignored.
 */
package com.MIRIVO.sphhd.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示，可在任意线程调用（在主线程显示）
 */
public class SToast {
	private static Handler mHandler;

	public static void showToast(final String msg, final Context context) {
		if (msg == null || context == null) {
			return;
		}
		// Comparing loopers detects the main thread, so no post is needed there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The lock ensures the Handler is created once even when several background threads call
		// at the same time.
		synchronized (SToast.class) {
			if (mHandler == null) {
				mHandler = new Handler(Looper.getMainLooper());
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId, Context context) {
		if (context == null) {
			return;
		}
		// Resolves the string here, then takes the same path as the text overload.
		showToast(context.getResources().getString(resId), context);
	}
}
