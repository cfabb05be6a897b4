/*
 * Checks the exit dialog of the web payment page and the three buttons of the payment result page.
 * Each screen is opened with the extras the test hands over. The test then reads back the intents
 * those screens start, including the order number under the key OrderNubmer.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.MIRIVO.sphhd.FenQiLeWebViewAct;
import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.OrderMaintainActivity;
import com.MIRIVO.sphhd.PayresultActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.UpdateOrderAct;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Fenqile payment page and the payment result page. */
public class PaymentPagesTest extends OrderScreenTest {

	private static Intent fenqile() {
		// The blank page keeps the web view from loading any remote page.
		return new Intent().putExtra("key_url", "about:blank").putExtra("Ordertype", 1)
				.putExtra("productTitle", "皮具清洁护理").putExtra("OrderNubmer", "YH20261201003");
	}

	@Test
	public void fenqileQuittingAsksFirst() {
		FenQiLeWebViewAct quit = open(FenQiLeWebViewAct.class, fenqile());
		quit.findViewById(R.id.webview_fenqile_exit).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(withText(ask.getWindow().getDecorView(), "确认退出付款 ？") != null);
		ask.findViewById(R.id.dialog_sph_btn_right).performClick();
		Intent order = started(quit, OrderMaintainActivity.class);
		assertEquals("YH20261201003", order.getStringExtra("OrderNumber"));
		assertEquals(1, order.getIntExtra("type", 0));
	}

	@Test
	public void resultPageViewsOrdersSharesPaysAgainAndCloses() {
		Intent paid = new Intent().putExtra("result", true).putExtra("Ordertype", 1).putExtra("title", "皮具清洁护理")
				.putExtra("OrderNubmer", "YH20261201003");
		// WeChat is marked installed only while the success page is opened and its share button
		// clicked. It is reset right after, so later checks and tests run without it.
		WXAPIFactory.setInstalled(true);
		PayresultActivity ok = open(PayresultActivity.class, paid);
		ok.findViewById(R.id.pay_result_topBtn).performClick();
		WXAPIFactory.setInstalled(false);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SharedDialog);
		ok.findViewById(R.id.pay_result_bottomBtn).performClick();
		assertEquals(1, started(ok, MaintainOrderListActivity.class).getIntExtra("Ordertype", 0));

		// A copy of the success intent with result false; its top button starts checkout again for
		// the same order and type.
		PayresultActivity failed = open(PayresultActivity.class, new Intent(paid).putExtra("result", false));
		failed.findViewById(R.id.pay_result_topBtn).performClick();
		Intent again = started(failed, UpdateOrderAct.class);
		assertEquals(1, again.getIntExtra("type", 0));
		assertEquals("YH20261201003", again.getStringExtra("OrderNubmer"));

		PayresultActivity close = open(PayresultActivity.class, paid);
		close.findViewById(R.id.pay_result_rightBtn).performClick();
		assertTrue(close.isFinishing());
	}
}
