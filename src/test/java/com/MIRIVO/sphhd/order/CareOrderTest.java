package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.MIRIVO.sphhd.ChooseAddressAct;
import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.UpdateOrderAct;
import com.MIRIVO.sphhd.UploadOrder;
import com.MIRIVO.sphhd.WareDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** Ordering a care service from its detail page: a quantity of 1 to 6, or the form for a zero price. */
public class CareOrderTest extends OrderScreenTest {

	private static WareDetailActivity ware(String productId) {
		WareDetailActivity a = open(WareDetailActivity.class, new Intent().putExtra("key_product_id", productId));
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
		for (int i = 0; i < 7; i++) {
			plus.performClick();
		}
		assertEquals("1794", text(root, R.id.ware_detail_allprice));
		a.findViewById(R.id.place_order).performClick();
		Intent checkout = started(a, UpdateOrderAct.class);
		assertEquals(Arrays.asList("801", "6", "299", "801", "皮具清洁护理", server.base + "img/service801.png"),
				checkout.getStringArrayListExtra("order_info"));
	}

	@Test
	public void zeroPriceGoesThroughTheOrderForm() throws Exception {
		signIn("1002");
		WareDetailActivity a = ware("802");
		a.findViewById(R.id.place_order).performClick();
		UploadOrder form = open(UploadOrder.class, started(a, UploadOrder.class));
		form.findViewById(R.id.upload_order_addressLayout).performClick();
		shadowOf(form).receiveResult(started(form, ChooseAddressAct.class), 1, new Intent().putStringArrayListExtra(
				"item_data", new ArrayList<String>(Arrays.asList("李先生", "13800000002", "北京市朝阳区建国路88号", "3"))));
		((EditText) form.findViewById(R.id.upload_order_descEt)).setText("五金掉色");
		form.findViewById(R.id.upload_order_submitBtn).performClick();
		assertEquals(1, started(form, MaintainOrderListActivity.class).getIntExtra("Ordertype", 0));
		JSONObject order = server.list("orders").getJSONObject(server.list("orders").length() - 1);
		assertEquals("802", order.getString("ProductID"));
		assertEquals("1", order.getString("OrderStateID"));
		assertEquals("五金掉色", order.getString("Description"));
	}
}
