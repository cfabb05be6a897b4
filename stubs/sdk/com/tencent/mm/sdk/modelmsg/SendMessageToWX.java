/* Stand-in for the WeChat SDK's SendMessageToWX (share request), com.tencent.mm.sdk.modelmsg. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** To one friend's chat. */
		public static final int WXSceneSession = 0;
		/** To the friends' circle (moments). */
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
	}
}
