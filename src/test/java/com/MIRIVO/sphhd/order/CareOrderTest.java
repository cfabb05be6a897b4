/*
 * Takes a care service from WareDetailActivity through checkout or the order form, using
 * OrderScreenTest's helpers to open activities from started intents and to wait for text. ware
 * opens a product's detail page and blocks until its loaded view shows. Each test then taps
 * through to UpdateOrderAct, UploadOrder, or the shop and time pickers. Picker results are fed
 * back with receiveResult, and the saved orders are checked on the server's records.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.MIRIVO.sphhd.ChooseAddressAct;
import com.MIRIVO.sphhd.ChooseShopAdressAct;
import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.OrderMaintainActivity;
import com.MIRIVO.sphhd.PayresultActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.UpdateOrderAct;
import com.MIRIVO.sphhd.UploadOrder;
import com.MIRIVO.sphhd.WareDetailActivity;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ordering a care service from its detail page: a quantity of 1 to 6, a shop and time for it, or the form for a
 * zero price.
 */
public class CareOrderTest extends OrderScreenTest {

	private static WareDetailActivity ware(String productId) {
		WareDetailActivity a = open(WareDetailActivity.class, new Intent().putExtra("key_product_id", productId));
		// Callers get the page only after ware_detail_succ is VISIBLE, which marks the product as
		// loaded.
		waitFor(() -> a.findViewById(R.id.ware_detail_succ).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void quantityMultipliesThePriceAndGoesToCheckout() {
		signIn("1002");
		WareDetailActivity a = ware("801");
		View root = a.getWindow().getDecorView();
		assertEquals("皮具清洁护理", text(root, R.id.ware_detail_title));
		View plus = withText(a.findViewById(R.id.ware_detail_editnum), "＋");
		// Seven taps from a quantity of 1 would reach 8, but the quantity stops at 6; 6 × 299
		// gives the total of 1794.
		for (int i = 0; i < 7; i++) {
			plus.performClick();
		}
		assertEquals("1794", text(root, R.id.ware_detail_allprice));
		a.findViewById(R.id.place_order).performClick();
		Intent checkout = started(a, UpdateOrderAct.class);
		// order_info starts with the product ID, quantity 6 and unit price 299, and ends with the
		// title and an image address under server.base.
		assertEquals(Arrays.asList("801", "6", "299", "801", "皮具清洁护理", server.base + "img/service801.png"),
				checkout.getStringArrayListExtra("order_info"));
	}

	@Test
	public void shareWaitsForThePictureAndAParameterWithoutAValueLoads() throws Exception {
		// try-with-resources closes the silent socket once the share check is done.
		try (ServerSocket silent = silentPort()) {
			server.find("services", "ProductID", "801").put("Thumbnail",
					"http://127.0.0.1:" + silent.getLocalPort() + "/img/share801.png");
			assertShareWaitsForThePicture(ware("801").findViewById(R.id.top_bar_sharedBtn), silent);
		}
		WareDetailActivity byParams = open(WareDetailActivity.class,
				new Intent().putExtra("from", 0).putExtra("parameters", "ProductID=802|Source="));
		waitText(byParams.getWindow().getDecorView(), R.id.ware_detail_title, server.find("services", "ProductID", "802").getString("Title"));
	}

	@Test
	public void zeroPriceGoesThroughTheOrderForm() throws Exception {
		signIn("1002");
		WareDetailActivity a = ware("802");
		a.findViewById(R.id.place_order).performClick();
		// A zero price leads to UploadOrder instead of UpdateOrderAct.
		UploadOrder form = open(UploadOrder.class, started(a, UploadOrder.class));
		form.findViewById(R.id.upload_order_addressLayout).performClick();
		// The address picker's answer is fed back as result code 1 with item_data holding a name,
		// phone, address and a fourth field.
		shadowOf(form).receiveResult(started(form, ChooseAddressAct.class), 1, new Intent().putStringArrayListExtra(
				"item_data", new ArrayList<String>(Arrays.asList("李先生", "13800000002", "北京市朝阳区建国路88号", "3"))));
		((EditText) form.findViewById(R.id.upload_order_descEt)).setText("五金掉色");
		form.findViewById(R.id.upload_order_submitBtn).performClick();
		assertEquals(1, started(form, MaintainOrderListActivity.class).getIntExtra("Ordertype", 0));
		// The order just submitted is the last entry in the server's orders list.
		JSONObject order = server.list("orders").getJSONObject(server.list("orders").length() - 1);
		assertEquals("802", order.getString("ProductID"));
		assertEquals("1", order.getString("OrderStateID"));
		assertEquals("五金掉色", order.getString("Description"));
	}

	@Test
	public void shopOrderShowsTheShopAndTimeInItsDetail() {
		signIn("1002");
		WareDetailActivity a = ware("801");
		a.findViewById(R.id.place_order).performClick();
		UpdateOrderAct checkout = open(UpdateOrderAct.class, started(a, UpdateOrderAct.class));
		checkout.findViewById(R.id.update_order_shopRb).performClick();
		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		// Choosing shop pickup without picking a shop is refused with a toast.
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
		checkout.findViewById(R.id.update_order_shopLayout).performClick();
		Intent pick = started(checkout, ChooseShopAdressAct.class);
		ChooseShopAdressAct shops = open(ChooseShopAdressAct.class, pick);
		PullToRefreshListView list = (PullToRefreshListView) shops.findViewById(R.id.choose_shop_adress_listView);
		waitFor(() -> rows(list).getCount() == 2);
		// Position 2 of the inner list is clicked once its two shop rows have loaded. The shop
		// screen's result is then passed back to checkout by hand.
		list.getRefreshableView().performItemClick(null, 2, 2);
		shadowOf(checkout).receiveResult(pick, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
		assertEquals("021-00000002", text(checkout.getWindow().getDecorView(), R.id.update_order_shopPhoneTv));
		checkout.findViewById(R.id.update_order_timeLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (2026, 11, 8) means 8 December and shows as
		// 2026-12-08.
		date.updateDate(2026, 11, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time picker opens only after the date is confirmed, so the test waits for it to
		// become the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitText(checkout.getWindow().getDecorView(), R.id.update_order_timeTv, "2026-12-08 14:30");
		checkout.findViewById(R.id.update_order_submitBtn).performClick();

		OrderMaintainActivity detail = open(OrderMaintainActivity.class, new Intent().putExtra("OrderNumber",
				started(checkout, PayresultActivity.class).getStringExtra("OrderNubmer")).putExtra("type", 1));
		View root = detail.getWindow().getDecorView();
		// Shop pickup shows the shop's address under the 门店地址： label and 到店 as the delivery state.
		waitText(root, R.id.order_maintain_adress, "上海市静安区南京西路1266号");
		assertEquals("门店地址：", text(root, R.id.order_maintain_adressname));
		assertEquals("到店", text(root, R.id.order_maintain_shouhuostate));
		assertEquals("2026-12-08 14:30", text(root, R.id.order_maintain_yuyuetime));
	}
}
