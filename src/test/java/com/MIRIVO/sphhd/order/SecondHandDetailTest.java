/*
 * Opens the second-hand item detail screen by product id, by extras or by deep link. It checks the
 * content, the picture viewer, the share button, likes and contacting the seller. The detail
 * helper waits until the main layout is visible or the error text is non-empty, so one helper
 * covers found, unknown and failed loads. Tests change server records, the WeChat installed flag
 * and the server address system property, and they restore the last two in finally blocks.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScanNetPicAct;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Second-hand item detail: what it shows, like/unlike, contacting the seller. */
public class SecondHandDetailTest extends OrderScreenTest {

	private static SecondHandWareDetailAct detail(String productId) {
		SecondHandWareDetailAct a = open(SecondHandWareDetailAct.class, new Intent().putExtra("key_product_id", productId));
		waitFor(() -> a.findViewById(R.id.activity_secondhand_waredetail_fatherLayout).getVisibility() == View.VISIBLE
				|| text(a.getWindow().getDecorView(), R.id.net_err_textview).length() > 0);
		return a;
	}

	@Test
	public void showsPriceConditionSellerPoliciesAndSimilarItems() {
		SecondHandWareDetailAct a = detail("501");
		View root = a.getWindow().getDecorView();
		assertEquals("爱马仕 Birkin 30 手提包", text(root, R.id.activity_secondhand_waredetail_midlayout_titleTv));
		assertEquals("98000", text(root, R.id.activity_secondhand_waredetail_midlayout_warePriceTv));
		View quality = a.findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout);
		assertEquals("95新", text(quality, R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv));
		View seller = a.findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout);
		assertEquals("卖家小王", text(seller, R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv));
		assertEquals("平台优势", text(root, R.id.secondhand_ware_detail_policy_layout_leftBtn));
		assertEquals(1, ((GridView) a.findViewById(R.id.secondhand_ware_detail_similar_layout_gv)).getAdapter().getCount());
		assertEquals("立即购买", text(root, R.id.activity_secondhand_waredetail_payBtn));

		((ViewGroup) a.findViewById(R.id.activity_secondhand_waredetail_midlayout_vp)).getChildAt(0).performClick();
		// Clicking the pager's first page opens ScanNetPicAct with both picture addresses.
		Intent pictures = started(a, ScanNetPicAct.class);
		assertEquals(2, pictures.getStringArrayListExtra("KEY_IMGLIST").size());
		ScanNetPicAct viewer = open(ScanNetPicAct.class, pictures);
		// The viewer's title is one-based: position 0 shows 1/2.
		assertEquals((pictures.getIntExtra("position", -1) + 1) + "/2",
				text(viewer.getWindow().getDecorView(), R.id.scan_net_pic_titleTv));
	}

	@Test
	public void shareButtonShowsWhenWeChatIsInstalled() throws Exception {
		WXAPIFactory.setInstalled(true);
		// Points the share picture at the port from silentPort, which stays open for the whole
		// block and is closed when the block ends.
		try (ServerSocket silent = silentPort()) {
			server.find("goods", "ProductID", "501").put("Thumbnail",
					"http://127.0.0.1:" + silent.getLocalPort() + "/img/share501.png");
			View share = detail("501").findViewById(R.id.top_bar_rightBtn);
			assertEquals(View.VISIBLE, share.getVisibility());
			assertShareWaitsForThePicture(share, silent);
		} finally {
			// Reset in finally so that the last check, and later tests, see WeChat as not
			// installed.
			WXAPIFactory.setInstalled(false);
		}
		assertEquals(View.GONE, detail("501").findViewById(R.id.top_bar_rightBtn).getVisibility());
	}

	@Test
	public void soldOutDisablesBuyAndMissingOrUnknownIdFails() {
		SecondHandWareDetailAct sold = detail("504");
		Button pay = (Button) sold.findViewById(R.id.activity_secondhand_waredetail_payBtn);
		assertEquals("已售罄", pay.getText().toString());
		// Item 504 is sold out, so the buy button shows the sold label and is not clickable.
		assertFalse(pay.isClickable());
		assertEquals("已售罄", text(sold.getWindow().getDecorView(), R.id.activity_secondhand_waredetail_midlayout_warePriceTv));

		// An intent without a product id only produces the missing-parameter toast.
		open(SecondHandWareDetailAct.class, new Intent());
		assertEquals("缺少参数，请重试", ShadowToast.getTextOfLatestToast());

		SecondHandWareDetailAct unknown = detail("999");
		assertEquals("商品不存在", text(unknown.getWindow().getDecorView(), R.id.net_err_textview));

		// A view intent that carries the product id in its query string loads the item as well.
		SecondHandWareDetailAct link = open(SecondHandWareDetailAct.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sph://xinShangApp/secondHandWareDetail?ProductID=502")));
		waitText(link.getWindow().getDecorView(), R.id.activity_secondhand_waredetail_midlayout_titleTv, "香奈儿 Classic Flap 单肩包");
	}

	@Test
	public void itemWithoutAStateAndSoldEntryWithoutAPictureStillShow() throws Exception {
		// Removes the state of item 501 and gives item 504 brand 1 with no thumbnail. The page
		// must still show the seller and one entry in the sold layout.
		server.find("goods", "ProductID", "501").remove("ProductStateID");
		server.find("goods", "ProductID", "504").put("BrandID", "1").remove("Thumbnail");
		SecondHandWareDetailAct a = detail("501");
		View seller = a.findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout);
		assertEquals("卖家小王", text(seller, R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.secondhand_ware_detail_saled_layout_saledLayout)).getChildCount());
	}

	@Test
	public void parametersWithoutAValueAndALinkLoadAgainOnRetry() throws Exception {
		signIn("1002");
		// Product 502 is stored as liked, so each reloaded page must show the liked icon.
		server.find("customers", "CustomerID", "1002").put("LikeProductIDs", new JSONArray().put("502"));
		// Pointing the server property at a closed port makes both loads fail and show the error
		// view. The finally block restores server.base so that the retries and later tests reach
		// the test server.
		System.setProperty("sphhd.server", closedPort());
		final SecondHandWareDetailAct byParams, link;
		try {
			// The parameters are pipe-separated key=value pairs; here Source has an empty value.
			byParams = open(SecondHandWareDetailAct.class,
					new Intent().putExtra("from", 0).putExtra("parameters", "ProductID=502|Source="));
			link = open(SecondHandWareDetailAct.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse("sph://xinShangApp/secondHandWareDetail?ProductID=502")));
			assertTrue(waitFor(() -> byParams.findViewById(R.id.net_err).getVisibility() == View.VISIBLE
					&& link.findViewById(R.id.net_err).getVisibility() == View.VISIBLE));
		} finally {
			System.setProperty("sphhd.server", server.base);
		}
		for (SecondHandWareDetailAct a : new SecondHandWareDetailAct[] { byParams, link }) {
			// Clicking the error view loads the item again.
			a.findViewById(R.id.net_err).performClick();
			waitText(a.getWindow().getDecorView(), R.id.activity_secondhand_waredetail_midlayout_titleTv, "香奈儿 Classic Flap 单肩包");
			ImageView favor = (ImageView) a.findViewById(R.id.activity_secondhand_waredetail_favorIv);
			assertEquals(R.drawable.commodity2_like_h, shadowOf(favor.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void likeAndUnlikeAreStoredAndBroadcast() throws Exception {
		SecondHandWareDetailAct guest = detail("501");
		guest.findViewById(R.id.activity_secondhand_waredetail_favorLayout).performClick();
		assertNotNull(started(guest, LoginActivity.class));

		signIn("1002");
		SecondHandWareDetailAct a = detail("501");
		a.findViewById(R.id.activity_secondhand_waredetail_favorLayout).performClick();
		// The like is polled on the server record, and the last broadcast must carry the like
		// action with state 1.
		assertTrue(waitFor(() -> likes().length() == 1));
		Intent like = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.MIRIVO.sphhd.action_like", like.getAction());
		assertEquals("1", like.getStringExtra("key_like_state"));

		// A second click removes the like again.
		a.findViewById(R.id.activity_secondhand_waredetail_favorLayout).performClick();
		assertTrue(waitFor(() -> likes().length() == 0));
	}

	private JSONArray likes() throws Exception {
		JSONArray likes = server.find("customers", "CustomerID", "1002").optJSONArray("LikeProductIDs");
		// A customer without the field counts as having no likes.
		return likes == null ? new JSONArray() : likes;
	}

	@Test
	public void contactSellerOpensChatWithCardButNotForOwnItem() {
		signIn("1002");
		SecondHandWareDetailAct a = detail("501");
		a.findViewById(R.id.activity_secondhand_waredetail_chatBtn).performClick();
		Intent chat = started(a, ChatActivity.class);
		assertEquals("hx1001", chat.getStringExtra("userId"));
		assertNotNull(chat.getSerializableExtra("productDetailBean"));
		// Opening the chat must also have stored the seller's nickname in the local sph_user.db
		// user table, under the seller's hx id.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("sph_user.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor contact = db.rawQuery("SELECT nickname FROM user WHERE hxid = ?", new String[] { "hx1001" });
		assertTrue(contact.moveToFirst());
		assertEquals("卖家小王", contact.getString(0));
		db.close();

		// Signed in as the seller 1001, the same button only shows a toast.
		signIn("1001");
		SecondHandWareDetailAct own = detail("501");
		own.findViewById(R.id.activity_secondhand_waredetail_chatBtn).performClick();
		assertEquals("您不能联系自己呀!", ShadowToast.getTextOfLatestToast());
	}
}
