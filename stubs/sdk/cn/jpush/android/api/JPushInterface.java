/*
 * Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api). No push service here:
 * there is no registration id unless a test sets one.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String sRegistrationID;

	/** The device's push registration id, or null when it has none. */
	public static String getRegistrationID(Context context) {
		return sRegistrationID;
	}

	/** For tests: the id the next getRegistrationID calls return. */
	public static void setRegistrationID(String id) {
		sRegistrationID = id;
	}
}
