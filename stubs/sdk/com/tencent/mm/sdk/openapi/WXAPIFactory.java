/*
 * Stand-in for the WeChat SDK's WXAPIFactory, com.tencent.mm.sdk.openapi. There is no WeChat app
 * here: it reports not installed and sends nothing, unless a test's own call to setInstalled(true)
 * says otherwise; then a request is kept (getLastReq) and no answer comes back by itself.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	private static boolean sInstalled;
	private static BaseReq sLastReq;

	/** For tests: whether the WeChat app counts as installed. */
	public static void setInstalled(boolean installed) {
		sInstalled = installed;
		sLastReq = null;
	}

	/** For tests: the last request handed to WeChat, or null. */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return sInstalled;
			}

			@Override
			public boolean registerApp(String id) {
				return sInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!sInstalled) {
					return false;
				}
				sLastReq = req;
				return true;
			}
		};
	}
}
