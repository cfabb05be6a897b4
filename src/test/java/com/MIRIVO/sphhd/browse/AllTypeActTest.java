/*
 * Tests AllTypeAct's brand and category tabs on BrowseBase's tall screen, so every row exists as a
 * child view. open builds the activity and waits until the brand list shows a known brand;
 * followRow finds a brand's row by its name. The signed-in test follows a brand and checks the
 * state text at once. It then waits for customer 1001 on the server to store brand 4, reopens the
 * screen to see the brand still followed, then switches to the category tab and taps a category.
 * The signed-out test expects LoginActivity and nothing stored.
 */
package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.AllTypeAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** AllTypeAct: the brand tab (recommended, pairs, A-Z with follow) and the category tab. */
public class AllTypeActTest extends BrowseBase {

	private AllTypeAct open() {
		final AllTypeAct act = Robolectric.buildActivity(AllTypeAct.class, new Intent()).setup().get();
		// The brand name appearing means the asynchronous brand load has reached the list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(brandList(act)).contains("古驰");
			}
		});
		return act;
	}

	private static ListView brandList(AllTypeAct act) {
		return ((PullToRefreshListView) act.findViewById(R.id.all_type_brand_frag_lv)).getRefreshableView();
	}

	/** The follow button of the A-Z row showing the brand name. */
	private static View followRow(ListView lv, String brand) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.item_all_type_focus_brandNameTv);
			if (name != null && brand.equals(name.getText().toString())) {
				return row;
			}
		}
		// Throws rather than returning null, so a missing brand fails with its name in the
		// message.
		throw new AssertionError("no row " + brand);
	}

	@Test
	public void bothTabsListTheStandInAndFollowIsStored() throws Exception {
		signIn();
		AllTypeAct act = open();
		assertTrue(texts(brandList(act)).containsAll(java.util.Arrays.asList("手提包", "单肩包", "爱马仕", "香奈儿", "路易威登")));

		View row = followRow(brandList(act), "古驰");
		TextView state = (TextView) row.findViewById(R.id.item_all_type_focus_focusStateTv);
		assertEquals("关注", state.getText().toString());
		row.findViewById(R.id.item_all_type_focus_focusBtn).performClick();
		// The state text changes as soon as the button is clicked; the server update follows
		// asynchronously and is polled below.
		assertEquals("已关注", state.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray f = server.find("customers", "CustomerID", "1001").optJSONArray("FocusBrandIDs");
				return f != null && f.length() == 1 && "4".equals(f.getString(0));
			}
		});
		// Reopened, the brand shows as followed.
		final AllTypeAct reopened = open();
		// The second activity built must also show the brand as followed.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView again = (TextView) followRow(brandList(reopened), "古驰")
						.findViewById(R.id.item_all_type_focus_focusStateTv);
				return "已关注".equals(again.getText().toString());
			}
		}));

		// The right title button moves the pager to page 1, the category tab.
		act.findViewById(R.id.activity_all_type_rightBtn).performClick();
		assertEquals(1, ((ViewPager) act.findViewById(R.id.activity_all_type_main_vPager)).getCurrentItem());
		final ListView types = ((PullToRefreshListView) act.findViewById(R.id.all_type_type_frag_lv)).getRefreshableView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return types.getChildCount() == 3;
			}
		}));
		// Three categories, two a row; the first opens the goods list filtered by it.
		types.getChildAt(1).findViewById(R.id.item_all_type_leftIv).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SecondHand_ListAct2.class.getName(), next.getComponent().getClassName());
		// The filter extra has the form key:value, here CategoryID 1 for the tapped category.
		assertEquals("CategoryID:1", next.getStringExtra("key_filter"));
	}

	@Test
	public void signedOutFollowOpensLogin() throws Exception {
		AllTypeAct act = open();
		followRow(brandList(act), "古驰").findViewById(R.id.item_all_type_focus_focusBtn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// With no FocusBrandIDs array on the customer, the signed-out tap stored nothing on the
		// server.
		assertEquals(null, server.find("customers", "CustomerID", "1001").optJSONArray("FocusBrandIDs"));
	}
}
