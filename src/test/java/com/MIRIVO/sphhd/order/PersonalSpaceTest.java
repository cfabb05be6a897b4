/*
 * Opens the space of seller hx1001 and checks its header, its item rows, the chat button before
 * and after sign-in, and the report dialog. A second test marks one item sold and checks the sold
 * labels on both halves of a two-item row.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.PersonalSpaceAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.widget.dialog.ReportDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A seller's space: profile and items, chat with the seller, report through the report dialog. */
public class PersonalSpaceTest extends OrderScreenTest {

	@Test
	public void showsProfileAndItemsChatsAndReports() {
		PersonalSpaceAct a = open(PersonalSpaceAct.class, new Intent().putExtra("key_seller_id", "hx1001"));
		waitText(a.getWindow().getDecorView(), R.id.personal_space_header_nickNameTv, "卖家小王");
		assertEquals(2, rows(a.findViewById(R.id.activity_personal_spaceLv)).getCount());

		a.findViewById(R.id.personal_space_header_chatLayout).performClick();
		// With no one signed in, the chat button leads to login; after signIn the same click opens
		// the chat with the seller's id and nickname.
		assertNotNull(started(a, LoginActivity.class));
		signIn("1002");
		a.findViewById(R.id.personal_space_header_chatLayout).performClick();
		Intent chat = started(a, ChatActivity.class);
		assertEquals("hx1001", chat.getStringExtra("userId"));
		assertEquals("卖家小王", chat.getStringExtra("nickName"));

		a.findViewById(R.id.personal_space_header_reportBtn).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report instanceof ReportDialog && report.isShowing());
		withText(report.getWindow().getDecorView(), "1.xxx").performClick();
		withText(report.getWindow().getDecorView(), "提交").performClick();
		// The report toast is read straight after the submit click, with no wait.
		assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void soldOutItemOnTheRightShowsSoldOut() throws Exception {
		// Sets state 08 on item 503 before the page loads its items.
		server.find("goods", "ProductID", "503").put("ProductStateID", "08");
		PersonalSpaceAct a = open(PersonalSpaceAct.class, new Intent().putExtra("key_seller_id", "hx1001"));
		waitText(a.getWindow().getDecorView(), R.id.personal_space_header_nickNameTv, "卖家小王");
		// The first goods row: 504 (left) and 503 (right), both sold out.
		View row = withText(a.findViewById(R.id.activity_personal_spaceLv), "古驰 高跟鞋 37码");
		// The title's grandparent is taken as the row view that holds both the left and the right
		// item's price labels.
		row = (View) row.getParent().getParent();
		assertEquals("已售罄", text(row, R.id.secondhand_fragment_child_item3_LoldPriceTv));
		assertEquals("已售罄", text(row, R.id.secondhand_fragment_child_item3_RoldPriceTv));
	}
}
