/*
 * Authorizes with Weibo through SSO and posts a status for the stored token, uploading the bitmap
 * when one is usable. The text-only share overload checks the token first and starts authorization
 * instead of posting; the link overload posts straight away. The SsoHandler from the last
 * authorize call stays in a static field so the page can pass its activity result to it.
 */
package com.MIRIVO.sphhd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * 微博授权与分享
 */
public class WeiboUtils {
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/** 授权中的SSO，页面的onActivityResult要转给它 */
	public static SsoHandler mSsoHandler;

	/** 开始微博授权，结果回调到listener */
	public static void authorize(Context context, WeiboAuthListener listener) {
		// A context that is not an Activity cannot host SSO, so the call returns and the listener
		// is never called.
		if (!(context instanceof Activity)) {
			return;
		}
		mSsoHandler = new SsoHandler((Activity) context);
		mSsoHandler.authorize(listener);
	}

	/**
	 * 分享到微博，链接由type和arg得到（见Util.getShareUrl）
	 */
	public static void share2Weibo(String text, Context context, Activity activity, int type,
			String arg, RequestListener listener, Bitmap thumb) {
		// The token is not checked on this path; the text gets a space and the share link
		// appended, e.g. "好物 " followed by the link.
		post(text + " " + Util.getShareUrl(type, arg), context, listener, thumb);
	}

	/**
	 * 分享到微博（text中已含链接），token失效时重新授权
	 */
	public static void share2Weibo(String text, Context context, Activity activity,
			WeiboAuthListener authListener, RequestListener listener, Bitmap thumb) {
		if (!AccessTokenKeeper.readAccessToken(context).isSessionValid()) {
			authorize(activity, authListener);
			return;
		}
		post(text, context, listener, thumb);
	}

	private static void post(String text, Context context, RequestListener listener,
			Bitmap thumb) {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(context);
		ViewUtils.showLoadingDialog(context, true);
		StatusesAPI api = new StatusesAPI(context, APP_KEY, token);
		// A null or recycled bitmap cannot be uploaded, so the post falls back to a text-only
		// update.
		if (thumb != null && !thumb.isRecycled()) {
			api.upload(text, thumb, null, null, listener);
		} else {
			api.update(text, null, null, listener);
		}
	}
}
