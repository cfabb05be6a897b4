/*
 * Drives MyCouponAct in its two modes. Opened from a coupon deep link, it lists the customer's
 * coupons and exchanges codes. Opened with from=1 plus product extras, it becomes a picker that
 * returns the tapped coupon as its result. The @Before step stores a logged-in customer so both
 * modes load data, and count treats a hidden list as empty so waits pass only once rows are shown.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The coupon list, code exchange and coupon selection. */
public class CouponTest extends ScreenTest {
	private Application app;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setCustomerID(app, "1001");
		PreferenceUtils.setPhone(app, "13800000001");
		PreferenceUtils.setLoginStatus(app, true);
	}

	/**
	 * A hidden list reads as zero rows, whatever its adapter holds.
	 */
	private static int count(ListView lv) {
		return lv.getVisibility() == View.VISIBLE ? lv.getAdapter().getCount() : 0;
	}

	@Test
	public void couponsAreListedAndACodeIsExchangedOnce() throws Exception {
		// The deep link fills the code box; the exchange waits for the button.
		Intent link = AdsUtil.go2NextAct(app, Uri.parse("sph://xinShangApp/myCoupon?couponCode=SPH100"));
		final MyCouponAct act = Robolectric.buildActivity(MyCouponAct.class, link).setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.mycoupon_listView);
		EditText code = (EditText) act.findViewById(R.id.my_coupon_quannumberE);
		assertEquals("我的优惠券", ((TextView) act.findViewById(R.id.top_bar_titleTv)).getText().toString());
		// Two coupons are listed before any exchange, and row 0 is the one worth 50.
		assertTrue(waitFor(() -> count(lv) == 2));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("50", ((TextView) row.findViewById(R.id.my_coupon_item_price)).getText().toString());
		assertEquals("满500减50", ((TextView) row.findViewById(R.id.my_coupon_item_type)).getText().toString());
		assertEquals("SPH100", code.getText().toString());

		act.findViewById(R.id.my_coupon_exchange).performClick();
		// A successful exchange adds a third row, shows the success toast and clears the code box,
		// and the server's coupon for SPH100 gains number Q100.
		assertTrue(waitFor(() -> count(lv) == 3));
		assertEquals("优惠码兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", code.getText().toString());
		assertEquals("Q100", server.find("coupons", "Code", "SPH100").getString("QuanNumber"));

		for (String bad : new String[] { "SPH100", "NOPE" }) {
			// Reset before each try, so the wait below sees the new error toast rather than the
			// earlier success one.
			ShadowToast.reset();
			// Redeeming the same code a second time and entering an unknown code both get the same
			// error toast.
			code.setText(bad);
			act.findViewById(R.id.my_coupon_exchange).performClick();
			assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
			assertEquals("优惠码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		}
		// Still three coupons, so neither failed exchange added one.
		assertEquals(3, server.list("coupons").length());
	}

	@Test
	public void selectionModeReturnsTheTappedCoupon() {
		final MyCouponAct act = Robolectric.buildActivity(MyCouponAct.class,
				new Intent(app, MyCouponAct.class).putExtra("from", 1).putExtra("ProductID", "501")
						.putExtra("ProductNumber", "1").putExtra("ProductSinglePrice", "98000")
						.putExtra("ProductServiceID", "0").putExtra("ProductTotalPrice", "98000"))
				.setup().get();
		final ListView lv = (ListView) act.findViewById(R.id.mycoupon_listView);
		assertEquals("选择优惠券", ((TextView) act.findViewById(R.id.top_bar_titleTv)).getText().toString());
		// In selection mode the title changes and the code exchange row is hidden.
		assertEquals(View.GONE, act.findViewById(R.id.my_coupon_linear).getVisibility());
		// Only the unused coupon can be picked.
		assertTrue(waitFor(() -> count(lv) == 1));
		// Tapping position 0 sets result code COUPON_FLAG, with the coupon's number, amount and
		// description as extras.
		lv.performItemClick(null, 0, 0);
		assertEquals(MyCouponAct.COUPON_FLAG, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("Q050", result.getStringExtra("quan_number"));
		assertEquals("50", result.getStringExtra("quan_money"));
		assertEquals("新人专享", result.getStringExtra("quan_desc"));
	}
}
