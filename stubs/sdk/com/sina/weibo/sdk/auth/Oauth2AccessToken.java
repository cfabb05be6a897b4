/* Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the token an authorisation returns. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime = 0;

	/** Reads uid, access_token and expires_in (seconds from now) from an authorisation answer. */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (bundle != null) {
			token.setUid(bundle.getString("uid", ""));
			token.setToken(bundle.getString("access_token", ""));
			String expiresIn = bundle.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
				} catch (NumberFormatException e) {
					token.setExpiresTime(0);
				}
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid == null ? "" : uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token == null ? "" : token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
