/*
 * Follows app startup from SplashActivity, using the version and start-advert data StubServer
 * holds. launch builds the splash and polls for the next started intent, since the splash decides
 * asynchronously. On first start that intent leads to GuideAct carrying the version; on later
 * starts it leads to Splash2Activity, or straight to MainActivity when there are no adverts.
 * leaveGuide pages to the last guide page and clicks it, and updateDialog finds the version prompt
 * among all dialogs shown. The tests chain the screens by building each next activity from the
 * intent the previous one started.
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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends ScreenTest {

	/** Launches SplashActivity and waits for the screen it opens. */
	private Intent launch() {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A one-element array lets the anonymous Callable hand the intent out, because captured
		// locals must be final.
		final Intent[] next = new Intent[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		}));
		return next[0];
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Taps the guide's last page (the only one that listens) and returns the screen it opens. */
	private static Intent leaveGuide(Activity guide) {
		ViewPager vp = (ViewPager) guide.findViewById(R.id.activity_guide_vp);
		// Jumps to index 3, the last of four pages, without smooth scrolling; idling lets the
		// pager lay that page out before the click.
		vp.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (vp.getChildAt(i).hasOnClickListeners()) {
				vp.getChildAt(i).performClick();
			}
		}
		return shadowOf(guide).getNextStartedActivity();
	}

	@Test
	public void firstStartPassesOptionalUpdateAndUnreadThroughGuide() throws Exception {
		// Version 172 on the server makes an update available, and GuideAct is expected to carry
		// it on as VersionCode.
		server.db.getJSONObject("version").put("version", 172);
		Intent next = launch();
		assertEquals(GuideAct.class.getName(), className(next));
		assertEquals(172, next.getIntExtra("VersionCode", 0));
		Intent toMain = leaveGuide(Robolectric.buildActivity(GuideAct.class, next).setup().get());
		Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		Dialog dialog = updateDialog();
		// The left button must close the prompt, and the unread message point must still show
		// afterwards.
		dialog.findViewById(R.id.dialog_sph_btn_left).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_message_point).getVisibility());
	}

	@Test
	public void laterStartShowsPromoWhoseSkipAndTimerOpenMain() throws Exception {
		// With the first-start flag cleared, the splash goes to the promo screen instead of the
		// guide.
		PreferenceUtils.setFirstStar(RuntimeEnvironment.getApplication(), false);
		Intent promo = launch();
		assertEquals(Splash2Activity.class.getName(), className(promo));

		Activity skip = Robolectric.buildActivity(Splash2Activity.class, promo).setup().get();
		skip.findViewById(R.id.activity_splash2SkipLayout).performClick();
		assertEquals(MainActivity.class.getName(), className(shadowOf(skip).getNextStartedActivity()));

		// A second promo screen is left untouched; idling six seconds of looper time lets its
		// countdown open MainActivity.
		Activity timer = Robolectric.buildActivity(Splash2Activity.class, promo).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(MainActivity.class.getName(), className(shadowOf(timer).getNextStartedActivity()));

		// Without start adverts, the splash skips the promo and goes straight to MainActivity.
		server.db.remove("startAdverts");
		assertEquals(MainActivity.class.getName(), className(launch()));
	}

	@Test
	public void guideDotFollowsPageAndLastPageOpensMain() {
		Activity guide = Robolectric.buildActivity(GuideAct.class).setup().get();
		ViewPager vp = (ViewPager) guide.findViewById(R.id.activity_guide_vp);
		LinearLayout points = (LinearLayout) guide.findViewById(R.id.activity_guide_pointLayout);
		assertEquals(4, vp.getAdapter().getCount());
		Intent main = leaveGuide(guide);
		// Only the dot at index 3, the current page, shows the highlighted drawable.
		for (int i = 0; i < 4; i++) {
			ImageView dot = (ImageView) points.getChildAt(i);
			assertEquals(i == 3 ? R.drawable.banner_glide_h : R.drawable.banner_glide_n,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		assertEquals(MainActivity.class.getName(), className(main));
	}

	@Test
	public void mainSwitchesTabsAndPromptsNewerVersion() {
		// VersionCode 172 with forceUpdate 0 must show the prompt and store the need-to-update
		// flag.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("VersionCode", 172).putExtra("UpdateDescription", "修复已知问题")
				.putExtra("forceUpdate", 0);
		Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Dialog dialog = updateDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertTrue(PreferenceUtils.isNeedToUpdate(main));

		View home = main.findViewById(R.id.activity_main_tab_home);
		TextView special = (TextView) main.findViewById(R.id.activity_main_tab_special);
		assertTrue(home.isSelected());
		special.performClick();
		assertTrue(special.isSelected());
		assertFalse(home.isSelected());

		shadowOf(Looper.getMainLooper()).idle();
		// Clears the list of shown dialogs so that a MainActivity built without version extras can
		// be shown to raise no prompt.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(null, updateDialog());
	}

	/** The version prompt among the dialogs shown (the home tab shows its loading dialog too). */
	private static Dialog updateDialog() {
		// Dialogs without the dialog_sph_title view are skipped; returning null means no version
		// prompt was shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) d.findViewById(R.id.dialog_sph_title);
			if (title != null && "发现新版本".equals(title.getText().toString())) {
				return d;
			}
		}
		return null;
	}
}
