/*
 * Stores settings in three private SharedPreferences files: user data, app data, and a file of
 * default addresses. Each getter reads one key with a fixed default when it is absent, and each
 * setter writes with commit(), which blocks until the write is done. Logout is split between
 * clearUserData and clearOrderData. Each address slot is four string keys built from a slot
 * prefix.
 */
package com.MIRIVO.sphhd.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.MIRIVO.sphhd.constant.PreferenceConstant;

/**
 * 本地配置存储。用户数据在userdataSp，应用数据在appDataSP，默认地址在orderDataSp
 */
public class PreferenceUtils {
	/**
	 * Name of the file that holds the address slots; clearOrderData wipes it whole.
	 */
	private static final String orderDataSp = "orderDataSp";

	/**
	 * Key names for the app and user files; changing one leaves data saved under the old name
	 * unread.
	 */
	private static final String SUPPLIER_STATE_ID = "SupplierStateID";
	private static final String IP = "ip";
	private static final String PUBLIC_TIME_STAMP = "publicTimeStamp";
	private static final String TIME_STAMP = "timeStamp";
	private static final String SECOND_SPLASH_URL = "secondSplashUrl";
	private static final String HOME_FLOAT_URL = "homeFloatUrl";
	private static final String WASH_PROMPT = "washPrompt";
	private static final String SHOW_TIP_STATE = "showTipState";
	private static final String FIRST_STAR = "isFirstStar";
	private static final String NEED_TO_UPDATE = "isNeedToUpdate";
	private static final String SHOW_UPDATE_DIALOG = "showUpdateDialog";
	private static final String CAMERA_FILE_NAME = "cameraFileName";

	/**
	 * Slot prefixes; each becomes four keys, e.g. glovesAddr_id, glovesAddr_name, glovesAddr_phone
	 * and glovesAddr_addr.
	 */
	private static final String ADDR_GLOVES = "glovesAddr";
	private static final String ADDR_RELEASE = "releaseAddr";
	private static final String ADDR_SECOND_ORDER = "secondOrderAddr";
	private static final String ADDR_MAINTAIN_ORDER = "maintainOrderAddr";
	private static final String ADDR_REVERSE_GOODS = "reverseGoodsAddr";

	/**
	 * MODE_PRIVATE keeps the file to this app; the system caches each file by name, so repeated
	 * calls don't reload it.
	 */
	private static SharedPreferences getSp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static SharedPreferences user(Context context) {
		return getSp(context, PreferenceConstant.userdataSp);
	}

	private static SharedPreferences app(Context context) {
		return getSp(context, PreferenceConstant.appDataSP);
	}

	private static void putString(SharedPreferences sp, String key, String value) {
		// commit() writes synchronously and its result is ignored here, so calling setters on the
		// main thread does disk I/O.
		sp.edit().putString(key, value).commit();
	}

	// ---------------- 用户数据 ----------------

	public static String getCustomerID(Context context) {
		// User-file getters return "" (or 0 for ints) when unset, so a logged-out state reads as
		// empty, not null.
		return user(context).getString(PreferenceConstant.CustomerID, "");
	}

	public static void setCustomerID(Context context, String customerID) {
		putString(user(context), PreferenceConstant.CustomerID, customerID);
	}

	public static String getPhone(Context context) {
		return user(context).getString(PreferenceConstant.Phone, "");
	}

	public static void setPhone(Context context, String phone) {
		putString(user(context), PreferenceConstant.Phone, phone);
	}

	public static String getEasemobID(Context context) {
		return user(context).getString(PreferenceConstant.EasemobID, "");
	}

	public static void setEasemobID(Context context, String easemobID) {
		putString(user(context), PreferenceConstant.EasemobID, easemobID);
	}

	public static String getEasemobPwd(Context context) {
		return user(context).getString(PreferenceConstant.EasemobPwd, "");
	}

	public static void setEasemobPwd(Context context, String easemobPwd) {
		putString(user(context), PreferenceConstant.EasemobPwd, easemobPwd);
	}

	/**
	 * Kept in the user file, so clearUserData resets it to 0 as well.
	 */
	public static int getIvWidth(Context context) {
		return user(context).getInt(PreferenceConstant.ivWidth, 0);
	}

	public static void setIvWidth(Context context, int ivWidth) {
		user(context).edit().putInt(PreferenceConstant.ivWidth, ivWidth).commit();
	}

	public static String getAipayaccount(Context context) {
		return user(context).getString(PreferenceConstant.AIPAY_ACCOUNT, "");
	}

	public static void setAipayaccount(Context context, String account) {
		putString(user(context), PreferenceConstant.AIPAY_ACCOUNT, account);
	}

	/**
	 * The key is defined in this class rather than PreferenceConstant, but it is still in the user
	 * file and cleared on logout.
	 */
	public static int getSupplierStateID(Context context) {
		return user(context).getInt(SUPPLIER_STATE_ID, 0);
	}

