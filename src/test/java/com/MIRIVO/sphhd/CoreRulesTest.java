/*
 * Checks the shared rules the screens build on: NetController and NetControllerV170 requests,
 * their callbacks and cache, the login and address preferences, AdsUtil deep-link routes and the
 * share dialog. The network tests pass a Recorder as the listener and wait in waitSize until
 * enough callbacks are logged. They then compare the logged strings in order, each tagged with the
 * thread it ran on. The share test turns the WeChat-installed flag on only inside try/finally, so
 * later tests start with it off.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;

import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules of the core that the screens rest on: transport, callbacks, cache, prefs, ad routes. */
public class CoreRulesTest extends ScreenTest {

	/** Records the callbacks in order, with the thread each ran on. */
	private static class Recorder implements OnNetResultListener, OnNetResultListenerV170 {
		/**
		 * Entries look like "complete 7@main"; tests read this list directly once waitSize has
		 * seen enough of them.
		 */
		final List<String> calls = new ArrayList<String>();
		final Thread main = Looper.getMainLooper().getThread();

		/**
		 * Synchronized together with size because results arrive on a worker thread while other
		 * callbacks run on the main thread.
		 */
		private synchronized void add(String call) {
			calls.add(call + (Thread.currentThread() == main ? "@main" : "@worker"));
		}

		public void onNetResult(String json, int flag) {
			add("result " + flag + " " + json);
		}

		public void onNetComplete(int flag) {
			add("complete " + flag);
		}

		/**
		 * The V170 overload logs the parsed envelope as code then data, e.g. "result 3 0 {...}".
		 */
		public void onNetResult(BaseParamBean bean, int flag) {
			add("result " + flag + " " + bean.getCode() + " " + bean.getData());
		}

		public void onLoadCache(Object obj) {
			add("cache " + obj);
		}

		public void onNetComplete(boolean isNeedSaveCache, int flag) {
			add("complete " + isNeedSaveCache + " " + flag);
		}

		synchronized int size() {
			return calls.size();
		}
	}

