/*
 * Drives the chat screen end to end against the in-memory chat manager. It signs in as hx2001,
 * opens a chat with seller hx1001 that carries a product card, and checks the title bar and the
 * card's fields. A sent text must reach SUCCESS in the hx1001 conversation, be the list's only row
 * and clear the input. After logout, a second send must raise a failure toast, and a chat opened
 * with the user's own id must toast and finish. Login and send complete on worker threads, so
 * these checks go through waitFor.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The chat screen over the Easemob stand-in. */
public class ChatTest extends ScreenTest {

	private static String text(ChatActivity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void sellerChatShowsCardSendsAndListsTheMessage() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtils.setEasemobID(ctx, "hx2001");
		PreferenceUtils.setLoginStatus(ctx, true);
		// Login reports on a worker thread and gets no callback here, so the wait below polls
		// getCurrentUser instead.
		EMChatManager.getInstance().login("hx2001", "pw", null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "hx2001".equals(EMChatManager.getInstance().getCurrentUser());
			}
		}));
		// as the second-hand detail page opens it
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("nickName", "卖家小王");
		intent.putExtra("userId", "hx1001");
		intent.putExtra("productDetailBean", new ProductDetailBean("爱马仕", "501", "98000",
				"爱马仕 Birkin 30 手提包", server.base + "img/goods501.png", "95新", "1"));
		// setup() takes the activity through create, start and resume, so its views are filled
		// before the checks.
		final ChatActivity act = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("卖家小王", text(act, R.id.top_bar_titleTv));
		assertEquals(View.VISIBLE, act.findViewById(R.id.chat_product_layout).getVisibility());
		assertEquals("爱马仕 Birkin 30 手提包", text(act, R.id.chat_product_title));
		assertEquals("¥98000", text(act, R.id.chat_product_price));
		assertEquals("95新", text(act, R.id.chat_product_degree));

		((EditText) act.findViewById(R.id.chat_input)).setText("还在吗？");
		act.findViewById(R.id.chat_send).performClick();
		// The stub hands back its own message list, so sent sees the message the send added; its
		// status changes on a worker thread, hence the wait.
		final List<EMMessage> sent = EMChatManager.getInstance().getConversation("hx1001").getAllMessages();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent.get(0).status == EMMessage.Status.SUCCESS;
			}
		}));
		assertEquals("还在吗？", ((TextMessageBody) sent.get(0).getBody()).getMessage());
		ListView list = (ListView) act.findViewById(R.id.chat_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Each row is a bare TextView holding the message text.
		assertEquals("还在吗？", ((TextView) row).getText().toString());
		assertEquals("", text(act, R.id.chat_input));

		// signed out of the chat server: the message fails and says so
		EMChatManager.getInstance().logout(null);
		((EditText) act.findViewById(R.id.chat_input)).setText("在吗");
		// Logout cleared the stub's signed-in user and conversations, so this send ends as FAIL
		// through onError.
		act.findViewById(R.id.chat_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发送失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}));

		// This userId equals the Easemob id stored at the start, hx2001.
		Intent self = new Intent(ctx, ChatActivity.class).putExtra("userId", "hx2001");
		ChatActivity selfChat = Robolectric.buildActivity(ChatActivity.class, self).setup().get();
		// Idling lets work queued on the main looper run before the toast and finish are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您不能和自己聊天哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(selfChat.isFinishing());
	}
}
