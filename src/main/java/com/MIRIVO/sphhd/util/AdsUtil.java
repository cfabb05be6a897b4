/*
 * Turns an advertising link into an Intent. go2NextAct accepts only the sph scheme, compared
 * exactly, and the xinShangApp host, compared ignoring case. It picks the target activity from the
 * first path segment and copies chosen query parameters into extras through putQuery and
 * putIntQuery. Targets that need an account send a logged-out user to LoginActivity instead. Every
 * recognised target also gets key_advertID and key_modularType when present; an unknown target, or
 * a link with no path, returns null.
 */
package com.MIRIVO.sphhd.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.MIRIVO.sphhd.AddGlovesAct;
import com.MIRIVO.sphhd.AllTypeAct;
import com.MIRIVO.sphhd.AuthenticateBusinessAct;
import com.MIRIVO.sphhd.CleanAndMaintainAct;
import com.MIRIVO.sphhd.HotTopicActivity;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.MyCouponAct;
import com.MIRIVO.sphhd.MyFavorAct;
import com.MIRIVO.sphhd.MyGlovesAct;
import com.MIRIVO.sphhd.MyGlovesDetailAct;
import com.MIRIVO.sphhd.PersonalSpaceAct;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.WareDetailActivity;
import com.MIRIVO.sphhd.MyReleaseAct;
import com.MIRIVO.sphhd.ReleaseSecondHandAct;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.SpecialDetailAct;
import com.MIRIVO.sphhd.WebViewClientAct;
import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.constant.KeyConstant;
import com.MIRIVO.sphhd.constant.TargetConstant;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;

import java.util.List;

/**
 * 广告跳转：protocalUrl形如 sph://xinShangApp/&lt;TargetConstant&gt;?key=value，
 * 得到打开对应页面的Intent，不能识别时为null
 */
public class AdsUtil {
	public static final String SCHEME = "sph";
	public static final String HOST = "xinShangApp";

