/*
 * Checks the goods list screen against the test server: the filter it starts first, pages of ten
 * goods, the new, popular and price orders, an empty filtered result and a load the server
 * refuses. list and shows are package-visible so other tests reuse them; FilterTest reads the list
 * through list. shows waits for an exact count whose first titles match the given ones, so each
 * sort check also confirms the list was reloaded to one page of ten.
 */
package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.FilterActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SecondHand_ListAct2: sorting, paging, the empty view and a failed load. */
public class SecondHandListTest extends BrowseBase {

	static ListView list(Activity act) {
		return ((PullToRefreshListView) act.findViewById(R.id.activity_secondhand_list_lv)).getRefreshableView();
	}

	/** Waits until the list shows size goods, starting with the given titles. */
	static void shows(final Activity act, final int size, final String... first) {
		// The message is built before the wait starts, so on failure it reports the titles as they
		// were when shows was called.
		assertTrue("list did not start with " + Arrays.asList(first) + ": " + titles(list(act)),
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						List<String> t = titles(list(act));
						return t.size() == size && t.subList(0, first.length).equals(Arrays.asList(first));
					}
				}));
	}

	@Test
	public void sortsAndPagesTheStandInGoods() throws Exception {
		addGoods(10);
		// The home "all" button: the filter opens first; closing it loads the whole list.
		final SecondHand_ListAct2 act = Robolectric.buildActivity(SecondHand_ListAct2.class,
				new Intent().putExtra("isFromHome", false)).setup().get();
		Intent filter = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
		// Even a cancelled filter makes the list load, with no filter applied.
		shadowOf(act).receiveResult(filter, Activity.RESULT_CANCELED, null);
		// Stored order, ten per page; a pull-up brings the rest.
		shows(act, 10, "爱马仕 Birkin 30 手提包", "香奈儿 Classic Flap 单肩包");
		// Four goods are stored before the ten added, so the first page of ten ends at 测试包 6; 测试包
		// 7 to 10 come with the pull-up, 14 in all.
		assertTrue(titles(list(act)).contains("测试包 6"));
		assertFalse(titles(list(act)).contains("测试包 7"));
		// onPullUpToRefresh is called directly with a null view; the screen loads the next page
		// without using that argument.
		act.onPullUpToRefresh(null);
		shows(act, 14, "爱马仕 Birkin 30 手提包");
		assertTrue(titles(list(act)).contains("测试包 10"));

		// Each sort button reloads from the first page, which is why the count falls back to 10.
		act.findViewById(R.id.activity_secondhand_list_newBtn).performClick();
		shows(act, 10, "香奈儿 Classic Flap 单肩包", "路易威登 Neverfull 手提包", "爱马仕 Birkin 30 手提包");
		act.findViewById(R.id.activity_secondhand_list_popularBtn).performClick();
		shows(act, 10, "香奈儿 Classic Flap 单肩包", "爱马仕 Birkin 30 手提包", "测试包 10");
		act.findViewById(R.id.activity_secondhand_list_sortPriceBtn).performClick();
		shows(act, 10, "测试包 1", "测试包 2");
		// The first price tap puts 测试包 1 and 2 first; a second tap reverses the order and puts the
		// Birkin first.
		act.findViewById(R.id.activity_secondhand_list_sortPriceBtn).performClick();
		shows(act, 10, "爱马仕 Birkin 30 手提包", "香奈儿 Classic Flap 单肩包");
	}

	@Test
	public void noMatchingGoodsAndFailedLoad() throws Exception {
		final SecondHand_ListAct2 act = Robolectric.buildActivity(SecondHand_ListAct2.class,
				new Intent().putExtra("isFromHome", false).putExtra("key_filter", "BrandID:99")).setup().get();
		final TextView err = (TextView) act.findViewById(R.id.net_err_textview);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有符合条件的商品".equals(err.getText().toString());
			}
		}));
		assertEquals(View.VISIBLE, act.findViewById(R.id.net_err).getVisibility());
		assertEquals("筛选 1", ((Button) act.findViewById(R.id.activity_secondhand_list_filterBtn)).getText().toString());

		// An advert whose parameters name no goods filter: the stand-in refuses it.
		Robolectric.buildActivity(SecondHand_ListAct2.class, new Intent().putExtra("parameters", "")).setup();
		// The second screen is not kept; only the latest toast text is checked.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}
}
