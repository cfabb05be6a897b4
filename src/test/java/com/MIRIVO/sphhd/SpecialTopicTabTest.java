/*
 * Tests the special-topics tab of MainActivity. Its pager holds one HomeSpecialTopicChildFrag per
 * type in the static HomeSpecialTopicFrag.fragmentsMap, keyed by type id, with "-1" for the all
 * tab. Because that map is static, each test clears it first and drains the AsyncTask pool
 * afterwards, so a request from one test cannot land in the next. open builds MainActivity,
 * switches to the tab and waits for four pages. list, rows and waitRows reach into a child's
 * pull-to-refresh list to count its loaded rows. The tests cover paging, a failed page retried,
 * links to one type, and a type with no topics.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.fragment.HomeSpecialTopicChildFrag;
import com.MIRIVO.sphhd.fragment.HomeSpecialTopicFrag;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The special-topics tab of MainActivity. */
public class SpecialTopicTabTest extends ScreenTest {
	/**
	 * Kept so tests can read the intents that MainActivity starts.
	 */
	private MainActivity mMain;

	/** New tab pages for the new screen; the titles stay, as an older screen's pager counts them. */
	@Before
	public void clearTabs() {
		// Without this, lookups would reach pages from an earlier test's map, whose views belong
		// to a screen already destroyed.
		HomeSpecialTopicFrag.fragmentsMap = null;
	}