	public static Intent go2NextAct(Context context, Uri uri) {
		if (uri == null || !SCHEME.equals(uri.getScheme()) || !HOST.equalsIgnoreCase(uri.getHost())) {
			return null;
		}
		List<String> segments = uri.getPathSegments();
		if (segments == null || segments.isEmpty()) {
			return null;
		}
		String target = segments.get(0);
		Intent intent = null;
		if (TargetConstant.HOME.equals(target)) {
			intent = new Intent(context, MainActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, a running MainActivity is reused: activities above it
			// close and it receives the intent through onNewIntent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(KeyConstant.KEY_MAIN_TAB, Config.MAIN_TAB_HOME);
			putQuery(intent, uri, KeyConstant.KEY_TYPE_ID);
			putQuery(intent, uri, KeyConstant.KEY_REQUEST_MODEL_TYPE);
			putQuery(intent, uri, KeyConstant.KEY_PAGE_INDEX);
		} else if (TargetConstant.SECOND_HAND_WARE_DETAIL.equals(target)) {
			// The link's ProductID is renamed to key_product_id; a WARE_DETAIL link with
			// ProductID=12 carries "12", and a missing ProductID puts a null extra.
			intent = new Intent(context, SecondHandWareDetailAct.class).putExtra("key_product_id",
					uri.getQueryParameter("ProductID"));
		} else if (TargetConstant.WARE_DETAIL.equals(target)) {
			intent = new Intent(context, WareDetailActivity.class).putExtra("key_product_id",
					uri.getQueryParameter("ProductID"));
		} else if (TargetConstant.PERSONAL_SPACE.equals(target)) {
			intent = new Intent(context, PersonalSpaceAct.class);
			putQuery(intent, uri, "key_seller_id");
		} else if (TargetConstant.ORDER_LIST.equals(target)) {
			// Ordertype becomes int 1 only for the exact string "1"; anything else, or no value,
			// gives 0, and the extra is added even when the intent falls back to LoginActivity.
			intent = new Intent(context, PreferenceUtils.isLogin(context) ? MaintainOrderListActivity.class
					: LoginActivity.class).putExtra("Ordertype", "1".equals(uri.getQueryParameter("Ordertype")) ? 1 : 0);
		} else if (TargetConstant.MY_RELEASE.equals(target)) {
			intent = new Intent(context, PreferenceUtils.isLogin(context) ? MyReleaseAct.class : LoginActivity.class);
		} else if (TargetConstant.RELEASE_SECOND_HAND.equals(target)) {
			intent = new Intent(context, PreferenceUtils.isLogin(context) ? ReleaseSecondHandAct.class : LoginActivity.class);
		} else if (TargetConstant.ALL_TYPE.equals(target)) {
			intent = new Intent(context, AllTypeAct.class);
			putQuery(intent, uri, "tagId");
		} else if (TargetConstant.WARE_LIST.equals(target)) {
			intent = new Intent(context, CleanAndMaintainAct.class);
			putQuery(intent, uri, "tagId");
			putQuery(intent, uri, "parameters");
		} else if (TargetConstant.FILTER_LIST.equals(target)) {
			intent = new Intent(context, SecondHand_ListAct2.class);
			for (String key : new String[] { "parameters", "key_filter", "key_img_url", "key_content", "key_is_show_filter" }) {
				putQuery(intent, uri, key);
			}
			// pageIndex goes in as an int, unlike the string extras above it.
			putIntQuery(intent, uri, "pageIndex");
		} else if (TargetConstant.SECOND_BRAND_LIST.equals(target)) {
			intent = new Intent(context, SecondBrandListAct2.class);
			putQuery(intent, uri, "parameters");
			putQuery(intent, uri, "HomeDescription");
		} else if (TargetConstant.HOT_TOPIC.equals(target)) {
			intent = new Intent(context, HotTopicActivity.class);
			putIntQuery(intent, uri, "From");
		} else if (TargetConstant.SPECIAL_DETAIL.equals(target)) {
			intent = new Intent(context, SpecialDetailAct.class);
			for (String key : new String[] { "specialTopicId", "key_title", "shareUrl", "shareImg", "desc" }) {
				putQuery(intent, uri, key);
			}
		} else if (TargetConstant.RELEASE_GLOVES.equals(target)) {
			intent = new Intent(context, PreferenceUtils.isLogin(context) ? AddGlovesAct.class : LoginActivity.class);
		} else if (TargetConstant.WHITE_GLOVES_LIST.equals(target)) {
			intent = new Intent(context, PreferenceUtils.isLogin(context) ? MyGlovesAct.class : LoginActivity.class);
		} else if (TargetConstant.WHITE_GLOVES_DETAIL.equals(target)) {
			intent = new Intent(context, MyGlovesDetailAct.class);
			putQuery(intent, uri, KeyConstant.KEY_BOOKNUM);
			putQuery(intent, uri, KeyConstant.KEY_BOOKID);
		} else if (TargetConstant.MY_COUPON.equals(target)) {
			if (PreferenceUtils.isLogin(context)) {
				intent = new Intent(context, MyCouponAct.class);
				putQuery(intent, uri, "couponCode");
			} else {
				intent = new Intent(context, LoginActivity.class);
			}
		} else if (TargetConstant.SPECIAL_TOPIC.equals(target)) {
			intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(KeyConstant.KEY_MAIN_TAB, Config.MAIN_TAB_SPECIAL_TOPIC);
			putQuery(intent, uri, KeyConstant.KEY_TYPE_ID);
			putQuery(intent, uri, KeyConstant.KEY_PAGE_INDEX);
		} else if (TargetConstant.LOGIN.equals(target)) {
			intent = new Intent(context, LoginActivity.class);
		} else if (TargetConstant.WEB_VIEW_CLIENT.equals(target)) {
			intent = new Intent(context, WebViewClientAct.class);
			putQuery(intent, uri, KeyConstant.KEY_TITLE);
			putQuery(intent, uri, KeyConstant.KEY_URL);
			putQuery(intent, uri, "shareUrl");
			putQuery(intent, uri, "shareImg");
			putQuery(intent, uri, KeyConstant.KEY_DESC);
		} else if (TargetConstant.CHAT.equals(target)) {
			if (PreferenceUtils.isLogin(context)) {
				intent = new Intent(context, ChatActivity.class);
				String userId = uri.getQueryParameter(KeyConstant.KEY_USER_ID);
				// Without a user id the chat opens with Config.SERVICE_NUM.
				intent.putExtra(KeyConstant.KEY_USER_ID, userId == null ? Config.SERVICE_NUM : userId);
				putQuery(intent, uri, KeyConstant.KEY_NICK_NAME);
			} else {
				intent = new Intent(context, LoginActivity.class);
			}
		} else if (TargetConstant.SUPPLIER.equals(target)) {
			intent = new Intent(context, AuthenticateBusinessAct.class);
		} else if (TargetConstant.MY_FAVOR.equals(target)) {
			intent = new Intent(context, PreferenceUtils.isLogin(context) ? MyFavorAct.class : LoginActivity.class);
		}
		// Only an unknown target reaches here with null, since each known branch assigns an
		// intent.
		if (intent == null) {
			return null;
		}
		// Added for every recognised target, including the LoginActivity fallbacks.
		putQuery(intent, uri, "key_advertID");
		putQuery(intent, uri, "key_modularType");
		return intent;
	}

	/** 把整数查询参数key（存在且是数字时）作为int放进Intent */
	private static void putIntQuery(Intent intent, Uri uri, String key) {
		String value = uri.getQueryParameter(key);
		// Only an optional minus and digits pass, so "12" gives 12 and "12a" or "" add nothing; a
		// digit string outside int range passes the check and makes parseInt throw
		// NumberFormatException.
		if (value != null && value.matches("-?\\d+")) {
			intent.putExtra(key, Integer.parseInt(value));
		}
	}

	/** 把查询参数key（存在时）原样放进Intent */
	private static void putQuery(Intent intent, Uri uri, String key) {
		String value = uri.getQueryParameter(key);
		// An absent parameter adds no extra, leaving the receiver's default; a present but empty
		// value is stored as "".
		if (value != null) {
			intent.putExtra(key, value);
		}
	}
}
