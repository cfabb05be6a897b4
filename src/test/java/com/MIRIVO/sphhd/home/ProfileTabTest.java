/*
 * Opens MainActivity on its profile tab and checks the header and where each row leads, first
 * signed out and then signed in. startOnProfile starts the activity, taps the profile tab and
 * cycles pause and resume. tap then clicks a view and takes the next started intent, and name
 * shortens that intent's class.
 */
package com.MIRIVO.sphhd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.easemob.chat.EMChatManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The profile tab of MainActivity: its header and rows. */
public class ProfileTabTest extends ScreenTest {
	private ActivityController<MainActivity> mController;
	private MainActivity main;

	private void startOnProfile() {
		mController = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		main = mController.get();
		main.findViewById(R.id.activity_main_tab_profile).performClick();
		// The pause and resume run the activity's resume callbacks again while the profile tab is
		// showing.
		mController.pause().resume();
	}

	/** Taps the view and returns the screen it opens. */
	private Intent tap(int id) {
		main.findViewById(id).performClick();
		// Returns null when the tap started nothing; name would then throw on the null intent.
		return shadowOf(main).getNextStartedActivity();
	}

	private static String name(Intent intent) {
		// Strips the app package so that names compare as short class names.
		return intent.getComponent().getClassName().replace("com.MIRIVO.sphhd.", "");
	}

	@Test
	public void signedOutHeaderAndRowsOpenLogin() {
		startOnProfile();
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.mine_fragment_v170_loginBtn)).getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.mine_fragment_v170_editProfileLayout).getVisibility());
		// Signed out, every one of these views opens login instead of its own screen.
		int[] ids = { R.id.mine_fragment_v170_topBgLayout, R.id.mine_fragment_v170_photo,
				R.id.mine_fragment_v170_secondOrderItem, R.id.mine_fragment_v170_couponOrderItem,
				R.id.mine_fragment_v170_businessOrderItem };
		for (int id : ids) {
			assertEquals("LoginActivity", name(tap(id)));
		}
	}

	@Test
	public void signedInRowsOpenTheirScreensAndTheBadgeFollowsTheSupplierState() {
		HomeTabTest.signIn();
		PreferenceUtils.setEasemobID(RuntimeEnvironment.getApplication(), "hx1001");
		PreferenceUtils.setEasemobPwd(RuntimeEnvironment.getApplication(), "pw1001");
		// The chat session is logged out first, so the later wait proves that showing the
		// signed-in profile logs chat in again with the stored ID.
		EMChatManager.getInstance().logout(null);
		startOnProfile();
		assertEquals("卖家小王", ((TextView) main.findViewById(R.id.mine_fragment_v170_loginBtn)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.mine_fragment_v170_auth_img).getVisibility());
		// shown signed in: the host signs the chat in again
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "hx1001".equals(EMChatManager.getInstance().getCurrentUser());
			}
		}));

		Intent idle = tap(R.id.mine_fragment_v170_secondOrderItem);
		assertEquals("MaintainOrderListActivity", name(idle));
		// Both order rows open the same list screen, told apart by Ordertype 0 or 1. The default
		// of -1 makes a missing extra fail.
		assertEquals(0, idle.getIntExtra("Ordertype", -1));
		Intent care = tap(R.id.mine_fragment_v170_maintainOrderItem);
		assertEquals("MaintainOrderListActivity", name(care));
		assertEquals(1, care.getIntExtra("Ordertype", -1));
		assertEquals("MyReleaseAct", name(tap(R.id.mine_fragment_v170_releaseOrderItem)));
		assertEquals("MyGlovesAct", name(tap(R.id.mine_fragment_v170_glovesOrderItem)));
		Intent coupons = tap(R.id.mine_fragment_v170_couponOrderItem);
		assertEquals("MyCouponAct", name(coupons));
		// from is 0 here; the checkout coupon picker opens the same screen with 1.
		assertEquals(0, coupons.getIntExtra("from", -1));
		assertEquals("MyearmAct", name(tap(R.id.mine_fragment_v170_earmOrderItem)));
		assertEquals("MyFavorAct", name(tap(R.id.mine_fragment_v170_likeOrderItem)));
		assertEquals("AuthenticateBusinessAct", name(tap(R.id.mine_fragment_v170_businessOrderItem)));
		assertEquals("MineSetAct", name(tap(R.id.mine_fragment_v170_set)));
		Intent edit = tap(R.id.mine_fragment_v170_editProfileLayout);
		assertEquals("EditProfileAct", name(edit));
		assertEquals("卖家小王", edit.getStringExtra("nick"));

		// A supplier state of 1, read again on resume, shows the badge that was GONE before.
		PreferenceUtils.setSupplierStateID(main, 1);
		mController.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.mine_fragment_v170_auth_img).getVisibility());
	}
}
