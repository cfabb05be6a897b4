/*
 * Stand-in for the WeChat SDK's SendAuth (sign-in request and answer), com.tencent.mm.sdk.modelmsg.
 * The answer also carries what WeChat's sign-in service gives for its code (open id and profile),
 * as the stand-in does that service's part.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String openId;
		public String nickName;
		public String headImgUrl;
	}
}
