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

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SecondHand_ListAct2: sorting, paging, the empty view and a failed load. */
public class SecondHandListTest extends BrowseBase {

	static ListView list(Activity act) {
		return ((PullToRefreshListView) act.findViewById(R.id.activity_secondhand_list_lv)).getRefreshableView();
	}

	/** Waits until the list shows the title first (and size goods, when size > 0). */
	static void shows(final Activity act, final String first, final int size) {
		assertTrue("list did not start with " + first, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				java.util.List<String> t = titles(list(act));
				return t.size() > 0 && first.equals(t.get(0)) && (size <= 0 || t.size() == size);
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
		shadowOf(act).receiveResult(filter, Activity.RESULT_CANCELED, null);
		// Stored order, ten per page; a pull-up brings the rest.
		shows(act, "爱马仕 Birkin 30 手提包", 10);
		assertTrue(titles(list(act)).contains("测试包 6"));
		assertFalse(titles(list(act)).contains("测试包 7"));
		act.onPullUpToRefresh(null);
		shows(act, "爱马仕 Birkin 30 手提包", 14);

		act.findViewById(R.id.activity_secondhand_list_newBtn).performClick();
		shows(act, "香奈儿 Classic Flap 单肩包", 10);
		assertEquals("路易威登 Neverfull 手提包", titles(list(act)).get(1));
		act.findViewById(R.id.activity_secondhand_list_popularBtn).performClick();
		shows(act, "香奈儿 Classic Flap 单肩包", 10);
		assertEquals("爱马仕 Birkin 30 手提包", titles(list(act)).get(1));
		act.findViewById(R.id.activity_secondhand_list_sortPriceBtn).performClick();
		shows(act, "测试包 1", 10);
		act.findViewById(R.id.activity_secondhand_list_sortPriceBtn).performClick();
		shows(act, "爱马仕 Birkin 30 手提包", 10);
		assertEquals("香奈儿 Classic Flap 单肩包", titles(list(act)).get(1));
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
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}
}
