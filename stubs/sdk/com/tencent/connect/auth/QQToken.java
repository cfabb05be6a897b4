/* Stand-in for the Tencent QQ SDK's QQToken (com.tencent.connect.auth): app id, token, open id. */
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;
	private long mExpireTime;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setAccessToken(String token, String expiresIn) {
		mAccessToken = token;
		try {
			mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mExpireTime = 0;
		}
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null
				&& mOpenId.length() > 0 && mExpireTime > System.currentTimeMillis();
	}
}
