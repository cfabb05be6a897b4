/*
 * Opens the order detail and shipment tracking screens as the signed-in buyer 1002. It checks what
 * they show and which screens their buttons start. The detail helper waits until either the item
 * list or the network-error text becomes visible, so the same helper serves both found and unknown
 * orders.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.MIRIVO.sphhd.LogisticsInfoAct;
import com.MIRIVO.sphhd.OrderMaintainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.UpdateOrderAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An order's detail page and the shipment tracking page. */
public class OrderDetailTest extends OrderScreenTest {

	private static OrderMaintainActivity detail(String number, int type) {
		signIn("1002");
		OrderMaintainActivity a = open(OrderMaintainActivity.class,
				new Intent().putExtra("OrderNumber", number).putExtra("type", type));
		waitFor(() -> a.findViewById(R.id.order_maintain_listview).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.net_err_textview).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void showsAmountsStateDeliveryAndLogisticsAndLinksTheProduct() {
		OrderMaintainActivity a = detail("SH20261125001", 0);
		View root = a.getWindow().getDecorView();
		assertEquals("闲置订单", text(root, R.id.top_bar_titleTv));
		assertEquals("2600", text(root, R.id.order_maintain_rel_price));
		assertEquals("已发货", text(root, R.id.order_maintain_state));
		assertEquals("收货地址:", text(root, R.id.order_maintain_adressname));
		assertEquals("李先生  13800000002", text(root, R.id.order_maintain_adress));
		// The shipped order lists two entries and offers no pay button.
		assertEquals(2, rows(a.findViewById(R.id.order_maintain_listview)).getCount());
		assertEquals(View.GONE, root.findViewById(R.id.order_maintain_paynow).getVisibility());
		root.findViewById(R.id.order_maintain_list_head_productDetailItemLayout).performClick();
		assertEquals("504", started(a, SecondHandWareDetailAct.class).getStringExtra("key_product_id"));
	}

	@Test
	public void unpaidOrderOffersPaymentAndUnknownOrderFails() {
		OrderMaintainActivity a = detail("YH20261201003", 1);
		a.getWindow().getDecorView().findViewById(R.id.order_maintain_paynow).performClick();
		Intent pay = started(a, UpdateOrderAct.class);
		// The checkout receives the order number under the key OrderNubmer, not OrderNumber.
		assertEquals("YH20261201003", pay.getStringExtra("OrderNubmer"));
		assertEquals(1, pay.getIntExtra("type", 0));

		OrderMaintainActivity unknown = detail("NONE", 0);
		// An unknown order number shows the same text as a network failure.
		assertEquals(app().getString(R.string.no_wlan_text), text(unknown.getWindow().getDecorView(), R.id.net_err_textview));
	}

	@Test
	public void tracksShipmentOrSaysThereIsNone() {
		signIn("1002");
		LogisticsInfoAct a = open(LogisticsInfoAct.class, new Intent().putExtra("orderNumber", "SH20261125001"));
		waitText(a.getWindow().getDecorView(), R.id.logistics_info_listview_headview_express_number, "SF1000000001");
		waitFor(() -> rows(a.findViewById(R.id.logistics_info_listView)).getCount() == 2);
		// The null check turns a missing first row into a failed comparison with an empty string,
		// instead of a NullPointerException from the cast.
		assertEquals("【北京】快件已到达朝阳营业点",
				rows(a.findViewById(R.id.logistics_info_listView)).getItem(0) == null ? ""
						: ((com.MIRIVO.sphhd.bean.OrderMaintainBean) rows(a.findViewById(R.id.logistics_info_listView))
								.getItem(0)).getDescription());

		// An order with no shipment gets a toast instead of a tracking list.
		open(LogisticsInfoAct.class, new Intent().putExtra("orderNumber", "SH20261206002"));
		waitFor(() -> "暂时没有物流信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂时没有物流信息", ShadowToast.getTextOfLatestToast());
	}
}
