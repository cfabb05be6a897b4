package com.MIRIVO.sphhd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.constant.KeyConstant;
import com.MIRIVO.sphhd.constant.TargetConstant;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.FloatView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Promoted targets (protocalUrl) and deep links: sph://xinShangApp/&lt;TargetConstant&gt;?extras. */
public class DeepLinkTest extends ScreenTest {

	private static Intent go(String link) {
		return AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(), Uri.parse("sph://xinShangApp/" + link));
	}

	@Test
	public void everyTargetOpensItsScreen() throws Exception {
		HomeTabTest.signIn();
		Map<String, String> screens = new HashMap<String, String>();
		// Pairs alternate a target name and an activity class name relative to com.MIRIVO.sphhd;
		// home and specialTopic both map to MainActivity, which the tab extra checked at the end
		// tells apart.
		String[] pairs = { "personalSpace", "PersonalSpaceAct", "myRelease", "MyReleaseAct", "myCoupon", "MyCouponAct",
				"myFavor", "MyFavorAct", "orderList", "MaintainOrderListActivity", "login", "LoginActivity",
				"releaseSecondHand", "ReleaseSecondHandAct", "supplier", "AuthenticateBusinessAct",
				"chat", "hx.activity.ChatActivity", "home", "MainActivity", "releaseGloves", "AddGlovesAct",
				"secondBrandList", "SecondBrandListAct2", "secondHandWareDetail", "SecondHandWareDetailAct",
				"allType", "AllTypeAct", "specialTopic", "MainActivity", "specialDetail", "SpecialDetailAct",
				"whiteGlovesList", "MyGlovesAct", "whiteGlovesDetail", "MyGlovesDetailAct", "hotTopic", "HotTopicActivity",
				"webViewClient", "WebViewClientAct", "wareList", "CleanAndMaintainAct", "secondFilterList", "SecondHand_ListAct2",
				"wareDetail", "WareDetailActivity" };
		for (int i = 0; i < pairs.length; i += 2) {
			screens.put(pairs[i], pairs[i + 1]);
		}
		// Every public field of TargetConstant is read as a static String; a target with no entry
		// in pairs gets null from screens, so its class-name assertion fails with the target as
		// the message.
		for (Field field : TargetConstant.class.getFields()) {
			String target = (String) field.get(null);
			// Each link carries key_advertID=7 and key_modularType=A1, and every target must pass
			// key_advertID on as the string "7".
			Intent intent = go(target + "?key_advertID=7&key_modularType=A1");
			assertNotNull(target, intent);
			assertEquals(target, "com.MIRIVO.sphhd." + screens.get(target), intent.getComponent().getClassName());
			assertEquals(target, "7", intent.getStringExtra("key_advertID"));
		}

		// the ids a link carries reach the keys its screen reads
		assertEquals("502", go("secondHandWareDetail?ProductID=502").getStringExtra("key_product_id"));
		assertEquals("801", go("wareDetail?ProductID=801").getStringExtra("key_product_id"));
		assertEquals("901", go("specialDetail?specialTopicId=901").getStringExtra("specialTopicId"));
		// Ordertype and From are read back as ints, so those query values are converted to numbers
		// while tagId stays a string.
		assertEquals(1, go("orderList?Ordertype=1").getIntExtra("Ordertype", -1));
		assertEquals("2", go("allType?tagId=2").getStringExtra("tagId"));
		assertEquals(1, go("hotTopic?From=1").getIntExtra("From", 0));
		// The URL is percent-encoded in the query and must arrive decoded.
		assertEquals("http://127.0.0.1/a.html", go("webViewClient?key_url=http%3A%2F%2F127.0.0.1%2Fa.html").getStringExtra("key_url"));
		// home passes typeId, requestModelType and pageIndex on as string extras and selects the
		// home tab.
		Intent home = go("home?typeId=3&requestModelType=2&pageIndex=2");
		assertEquals(Config.MAIN_TAB_HOME, home.getIntExtra(KeyConstant.KEY_MAIN_TAB, -1));
		assertEquals("3", home.getStringExtra(KeyConstant.KEY_TYPE_ID));
		assertEquals("2", home.getStringExtra(KeyConstant.KEY_REQUEST_MODEL_TYPE));
		assertEquals("2", home.getStringExtra(KeyConstant.KEY_PAGE_INDEX));
		assertEquals(Config.MAIN_TAB_SPECIAL_TOPIC, go("specialTopic?typeId=2").getIntExtra(KeyConstant.KEY_MAIN_TAB, -1));
	}

	@Test
	public void aBrowsersLinkOpensItsScreen() {
		String[] pairs = { "login", "LoginActivity", "secondHandWareDetail?ProductID=502", "SecondHandWareDetailAct",
				"wareDetail?ProductID=801", "WareDetailActivity" };
		for (int i = 0; i < pairs.length; i += 2) {
			// ACTION_VIEW with CATEGORY_BROWSABLE, resolved with MATCH_DEFAULT_ONLY, asks the
			// package manager as a browser link would, so this checks the manifest's intent
			// filters rather than go2NextAct.
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sph://xinShangApp/" + pairs[i]))
					.addCategory(Intent.CATEGORY_BROWSABLE);
			ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
			assertNotNull(pairs[i], target);
			assertEquals("com.MIRIVO.sphhd." + pairs[i + 1], target.activityInfo.name);
		}
	}

	@Test
	public void theSplashsHomeFloatAdvertOpensItsTarget() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A 4x4 PNG is written to the app's files directory and its path stored as the home float
		// URL, so the float view has a local image to show.
		File img = new File(app.getFilesDir(), "float.png");
		FileOutputStream out = new FileOutputStream(img);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PreferenceUtils.setHomeFloatUrl(app, img.getAbsolutePath());
		HomeListHeadBean bean = new HomeListHeadBean();
		bean.setModularType("A101");
		bean.setParameter("sph://xinShangApp/specialDetail?specialTopicId=901");
		// The bean reaches MainActivity in the homeFloatPageBean extra and carries a specialDetail
		// link for topic 901.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("homeFloatPageBean", bean)).setup().get();
		// Idling the main looper lets the float view be added before the window manager's views
		// are scanned.
		shadowOf(Looper.getMainLooper()).idle();
		View floatView = null;
		// The float view sits in the window manager, not the activity layout, so it is looked for
		// among the shadow window manager's views; the last FloatView found is kept.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
			if (v instanceof FloatView) {
				floatView = v;
			}
		}
		assertNotNull(floatView);
		// performClick returns true only when a click listener is set, and the click must start
		// SpecialDetailAct for topic 901.
		assertTrue(floatView.performClick());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("com.MIRIVO.sphhd.SpecialDetailAct", next.getComponent().getClassName());
		assertEquals("901", next.getStringExtra("specialTopicId"));
	}
}
