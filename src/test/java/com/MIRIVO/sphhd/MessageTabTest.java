/*
 * Tests the messages tab of MainActivity against the test server: loading the first page, paging
 * on pull-up, clearing the unread dot, emptying on logout, and a refused refresh followed by a
 * pull-up. The message rows are read through the adapter wrapped by the list's header adapter.
 * waitRows polls the row count because pages arrive asynchronously.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.MIRIVO.sphhd.fragment.SysMessageFragment;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab of MainActivity. */
public class MessageTabTest extends ScreenTest {

	/**
	 * The pull-to-refresh list adds header views, so its adapter is a HeaderViewListAdapter and
	 * the message rows come from the wrapped adapter.
	 */
	private static ListAdapter rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static boolean waitRows(final PullToRefreshListView list, final int count) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() == count;
			}
		});
	}

	private static SysMessageFragment fragment(MainActivity main) {
		SysMessageFragment fragment = null;
		// Scans every attached fragment and keeps the last SysMessageFragment, returning null if
		// the tab never added one.
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SysMessageFragment) {
				fragment = (SysMessageFragment) f;
			}
		}
		return fragment;
	}

	@Test
	public void listsMessagesPagesOnPullUpAndClearsTheRedDot() {
		ProfileTest.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// An unread count of 3 in the starting intent makes the red dot show before the tab is
		// opened.
		intent.putExtra("unReadSysMsgCount", 3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		View dot = main.findViewById(R.id.activity_main_message_point);
		assertEquals(View.VISIBLE, dot.getVisibility());

		main.findViewById(R.id.activity_main_tab_message).performClick();
		// Idling the main looper runs the pending fragment transaction so the list view exists.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.sys_msg_fragment_listView);
		// The first page holds five rows, and opening the tab hides the dot.
		assertTrue(waitRows(list, 5));
		assertEquals("您获得一张优惠券，请在我的优惠券中查看", rows(list).getItem(0));
		assertEquals(View.GONE, dot.getVisibility());

		SysMessageFragment fragment = fragment(main);
		// Calls the pull-up handler directly; page two adds two rows, giving seven.
		fragment.onPullUpToRefresh(list);
		assertTrue(waitRows(list, 7));
		assertEquals("欢迎使用，闲置好物等你来淘", rows(list).getItem(6));

		// logout in the settings empties the list; back on the tab it reloads, refused without a customer
		controller.pause();
		MineSetAct set = Robolectric.buildActivity(MineSetAct.class).setup().get();
		set.findViewById(R.id.act_mine_set_logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(list).getCount());
		controller.resume();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void pullUpAfterAFailedRefreshLoadsTheNextPageOnce() {
		ProfileTest.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		main.findViewById(R.id.activity_main_tab_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.sys_msg_fragment_listView);
		assertTrue(waitRows(list, 5));
		SysMessageFragment fragment = fragment(main);

		// a refresh the server refuses leaves the five rows; the pull-up then adds page 2 only
		PreferenceUtils.setCustomerID(main, "9999");
		// Customer 9999 makes the server refuse the refresh with the sign-in toast, and the five
		// rows already shown stay.
		fragment.onPullDownToRefresh(list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		PreferenceUtils.setCustomerID(main, "1001");
		fragment.onPullUpToRefresh(list);
		// The wait's result is not asserted, so the exact count check below fails if page two was
		// appended twice.
		waitRows(list, 7);
		assertEquals(7, rows(list).getCount());
		assertEquals("欢迎使用，闲置好物等你来淘", rows(list).getItem(6));
	}
}