	public static void setSupplierStateID(Context context, int supplierStateID) {
		user(context).edit().putInt(SUPPLIER_STATE_ID, supplierStateID).commit();
	}

	// ---------------- 登录状态与第三方账号 ----------------

	public static boolean isLogin(Context context) {
		// The login flag is in the app file, not the user file, so wiping the user file alone
		// leaves it set; clearUserData removes it explicitly.
		return app(context).getBoolean(PreferenceConstant.isLogin, false);
	}

	public static void setLoginStatus(Context context, boolean isLogin) {
		app(context).edit().putBoolean(PreferenceConstant.isLogin, isLogin).commit();
	}

	/**
	 * Nickname and head image URL are in the app file and are removed by clearUserData together
	 * with the WeChat keys.
	 */
	public static String getNickName(Context context) {
		return app(context).getString(PreferenceConstant.NICK_NAME, "");
	}

	public static void setNickName(Context context, String nickName) {
		putString(app(context), PreferenceConstant.NICK_NAME, nickName);
	}

	public static String getHeadImgUrl(Context context) {
		return app(context).getString(PreferenceConstant.HEAD_IMG_URL, "");
	}

	public static void setHeadImgUrl(Context context, String headImgUrl) {
		putString(app(context), PreferenceConstant.HEAD_IMG_URL, headImgUrl);
	}

	public static String getWxOpenid(Context context) {
		return app(context).getString(PreferenceConstant.wx_openid, "");
	}

	public static void setWxOpenid(Context context, String openid) {
		putString(app(context), PreferenceConstant.wx_openid, openid);
	}

	public static void setWxAccessToken(Context context, String token) {
		putString(app(context), PreferenceConstant.wx_access_token, token);
	}

	/**
	 * Stored as a string, not a number.
	 */
	public static void setWxExpiresIn(Context context, String expiresIn) {
		putString(app(context), PreferenceConstant.wx_expires_in, expiresIn);
	}

	/** 退出登录：清除用户数据和登录状态 */
	public static void clearUserData(Context context) {
		// Clears the whole user file but removes only the login and account keys from the app
		// file, so settings such as IP, timestamps and the first-start flag survive logout.
		user(context).edit().clear().commit();
		app(context).edit().remove(PreferenceConstant.isLogin)
				.remove(PreferenceConstant.NICK_NAME)
				.remove(PreferenceConstant.HEAD_IMG_URL)
				.remove(PreferenceConstant.wx_openid)
				.remove(PreferenceConstant.wx_access_token)
				.remove(PreferenceConstant.wx_refresh_token)
				.remove(PreferenceConstant.wx_expires_in).commit();
	}

	/** 退出登录：清除各处的默认地址 */
	public static void clearOrderData(Context context) {
		// clearUserData doesn't call this, so saved addresses stay until this runs too.
		getSp(context, orderDataSp).edit().clear().commit();
	}

	// ---------------- 应用数据 ----------------

	public static String getIp(Context context) {
		return app(context).getString(IP, "");
	}

	public static void setIp(Context context, String ip) {
		putString(app(context), IP, ip);
	}

	public static long getPublicTimeStamp(Context context) {
		// Returns 0 when unset.
		return app(context).getLong(PUBLIC_TIME_STAMP, 0);
	}

	public static String getTimeStamp(Context context) {
		return app(context).getString(TIME_STAMP, "");
	}

	public static void setTimeStamp(Context context, String timeStamp) {
		putString(app(context), TIME_STAMP, timeStamp);
	}

	public static String getSecondSplashUrl(Context context) {
		// Returns null, not "", when unset, as do the home float URL and wash prompt getters, so
		// callers can tell "never saved" from an empty value.
		return app(context).getString(SECOND_SPLASH_URL, null);
	}

	public static void setSecondSplashUrl(Context context, String path) {
		putString(app(context), SECOND_SPLASH_URL, path);
	}

	public static String getHomeFloatUrl(Context context) {
		return app(context).getString(HOME_FLOAT_URL, null);
	}

	public static void setHomeFloatUrl(Context context, String path) {
		putString(app(context), HOME_FLOAT_URL, path);
	}

	public static String getWashPrompt(Context context) {
		return app(context).getString(WASH_PROMPT, null);
	}

	public static void setWashPrompt(Context context, String washPrompt) {
		putString(app(context), WASH_PROMPT, washPrompt);
	}

	public static boolean getShowTipState(Context context) {
		// Defaults to true, so tips show until setShowTipState(false) is stored.
		return app(context).getBoolean(SHOW_TIP_STATE, true);
	}

	public static void setShowTipState(Context context, boolean show) {
		app(context).edit().putBoolean(SHOW_TIP_STATE, show).commit();
	}

	/** 是否第一次启动（读取不会改变它） */
	public static boolean isFirstStar(Context context) {
		// True until setFirstStar(false) is stored.
		return app(context).getBoolean(FIRST_STAR, true);
	}

