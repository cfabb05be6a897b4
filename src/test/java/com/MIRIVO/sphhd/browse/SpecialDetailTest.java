/*
 * Checks the topic detail screen: its heading and goods, loaded ten at a time and laid two to a
 * row, the topic's brands appended after the last page, taps on a brand row and a goods cell,
 * sharing while the picture download is pending, and an unknown topic id. The first test adds
 * eleven goods to topic 901's ProductIDs on the server before building the screen, so the first
 * request already includes them.
 */
package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.SpecialDetailAct;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SpecialDetailAct: the topic, its goods two per row paged by ten, its brands on the last page. */
public class SpecialDetailTest extends BrowseBase {

	@Test
	public void topicAndItsGoodsPaged() throws Exception {
		// The JSONArray is changed in place inside the server's topic record, so appended ids need
		// no write-back.
		JSONArray ids = server.find("topics", "SpecialTopicID", "901").getJSONArray("ProductIDs");
		for (String id : addGoods(11)) {
			ids.put(id);
		}
		final SpecialDetailAct act = Robolectric.buildActivity(SpecialDetailAct.class,
				new Intent().putExtra("specialTopicId", "901").putExtra("key_title", "冬季新品专场")).setup().get();
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.activity_special_detail_refreshLv))
				.getRefreshableView();
		// With eleven ids added the topic has 13 goods: the first page shows 10 and the pull-up
		// the remaining 3.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(lv).size() == 10;
			}
		}));
		assertTrue(texts(lv).contains("冬季新品专场"));
		assertTrue(texts(lv).contains("最新推荐"));
		// The first page's child count is saved to measure what the next page adds.
		final int firstPage = lv.getChildCount();

		act.onPullUpToRefresh(null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(lv).size() == 13;
			}
		}));
		// Two more goods rows and the three brands of the topic's goods, last.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three extra goods make two rows, the 11th with the 12th and the 13th alone, and
				// the three brands follow one row each.
				return lv.getChildCount() == firstPage + 2 + 3;
			}
		}));
		// The last child is the third brand row, which opens the brand list for BrandID=3.
		int last = lv.getChildCount() - 1;
		lv.getChildAt(last).performClick();
		Intent brand = shadowOf(act).getNextStartedActivity();
		assertEquals(SecondBrandListAct2.class.getName(), brand.getComponent().getClassName());
		assertEquals("BrandID=3", brand.getStringExtra("parameters"));

		// Three rows above the last is the final goods row, holding the 13th good alone; its item3
		// cell opens product 611.
		lv.getChildAt(last - 3).findViewById(R.id.secondhand_fragment_child_item3_Llayout).performClick();
		Intent ware = shadowOf(act).getNextStartedActivity();
		assertEquals(SecondHandWareDetailAct.class.getName(), ware.getComponent().getClassName());
		assertEquals("611", ware.getStringExtra("key_product_id"));
	}

	@Test
	public void shareWaitsForThePictureOffTheMainThread() throws Exception {
		// The share image URL points at the silent socket's port, and try-with-resources closes
		// the socket once the share check returns.
		try (ServerSocket silent = silentPort()) {
			SpecialDetailAct act = Robolectric.buildActivity(SpecialDetailAct.class, new Intent()
					.putExtra("specialTopicId", "901").putExtra("shareUrl", server.base + "topic/901")
					.putExtra("shareImg", "http://127.0.0.1:" + silent.getLocalPort() + "/img/topic901.png")).setup().get();
			assertShareWaitsForThePicture(act.findViewById(R.id.activity_special_detail_main_shareBtn), silent);
		}
	}

	@Test
	public void unknownTopicShowsTheMessage() throws Exception {
		// Topic 999 is not on the server; the screen reports that only through a toast.
		Robolectric.buildActivity(SpecialDetailAct.class, new Intent().putExtra("specialTopicId", "999")).setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "专题不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}
}
