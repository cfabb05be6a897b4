/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which no registry serves: no
 * money moves. Every payment answers "cancelled" (resultStatus 6001, unpaid) unless a test's own
 * call to setNextPaid() asks for one paid answer. A paid answer also sends the payment notice to the
 * notify_url named in the order info, as Alipay's servers would.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static boolean sNextPaid;

	public PayTask(Activity activity) {
	}

	/** Test hook: the next pay() answers paid. */
	public static synchronized void setNextPaid() {
		sNextPaid = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = sNextPaid;
		sNextPaid = false;
		return paid;
	}

	/** Pays the order described by orderInfo (k="v"&amp;k="v"...); blocks, so call it off the UI thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (!takePaid()) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		Map<String, String> info = parse(orderInfo);
		try {
			String body = "out_trade_no=" + URLEncoder.encode(info.get("out_trade_no"), "UTF-8")
					+ "&trade_status=TRADE_SUCCESS&total_fee=" + URLEncoder.encode(info.get("total_fee"), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(info.get("notify_url")).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "}";
	}

	private static Map<String, String> parse(String orderInfo) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		return map;
	}
}
