/*
 * Shows short toasts on the UI thread from any thread, and dismisses a progress dialog held in a
 * static field.
 */
package com.MIRIVO.sphhd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * QQ登录的提示
 */
public class QQUtil {
	private static ProgressDialog mProgressDialog;

	/** 在主线程显示提示 */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void dismissDialog() {
		// Clearing the field after dismiss lets the dialog be freed and makes a second call do
		// nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
