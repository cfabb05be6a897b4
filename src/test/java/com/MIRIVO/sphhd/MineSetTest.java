/*
 * Tests the settings screen. Each web-page row opens WebViewClientAct with its title and URL,
 * online service depends on sign-in, and the hotline asks for confirmation before dialing. Logout
 * clears the stored customer and the chat user and broadcasts a logout action. tap clicks, drains
 * the main looper and returns the next started intent, which is null when the click only opened a
 * dialog.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings: web pages, online service, hotline and logout. */
public class MineSetTest extends ScreenTest {

	private static Intent tap(MineSetAct act, int id) {
		act.findViewById(id).performClick();
		// Idling lets any posted work from the click run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirPagesAndHotlineAsksBeforeDialing() {
		MineSetAct act = Robolectric.buildActivity(MineSetAct.class).setup().get();
		// With no one signed in, the logout button stays hidden.
		assertEquals(View.GONE, act.findViewById(R.id.act_mine_set_logoutBtn).getVisibility());
		// Each pair is the expected title extra and the end of the URL extra; the version row's
		// URL carries the device type and version name.
		String[][] rows = { { "关于我们", "About.html" }, { "退换货政策", "RefundPolicy.html" },
				{ "官方QQ群", "Group.html" }, { "版本信息", "AppVersion?DeviceType=Android&VersionName=1.7.1" } };
		int[] ids = { R.id.act_mine_set_aboutItem, R.id.act_mine_set_returnGoods_Item, R.id.act_mine_set_qqItem,
				R.id.act_mine_set_versionInfoItem };
		for (int i = 0; i < ids.length; i++) {
			Intent page = tap(act, ids[i]);
			assertEquals(WebViewClientAct.class.getName(), page.getComponent().getClassName());
			assertEquals(rows[i][0], page.getStringExtra("key_title"));
			assertTrue(page.getStringExtra("key_url").endsWith(rows[i][1]));
		}
		// Without sign-in, the online service row sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(),
				tap(act, R.id.act_mine_set_2ChatItem).getComponent().getClassName());

		// The hotline row only opens a confirm dialog, and the call intent starts after its right
		// button is tapped.
		assertNull(tap(act, R.id.act_mine_set_2PhoneItem));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("拨打官方客服电话400-000-0000",
				((TextView) dialog.findViewById(R.id.dialog_sph_message)).getText().toString());
		dialog.findViewById(R.id.dialog_sph_btn_right).performClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	@Test
	public void logoutClearsUserAndTellsTheTabs() {
		ProfileTest.signIn();
		Context ctx = RuntimeEnvironment.getApplication();
		MineSetAct act = Robolectric.buildActivity(MineSetAct.class).setup().get();
		// Signed in, online service opens ChatActivity with the hotline number as the userId
		// extra.
		Intent chat = tap(act, R.id.act_mine_set_2ChatItem);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("400-000-0000", chat.getStringExtra("userId"));

		tap(act, R.id.act_mine_set_logoutBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("是否确定退出登录", ((TextView) dialog.findViewById(R.id.dialog_sph_message)).getText().toString());
		// Confirming finishes the screen, clears the login flag and customer ID (null or empty are
		// both accepted) and logs out the chat user. The logout action is also sent as the first
		// broadcast.
		dialog.findViewById(R.id.dialog_sph_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertFalse(PreferenceUtils.isLogin(ctx));
		assertTrue(PreferenceUtils.getCustomerID(ctx) == null || PreferenceUtils.getCustomerID(ctx).equals(""));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals("com.MIRIVO.sphhd.action_logout",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
