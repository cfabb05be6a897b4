/*
 * Checks the hot topic screen against the test server: a first page of three rows, pull-down
 * refresh, pull-up paging, a refresh that fails, and what a tap on a row starts. The tests read
 * rows through the adapter wrapped by the pull-to-refresh list's HeaderViewListAdapter, so header
 * rows are not counted. A failed request is produced by pointing the sphhd.server system property
 * elsewhere. The property is put back in a finally block, so later requests go to server.base
 * again.
 */
package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.HotTopicActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** HotTopicActivity: the hot topics of the stand-in; a tap opens the screen the item's type names. */
public class HotTopicTest extends BrowseBase {

	/** Taps the row showing text and returns the started intent. */
	private static Intent tap(HotTopicActivity act, ListView lv, String text) {
		tapRow(lv, text);
		// Returns the next started activity, so each call consumes one started intent; a tap that
		// starts nothing yields null.
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void pullDownReplacesTheRowsAndPullUpAddsThePage() throws Exception {
		HotTopicActivity act = Robolectric.buildActivity(HotTopicActivity.class, new Intent().putExtra("From", 0))
				.setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) act.findViewById(R.id.act_hot_topic_listview);
		// The wrapped adapter holds only the data rows; the outer adapter's count would also
		// include headers and footers.
		final ListAdapter rows = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(waitFor(() -> !ptr.isRefreshing() && rows.getCount() == 3));
		// setRefreshing(true) triggers a pull-down load, and isRefreshing turning false marks its
		// end; the server data is unchanged, so the count stays three.
		ptr.setRefreshing(true);
		assertTrue(waitFor(() -> !ptr.isRefreshing()));
		assertEquals(3, rows.getCount());

		// Appends ten copies of advert 7001 with ids 7201 to 7210, each parsed afresh from the
		// original's text so setting AdvertID leaves 7001 itself untouched.
		for (int i = 0; i < 10; i++) {
			server.list("hotAdverts").put(new JSONObject(server.find("hotAdverts", "AdvertID", "7001").toString())
					.put("AdvertID", String.valueOf(7201 + i)));
		}
		ptr.setRefreshing(true);
		assertTrue(waitFor(() -> !ptr.isRefreshing()));
		// The server now holds 13 adverts but a refresh shows 10, one page; the pull-up brings the
		// remaining 3 for 13.
		assertEquals(10, rows.getCount());
		act.onPullUpToRefresh(ptr);
		assertTrue(waitFor(() -> rows.getCount() == 13));
	}

	@Test
	public void failedRefreshKeepsTheRowsShownAndPullAgainLoads() throws Exception {
		HotTopicActivity act = Robolectric.buildActivity(HotTopicActivity.class, new Intent().putExtra("From", 0))
				.setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) act.findViewById(R.id.act_hot_topic_listview);
		final ListAdapter rows = ((HeaderViewListAdapter) ptr.getRefreshableView().getAdapter()).getWrappedAdapter();
		assertTrue(waitFor(() -> !ptr.isRefreshing() && rows.getCount() == 3));
		System.setProperty("sphhd.server", closedPort());
		// The property is swapped only around this refresh, so the retry further down reaches the
		// working server.
		try {
			ptr.setRefreshing(true);
			assertTrue(waitFor(() -> !ptr.isRefreshing()));
		} finally {
			System.setProperty("sphhd.server", server.base);
		}
		// A failed refresh must leave the list visible with its three rows, not replace them.
		assertEquals(View.VISIBLE, ptr.getVisibility());
		assertEquals(3, rows.getCount());
		ptr.setRefreshing(true);
		assertTrue(waitFor(() -> !ptr.isRefreshing() && rows.getCount() == 3));
	}

	@Test
	public void hotTopicsListAndTapOpensItsScreen() throws Exception {
		HotTopicActivity act = Robolectric.buildActivity(HotTopicActivity.class, new Intent().putExtra("From", 0))
				.setup().get();
		assertEquals("热门专题", ((TextView) act.findViewById(R.id.top_bar_titleTv)).getText().toString());
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.act_hot_topic_listview)).getRefreshableView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(lv).containsAll(Arrays.asList("爱马仕闲置专场", "香奈儿经典款", "包袋保养指南", "去看看"));
			}
		}));
		assertTrue(!texts(lv).contains("冬季养护季"));

		Intent brand = tap(act, lv, "爱马仕闲置专场");
		// A topic of brand type opens SecondBrandListAct2 and passes BrandID=1 in the parameters
		// extra.
		assertEquals(SecondBrandListAct2.class.getName(), brand.getComponent().getClassName());
		assertEquals("BrandID=1", brand.getStringExtra("parameters"));
		// The tap is logged as a browse record.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.find("guestHistory", "BrowsePageID", "7001") != null;
			}
		}));

		// The brand list is built from the exact intent the tap started, so it loads with the
		// topic's parameters and shows the topic title as its own title.
		final SecondBrandListAct2 list = Robolectric.buildActivity(SecondBrandListAct2.class, brand).setup().get();
		final ListView goods = ((PullToRefreshListView) list.findViewById(R.id.activity_secondbrand_list2_lv)).getRefreshableView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(goods).equals(Arrays.asList("爱马仕 Birkin 30 手提包"));
			}
		}));
		assertEquals("爱马仕闲置专场", ((TextView) list.findViewById(R.id.top_bar_titleTv)).getText().toString());
		assertTrue(texts(goods).contains("爱马仕 Hermes"));
		// Opening the brand list adds a second guest history record; the one at index 1 must carry
		// the topic title as its page description.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray h = server.list("guestHistory");
				return h.length() == 2 && "爱马仕闲置专场".equals(h.getJSONObject(1).optString("BrowsePageDescription"));
			}
		}));

		// The topic screen is still live, so a second tap consumes the next started intent, here
		// the goods detail for ProductID=502.
		Intent ware = tap(act, lv, "香奈儿经典款");
		assertEquals(SecondHandWareDetailAct.class.getName(), ware.getComponent().getClassName());
		assertEquals("ProductID=502", ware.getStringExtra("parameters"));
	}
}
