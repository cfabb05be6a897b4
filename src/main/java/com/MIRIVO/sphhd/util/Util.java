/*
 * Static helpers for screen size and dp conversion, sizing views against a 750-px-wide design, ad
 * list comparison, bitmap and keyboard cleanup, price formatting and link sharing. Sharing runs
 * from getShareUrl into showSharedDialog, whose three buttons either send a web page message to
 * WeChat through share2Wx or close the dialog and start Weibo authorisation through WeiboUtils.
 */
package com.MIRIVO.sphhd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

/**
 * 屏幕尺寸、布局、分享等工具
 */
public class Util {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75
		// gives 27.5+0.5, so 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int getwidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕宽度（dp） */
	public static int getPhoneWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Divides as floats and then truncates, e.g. 1080 px at density 3 gives 360.
		return (int) (dm.widthPixels / dm.density);
	}

	/** 屏幕高度（px） */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isEmpty(String str) {
		// Strings of only spaces are not empty.
		return str == null || str.equals("");
	}

	/** 从广告位进入的页面需要上传浏览记录 */
	public static boolean isNeedUpHistory(String advertId, String modularType) {
		return !isEmpty(advertId) && !isEmpty(modularType);
	}

	/** 图片地址与上次加载的不同（需要重新加载）时为true */
	public static boolean getTagWithImageView(View v, String url) {
		// Reads a tag stored under an id resource, separate from the view's plain tag; a view
		// never tagged always reports true.
		Object tag = v.getTag(R.id.home_imageview_tag1);
		return tag == null || !tag.equals(url);
	}

	/** 按750px宽的设计图设置高度：screenW*designH/750 */
	public static void setLinearHeight(View v, int designH, int w, int screenW, int l, int t,
			int r, int b) {
		// Scales the design height to the screen, e.g. designH 300 on screenW 1080 gives
		// 1080*300/750 = 432 px; integer math truncates.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, screenW * designH / 750);
		lp.setMargins(l, t, r, b);
		v.setLayoutParams(lp);
	}

	public static void setRelativeHeight(View v, int designH, int w, int screenW, int l, int t,
			int r, int b) {
		// Same scaling as setLinearHeight, with RelativeLayout params for a child of a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
				screenW * designH / 750);
		lp.setMargins(l, t, r, b);
		v.setLayoutParams(lp);
	}

	/** 设置ViewPager翻页动画的时长 */
	public static void setViewPagerScrollSpeed(ViewPager viewPager, Context context, final int ms) {
		try {
			// Replaces ViewPager's private scroller by reflection, so every scroll then lasts ms
			// and the duration ViewPager asks for is ignored; any reflection failure is logged and
			// the default speed stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(viewPager, new Scroller(context) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, ms);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isList1equalList2(List<AdvBean> list1, List<AdvBean> list2) {
		if (list1 == null || list2 == null) {
			// Two nulls are equal; a single null is not.
			return list1 == list2;
		}
		if (list1.size() != list2.size()) {
			return false;
		}
		for (int i = 0; i < list1.size(); i++) {
			AdvBean a = list1.get(i);
			AdvBean b = list2.get(i);
			// Only image URL and link URL are compared, position by position, so lists that differ
			// only in title, type or ratio compare equal.
			if (!equals(a.getImgUrl(), b.getImgUrl())
					|| !equals(a.getProtocalUrl(), b.getProtocalUrl())) {
				return false;
			}
		}
		return true;
	}

	private static boolean equals(String a, String b) {
		// Null-safe: two nulls count as equal.
		return a == null ? b == null : a.equals(b);
	}

	public static void hideInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void recycleImageView(ImageView iv) {
		if (iv == null) {
			return;
		}
		Drawable drawable = iv.getDrawable();
		// The drawable is detached before its bitmap is recycled so this view never draws a
		// recycled bitmap; any other view showing the same bitmap would still be affected.
		iv.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	/** 去掉多余的0和小数点：598.50→598.5，600.0→600 */
	public static String subZeroAndDot(Double d) {
		if (d == null) {
			return "";
		}
		// String.valueOf gives the double's short decimal form, so binary noise doesn't appear;
		// toPlainString avoids exponent form, e.g. 600.0 strips to 6E+2 but prints "600".
		return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
	}

	/**
	 * 分享链接：0 二手商品，1 服务，2 红包（arg为查询串）
	 */
	public static String getShareUrl(int type, String arg) {
		// Types 0 and 1 append arg straight to the base URL; every other type, including 2, adds
		// '?' first.
		switch (type) {
		case 0:
			return NetConstant.SECOND_PAGE_URL + arg;
		case 1:
			return NetConstant.SERVICE_PAGE_URL + arg;
		default:
			return NetConstant.RED_PACKAGE_URL + "?" + arg;
		}
	}

	/** 显示分享框（微信好友、朋友圈、微博） */
	public static SharedDialog showSharedDialog(Context context, Bitmap thumb, String title,
			String desc, int type, String arg, WeiboAuthListener authListener,
			RequestListener requestListener) {
		// Builds the link from type and arg, then uses the URL overload.
		return showSharedDialog(context, thumb, title, desc, getShareUrl(type, arg), null,
				authListener, requestListener);
	}

	/** 显示分享框，分享给定的链接 */
	public static SharedDialog showSharedDialog(final Context context, final Bitmap thumb,
			final String title, final String desc, final String url, String arg,
			final WeiboAuthListener authListener, RequestListener requestListener) {
		// A one-element array lets the listeners, created before the dialog exists, reach it once
		// it is assigned.
		final SharedDialog[] dialog = new SharedDialog[1];
		dialog[0] = new SharedDialog(context, R.style.dialog, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2Wx(context, thumb, title, desc, url, false);
				dialog[0].dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share2Wx(context, thumb, title, desc, url, true);
				dialog[0].dismiss();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before authorising, whereas the WeChat buttons dismiss after sending.
				dialog[0].dismiss();
				WeiboUtils.authorize(context, authListener);
			}
		});
		dialog[0].showDialog();
		return dialog[0];
	}

	/** 分享链接到微信好友或朋友圈 */
	private static void share2Wx(Context context, Bitmap thumb, String title, String desc,
			String url, boolean isTimeline) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, CommonUtils.WX_APP_ID, false);
		// Checks installation before registering; without WeChat a toast is shown and nothing is
		// sent.
		if (!api.isWXAppInstalled()) {
			SToast.showToast("您还没有安装微信", context);
			return;
		}
		api.registerApp(CommonUtils.WX_APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		if (thumb != null && !thumb.isRecycled()) {
			// The thumbnail is scaled to 100×100 without keeping the aspect ratio; the caller's
			// bitmap is left as is, and a recycled one is skipped.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each request a transaction id that differs from one millisecond to
		// the next.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// true sends to the timeline, false to a chat session.
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
