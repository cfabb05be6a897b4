/*
 * Stand-in for the Sina Weibo SDK's StatusesAPI (posting a status). Nothing is sent: a post gets no
 * answer, unless a test's own call to setNextAnswer gave the server's reply; a reply holding
 * "error_code" arrives as onWeiboException with the reply as its message, as from the real API.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	private static String sNextAnswer;
	private static String sLastStatus;

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
	}

	/** For tests: the reply the next post gets. */
	public static void setNextAnswer(String reply) {
		sNextAnswer = reply;
	}

	/** For tests: the text of the last status posted, or null. */
	public static String getLastStatus() {
		return sLastStatus;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		answer(content, listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		answer(content, listener);
	}

	private void answer(String content, RequestListener listener) {
		sLastStatus = content;
		String reply = sNextAnswer;
		sNextAnswer = null;
		if (reply == null || listener == null) {
			return;
		}
		if (reply.contains("\"error_code\"")) {
			listener.onWeiboException(new WeiboException(reply));
		} else {
			listener.onComplete(reply);
		}
	}
}
