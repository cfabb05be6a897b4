/*
 * Drives buying second-hand goods through UpdateOrderAct to PayresultActivity, starting from
 * SecondHandWareDetailAct or a prepared intent. The Alipay, WeChat and Fenqile answers are
 * controlled through PayTask, WXAPIFactory and the server. payAgain opens checkout for an existing
 * unpaid order and waits until it can be submitted; payByWeChat follows the WeChat answer through
 * WXPayEntryActivity to the result page. The Fenqile test reads the page's HTML with fetch and
 * follows its link or refresh address with link, handing each address to the WebView client.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.MIRIVO.sphhd.ChooseAddressAct;
import com.MIRIVO.sphhd.FenQiLeWebViewAct;
import com.MIRIVO.sphhd.MyCouponAct;
import com.MIRIVO.sphhd.PayresultActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.UpdateOrderAct;
import com.MIRIVO.sphhd.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Buying a second-hand item: checkout with address and coupon, the order, then the payment's answer. */
public class CheckoutTest extends OrderScreenTest {

	@Test
	public void unpaidAnswerLeavesOrderUnpaidAndPaidAnswerShowsSuccess() throws Exception {
		signIn("1002");
		// A 100 coupon for buyer 1002 is added to the server so that the coupon step has one to
		// apply.
		server.list("coupons").put(new JSONObject().put("CustomerID", "1002").put("QuanNumber", "Q100")
				.put("QuanMoney", "100").put("QuanTypeName", "满1000减100").put("IsUsed", "0"));
		SecondHandWareDetailAct detail = open(SecondHandWareDetailAct.class, new Intent().putExtra("key_product_id", "501"));
		// Waiting for the price text shows that the item detail has loaded before the buy button
		// is used.
		waitText(detail.getWindow().getDecorView(), R.id.activity_secondhand_waredetail_midlayout_warePriceTv, "98000");
		detail.findViewById(R.id.activity_secondhand_waredetail_payBtn).performClick();
		UpdateOrderAct checkout = open(UpdateOrderAct.class, started(detail, UpdateOrderAct.class));
		View root = checkout.getWindow().getDecorView();
		assertEquals("爱马仕 Birkin 30 手提包", text(root, R.id.update_order_goodsTitleTv));

		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		// Submitting with no address is refused with a toast.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		checkout.findViewById(R.id.update_order_addressLayout).performClick();
		shadowOf(checkout).receiveResult(started(checkout, ChooseAddressAct.class), 1, new Intent().putStringArrayListExtra(
				"item_data", new ArrayList<String>(Arrays.asList("李先生", "13800000002", "北京市朝阳区建国路88号", "3"))));
		checkout.findViewById(R.id.update_order_couponLayout).performClick();
		Intent coupon = started(checkout, MyCouponAct.class);
		assertEquals(1, coupon.getIntExtra("from", 0));
		// Result code 3 carries the chosen coupon's number, amount and description back to
		// checkout.
		shadowOf(checkout).receiveResult(coupon, 3, new Intent().putExtra("quan_number", "Q100")
				.putExtra("quan_money", "100").putExtra("quan_desc", "满1000减100"));
		// 98000 minus the 100 coupon gives ¥97900.
		assertEquals("¥97900", text(root, R.id.update_order_payPriceTv));

		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		Intent result = started(checkout, PayresultActivity.class);
		// The first answer is unpaid, so result is false. The default of true makes a missing
		// extra fail as well.
		assertFalse(result.getBooleanExtra("result", true));
		String number = result.getStringExtra("OrderNubmer");
		JSONObject order = server.find("orders", "OrderNumber", number);
		// Even unpaid, the order is stored in state 2 with the discounted price, and the coupon is
		// already marked as used.
		assertEquals("2", order.getString("OrderStateID"));
		assertEquals("97900", order.getString("PayPrice"));
		assertEquals("1", server.find("coupons", "QuanNumber", "Q100").getString("IsUsed"));

		PayresultActivity failed = open(PayresultActivity.class, result);
		assertEquals("支付失败", text(failed.getWindow().getDecorView(), R.id.pay_result_t));
		failed.findViewById(R.id.pay_result_topBtn).performClick();
		UpdateOrderAct again = open(UpdateOrderAct.class, started(failed, UpdateOrderAct.class));
		waitFor(() -> again.findViewById(R.id.update_order_submitBtn).isEnabled());
		// setNextPaid makes the next Alipay answer a success. The order then moves to state 3 and
		// goods 501 to state 08.
		PayTask.setNextPaid();
		again.findViewById(R.id.update_order_submitBtn).performClick();
		Intent paid = started(again, PayresultActivity.class);
		assertTrue(paid.getBooleanExtra("result", false));
		assertEquals("3", order.getString("OrderStateID"));
		assertEquals("08", server.find("goods", "ProductID", "501").getString("ProductStateID"));
		assertEquals("支付成功", text(open(PayresultActivity.class, paid).getWindow().getDecorView(), R.id.pay_result_t));
	}

