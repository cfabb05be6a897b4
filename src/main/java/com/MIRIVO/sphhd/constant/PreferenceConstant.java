/*
 * Holds fixed string names used as preference store and key names, with no behaviour of its own.
 */
package com.MIRIVO.sphhd.constant;

public class PreferenceConstant {

	public static final String appDataSP = "appDataSP";
	public static final String wx_openid="wx_openid";
	public static final String wx_access_token="wx_access_token";
	public static final String wx_refresh_token="wx_refresh_token";
	public static final String wx_expires_in="wx_expires_in";
	public static final String HEAD_IMG_URL="headimgurl";
	public static final String NICK_NAME="nickname";
	public static final String isLogin="isLogin";

	public static final String userdataSp = "userdataSp";
	public static final String CustomerID = "CustomerID";
	public static final String Phone = "Phone";
	
	public static final String EasemobPwd = "EasemobPwd";
	/**
	 * This field and the two below are not final, so any code can reassign them at run time,
	 * unlike the final keys above.
	 */
	public static String EasemobID = "EasemobID"; 
	public static String ivWidth = "ivWidth";
	
	public static String AIPAY_ACCOUNT = "aipayAccount";
}