	/** Lets the requests still running reach their (old) screen before the next test. */
	@After
	public void drain() {
		// AsyncTask's shared pool is cast to ThreadPoolExecutor so its active count and queue can
		// be read; waitFor idles the main looper each round so finished tasks can post back.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
		// One more idle delivers whatever the last task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The four pages match the four type titles, so waiting for that count means the type list has
	 * loaded.
	 */
	private ViewPager open(Intent intent) {
		mMain = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		mMain.findViewById(R.id.activity_main_tab_special).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ViewPager pager = (ViewPager) mMain.findViewById(R.id.home_special_topic_pager);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 4;
			}
		}));
		return pager;
	}

	private static PullToRefreshListView list(String typeId) {
		return (PullToRefreshListView) HomeSpecialTopicFrag.fragmentsMap.get(typeId).getView()
				.findViewById(R.id.home_special_topic_child_frag_lv);
	}

	private static HeaderViewListAdapter rows(String typeId) {
		return (HeaderViewListAdapter) list(typeId).getRefreshableView().getAdapter();
	}

	/**
	 * Counts through the wrapped adapter so header rows are left out, and also requires the
	 * refresh to be over, so a pull still running is not taken as done.
	 */
	private static boolean waitRows(final String typeId, final int count) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				HomeSpecialTopicChildFrag child = HomeSpecialTopicFrag.fragmentsMap.get(typeId);
				return child.getView() != null && rows(typeId).getWrappedAdapter().getCount() == count
						&& !list(typeId).isRefreshing();
			}
		});
	}

	@Test
	public void typeTabsTopicsPagingEmptyTypeAndTap() {
		ViewPager pager = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		String[] titles = { "全部", "新品", "特惠", "活动" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
		// The all tab first shows two topics; a pull-up adds one, so the third row after the
		// headers is the newly loaded topic 901.
		assertTrue(waitRows("-1", 2));
		HomeSpecialTopicFrag.fragmentsMap.get("-1").onPullUpToRefresh(list("-1"));
		assertTrue(waitRows("-1", 3));
		assertEquals(server.base + "img/topic901.png", ((AdvBean) rows("-1").getItem(rows("-1").getHeadersCount() + 2))
				.getImgUrl());

		ListView lv = list("-1").getRefreshableView();
		// first is the position just past the headers, the first topic row; tapping it opens
		// WebViewClientAct on that topic's page URL.
		int first = rows("-1").getHeadersCount();
		lv.performItemClick(lv.getChildAt(first), first, first);
		Intent next = shadowOf(mMain).getNextStartedActivity();
		assertEquals(WebViewClientAct.class.getName(), next.getComponent().getClassName());
		assertEquals(server.base + "page/topic903.html", next.getStringExtra("key_url"));

		pager.setCurrentItem(1);
		assertTrue(waitRows("1", 2));
		// Type 3 has no topics, so its page shows the net_err view with the empty-topic text
		// instead of rows.
		pager.setCurrentItem(3);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View err = HomeSpecialTopicFrag.fragmentsMap.get("3").getView().findViewById(R.id.net_err);
				return err.getVisibility() == View.VISIBLE && "暂无专题"
						.equals(((TextView) err.findViewById(R.id.net_err_textview)).getText().toString());
			}
		}));
	}

	@Test
	public void failedPullUpIsRetriedOnTheSamePage() throws Exception {
		// Copies topic 901 as 904 to 906, each with its own image, so the all tab has further
		// pages to load.
		for (int id = 904; id <= 906; id++) {
			server.list("topics").put(new JSONObject(server.find("topics", "SpecialTopicID", "901").toString())
					.put("SpecialTopicID", String.valueOf(id)).put("Img", server.base + "img/topic" + id + ".png"));
		}
		open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(waitRows("-1", 2));
		// Points the app at a closed port through the sphhd.server property so the pull-up fails
		// with the net_err toast; the finally block restores the base so later requests reach
		// StubServer again.
		System.setProperty("sphhd.server", closedPort());
		try {
			HomeSpecialTopicFrag.fragmentsMap.get("-1").onPullUpToRefresh(list("-1"));
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return mMain.getString(R.string.net_err).equals(ShadowToast.getTextOfLatestToast());
				}
			}));
		} finally {
			System.setProperty("sphhd.server", server.base);
		}
		// The retry must ask for the page that failed: four rows with topic 904 third means that
		// page was not skipped.
		HomeSpecialTopicFrag.fragmentsMap.get("-1").onPullUpToRefresh(list("-1"));
		assertTrue(waitRows("-1", 4));
		assertEquals(server.base + "img/topic904.png", ((AdvBean) rows("-1").getItem(rows("-1").getHeadersCount() + 2))
				.getImgUrl());
	}

	@Test
	public void afterATypeLinkAllTabPagesShowJustTheirRows() {
		// AdsUtil turns the type link into a MainActivity intent that opens the tab on type 2.
		ViewPager pager = open(AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(),
				Uri.parse("sph://xinShangApp/specialTopic?typeId=2")));
		assertTrue(waitRows("2", 1));
		pager.setCurrentItem(0);
		assertTrue(waitRows("-1", 2));
		HomeSpecialTopicChildFrag all = HomeSpecialTopicFrag.fragmentsMap.get("-1");
		// After a pull-up to three rows, a pull-down must reset the all tab to its first page of
		// two rather than keep or append rows.
		all.onPullUpToRefresh(list("-1"));
		assertTrue(waitRows("-1", 3));
		all.onPullDownToRefresh(list("-1"));
		assertTrue(waitRows("-1", 2));
	}

	@Test
	public void specialTopicLinkOpensTheTabOnItsType() {
		Intent intent = AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(),
				Uri.parse("sph://xinShangApp/specialTopic?typeId=2"));
		ViewPager pager = open(intent);
		// Index 2 is type 2's page, as the titles run all, then types 1 to 3.
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page's view may not exist yet, so the wait checks it before reading the
				// adapter; the first row after the headers must be topic 902.
				if (HomeSpecialTopicFrag.fragmentsMap.get("2").getView() == null) {
					return false;
				}
				HeaderViewListAdapter rows = rows("2");
				return rows.getCount() > rows.getHeadersCount() && (server.base + "img/topic902.png")
						.equals(((AdvBean) rows.getItem(rows.getHeadersCount())).getImgUrl());
			}
		}));
	}
}
