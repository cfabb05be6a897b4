/*
 * Stand-in for the WeChat SDK's WXAPIFactory, com.tencent.mm.sdk.openapi. There is no WeChat app
 * here: it reports not installed and sends nothing, unless a test's own call to setInstalled(true)
 * says otherwise. Then a request is kept (getLastReq) and answered, as WeChat does, by opening the
 * app's wxapi.WXEntryActivity: with "cancelled", unless a test's own call to setNextAnswer gave
 * another answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static boolean sInstalled;
	private static BaseReq sLastReq;
	private static BaseResp sNextAnswer;
	private static BaseResp sAnswer;

	/** For tests: whether the WeChat app counts as installed. */
	public static void setInstalled(boolean installed) {
		sInstalled = installed;
		sLastReq = null;
		sNextAnswer = null;
	}

	/** For tests: the answer to the next request, instead of "cancelled". */
	public static void setNextAnswer(BaseResp answer) {
		sNextAnswer = answer;
	}

	/** For tests: the last request handed to WeChat, or null. */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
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
				sAnswer = sNextAnswer;
				sNextAnswer = null;
				if (sAnswer == null) {
					sAnswer = req instanceof SendAuth.Req ? new SendAuth.Resp()
							: new SendMessageToWX.Resp();
					sAnswer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				}
				Intent intent = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity");
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp answer = sAnswer;
				sAnswer = null;
				if (answer == null) {
					return false;
				}
				handler.onResp(answer);
				return true;
			}
		};
	}
}
