/*
 * Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), the WeChat Pay request handed
 * to IWXAPI.sendReq. No money moves: the WeChat stand-in (WXAPIFactory) reports WeChat not installed
 * and sends nothing unless a test's own call says otherwise, and answers a payment "cancelled" (a
 * PayResp) unless a test's own call sets a paid answer.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
