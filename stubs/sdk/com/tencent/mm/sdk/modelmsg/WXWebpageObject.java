/* Stand-in for the WeChat SDK's WXWebpageObject (a shared link), com.tencent.mm.sdk.modelmsg. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
