/*
 * Robolectric tests drive the seller's listing screen, opened through its deep link after logging
 * in as a customer, and check each of its three pager tabs against the records held by server. The
 * open helper stores the created activity in act, and page, list, loaded and salesRow all read
 * from it, so open must run before any of them. The sold tab lists an order only if buyerPays runs
 * before open. The tests cover tab contents and empty texts, paging on pull-up, taking an item off
 * the shelf, repricing it, putting it back and polishing it, shipping with a tracking number, and
 * answering a buyer's cancellation.
 */
package com.MIRIVO.sphhd.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.MIRIVO.sphhd.EditReleaseAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.LogisticsInfoAct;
import com.MIRIVO.sphhd.MyReleaseAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.UploadKuaidiNumberActivity;
import com.MIRIVO.sphhd.fragment.SalesFragment;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My listings: the three tabs, shelf, price and polish, shipping and the buyer's cancellation. */
public class MyReleaseTest extends SellTest {
	/**
	 * The order number that buyerPays settles and that the sold-tab tests look up in server's
	 * orders list.
	 */
	private static final String ORDER = "SH20261206002";

	/** The buyer (1002) pays the order for 路易威登 Neverfull 手提包: the provider's notice. */
	private void buyerPays() throws Exception {
		// The assertion needs the exact reply "success", so a rejected notice stops the test
		// before the seller's page is opened.
		assertEquals("success", call("PayNotif/AliAcceptNotifyAppAndroid", "out_trade_no=" + ORDER + "&trade_status=TRADE_SUCCESS"));
	}
	/**
	 * The screen created by the last open call; the page, list and row helpers all read from it.
	 */
	private MyReleaseAct act;

