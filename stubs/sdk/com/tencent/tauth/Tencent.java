/*
 * Stand-in for the Tencent QQ SDK's Tencent (com.tencent.tauth). There is no QQ app here: login
 * answers onCancel, unless a test's own call to setNextAnswer gave the JSON the next login
 * completes with (access_token, expires_in, openid).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
	private static JSONObject sNextAnswer;
	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** For tests: the next login completes with this answer instead of being cancelled. */
	public static void setNextAnswer(JSONObject answer) {
		sNextAnswer = answer;
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject answer = sNextAnswer;
		sNextAnswer = null;
		if (listener != null) {
			if (answer != null) {
				listener.onComplete(answer);
			} else {
				listener.onCancel();
			}
		}
		return 0;
	}

	public void logout(Context context) {
		mToken.setAccessToken(null, "0");
		mToken.setOpenId(null);
	}

	public void setAccessToken(String token, String expiresIn) {
		mToken.setAccessToken(token, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/** The QQ app's result; login has answered already, so nothing is pending. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
			IUiListener listener) {
		return false;
	}

	public static void handleResultData(Intent data, IUiListener listener) {
	}
}
