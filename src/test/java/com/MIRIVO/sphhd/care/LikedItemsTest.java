/*
 * Checks the liked goods screen for customer 1002: goods from the customer's LikeProductIDs shown
 * two to a grid row, a tap that opens the goods detail, unliking through each cell's favour
 * button, and the empty text once nothing is liked. It also checks that the myFavor deep link
 * leads guests to login and that the screen fails to load without a customer id. The first test
 * seeds the server record and the signed-in preferences before building the screen.
 */
package com.MIRIVO.sphhd.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.MyFavorAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MyFavorAct: the signed-in customer's liked goods, a tap to the detail, unliking, the empty text. */
public class LikedItemsTest extends ScreenTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The one grid row of the list (two goods side by side), drawn as the user sees it. */
	private static View firstRow(MyFavorAct a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.activity_my_favorLv)).getRefreshableView();
		// The wrapped adapter skips the pull-to-refresh header, so position 0 is the first grid
		// row; null means no goods are loaded yet.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getCount() == 0 ? null : adapter.getView(0, null, list);
	}

	private static String title(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private boolean liked(String product) throws Exception {
		JSONArray likes = server.find("customers", "CustomerID", "1002").getJSONArray("LikeProductIDs");
		// The quoted id is matched inside the array's JSON text, so "501" cannot match as part of
		// a longer id such as 5010.
		return likes.toString().contains("\"" + product + "\"");
	}

	@Test
	public void likedGoodsAreListedOpenedAndUnliked() throws Exception {
		// Ids 501 and then 502 are set on the server record; the screen lists the later one first,
		// so 502 is on the left and 501 on the right.
		server.find("customers", "CustomerID", "1002").put("LikeProductIDs", new JSONArray().put("501").put("502"));
		PreferenceUtils.setCustomerID(app(), "1002");
		PreferenceUtils.setLoginStatus(app(), true);
		final MyFavorAct a = Robolectric.buildActivity(MyFavorAct.class, new Intent()).setup().get();
		assertTrue(waitFor(() -> firstRow(a) != null));
		// The last liked comes first.
		View row = firstRow(a);
		assertEquals("香奈儿 Classic Flap 单肩包", title(row, R.id.secondhand_fragment_child_item3_LdescTv));
		assertEquals("爱马仕 Birkin 30 手提包", title(row, R.id.secondhand_fragment_child_item3_RdescTv));

		// The right cell holds 501, so its click starts the detail with key_product_id 501.
		row.findViewById(R.id.secondhand_fragment_child_item3_Rlayout).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SecondHandWareDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("key_product_id"));

		// Unliking the first: the stand-in forgets it and a pull-down leaves the other alone.
		row.findViewById(R.id.secondhand_fragment_child_item3_LfavorBtn).performClick();
		assertTrue(waitFor(() -> !liked("502")));
		// A direct pull-down call reloads the list; with one good left the right cell is no longer
		// visible and 501 moves to the left.
		a.onPullDownToRefresh(null);
		assertTrue(waitFor(() -> firstRow(a).findViewById(R.id.secondhand_fragment_child_item3_Rlayout)
				.getVisibility() != View.VISIBLE));
		assertEquals("爱马仕 Birkin 30 手提包", title(firstRow(a), R.id.secondhand_fragment_child_item3_LdescTv));

		// firstRow draws a new row view on each call, so this click uses the reloaded row rather
		// than the one drawn earlier.
		firstRow(a).findViewById(R.id.secondhand_fragment_child_item3_LfavorBtn).performClick();
		assertTrue(waitFor(() -> !liked("501")));
		a.onPullDownToRefresh(null);
		final TextView empty = (TextView) a.findViewById(R.id.net_err_textview);
		// With nothing liked the screen hides the list (GONE) and puts the empty text in the error
		// text view.
		assertTrue(waitFor(() -> "您还没有收藏呢～".equals(empty.getText().toString())));
		assertEquals(View.GONE, a.findViewById(R.id.activity_my_favorLv).getVisibility());
	}

	@Test
	public void guestsAreSentToLoginAndTheStandInRefusesThem() {
		Uri link = Uri.parse("sph://xinShangApp/myFavor");
		// go2NextAct returns the intent without starting it: LoginActivity before the login flag
		// is set, MyFavorAct after.
		assertEquals(LoginActivity.class.getName(), AdsUtil.go2NextAct(app(), link).getComponent().getClassName());
		PreferenceUtils.setLoginStatus(app(), true);
		assertEquals(MyFavorAct.class.getName(), AdsUtil.go2NextAct(app(), link).getComponent().getClassName());

		// Without a customer id the list cannot load.
		Robolectric.buildActivity(MyFavorAct.class, new Intent()).setup();
		assertTrue(waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
	}
}