	/**
	 * Login comes first because, without it, the same deep link resolves to LoginActivity, as the
	 * first test checks. setup drives the activity through create, start and resume.
	 */
	private MyReleaseAct open(String customerId) {
		login(customerId);
		Intent intent = AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(), Uri.parse("sph://xinShangApp/myRelease"));
		act = Robolectric.buildActivity(MyReleaseAct.class, intent).setup().get();
		return act;
	}

	/** The page of tab i (0 awaiting review, 1 on sale, 2 sold). */
	private View page(int i) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so tab i
		// is found without touching the pager. getView stays null until that page has been
		// created, which is why loaded checks page(i) != null before reading rows.
		return act.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.my_release_viewpager + ":" + i).getView();
	}

	private ListView list(int i) {
		// The pull-to-refresh widget wraps the real ListView, and rows are counted and read from
		// getRefreshableView.
		return ((PullToRefreshListView) page(i).findViewById(R.id.my_release_fragment_lv)).getRefreshableView();
	}

	/** Waits until tab i has loaded n rows. */
	private ListView loaded(final int i, final int n) {
		// The test fails unless waitFor reports the condition met, and the row count must equal n
		// exactly, so a list with more rows or fewer keeps the wait going.
		assertTrue(waitFor(() -> page(i) != null && count(list(i)) == n));
		return list(i);
	}

	/** The on-sale row of a product. */
	private View salesRow(String title) {
		// Searches only the on-sale tab by the row's visible text and returns null when no row
		// contains the title.
		ListView lv = list(1);
		for (int i = 0; i < count(lv); i++) {
			View row = row(lv, i);
			if (texts(row).contains(title)) {
				return row;
			}
		}
		return null;
	}

	private JSONObject goods(String id) throws Exception {
		// The server's goods record whose ProductID matches id; tests put fields on it before
		// opening the page, and read it back after an action.
		return server.find("goods", "ProductID", id);
	}

	@Test
	public void tabsListTheSellersItemsByState() {
		// Checked before any login: the deep link resolves to the login screen.
		assertEquals(LoginActivity.class.getName(), AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(),
				Uri.parse("sph://xinShangApp/myRelease")).getComponent().getClassName());
		open("1001");
		// Seller 1001 has one item awaiting review, which shows its rejection reason, three on
		// sale and one sold.
		String waiting = texts(row(loaded(0, 1), 0));
		assertTrue(waiting.contains("古驰 酒神包 中号"));
		assertTrue(waiting.contains("不通过原因：图片不清晰，请重新拍摄"));
		ListView sales = loaded(1, 3);
		assertTrue(texts(row(sales, 0)).contains("路易威登 Neverfull 手提包"));
		assertTrue(texts(row(sales, 2)).contains("爱马仕 Birkin 30 手提包"));
		assertTrue(texts(row(sales, 2)).contains("在售"));
		String sold = texts(row(loaded(2, 1), 0));
		assertTrue(sold.contains("古驰 高跟鞋 37码"));
		assertTrue(sold.contains("已发货"));
		assertTrue(sold.contains("查看物流"));
		assertTrue(sold.contains("联系买家"));
		// The shipping deadline hint belongs to the sold page itself, not to any row.
		assertTrue(texts(page(2)).contains("买家付款后请在3天内发货"));
	}

	@Test
	public void emptyTabsShowTheirTexts() throws Exception {
		// Customer 1003 has no goods, so all three tabs load empty.
		server.list("customers").put(new JSONObject().put("CustomerID", "1003").put("NickName", "新用户"));
		open("1003");
		for (int i = 0; i < 3; i++) {
			// Copied into a final variable because the lambda cannot capture the changing loop
			// index.
			final int tab = i;
			// An empty tab makes its net_err view visible; the wait covers the separate load of
			// each page.
			assertTrue(waitFor(() -> page(tab) != null && page(tab).findViewById(R.id.net_err).getVisibility() == View.VISIBLE));
		}
		assertTrue(texts(page(0)).contains("暂无待审核信息"));
		assertTrue(texts(page(1)).contains("暂时没有在售卖的物品哦"));
		assertTrue(texts(page(2)).contains("暂时没有已售卖的物品哦"));
	}

	@Test
	public void pullUpOnSaleAddsTheSecondPageOnce() throws Exception {
		// Each copy of product 502 keeps its other fields and gets ProductID "5" + i, so i from 11
		// to 19 gives 511 to 519.
		for (int i = 11; i <= 19; i++) { // 12 items on sale: a full first page of 10 and 2 more
			server.list("goods").put(new JSONObject(goods("502").toString()).put("ProductID", "5" + i).put("Title", "在售商品" + i));
		}
		open("1001");
		// The first request fills only 10 rows.
		loaded(1, 10);
		SalesFragment sales = (SalesFragment) act.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.my_release_viewpager + ":1");
		// The fragment's pull-up handler is called directly instead of dragging the list.
		sales.onPullUpToRefresh((PullToRefreshListView) page(1).findViewById(R.id.my_release_fragment_lv));
		// Exactly 12 rows means the second page was appended once: 10 + 2. Its two rows, at
		// positions 10 and 11, are the originally seeded 香奈儿 and 爱马仕 items.
		ListView lv = loaded(1, 12);
		assertTrue(texts(row(lv, 10)).contains("香奈儿 Classic Flap 单肩包"));
		assertTrue(texts(row(lv, 11)).contains("爱马仕 Birkin 30 手提包"));
	}

	@Test
	public void offShelfRepriceBackOnShelfAndPolish() throws Exception {
		goods("501").put("CreateTime", "2000-01-01 10:00:00"); // released over 7 days ago on any clock
		open("1001");
		loaded(1, 3);
		String birkin = "爱马仕 Birkin 30 手提包";
		// on sale: the price cannot be edited
		button(salesRow(birkin), "编辑").performClick();
		// Editing an item still on sale only shows this dialog and starts no edit screen.
		Dialog warn = dialogShows("请先将商品下架后再编辑价格");
		button(warn.getWindow().getDecorView(), "知道了").performClick();

		button(salesRow(birkin), "下架").performClick();
		// Taking the item off changes its row text to 已下架 and its action to 重新上架.
		assertTrue(waitFor(() -> texts(salesRow(birkin)).contains("已下架")));
		assertEquals("05", goods("501").getString("ProductStateID"));
		assertTrue(texts(salesRow(birkin)).contains("重新上架"));

		button(salesRow(birkin), "编辑").performClick();
		// The edit screen is started for a result, so the new price reaches the row through act's
		// onActivityResult.
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("501", edit.getStringExtra("ProductID"));
		final EditReleaseAct editAct = Robolectric.buildActivity(EditReleaseAct.class, edit).setup().get();
		assertTrue(waitFor(() -> texts(editAct.getWindow().getDecorView()).contains(birkin)));
		EditText price = (EditText) editAct.findViewById(R.id.edit_release_editPriceEt);
		View commit = editAct.findViewById(R.id.activity_edit_release_commitBtn);
		// An empty price and then a price of 0 are each refused with a toast, and the stored price
		// is not checked until the valid 91000.
		commit.performClick();
		assertEquals("请填写新价格后再提交", toast());
		price.setText("0");
		commit.performClick();
		assertEquals("价格输入有误，请重新输入", toast());
		price.setText("91000");
		commit.performClick();
		toastShows("价格修改成功");
		assertEquals("91000", goods("501").getString("Price"));
		assertEquals(Activity.RESULT_OK, shadowOf(editAct).getResultCode());
		// Hands the edit screen's result back to the listing page as the system would; only then
		// does the row show 91000.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(editAct).getResultIntent());
		assertTrue(texts(salesRow(birkin)).contains("91000"));

		button(salesRow(birkin), "重新上架").performClick();
		assertTrue(waitFor(() -> texts(salesRow(birkin)).contains("在售")));
		// Putting the item back on the shelf stores state "04", replacing the "05" stored when it
		// was taken off.
		assertEquals("04", goods("501").getString("ProductStateID"));

		// The CreateTime set at the start lets the first polish pass; a second polish straight
		// after is refused with the interval toast, and WashCount stays at 1.
		button(salesRow(birkin), "擦亮").performClick();
		toastShows("擦亮成功");
		assertEquals(1, goods("501").getInt("WashCount"));
		button(salesRow(birkin), "擦亮").performClick();
		assertTrue(toast().startsWith("发布后每隔7天可以擦亮一次"));
		assertEquals(1, goods("501").getInt("WashCount"));
	}

	@Test
	public void editScreenOpensWhenTheDetailsComeBeforeTheFirstFrame() {
		// Only create is run here, so the details request can finish before start, resume and the
		// first frame.
		login("1001");
		ActivityController<EditReleaseAct> edit = Robolectric.buildActivity(EditReleaseAct.class,
				new Intent(RuntimeEnvironment.getApplication(), EditReleaseAct.class).putExtra("ProductID", "501")).create();
		assertTrue(waitFor(() -> texts(edit.get().getWindow().getDecorView()).contains("爱马仕 Birkin 30 手提包")));
		edit.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		// After the rest of the lifecycle runs and the main looper is idled, the picture grid
		// still holds 2 cells.
		assertEquals(2, count((AdapterView<?>) edit.get().findViewById(R.id.activity_edit_release_picGv)));
	}

	@Test
	public void shipSoldItemWithTrackingNumber() throws Exception {
		// Paying first gives the sold tab 2 rows, with the new order in row 0.
		buyerPays();
		open("1001");
		assertTrue(texts(row(loaded(2, 2), 0)).contains("路易威登 Neverfull 手提包"));
		button(row(list(2), 0), "上传单号").performClick();
		Intent upload = next(act);
		assertEquals(UploadKuaidiNumberActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(ORDER, upload.getStringExtra("orderNumber"));
		Activity uploadAct = Robolectric.buildActivity(UploadKuaidiNumberActivity.class, upload).setup().get();
		EditText number = (EditText) uploadAct.findViewById(R.id.upload_kuaidi_Edit);
		View commit = uploadAct.findViewById(R.id.upload_kuaidi_commitBtn);
		commit.performClick();
		// An empty number and the too-short "SF123" each give their own toast, and neither opens a
		// dialog.
		assertEquals("请输入快递单号", toast());
		number.setText("SF123");
		commit.performClick();
		assertEquals("请输入正确的快递单号", toast());
		assertNull(ShadowDialog.getLatestDialog());
		number.setText("SF1234567890");
		commit.performClick();
		// A valid number stores WaybillNumber on the order and sets its OrderStateID to "6" before
		// the dialog is closed.
		Dialog done = dialogShows("成功提交快递单号！");
		JSONObject order = server.find("orders", "OrderNumber", ORDER);
		assertEquals("SF1234567890", order.getString("WaybillNumber"));
		assertEquals("6", order.getString("OrderStateID"));
		button(done.getWindow().getDecorView(), "知道了").performClick();
		// Closing the dialog starts the logistics screen for the same order and finishes the
		// upload screen.
		Intent logistics = next(uploadAct);
		assertEquals(LogisticsInfoAct.class.getName(), logistics.getComponent().getClassName());
		assertEquals(ORDER, logistics.getStringExtra("orderNumber"));
		assertTrue(uploadAct.isFinishing());
		// Once shipped, the row swaps its 上传单号 button for 查看物流.
		assertTrue(waitFor(() -> texts(row(list(2), 0)).contains("查看物流")));
		assertFalse(texts(row(list(2), 0)).contains("上传单号"));
	}

	@Test
	public void agreeOrRefuseTheBuyersCancellation() throws Exception {
		// Each choice holds the row button, the confirmation text, the confirm button, the
		// expected OperationState, the row's new prompt and the expected ProductStateID of product
		// 503.
		String[][] choices = { { "不同意", "确定不同意买家的取消订单么？", "确定", "03", "卖家不同意取消订单，请联系卖家", "08" },
				{ "同意", "同意后货款将原路退还给买家，订单关闭", "同意退款", "02", "卖家已同意取消订单，款项将原路退回", "04" } };
		for (String[] choice : choices) {
			// The reset lets the second choice start again from an unpaid order.
			server.reset();
			buyerPays();
			// Buyer 1002 posts operation 007 on the order, which the row below then reports as a
			// pending cancellation request; the reply must contain "Success":true.
			assertTrue(call("Order/OrderOperationBtn", "CustomerID=1002&OperationID=007&OrderNumber=" + ORDER)
					.contains("\"Success\":true"));
			open("1001");
			String row = texts(row(loaded(2, 2), 0));
			assertTrue(row.contains("买家申请取消订单，等待您的确认"));
			assertTrue(row.contains("同意则货款原路退回；不同意请尽快发货"));
			// While the request waits for the seller, the upload button is hidden.
			assertFalse(row.contains("上传单号"));
			button(row(list(2), 0), choice[0]).performClick();
			Dialog confirm = dialogShows(choice[1]);
			button(confirm.getWindow().getDecorView(), choice[2]).performClick();
			// Copied to a final local so the lambda can capture it.
			final String prompt = choice[4];
			assertTrue(waitFor(() -> texts(row(list(2), 0)).contains(prompt)));
			assertEquals(choice[3], server.find("orders", "OrderNumber", ORDER).getString("OperationState"));
			assertEquals(choice[5], goods("503").getString("ProductStateID"));
		}
	}
}
