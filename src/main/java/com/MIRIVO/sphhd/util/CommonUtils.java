/*
 * Static helpers for small checks and conversions used across the app: JSON key tests, flag
 * strings, network and device lookups, ID-number validation, image encoding and WeChat
 * registration. Nothing is kept between calls. isEmpty and both dp conversions defer to Util, so
 * changes there change these results too.
 */
package com.MIRIVO.sphhd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * 通用工具
 */
public class CommonUtils {
	/**
	 * Util.share2Wx reads this same id when it creates and registers its own API object.
	 */
	public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	/** key存在且不为null */
	public static boolean checkKey(JSONObject obj, String key) {
		// A key that maps to JSON null is treated as missing, so callers can read the value
		// without first testing for null.
		return obj != null && key != null && obj.has(key) && !obj.isNull(key);
	}

	/** "1"或"true"表示已喜欢/已开启 */
	public static boolean isLike(String str) {
		// Only "true" is matched case-insensitively; "1" must match exactly, so " 1" is false, and
		// null gives false.
		return "1".equals(str) || "true".equalsIgnoreCase(str);
	}

	/** "1"表示已关注 */
	public static boolean isFocus(String str) {
		// Stricter than isLike: "true" does not count, and null returns false.
		return "1".equals(str);
	}

	public static boolean isEmpty(String str) {
		return Util.isEmpty(str);
	}

	/**
	 * Returns false when the service is unavailable or there is no active network; a network that
	 * is still connecting also gives false.
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dp2px(Context context, int dp) {
		return Util.dip2px(context, dp);
	}

	/**
	 * Gives the same result as dp2px, since both round through Util.dip2px.
	 */
	public static int dp2pxV170(Context context, int dp) {
		return Util.dip2px(context, dp);
	}

	/** 把url变成可作文件名的字符串 */
	public static String filterStr(String url) {
		if (url == null) {
			return "";
		}
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Never returns null, so callers can compare or concatenate the result directly.
		return id == null ? "" : id;
	}

	/** 本机IP，取不到时为"" */
	public static String getPhoneIp() {
		try {
			// Returns the first non-loopback IPv4 address in the order the system lists
			// interfaces; IPv6 addresses are skipped.
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 筛选条件"id1|id2|..."中的条件个数 */
	public static int getFilterCount(String ids) {
		int count = 0;
		if (ids != null) {
			// The pipe is escaped because split takes a regex; blank segments are not counted,
			// e.g. "3||5| " splits to "3", "", "5", " " and counts 2.
			for (String id : ids.split("\\|")) {
				if (id.trim().length() > 0) {
					count++;
				}
			}
		}
		return count;
	}

	/** 校验18位（或15位）身份证号 */
	public static boolean isRealPersonId(String id) {
		if (id == null) {
			return false;
		}
		// A 15-digit number is accepted on its digits alone, with no checksum.
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes
		// checks to give the expected 18th character; e.g. seventeen zeros give sum 0 and expect
		// '1'.
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		char[] checks = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		// Upper-casing the last character lets a lower-case 'x' match 'X'.
		return Character.toUpperCase(id.charAt(17)) == checks[sum % 11];
	}

	/** 图片转Base64字符串，null时为"" */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 80, so output is lossy and loses transparency; NO_WRAP keeps
		// the Base64 text on one line.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/** 注册微信，安装了微信时显示分享按钮，未安装时隐藏 */
	public static void regWxApi(Context context, View shareBtn) {
		// Creates and registers a new API object on each call; when shareBtn is null only the
		// registration happens.
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		if (shareBtn != null) {
			shareBtn.setVisibility(api.isWXAppInstalled() ? View.VISIBLE : View.GONE);
		}
	}
}
