/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (sign-in through the Weibo app). There is no Weibo
 * app here: authorize answers onCancel, unless a test's own call to setNextAnswer gave the bundle
 * the next authorisation completes with (uid, access_token, expires_in).
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static Bundle sNextAnswer;

	public SsoHandler(Activity activity) {
	}

	/** For tests: the next authorisation completes with these values instead of being cancelled. */
	public static void setNextAnswer(Bundle values) {
		sNextAnswer = values;
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle answer = sNextAnswer;
		sNextAnswer = null;
		if (listener == null) {
			return;
		}
		if (answer != null) {
			listener.onComplete(answer);
		} else {
			listener.onCancel();
		}
	}

	/** The result of the Weibo app's screen; nothing is pending here, since authorize answered. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
