/*
 * Walks the white-glove consignment screens: booking in AddGlovesAct, the bookings list in
 * MyGlovesAct with courier numbers and paging, valuation decisions in MyGlovesDetailAct, and the
 * appraiser chat. Screens are opened through AdsUtil deep links. The helpers wait with waitFor for
 * toasts, adapter counts and the app's confirm dialogs, which tapSph finds by their title or
 * message text. Each test checks both what the screen shows and the booking records the server
 * holds, whose courier list the numbers helper renders as "name number;".
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.PickerView;
import com.MIRIVO.sphhd.widget.dialog.ChangePriceDialog;
import com.MIRIVO.sphhd.widget.dialog.GlovesOrderDialog;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.zbar.lib.CaptureActivity;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** White-glove consignment: booking, courier numbers, valuation decisions, the appraiser chat. */
public class GlovesTest extends ScreenTest {

	/**
	 * Most routes below need a logged-in customer; without one, the release route leads to
	 * LoginActivity, as the first test checks.
	 */
	@Before
	public void signIn() {
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1001");
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
	}

	/**
	 * Returns whatever intent AdsUtil builds for the URI; unknown routes give null.
	 */
	private static Intent route(String uri) {
		return AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(), Uri.parse(uri));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The description names the failed wait in the assertion message.
	 */
	private static void await(String what, Callable<Boolean> condition) {
		assertTrue(what, waitFor(condition));
	}

	private static void awaitToast(final String toast) {
		await(toast, new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The showing dialog of the given type, or null. */
	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T showing(Class<T> type) {
		// Checks isShowing as well, since a dialog in the shown list may have been dismissed
		// since, and the first live match of the type wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return (T) d;
			}
		}
		return null;
	}

