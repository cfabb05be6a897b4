/*
 * Checks the care services screen: three tabs filled from the test server, each a ListView of
 * service rows, a row tap that opens the ware detail, the chat icon that needs a sign-in, and a
 * failed load retried by tapping the error view. rows draws every adapter row with getView and
 * joins the service name and price, so it covers all rows, not only those on screen. The screen
 * counts as loaded once clean_viewpager is visible; the failed-load test expects the pager GONE
 * while the error is shown and the error GONE once the pager returns.
 */
package com.MIRIVO.sphhd.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.CleanAndMaintainAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.WareDetailActivity;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** CleanAndMaintainAct: the stand-in's care services in three tabs, a tap to the detail, chat, a failed load. */
public class CareServicesTest extends ScreenTest {

	private static CleanAndMaintainAct open(Intent intent) {
		return Robolectric.buildActivity(CleanAndMaintainAct.class, intent).setup().get();
	}

	private static boolean shown(Activity a) {
		return a.findViewById(R.id.clean_viewpager).getVisibility() == View.VISIBLE;
	}

	/** What the rows of a tab's list show: "title price". */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.service_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.clean_list_item_price)).getText());
		}
		return out;
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void threeTabsListTheServicesAndOpenTheirDetail() {
		final CleanAndMaintainAct a = open(new Intent());
		assertTrue(waitFor(() -> shown(a)));
		assertEquals("[皮具清洁护理 299, 包袋五金翻新 咨询客服后定价]",
				rows((ListView) a.findViewById(R.id.cleanlist_1)).toString());
		a.findViewById(R.id.shoes).performClick();
		// Each tab's list is looked up only after its tab is clicked; findViewById returns null
		// until that page has been created.
		assertTrue(waitFor(() -> a.findViewById(R.id.cleanlist_2) != null));
		assertEquals("[鞋履清洗 199]", rows((ListView) a.findViewById(R.id.cleanlist_2)).toString());
		a.findViewById(R.id.clothing).performClick();
		assertTrue(waitFor(() -> a.findViewById(R.id.cleanlist_3) != null));
		ListView clothing = (ListView) a.findViewById(R.id.cleanlist_3);
		assertEquals("[衣物干洗 159]", rows(clothing).toString());
		// Clicking the third tab also moves the pager, to index 2.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.clean_viewpager)).getCurrentItem());

		// performItemClick with a null view and position 0 runs the list's item listener for the
		// first row, service 821.
		clothing.performItemClick(null, 0, 0);
		Intent detail = next(a);
		assertEquals(WareDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("821", detail.getStringExtra("key_product_id"));

		// An advert's tagId picks the first tab shown.
		final CleanAndMaintainAct b = open(new Intent().putExtra("tagId", "1"));
		assertTrue(waitFor(() -> shown(b)));
		// With tagId "1" the pager opens at index 1 instead of 0.
		assertEquals(1, ((ViewPager) b.findViewById(R.id.clean_viewpager)).getCurrentItem());
	}

	@Test
	public void chatIconOpensCustomerServiceOrLogin() {
		CleanAndMaintainAct a = open(new Intent());
		a.findViewById(R.id.top_bar_rightBtn).performClick();
		// With no login stored the chat icon opens LoginActivity; once a customer id and the login
		// flag are set the same button starts ChatActivity.
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1002");
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
		a.findViewById(R.id.top_bar_rightBtn).performClick();
		Intent chat = next(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("400-000-0000", chat.getStringExtra("userId"));
	}

	@Test
	public void failedLoadShowsTheErrorAndATapRetries() {
		// The current address is saved and restored in finally, so later requests do not keep
		// going to port 1 even if the wait fails.
		String server = System.getProperty("sphhd.server");
		System.setProperty("sphhd.server", "http://127.0.0.1:1/");
		final CleanAndMaintainAct a;
		try {
			a = open(new Intent());
			assertTrue(waitFor(() -> a.findViewById(R.id.net_err_textview).getVisibility() == View.VISIBLE));
		} finally {
			System.setProperty("sphhd.server", server);
		}
		assertEquals("当前网络不可用，请检查网络设置",
				((TextView) a.findViewById(R.id.net_err_textview)).getText().toString());
		// On failure the pager is GONE and the error view shows the no-network text.
		assertEquals(View.GONE, a.findViewById(R.id.clean_viewpager).getVisibility());
		// The address is already restored here, so tapping the error view loads successfully and
		// hides the error again.
		a.findViewById(R.id.net_err).performClick();
		assertTrue(waitFor(() -> shown(a)));
		assertEquals(View.GONE, a.findViewById(R.id.net_err).getVisibility());
	}
}
