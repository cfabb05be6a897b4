/*
 * Stand-in for the WeChat SDK's WXAPIFactory, com.tencent.mm.sdk.openapi. There is no WeChat app
 * here: it reports not installed and sends nothing, unless a test's own call to setInstalled(true)
 * says otherwise. Then a request is kept (getLastReq) and answered, as WeChat does, by opening the
 * app's wxapi.WXEntryActivity (wxapi.WXPayEntryActivity for a payment): with "cancelled", unless a
 * test's own call to setNextAnswer gave another answer. A paid answer (a PayResp with ERR_OK) also
 * sends the payment notice for the PayReq's prepay id to the app's notify address on the server
 * that sphhd.server names, as WeChat's servers would.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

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
				boolean pay = req instanceof PayReq;
				if (sAnswer == null) {
					sAnswer = req instanceof SendAuth.Req ? new SendAuth.Resp()
							: pay ? new PayResp() : new SendMessageToWX.Resp();
					sAnswer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				} else if (pay && sAnswer.errCode == BaseResp.ErrCode.ERR_OK && !sendNotice((PayReq) req)) {
					sAnswer.errCode = BaseResp.ErrCode.ERR_COMM;
				}
				Intent intent = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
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

	/** WeChat's servers' part of a paid answer: the payment notice, posted to the app's notify address. */
	private static boolean sendNotice(PayReq req) {
		String server = System.getProperty("sphhd.server");
		if (server == null) {
			return false;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(server + "PayNotif/WXNotifAndroid").openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(("prepay_id=" + URLEncoder.encode(req.prepayId, "UTF-8") + "&result_code=SUCCESS").getBytes("UTF-8"));
			os.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}
}
