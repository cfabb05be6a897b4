/*
 * Clicks the action buttons on order rows and checks the toast or dialog that follows, along with
 * the order record on the test server. Rows are found through the all-orders fragment's static
 * INSTANCE once OrderListTest.orders has loaded the list. Each result is polled with waitFor
 * because the requests finish asynchronously.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.PayresultActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.UpdateOrderAct;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF1;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order rows' buttons: each changes the order on the server and the list reloads. */
public class OrderActionsTest extends OrderScreenTest {

	/** The row of the order in the all-orders tab, as the list draws it. */
	private static View row(String orderNumber) {
		MaintainOrderListF1 f = MaintainOrderListF1.INSTANCE;
		for (int i = 0; i < rows(f.listView).getCount(); i++) {
			// A null convert view makes the adapter build a new row each time, carrying the same
			// texts and buttons the list shows.
			View v = rows(f.listView).getView(i, null, f.listView.getRefreshableView());
			// Accepts either the labelled or the bare order number, whichever way the row shows
			// it.
			if (withText(v, "订单号： " + orderNumber) != null || withText(v, orderNumber) != null) {
				return v;
			}
		}
		throw new AssertionError("no row " + orderNumber);
	}

	private JSONObject order(String number) throws Exception {
		return server.find("orders", "OrderNumber", number);
	}

	/** Whether the reloaded list shows the state (the list is refilled while it reloads). */
	private static boolean listShows(String state) {
		// While the list reloads, the row may be missing or the adapter may change under the loop.
		// Those failures count as false so that waitFor tries again.
		try {
			return withText(row("SH20261206002"), state) != null;
		} catch (RuntimeException | AssertionError e) {
			return false;
		}
	}

	@Test
	public void cancelUnpaidOrders() throws Exception {
		OrderListTest.orders(0);
		withText(row("SH20261206002"), "取消订单").performClick();
		assertTrue(waitFor(() -> "订单取消成功".equals(ShadowToast.getTextOfLatestToast())));
		// The test expects state 5 on the server record after a successful cancel, and then the
		// cancelled label in the redrawn row.
		assertEquals("5", order("SH20261206002").getString("OrderStateID"));
		assertTrue(waitFor(() -> listShows("已取消")));

		OrderListTest.orders(1);
		withText(row("YH20261201003"), "取消订单").performClick();
		assertTrue(waitFor(() -> "5".equals(order("YH20261201003").getString("OrderStateID"))));
	}

	@Test
	public void confirmReceiptAfterAsking() throws Exception {
		OrderListTest.orders(0);
		withText(row("SH20261125001"), "确认收货").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The click only opens a dialog; nothing is sent until its right button is pressed.
		assertTrue(withText(dialog.getWindow().getDecorView(), "确认已收到货物") != null);
		dialog.findViewById(R.id.dialog_sph_btn_right).performClick();
		assertTrue(waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("4", order("SH20261125001").getString("OrderStateID"));
	}

	@Test
	public void cancelRefusedShowsTheServersReason() throws Exception {
		OrderListTest.orders(0);
		View cancel = withText(row("SH20261206002"), "取消订单");
		// The state is changed after the button was found, so the click sends a cancel that the
		// server refuses, and the toast must show the server's reason.
		order("SH20261206002").put("OrderStateID", "5");
		cancel.performClick();
		assertTrue(waitFor(() -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void confirmReceiptRefusedShowsTheServersReason() throws Exception {
		OrderListTest.orders(0);
		View confirm = withText(row("SH20261125001"), "确认收货");
		order("SH20261125001").put("OrderStateID", "4");
		confirm.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_right).performClick();
		assertTrue(waitFor(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void requestCancellationOfPaidOrder() throws Exception {
		// The state is set before the list opens, so the row is drawn as paid; its cancel button
		// then asks first and records a cancellation request.
		order("SH20261206002").put("OrderStateID", "3");
		OrderListTest.orders(0);
		withText(row("SH20261206002"), "取消订单").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		withText(dialog.getWindow().getDecorView(), "确认取消").performClick();
		assertTrue(waitFor(() -> "01".equals(order("SH20261206002").optString("OperationState"))));
		assertTrue(waitFor(() -> withText(row("SH20261206002"), "您已申请取消订单，等待卖家确认") != null));
	}

	@Test
	public void payUnpaidOrderFromTheList() throws Exception {
		MaintainOrderListActivity list = OrderListTest.orders(0);
		withText(row("SH20261206002"), "立即付款").performClick();
		// Robolectric records the started intent without launching it, so the test opens
		// UpdateOrderAct itself with that intent.
		Intent pay = started(list, UpdateOrderAct.class);
		assertEquals(1, pay.getIntExtra("flag", 0));
		UpdateOrderAct checkout = open(UpdateOrderAct.class, pay);
		waitFor(() -> checkout.findViewById(R.id.update_order_submitBtn).isEnabled());
		assertEquals("¥8800", text(checkout.getWindow().getDecorView(), R.id.update_order_payPriceTv));
		// Makes the next payment succeed, so submitting leads to a success result and state 3 on
		// the server.
		PayTask.setNextPaid();
		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		assertTrue(started(checkout, PayresultActivity.class).getBooleanExtra("result", false));
		assertEquals("3", order("SH20261206002").getString("OrderStateID"));
		// Starts a refresh by hand so the list fetches the paid state.
		MaintainOrderListF1.INSTANCE.listView.setRefreshing(true);
		assertTrue(waitFor(() -> listShows("已付款")));
	}
}