	/**
	 * Passes once the recorder holds at least n entries and fails the test if waitFor gives up
	 * first; exact counts are checked afterwards with size.
	 */
	private static void waitSize(final Recorder r, final int n) {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.size() >= n;
			}
		}));
	}

	@Test
	public void ncPostsParamAndCallsBackInOrderOrEmptyOnFailure() throws Exception {
		NetController nc = new NetController();
		Recorder r = new Recorder();
		// The value mixes non-ASCII text and an ampersand, so the lookup below proves the
		// parameter reached the server unaltered.
		String param = nc.getJsonStr(nc.getStrArr("BrowseEntryID", "BrowsePageDescription"),
				nc.getStrArr("A100", "首页 & 浮层"));
		nc.requestNet("ApiConfig/AddGuestHistory", param, r, 7);
		waitSize(r, 2);
		// The result arrives on the worker thread, and only then the completion on the main
		// thread.
		assertEquals("result 7 {\"Success\":true}@worker", r.calls.get(0));
		assertEquals("complete 7@main", r.calls.get(1));
		assertEquals("首页 & 浮层", server.find("guestHistory", "BrowseEntryID", "A100")
				.getString("BrowsePageDescription"));

		Recorder failed = new Recorder();
		// An unknown action still yields a result, with an empty string in place of JSON, followed
		// by the usual completion.
		new NetController().requestNet("No/SuchAction", "{}", failed, 8);
		waitSize(failed, 2);
		assertEquals("result 8 @worker", failed.calls.get(0));
		assertEquals("complete 8@main", failed.calls.get(1));
	}

	@Test
	public void cancelTaskSuppressesCallbacks() throws Exception {
		NetController nc = new NetController();
		Recorder r = new Recorder();
		synchronized (server) { // the stand-in answers only after the cancel
			nc.requestNet("ApiConfig/AddGuestHistory", "{}", r, 1);
			nc.cancelTask();
		}
		// The sleep lets the worker finish and idling runs anything it posted; zero entries means
		// neither result nor completion got past the cancel.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, r.size());
	}

	@Test
	public void v170ParsesEnvelopeAndServesCacheFirst() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetControllerV170 v170 = new NetControllerV170();
		Recorder r = new Recorder();
		// The cache callback runs on the main thread before requestNet returns, with null because
		// nothing has been saved yet under this key.
		v170.requestNet("app/upgrade/latest", v170.getParams(null, null), r, true, true, 3, "core_test");
		assertEquals("cache null@main", r.calls.get(0));
		waitSize(r, 3);
		assertTrue(r.calls.get(1), r.calls.get(1).startsWith("result 3 0 {\"version\":171"));
		assertEquals("complete true 3@main", r.calls.get(2));
		// Saves under the same "core_test" key, so the next requests load "cached" before going to
		// the network.
		v170.saveCacheData("cached");

		// cancelTask, then a request made from inside onLoadCache: one network request only.
		final NetControllerV170 again = new NetControllerV170();
		// Only the first cache callback re-requests; the nested request calls onLoadCache again at
		// size 2. Four entries therefore means two cache loads plus one result and one completion,
		// none of them from the cancelled request.
		final Recorder r2 = new Recorder() {
			@Override
			public void onLoadCache(Object obj) {
				super.onLoadCache(obj);
				if (size() == 1) {
					again.cancelTask();
					again.requestNet("app/upgrade/latest", "{}", this, true, false, 4, "core_test");
				}
			}
		};
		again.requestNet("app/upgrade/latest", "{}", r2, true, false, 4, "core_test");
		waitSize(r2, 4);
		// Waiting past the fourth entry and idling again gives any stray callback time to land
		// before the exact count check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cache cached@main", r2.calls.get(0));
		assertEquals("cache cached@main", r2.calls.get(1));
		assertEquals(4, r2.size());
	}

	@Test
	public void logoutClearsLoginReadUnderSetLoginStatus() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtils.setCustomerID(ctx, "1001");
		PreferenceUtils.setNickName(ctx, "卖家小王");
		PreferenceUtils.setLoginStatus(ctx, true);
		PreferenceUtils.setReleaseAddr(ctx, "上海市", "7", "王", "13800000001");
		assertTrue(PreferenceUtils.isLogin(ctx));
		// getReleaseAddr returns, in slot 0, the second argument given to setReleaseAddr.
		assertEquals("7", PreferenceUtils.getReleaseAddr(ctx)[0]);

		// After both clears the strings read back empty, the release address slot reads null, and
		// the glove address array still has four elements.
		PreferenceUtils.clearUserData(ctx);
		PreferenceUtils.clearOrderData(ctx);
		assertFalse(PreferenceUtils.isLogin(ctx));
		assertEquals("", PreferenceUtils.getCustomerID(ctx));
		assertEquals("", PreferenceUtils.getNickName(ctx));
		assertNull(PreferenceUtils.getReleaseAddr(ctx)[0]);
		assertEquals(4, PreferenceUtils.getGloveAddr(ctx).length);
	}

	@Test
	public void adRoutesAndServerSetting() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Unknown paths under the sph scheme and links with another scheme both give null instead
		// of an intent.
		assertNull(AdsUtil.go2NextAct(ctx, Uri.parse("sph://xinShangApp/noSuchScreen?a=1")));
		assertNull(AdsUtil.go2NextAct(ctx, Uri.parse("http://web.shop.example/home")));
		Intent home = AdsUtil.go2NextAct(ctx,
				Uri.parse("sph://xinShangApp/home?key_advertID=9001&key_modularType=A100"));
		assertNotNull(home);
		// The home path routes to MainActivity and copies the query parameters across as string
		// extras.
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("9001", home.getStringExtra("key_advertID"));
		assertEquals("A100", home.getStringExtra("key_modularType"));

		// With the sphhd.server property set, getUrl prefixes the action with the server's base;
		// once it is cleared, serverUrl returns a URL under BASE_URL unchanged.
		assertEquals(server.base + "Customer/LoginCustomer",
				new NetController().getUrl("Customer/LoginCustomer"));
		String old = System.getProperty("sphhd.server");
		System.clearProperty("sphhd.server");
		try {
			assertEquals(NetConstant.BASE_URL + "a/b", NetConstant.serverUrl(NetConstant.BASE_URL + "a/b"));
		} finally {
			// Restores the property in finally, so later requests in the run still reach the same
			// server.
			System.setProperty("sphhd.server", old);
		}
	}

	@Test
	public void shareButtonsGoToWeChatAndWeibo() {
		// A bare Activity that has been through setup is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> auth = new ArrayList<String>();
		WeiboAuthListener listener = new WeiboAuthListener() {
			public void onComplete(Bundle values) {
				auth.add("complete");
			}

			public void onWeiboException(WeiboException e) {
				auth.add("error");
			}

			public void onCancel() {
				auth.add("cancel");
			}
		};
		// The "501" argument is the id that ends the shared page URL checked below.
		SharedDialog dialog = Util.showSharedDialog(activity, null, "标题", "描述", 0, "501", listener, null);
		assertTrue(dialog.isShowing());
		// With WeChat reported as missing, the friend button only shows a toast.
		dialog.findViewById(R.id.shared_dialog_shared2friend).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.setInstalled(true);
		try {
			// The dialog is shown again before each further button is tapped.
			dialog.showDialog();
			dialog.findViewById(R.id.shared_dialog_shared2friendcircle).performClick();
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			// The friend-circle button sends a timeline request whose web page URL is
			// SECOND_PAGE_URL followed by the id.
			assertEquals(NetConstant.SECOND_PAGE_URL + "501", req.message.mediaObject.webpageUrl);
		} finally {
			WXAPIFactory.setInstalled(false);
		}
		dialog.showDialog();
		// The Weibo button ends with only onCancel reaching the listener, and it leaves the dialog
		// closed.
		dialog.findViewById(R.id.shared_dialog_shared2weibo).performClick();
		assertEquals("[cancel]", auth.toString());
		assertFalse(dialog.isShowing());
	}
}
