/*
 * Checks the shop chooser against the shops StubServer serves. A @Before method writes a signed-in
 * customer into the preferences. One test opens ChooseShopAdressAct with the result extra, waits
 * for the list, taps the second shop and reads its address, id and phone from the result intent.
 * The other test clears the login flag and expects LoginActivity to start.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Choosing a service shop. */
public class ShopTest extends ScreenTest {
	private Application app;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setCustomerID(app, "1001");
		PreferenceUtils.setPhone(app, "13800000001");
		PreferenceUtils.setLoginStatus(app, true);
	}

	@Test
	public void chooseShopReturnsAddressIdAndPhone() {
		final ChooseShopAdressAct act = Robolectric.buildActivity(ChooseShopAdressAct.class,
				new Intent(app, ChooseShopAdressAct.class).putExtra("result", true)).setup().get();
		final ListView lv = ((PullToRefreshListView) act.findViewById(R.id.choose_shop_adress_listView))
				.getRefreshableView();
		// More than two adapter items means the refresh header and at least two shops have loaded;
		// the load is asynchronous.
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2));
		// Position 2 under the refresh header is the second shop.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("上海恒隆店", ((TextView) row.findViewById(R.id.choose_shop_item_name)).getText().toString());
		// The click must finish the activity at once with SHOPADRESS as the result code, so no
		// wait follows.
		lv.performItemClick(null, 2, 2);
		assertTrue(act.isFinishing());
		assertEquals(ChooseShopAdressAct.SHOPADRESS, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("上海市静安区南京西路1266号", result.getStringExtra("shop_address"));
		assertEquals("2", result.getStringExtra("shop_id"));
		assertEquals("021-00000002", result.getStringExtra("phone"));
	}

	@Test
	public void chooseShopAsksForLoginFirst() {
		// With the flag false, building the screen is enough to start LoginActivity.
		PreferenceUtils.setLoginStatus(app, false);
		ChooseShopAdressAct act = Robolectric.buildActivity(ChooseShopAdressAct.class,
				new Intent(app, ChooseShopAdressAct.class)).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

}