	public static void setFirstStar(Context context, boolean isFirst) {
		app(context).edit().putBoolean(FIRST_STAR, isFirst).commit();
	}

	public static boolean isNeedToUpdate(Context context) {
		// False until set.
		return app(context).getBoolean(NEED_TO_UPDATE, false);
	}

	public static void setNeedToUpdate(Context context, boolean isNeed) {
		app(context).edit().putBoolean(NEED_TO_UPDATE, isNeed).commit();
	}

	public static void setShowUpdateDialogState(Context context, boolean show) {
		app(context).edit().putBoolean(SHOW_UPDATE_DIALOG, show).commit();
	}

	public static String getCameraFileName(Context context) {
		return app(context).getString(CAMERA_FILE_NAME, "");
	}

	/**
	 * Takes fileName before context, unlike most setters here.
	 */
	public static void setCameraFileName(String fileName, Context context) {
		putString(app(context), CAMERA_FILE_NAME, fileName);
	}

	// ---------------- 默认地址：{地址id, 收货人, 电话, 地址} ----------------

	private static String[] getAddr(Context context, String slot) {
		// Returns four elements in the order id, name, phone, address; each is null when the slot
		// was never saved or was cleaned.
		SharedPreferences sp = getSp(context, orderDataSp);
		return new String[] { sp.getString(slot + "_id", null), sp.getString(slot + "_name", null),
				sp.getString(slot + "_phone", null), sp.getString(slot + "_addr", null) };
	}

	private static void setAddr(Context context, String slot, String addrId, String name,
			String phone, String addr) {
		// All four keys go through one editor and one commit, so a slot is written as a unit.
		getSp(context, orderDataSp).edit().putString(slot + "_id", addrId)
				.putString(slot + "_name", name).putString(slot + "_phone", phone)
				.putString(slot + "_addr", addr).commit();
	}

	private static void cleanAddr(Context context, String slot) {
		// Removes only this slot's keys; other slots in the file are untouched.
		getSp(context, orderDataSp).edit().remove(slot + "_id").remove(slot + "_name")
				.remove(slot + "_phone").remove(slot + "_addr").commit();
	}

	public static String[] getGloveAddr(Context context) {
		return getAddr(context, ADDR_GLOVES);
	}

	/**
	 * Slot setters take their arguments in different orders (here addr, name, phone, addrId,
	 * context); each maps them onto setAddr's addrId, name, phone, addr order, so check the
	 * signature when calling.
	 */
	public static void setGlovesAddr(String addr, String name, String phone, String addrId,
			Context context) {
		setAddr(context, ADDR_GLOVES, addrId, name, phone, addr);
	}

	public static void cleanGlovesAddr(Context context) {
		cleanAddr(context, ADDR_GLOVES);
	}

	public static String[] getReleaseAddr(Context context) {
		return getAddr(context, ADDR_RELEASE);
	}

	/**
	 * Argument order here is addr, addrId, name, phone.
	 */
	public static void setReleaseAddr(Context context, String addr, String addrId, String name,
			String phone) {
		setAddr(context, ADDR_RELEASE, addrId, name, phone, addr);
	}

	public static void cleanReleaseAddr(Context context) {
		cleanAddr(context, ADDR_RELEASE);
	}

	public static String[] getSecondOrderAddr(Context context) {
		return getAddr(context, ADDR_SECOND_ORDER);
	}

	/**
	 * Argument order here is addr, phone, name, addrId, the same as the maintain-order setter.
	 */
	public static void setSecondOrderAddr(Context context, String addr, String phone, String name,
			String addrId) {
		setAddr(context, ADDR_SECOND_ORDER, addrId, name, phone, addr);
	}

	public static void cleanSecondOrderAddr(Context context) {
		cleanAddr(context, ADDR_SECOND_ORDER);
	}

	public static String[] getMaintainOrderAddr(Context context) {
		return getAddr(context, ADDR_MAINTAIN_ORDER);
	}

	public static void setMaintainOrderAddr(Context context, String addr, String phone,
			String name, String addrId) {
		setAddr(context, ADDR_MAINTAIN_ORDER, addrId, name, phone, addr);
	}

	public static void cleanMaintainOrderAddr(Context context) {
		cleanAddr(context, ADDR_MAINTAIN_ORDER);
	}

	public static String[] getReverseGoodsAddr(Context context) {
		return getAddr(context, ADDR_REVERSE_GOODS);
	}

	/**
	 * Same argument order as setReleaseAddr.
	 */
	public static void setReverseGoodsAddr(Context context, String addr, String addrId, String name,
			String phone) {
		setAddr(context, ADDR_REVERSE_GOODS, addrId, name, phone, addr);
	}

	public static void cleanReverseGoodsAddr(Context context) {
		cleanAddr(context, ADDR_REVERSE_GOODS);
	}
}