	/** Waits for the showing SPH dialog whose title or message is text, and taps one of its buttons. */
	private static void tapSph(final String text, int button) {
		// A one-element array lets the anonymous Callable hand the matched dialog back out to this
		// method.
		final Dialog[] found = new Dialog[1];
		await(text, new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// Only dialogs that contain the dialog_sph_message view use the SPH layout;
					// the given text may match either its message or its title.
					if (d.isShowing() && d.findViewById(R.id.dialog_sph_message) != null
							&& (text.equals(text(d.getWindow().getDecorView(), R.id.dialog_sph_message))
									|| text.equals(text(d.getWindow().getDecorView(), R.id.dialog_sph_title)))) {
						found[0] = d;
						return true;
					}
				}
				return false;
			}
		});
		// The button is tapped only after the wait has found the dialog, so found[0] is set here.
		found[0].findViewById(button).performClick();
	}

	/**
	 * Waits until no loading dialog exists or it is hidden, so the request behind it has finished
	 * before the test reads server records or rows.
	 */
	private static void awaitIdle() {
		await("loading", new Callable<Boolean>() {
			public Boolean call() {
				return ViewUtils.getLoadingDialog() == null || !ViewUtils.getLoadingDialog().isShowing();
			}
		});
	}

	/**
	 * PullToRefreshListView wraps the real ListView, whose adapter becomes a HeaderViewListAdapter
	 * once headers or footers are added; unwrapping keeps counts and positions to the data rows.
	 */
	private static ListAdapter rows(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/**
	 * Builds a fresh row view on every call, so callers fetch it again after a refresh instead of
	 * keeping an old one.
	 */
	private static View row(Activity a, int listId, int position) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		return rows(a, listId).getView(position, null, lv);
	}

	/** The courier rows shown under a booking, as "name   number". */
	private static String couriers(View row) {
		// Child 0 of the courier box is skipped; each later child adds the text of its own first
		// child, shown as name, three spaces and number, then a semicolon.
		ViewGroup ems = (ViewGroup) row.findViewById(R.id.my_gloves_item_gloves_ems_linear);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < ems.getChildCount(); i++) {
			sb.append(((TextView) ((ViewGroup) ems.getChildAt(i)).getChildAt(0)).getText()).append(";");
		}
		return sb.toString();
	}

	/**
	 * Joins the booking's order entries as "ExpressName ExpressNumber;" with a single space,
	 * unlike the three spaces shown on screen.
	 */
	private static String numbers(JSONObject booking) throws Exception {
		JSONArray order = booking.getJSONArray("order");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < order.length(); i++) {
			sb.append(order.getJSONObject(i).getString("ExpressName")).append(" ")
					.append(order.getJSONObject(i).getString("ExpressNumber")).append(";");
		}
		return sb.toString();
	}

	/** Opens the bookings list through its deep link and waits for the rows. */
	private Activity bookings() {
		// Two rows is the count the list and detail tests below rely on for positions 0 and 1.
		final Activity a = Robolectric.buildActivity(MyGlovesAct.class, route("sph://xinShangApp/whiteGlovesList"))
				.setup().get();
		await("bookings", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, R.id.activity_mygloves_listView).getCount() == 2;
			}
		});
		return a;
	}

	@Test
	public void bookNeedsConsentAndAddressThenOffersTheBookings() throws Exception {
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), false);
		assertEquals(LoginActivity.class.getName(), route("sph://xinShangApp/releaseGloves").getComponent().getClassName());
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
		Activity a = Robolectric.buildActivity(AddGlovesAct.class, route("sph://xinShangApp/releaseGloves")).setup().get();
		View commit = a.findViewById(R.id.white_release_commit_commitbtn);
		// The first commit, before the consent row is tapped, only shows the service-fee toast;
		// the second stops at the missing return address.
		commit.performClick();
		assertEquals("该服务收取商品定价的5%作为服务费", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.white_release_commit_linear).performClick();
		commit.performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		// The return address is picked in the address list and kept as the default.
		a.findViewById(R.id.layout_addr_layout).performClick();
		// The address picker is started for a result; the test builds it from that intent, taps
		// row 0 and passes its result back with callOnActivityResult.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		final ChooseAddressAct choose = Robolectric.buildActivity(ChooseAddressAct.class, pick.intent).setup().get();
		final ListView addresses = (ListView) choose.findViewById(R.id.choose_address_lv);
		await("addresses", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for more than one address so the tap lands on a loaded list.
				return addresses.getVisibility() == View.VISIBLE && addresses.getAdapter() != null
						&& addresses.getAdapter().getCount() > 1;
			}
		});
		addresses.performItemClick(null, 0, 0);
		shadowOf(a).callOnActivityResult(pick.requestCode, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("王先生", text(a.getWindow().getDecorView(), R.id.layout_addr_name));
		// Picking an address also stores its id as the default glove address.
		assertEquals("1", PreferenceUtils.getGloveAddr(a)[0]);

		commit.performClick();
		// Commit shows the shipping instructions; confirming with the right button opens the
		// bookings list, finishes this screen and adds booking BG000003.
		tapSph("请将商品寄到示例市示例区示例镇示例路1号  示例平台收 000-00000000  ， 寄出商品后请在app上录入快递单号，快递单号是平台收货的重要凭证，请务必认真填写。",
				R.id.dialog_sph_btn_right);
		assertEquals(MyGlovesAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		JSONObject booking = server.find("gloves", "BookingsNumber", "BG000003");
		// The new booking records type 1 and state 2, along with the chosen consignee and address.
		assertEquals("1001 1 2 王先生 广东省深圳市南山区科技园路1号", booking.getString("CustomerID") + " "
				+ booking.getString("GlovesType") + " " + booking.getString("GlovesListStateID") + " "
				+ booking.getString("Consignee") + " " + booking.getString("Address"));
	}

	@Test
	public void boxServiceIsChosenAndBooksTheBoxes() throws Exception {
		// The glove address is stored beforehand, so this commit skips the address step.
		PreferenceUtils.setGlovesAddr("广东省深圳市南山区科技园路1号", "王先生", "13800000001", "1", RuntimeEnvironment.getApplication());
		Activity a = Robolectric.buildActivity(AddGlovesAct.class, route("sph://xinShangApp/releaseGloves")).setup().get();
		a.findViewById(R.id.white_release_commit_linear).performClick();
		View boxService = a.findViewById(R.id.act_white_release_w_linear);
		boxService.performClick();
		assertTrue(boxService.isSelected());
		View commit = a.findViewById(R.id.white_release_commit_commitbtn);
		// With box service selected but no box counted, commit only shows a toast.
		commit.performClick();
		assertEquals("选个箱子吧", ShadowToast.getTextOfLatestToast());
		// The add button inside the big-box editor counts one box, which is stored as BoxType 1
		// with BoxNumber 1 on a type 2 booking.
		a.findViewById(R.id.activity_white_release_big).findViewById(R.id.white_release_editnum_add).performClick();
		commit.performClick();
		tapSph("您已成功预约示例平台的白手套服务，我们将尽快给您邮寄白手套服务的盒子和铅封。 您寄出商品后请在app上录入快递单号。快递单号是平台收货的重要凭证，请务必认真填写。 ",
				R.id.dialog_sph_btn_right);
		JSONObject booking = server.find("gloves", "BookingsNumber", "BG000003");
		assertEquals("2 [{\"BoxType\":\"1\",\"BoxNumber\":1}]", booking.getString("GlovesType") + " " + booking.getJSONArray("boxes"));
	}

	@Test
	public void courierNumberByHandOrScannerIsStoredAndTheRowRefreshes() throws Exception {
		final Activity a = bookings();
		// Row 0 is the newest booking, BG000002, which has one courier number on file.
		View row = row(a, R.id.activity_mygloves_listView, 0);
		assertEquals("预约号:  BG000002", text(row, R.id.my_gloves_item_gloves_id));
		assertEquals("王先生  13800000001", text(row, R.id.my_gloves_item_gloves_nameandphone));
		assertEquals("圆通   YT2000000002;", couriers(row));

		// The write button opens the order dialog, where a five-character number is refused as too
		// short.
		row.findViewById(R.id.my_gloves_item_gloves_ems_writeBtn).performClick();
		GlovesOrderDialog dialog = showing(GlovesOrderDialog.class);
		EditText number = (EditText) dialog.findViewById(R.id.dialog_gloves_order_numberEt);
		number.setText("12345");
		dialog.findViewById(R.id.dialog_gloves_order_okBtn).performClick();
		assertEquals("快递单号太短了", ShadowToast.getTextOfLatestToast());

		number.setText("ZT3000000003");
		PickerView picker = dialog.getPickerView();
		picker.performItemClick(null, 3, 3); // 中通
		dialog.findViewById(R.id.dialog_gloves_order_okBtn).performClick();
		// Success shows a toast and then a confirm dialog; once loading ends, the server holds
		// both numbers and the rebuilt row lists both.
		awaitToast("快递单号提交成功");
		tapSph("快递单号提交成功", R.id.dialog_sph_btn_right);
		awaitIdle();
		assertEquals("圆通 YT2000000002;中通 ZT3000000003;", numbers(server.find("gloves", "BookingsID", "2")));
		assertEquals("圆通   YT2000000002;中通   ZT3000000003;", couriers(row(a, R.id.activity_mygloves_listView, 0)));

		// The next scan answers with this number; the camera button starts the scanner for a
		// result with request code 597.
		CaptureActivity.setNextAnswer("SF4000000004");
		row(a, R.id.activity_mygloves_listView, 0).findViewById(R.id.my_gloves_item_gloves_ems_camera).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(597, scan.requestCode);
		Activity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// Handing the scanner result back fills the number field of the dialog, which is still
		// open.
		shadowOf(a).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertTrue(dialog.isShowing());
		assertEquals("SF4000000004", number.getText().toString());
		picker.performItemClick(null, 1, 1); // 顺丰
		dialog.findViewById(R.id.dialog_gloves_order_okBtn).performClick();
		tapSph("快递单号提交成功", R.id.dialog_sph_btn_right);
		awaitIdle();
		assertEquals("圆通 YT2000000002;中通 ZT3000000003;顺丰 SF4000000004;",
				numbers(server.find("gloves", "BookingsID", "2")));
	}

	@Test
	public void pullUpAppendsTheNextPageOfBookings() throws Exception {
		for (int id = 3; id <= 11; id++) { // 11 bookings: a full first page of 10 and one more
			// Copies booking 2 through its JSON text so each copy is independent, then gives it
			// its own id and number, e.g. id 3 becomes BG000003.
			server.list("gloves").put(new JSONObject(server.find("gloves", "BookingsID", "2").toString())
					.put("BookingsID", String.valueOf(id)).put("BookingsNumber", String.format("BG%06d", id)));
		}
		final MyGlovesAct a = Robolectric.buildActivity(MyGlovesAct.class, route("sph://xinShangApp/whiteGlovesList"))
				.setup().get();
		await("first page", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, R.id.activity_mygloves_listView).getCount() == 10;
			}
		});
		// A pull-up loads the next page and appends it; rows stay newest first, from BG000011 at
		// position 0 to BG000001 at position 10.
		a.onPullUpToRefresh(null);
		await("both pages", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, R.id.activity_mygloves_listView).getCount() == 11;
			}
		});
		assertEquals("预约号:  BG000011", text(row(a, R.id.activity_mygloves_listView, 0), R.id.my_gloves_item_gloves_id));
		assertEquals("预约号:  BG000001", text(row(a, R.id.activity_mygloves_listView, 10), R.id.my_gloves_item_gloves_id));
	}

	@Test
	public void courierNumberIsDeletedAfterConfirming() throws Exception {
		final Activity a = bookings();
		// Child 1 of the courier box is the first courier row, and that row's child 2 is its
		// delete button.
		ViewGroup ems = (ViewGroup) row(a, R.id.activity_mygloves_listView, 0)
				.findViewById(R.id.my_gloves_item_gloves_ems_linear);
		((ViewGroup) ems.getChildAt(1)).getChildAt(2).performClick();
		tapSph("是否确定删除快递单号？", R.id.dialog_sph_btn_right);
		awaitIdle();
		assertEquals("", numbers(server.find("gloves", "BookingsID", "2")));
		// With no courier numbers left, the refreshed row hides the whole courier box.
		await("row refreshed", new Callable<Boolean>() {
			public Boolean call() {
				return row(a, R.id.activity_mygloves_listView, 0)
						.findViewById(R.id.my_gloves_item_gloves_ems_linear).getVisibility() == View.GONE;
			}
		});
	}

	/** Changes the first item's price in ChangePriceDialog and confirms it. */
	private static void counter(Activity a, String price) {
		// The confirm dialog quotes the typed price, so tapSph can find it only when the text
		// matches exactly.
		row(a, R.id.act_my_gloves_detail_listView, 0).findViewById(R.id.act_my_gloves_detail_item_cBtn).performClick();
		ChangePriceDialog change = showing(ChangePriceDialog.class);
		((EditText) change.findViewById(R.id.dialog_choose_peicee)).setText(price);
		change.findViewById(R.id.dialog_choose_abtn).performClick();
		tapSph("确认同意以" + price + "元的价格出售该商品，同意后平台将直接为该商品拍照上架。", R.id.dialog_sph_btn_right);
	}

	@Test
	public void valuationsAreAcceptedCounteredOrRejectedAndTheListReloads() throws Exception {
		Activity list = bookings();
		// Row 1 is the older booking, BG000001, whose detail button passes its number, its id and
		// the appraiser's chat id.
		View booked = row(list, R.id.activity_mygloves_listView, 1);
		booked.findViewById(R.id.my_gloves_item_gloves_to_detail).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("BG000001 1 hx_appraiser", open.getStringExtra("key_booknumber") + " "
				+ open.getStringExtra("key_bookid") + " " + open.getStringExtra("EasemobID"));
		final Activity a = Robolectric.buildActivity(MyGlovesDetailAct.class, open).setup().get();
		final int lv = R.id.act_my_gloves_detail_listView;
		await("items", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, lv).getCount() == 4;
			}
		});
		assertEquals("估价参考： 28000", text(row(a, lv, 0), R.id.act_my_gloves_detail_item_priceT));

		// Accept: the item goes on sale at the appraiser's price.
		row(a, lv, 0).findViewById(R.id.act_my_gloves_detail_item_aBtn).performClick();
		// Accepting row 0 sets that item to state 2 on the server, and the reloaded list shows a
		// different item first.
		await("accepted", new Callable<Boolean>() {
			public Boolean call() {
				return "路易威登 Speedy 30".equals(text(row(a, lv, 0), R.id.act_my_gloves_detail_item_title));
			}
		});
		assertEquals(2, server.find("gloves", "BookingsID", "1").getJSONArray("product").getJSONObject(0)
				.getInt("ProductStateID"));

		// Counter: a price out of range is refused, one inside is stored.
		counter(a, "9000");
		// 9000 lies above the 6600 upper bound named in the toast, so it is refused; 6500 lies
		// within 5400 to 6600 and is stored as the price with state 2.
		awaitToast("价格需在5400元到6600元之间");
		counter(a, "6500");
		awaitIdle();
		JSONObject speedy = server.find("gloves", "BookingsID", "1").getJSONArray("product").getJSONObject(1);
		assertEquals("6500 2", speedy.getString("ProductPrice") + " " + speedy.getInt("ProductStateID"));
		// Once the counter offer is stored, the list reloads and another item moves to row 0.
		await("countered", new Callable<Boolean>() {
			public Boolean call() {
				return "古驰 Marmont 链条包".equals(text(row(a, lv, 0), R.id.act_my_gloves_detail_item_title));
			}
		});

		// Reject: after two confirmations the item is sent back and listed in the footer.
		row(a, lv, 0).findViewById(R.id.act_my_gloves_detail_item_cBtn).performClick();
		// Refusing takes the dialog's refuse button and then two confirm dialogs, both answered
		// with their left button.
		showing(ChangePriceDialog.class).findViewById(R.id.dialog_choose_disabtn).performClick();
		tapSph("如您确认拒绝以上价格，平台会将此商品以顺丰到付的方式寄回给您。", R.id.dialog_sph_btn_left);
		tapSph("平台将在3天之内将商品以顺丰到付的方式寄回给您，如有疑问请联系心上客服", R.id.dialog_sph_btn_left);
		// The refused item leaves the list, which drops to three rows, and it shows up in the
		// footer and in the booking's rejuct array.
		await("rejected", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, lv).getCount() == 3;
			}
		});
		JSONObject booking = server.find("gloves", "BookingsID", "1");
		assertEquals("P603", booking.getJSONArray("rejuct").getJSONObject(0).getString("PublishNumber"));
		View foot = a.findViewById(R.id.act_my_gloves_detail_footview);
		assertNotNull(foot);
		assertEquals(View.VISIBLE, ((View) foot.getParent()).getVisibility());
		assertEquals("古驰 Marmont 链条包", text(foot, R.id.layout_my_glove_footview_product_title));
		assertFalse(booking.getJSONArray("product").toString().contains("P603"));
	}

	@Test
	public void appraiserChatOpensWithTheItemsMessage() {
		Activity list = bookings();
		// The top-bar button opens the appraiser chat with the appraiser flag, user id and
		// nickname.
		list.findViewById(R.id.top_bar_rightTextBtn).performClick();
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("key_is_appraissers", false));
		assertEquals("hx_appraiser 估价师小李", chat.getStringExtra("userId") + " " + chat.getStringExtra("nickName"));

		// The detail screen also opens straight from its deep link, with number and id in the
		// query.
		final Activity a = Robolectric.buildActivity(MyGlovesDetailAct.class,
				route("sph://xinShangApp/whiteGlovesDetail?key_booknumber=BG000001&key_bookid=1")).setup().get();
		await("items", new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, R.id.act_my_gloves_detail_listView).getCount() == 4;
			}
		});
		// The chat button on row 1 opens the chat with the appraiser's id as EasemobID.
		row(a, R.id.act_my_gloves_detail_listView, 1).findViewById(R.id.act_my_gloves_detail_item_2chatBtn).performClick();
		chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("hx_appraiser", chat.getStringExtra("EasemobID"));
		View screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get().getWindow().getDecorView();
		assertEquals("估价师小李", text(screen, R.id.top_bar_titleTv));
		// The chat input starts filled with the item's title, number and reference price on
		// separate lines.
		assertEquals("路易威登 Speedy 30\n 商品编号：P602\n 估价参考：6000", text(screen, R.id.chat_input));
	}
}