	@Test
	public void soldOutItemCannotBeOrdered() {
		signIn("1002");
		// Checkout is opened straight from an order_info list for goods 504, the item sold
		// earlier. The refusal arrives asynchronously as a toast after submit, hence the wait.
		UpdateOrderAct checkout = open(UpdateOrderAct.class, new Intent().putStringArrayListExtra("order_info",
				new ArrayList<String>(Arrays.asList("504", "1", "2600", "1001", "古驰 高跟鞋 37码", ""))));
		checkout.findViewById(R.id.update_order_addressLayout).performClick();
		shadowOf(checkout).receiveResult(started(checkout, ChooseAddressAct.class), 1, new Intent().putStringArrayListExtra(
				"item_data", new ArrayList<String>(Arrays.asList("李先生", "13800000002", "北京市朝阳区建国路88号", "3"))));
		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		assertTrue(waitFor(() -> "商品已售出".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Signs in as the buyer and opens the checkout to pay his unpaid order SH20261206002 again. */
	private static UpdateOrderAct payAgain() {
		signIn("1002");
		UpdateOrderAct checkout = open(UpdateOrderAct.class, new Intent().putExtra("flag", 1).putExtra("type", 0)
				.putExtra("title", "路易威登 Neverfull 手提包").putExtra("OrderNubmer", "SH20261206002"));
		// Waiting for an enabled submit button keeps callers from paying before checkout has
		// loaded order SH20261206002.
		waitFor(() -> checkout.findViewById(R.id.update_order_submitBtn).isEnabled());
		return checkout;
	}

	/** Pays with WeChat; WeChat's answer opens WXPayEntryActivity, which opens the result page. */
	private static PayresultActivity payByWeChat(UpdateOrderAct checkout) {
		checkout.findViewById(R.id.update_order_wechatRb).performClick();
		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		open(WXPayEntryActivity.class, started(checkout, WXPayEntryActivity.class));
		return open(PayresultActivity.class, started(checkout, PayresultActivity.class));
	}

	@Test
	public void weChatPayNeedsWeChatAndAnswersCancelledUnlessSetPaid() throws Exception {
		UpdateOrderAct checkout = payAgain();
		checkout.findViewById(R.id.update_order_wechatRb).performClick();
		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		// Without WeChat installed, paying stops at this toast.
		assertTrue(waitFor(() -> "请先安装微信客户端".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject order = server.find("orders", "OrderNumber", "SH20261206002");
		// Turned on inside try and off again in finally, so other tests still see WeChat as
		// missing.
		WXAPIFactory.setInstalled(true);
		try {
			PayresultActivity failed = payByWeChat(checkout);
			assertEquals("支付失败", text(failed.getWindow().getDecorView(), R.id.pay_result_t));
			// The default answer fails, which leaves the order unpaid in state 2.
			assertEquals("2", order.getString("OrderStateID"));

			failed.findViewById(R.id.pay_result_topBtn).performClick();
			UpdateOrderAct again = open(UpdateOrderAct.class, started(failed, UpdateOrderAct.class));
			waitFor(() -> again.findViewById(R.id.update_order_submitBtn).isEnabled());
			WXAPIFactory.setNextAnswer(new PayResp()); // errCode 0: paid
			PayresultActivity paid = payByWeChat(again);
			assertEquals("支付成功", text(paid.getWindow().getDecorView(), R.id.pay_result_t));
			assertEquals("3", order.getString("OrderStateID")); // 已付款
		} finally {
			WXAPIFactory.setInstalled(false);
		}
	}

	@Test
	public void fenqilePagePaysTheOrder() throws Exception {
		UpdateOrderAct checkout = payAgain();
		checkout.findViewById(R.id.update_order_fenqileRb).performClick();
		checkout.findViewById(R.id.update_order_submitBtn).performClick();
		Intent fenqile = started(checkout, FenQiLeWebViewAct.class);
		// The page address is built from server.base and the order number, and is passed under
		// key_url.
		assertEquals(server.base + "Order/FenqilePay?OrderNubmer=SH20261206002", fenqile.getStringExtra("key_url"));
		FenQiLeWebViewAct page = open(FenQiLeWebViewAct.class, fenqile);
		WebView web = (WebView) page.findViewById(R.id.webview_fenqile_web);
		JSONObject order = server.find("orders", "OrderNumber", "SH20261206002");
		// the user taps the page's 确认付款 link: unpaid by default, the page says so and stays
		String confirm = link(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, confirm);
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("付款未成功"));
		// An unpaid answer starts no activity from the page and keeps the order in state 2.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("2", order.getString("OrderStateID"));

		// paid: the page it loads goes on to the success address
		server.setNextFenqilePaid();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, confirm);
		// After a paid answer, the address in the newly loaded page is followed once more. It
		// leads to the success address, where the page starts PayresultActivity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(shadowOf(web).getLastLoadedUrl()));
		Intent result = started(page, PayresultActivity.class);
		assertEquals("SH20261206002", result.getStringExtra("OrderNubmer"));
		assertEquals("支付成功", text(open(PayresultActivity.class, result).getWindow().getDecorView(), R.id.pay_result_t));
		assertEquals("3", order.getString("OrderStateID")); // 已付款
	}

	/** Fetches the page as the web view would. */
	private static String fetch(String url) throws Exception {
		// Reads the whole response as UTF-8 and closes the stream when done.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The address the page's link or refresh goes to. */
	private static String link(String url) throws Exception {
		// Captures the text after href=" or url= up to the next quote and returns the first match.
		// A page with no match fails the test.
		Matcher m = Pattern.compile("(?:href=\"|url=)([^\"]+)").matcher(fetch(url));
		assertTrue(m.find());
		return m.group(1);
	}
}
