/*
 * Stand-in for the Tencent QQ SDK's UserInfo (com.tencent.connect). Nothing is fetched: the query
 * answers onCancel, unless a test's own call to setNextAnswer gave the profile JSON (nickname,
 * figureurl_qq_2) the next query completes with.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {
	private static JSONObject sNextAnswer;

	public UserInfo(Context context, QQToken token) {
	}

	/** For tests: the profile the next getUserInfo completes with. */
	public static void setNextAnswer(JSONObject answer) {
		sNextAnswer = answer;
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject answer = sNextAnswer;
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
}
