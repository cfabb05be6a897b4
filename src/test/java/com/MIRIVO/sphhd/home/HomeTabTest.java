/*
 * Drives MainActivity's home and second-hand tabs under Robolectric against the server from
 * ScreenTest, and reads each screen back as plain text. Each test builds the activity through
 * start. It then polls with waitFor until the grid rows contain an expected item; grid and texts
 * rebuild those rows fresh from the list adapter. find walks a view tree for an id and label, and
 * tapOpens or nextClass reads the intent that a click started. Tests that point the "sphhd.server"
 * property elsewhere restore it to server.base in a finally block, so later starts reach the
 * server again.
 */
package com.MIRIVO.sphhd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.AllTypeAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.MineSetAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.fragment.HomeFragmentV170;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab of MainActivity, as the splash opens it, against the stand-in's feed. */
public class HomeTabTest extends ScreenTest {
	/**
	 * Titles that the grid text is searched for. BAG appears in the unfiltered feed; SHOE is the
	 * single row the shoe tab and the typeId=5 link are expected to show.
	 */
	static final String BAG = "香奈儿 Classic Flap 单肩包";
	static final String SHOE = "古驰 高跟鞋 37码";
	/**
	 * Kept so a test can drive later lifecycle steps on the same activity: pause, stop, destroy
	 * and newIntent.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity main;

	private void start(Intent intent) {
		// setup() runs create, start and resume and makes the activity visible, so the fragment's
		// views exist when start returns.
		mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = mController.get();
	}

	private void start() {
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/**
	 * Signing in here sets only these three preferences and sends nothing to the server. The
	 * method is static so ProfileTabTest can reuse it; any screen that reads the preferences
	 * afterwards sees customer 1001.
	 */
	static void signIn() {
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1001");
		PreferenceUtils.setNickName(RuntimeEnvironment.getApplication(), "卖家小王");
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
	}

	private ListView list() {
		// The home list is a pull-to-refresh wrapper. The header and footer views sit on the inner
		// ListView it returns, which is what the grid and find work on.
		return ((PullToRefreshListView) main.findViewById(R.id.home_fragment_v170_listView)).getRefreshableView();
	}

	/** The grid's rows (as scrolling shows them), each as its visible texts joined by "|". */
	private List<String> grid() {
		return grid(list());
	}

	private static List<String> grid(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		// The grid rows are those between the header views and the footer views. Each row is built
		// by a fresh getView with no convert view, so rows off screen are included and the result
		// doesn't depend on what has been laid out.
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(texts(adapter.getView(i, null, lv), new StringBuilder()).toString());
		}
		return rows;
	}

	private View row(int index) {
		ListView lv = list();
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	/**
	 * Walks the tree depth-first in child order and appends each visible TextView's non-empty text
	 * followed by '|'. A view that isn't VISIBLE hides its whole subtree. Example: a row whose
	 * texts are 您还没有登录呢~ and 登录 yields "您还没有登录呢~|登录|", including the trailing bar.
	 */
	static StringBuilder texts(View v, StringBuilder out) {
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.append(((TextView) v).getText()).append('|');
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Hands the condition to waitFor and returns its result. grid() is rebuilt on every call, so
	 * the check sees rows that arrive from asynchronous loads.
	 */
	private boolean waitGrid(final String text) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid().toString().contains(text);
			}
		});
	}

	private boolean waitRows(final int rows, final String text) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Requires an exact row count as well as the text. A tab that still holds extra
				// rows from an earlier list therefore fails the check.
				return grid().size() == rows && grid().toString().contains(text);
			}
		});
	}

	/** The first type tab in the header named name. */
	private View tab(String name) {
		return find(list(), R.id.item_type_text, name);
	}

	/**
	 * Returns the first depth-first view whose id matches and, when text is given, whose TextView
	 * text equals it. With a text it returns the parent, the container around the label; without
	 * one it returns the view itself. A non-null text needs the matching view to be a TextView, or
	 * the cast throws. Returns null when nothing matches.
	 */
	static View find(View v, int id, String text) {
		if (v.getId() == id && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return text == null ? v : (View) v.getParent();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String nextClass() {
		// Robolectric removes the intent it returns, so each call sees the next started activity.
		// It returns null when nothing has started since the last read.
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void feedShowsBannerTilesAndGridThenTheCachedCopyFirst() throws Exception {
		start();
		assertTrue(waitGrid(BAG));
		// newest first, two to a row; the sold item shows 已售罄 instead of its price
		assertEquals(2, grid().size());
		assertTrue(grid().get(0), grid().get(0).matches(".*单肩包\\|全新香奈儿\\|¥ 32000\\|¥ 45000\\|7.1折\\|.*路易威登 Neverfull.*"));
		assertTrue(grid().get(1).contains(SHOE + "|95新古驰|已售罄"));
		// a banner (dot) per topic, three function tiles, the entrance tiles
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_viewpager_v170_viewpager).getVisibility());
		// One indicator dot per entry in the server's topics list, so the expected count follows
		// whatever that list holds.
		assertEquals(server.list("topics").length(), ((ViewGroup) main.findViewById(R.id.home_viewpager_v170_pointGroup)).getChildCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.home_fragment_v170_fuction_layout)).getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_fragment_v170_act_layout).getVisibility());
		row(0).findViewById(R.id.secondhand_fragment_child_item3_Llayout).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("com.MIRIVO.sphhd.SecondHandWareDetailAct", detail.getComponent().getClassName());
		assertEquals("502", detail.getStringExtra("key_product_id"));
		// the one-time tip, 10 s after the first full load
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertFalse(PreferenceUtils.getShowTipState(main));
		// The first activity is destroyed so that a second one can start fresh, this time with the
		// server address pointing at a closed port.
		mController.pause().stop().destroy();

		System.setProperty("sphhd.server", closedPort());
		try {
			start();
			// No wait is used here: with no server reachable, BAG must already be in the grid
			// right after setup and the error view must stay hidden, so the list comes from what
			// the first run stored.
			assertTrue(grid().toString().contains(BAG));
			assertEquals(View.GONE, main.findViewById(R.id.net_err).getVisibility());
		} finally {
			// Restored in finally so that a failed assertion doesn't leave later tests pointing at
			// the closed port.
			System.setProperty("sphhd.server", server.base);
		}
	}

	@Test
	public void unreachableServerShowsTheErrorViewAndATapRetries() throws Exception {
		System.setProperty("sphhd.server", closedPort());
		try {
			start();
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return main.findViewById(R.id.net_err).getVisibility() == View.VISIBLE;
				}
			}));
			// The same failure also raises a toast carrying the net_err string.
			assertEquals(main.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
		} finally {
			// The address is restored before the error view is tapped, so the retry reaches the
			// server and fills the grid.
			System.setProperty("sphhd.server", server.base);
		}
		main.findViewById(R.id.net_err).performClick();
		assertTrue(waitGrid(BAG));
		assertEquals(View.GONE, main.findViewById(R.id.net_err).getVisibility());
	}

	@Test
	public void typeTabGivesItsGoodsAndPullUpPagesOn() throws Exception {
		// Twenty-three extra bags of type 11 are added before start. They are part of the first
		// load and make the bag tab need more than one page.
		for (int i = 0; i < 23; i++) {
			server.list("goods").put(new JSONObject().put("ProductID", String.valueOf(600 + i))
					.put("Title", "手提包" + (600 + i)).put("Price", "1000").put("BrandID", "3").put("TypeID", "11")
					.put("OldDegree", "9成新").put("ProductStateID", "04").put("CreateTime", "2026-10-" + (10 + i)));
		}
		start();
		assertTrue(waitGrid(BAG));
		tab("鞋履").performClick();
		assertTrue(waitRows(1, SHOE));
		tab("包袋").performClick();
		assertTrue(waitRows(10, BAG));
		assertFalse(grid().toString().contains(SHOE));
		// The home fragment sits in activity_main_content. Its pull-up handler is called directly,
		// with no gesture, and the wait for 13 rows shows that the next page was appended to the
		// first 10.
		HomeFragmentV170 home = (HomeFragmentV170) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content);
		home.onPullUpToRefresh(null);
		assertTrue(waitRows(13, "手提包600"));
		// a promoted target opens a given home tab
		mController.pause().newIntent(AdsUtil.go2NextAct(main, android.net.Uri.parse("sph://xinShangApp/home?typeId=5")));
		mController.resume();
		assertTrue(waitRows(1, SHOE));
	}

	@Test
	public void focusTabAsksToLogInOrToFollowBrands() {
		start();
		assertTrue(waitGrid(BAG));
		tab("关注").performClick();
		// Signed out, the focus tab is a single row made of the prompt text and its button, joined
		// by texts.
		assertEquals("[您还没有登录呢~|登录|]", grid().toString());
		row(0).findViewById(R.id.item_err_btn).performClick();
		assertEquals("com.MIRIVO.sphhd.LoginActivity", nextClass());

		// Signing in changes only preferences, so the tab is clicked again to reload it for
		// customer 1001, who follows no brands yet.
		signIn();
		tab("关注").performClick();
		assertTrue(waitGrid("暂无关注品牌|去关注|"));
		row(0).findViewById(R.id.item_err_btn).performClick();
		assertEquals("com.MIRIVO.sphhd.AllTypeAct", nextClass());
	}

	@Test
	public void aBrandFollowLogoutAndLoginRefreshTheFocusTab() throws Exception {
		signIn();
		start();
		assertTrue(waitGrid(BAG));
		tab("关注").performClick();
		assertTrue(waitGrid("暂无关注品牌"));
		row(0).findViewById(R.id.item_err_btn).performClick();
		// The intent that the focus button started is handed to a new AllTypeAct, since
		// Robolectric only records the intent and does not launch the activity.
		ActivityController<AllTypeAct> allType = Robolectric.buildActivity(AllTypeAct.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final ListView brands = ((PullToRefreshListView) allType.get().findViewById(R.id.all_type_brand_frag_lv))
				.getRefreshableView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Selecting the last row on each poll makes the ListView lay out its lower rows,
				// so the brand row can be found once the brand list has loaded.
				brands.setSelection(brands.getCount() - 1);
				return find(brands, R.id.item_all_type_focus_brandNameTv, "香奈儿") != null;
			}
		}));
		find(brands, R.id.item_all_type_focus_brandNameTv, "香奈儿").findViewById(R.id.item_all_type_focus_focusBtn)
				.performClick();
		// The follow is confirmed on the server's record for customer 1001 before MainActivity is
		// checked.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return server.find("customers", "CustomerID", "1001").has("FocusBrandIDs");
			}
		}));
		// After the brand screen pauses, the focus tab must show only the followed brand's goods:
		// BAG but not SHOE.
		allType.pause();
		assertTrue(waitGrid(BAG));
		assertFalse(grid().toString().contains(SHOE));

		MineSetAct set = Robolectric.buildActivity(MineSetAct.class).setup().get();
		// Logging out goes through a confirmation dialog whose right button confirms. The focus
		// tab then shows the signed-out prompt without being tapped again.
		set.findViewById(R.id.act_mine_set_logoutBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_right).performClick();
		assertTrue(waitGrid("您还没有登录呢~"));

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_phoneNumEt)).setText("13800000001");
		// Requesting a code for this phone must store customer ID 1001 in the preferences before
		// any code is typed. The code itself is then read from the server's record for that
		// customer.
		login.findViewById(R.id.activity_login_codeBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1001".equals(PreferenceUtils.getCustomerID(login));
			}
		}));
		((EditText) login.findViewById(R.id.activity_login_pwdEt))
				.setText(server.find("customers", "CustomerID", "1001").getString("Verification"));
		login.findViewById(R.id.activity_login_loginBtn).performClick();
		assertTrue(waitGrid(BAG));
	}

	@Test
	public void eachEntranceOpensItsScreen() {
		// a phone used by touch: the window is in touch mode
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		start();
		assertTrue(waitGrid(BAG));
		assertEquals("SearchAct", tapOpens(main.findViewById(R.id.home_fragment_v170_searchLayout)));
		assertEquals("AllTypeAct", tapOpens(main.findViewById(R.id.home_fragment_v170_topLeftBtn)));
		// With a null text, find returns the type button searched inside the list itself, so this
		// is the header's copy of the button.
		View headFilter = find(list(), R.id.home_fragment_v170_type_btn, null);
		assertEquals("SecondHand_ListAct2", tapOpens(headFilter));
		assertEquals("SecondHand_ListAct2", tapOpens(main.findViewById(R.id.home_fragment_v170_type_btn)));
		headFilter.performClick();
		// The header button's intent must carry isFromHome as false. Because the default is true,
		// a missing extra also fails.
		assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("isFromHome", true));

		// through AdsUtil: top icon, banner page, function tile, category cell, gallery item, entrance
		assertEquals("HotTopicActivity", tapOpens(main.findViewById(R.id.home_fragment_v170_topRightBtn)));
		ViewPager banner = (ViewPager) main.findViewById(R.id.home_viewpager_v170_viewpager);
		// Banner pages are ViewPager children. The page whose left edge equals the pager's scroll
		// offset is the one on screen, and only that page's image is tapped.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
				assertEquals("SpecialDetailAct", tapOpens(banner.getChildAt(i).findViewById(R.id.item_banner_view_img)));
			}
		}
		assertEquals("CleanAndMaintainAct", tapOpens(((ViewGroup) main.findViewById(R.id.home_fragment_v170_fuction_layout)).getChildAt(2)));
		main.findViewById(R.id.item_category_btn1).performClick();
		Intent category = shadowOf(main).getNextStartedActivity();
		assertEquals("com.MIRIVO.sphhd.SecondHand_ListAct2", category.getComponent().getClassName());
		assertEquals("CategoryID:1", category.getStringExtra("key_filter"));
		Gallery gallery = (Gallery) main.findViewById(R.id.home_list_head_hot_action_gallery);
		// A Gallery item isn't clicked through performClick. performItemClick with the selected
		// view and position routes the tap to the gallery's item listener.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		Intent activity = shadowOf(main).getNextStartedActivity();
		assertEquals("com.MIRIVO.sphhd.HotTopicActivity", activity.getComponent().getClassName());
		assertEquals(1, activity.getIntExtra("From", 0));
		assertEquals("SecondHandWareDetailAct", tapOpens(main.findViewById(R.id.home_fragment_v170_act_mix1)));
		assertEquals("SpecialDetailAct", tapOpens(main.findViewById(R.id.home_fragment_v170_act_mix2)));

		// back to top
		list().setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list().getFirstVisiblePosition() > 0);
		main.findViewById(R.id.home_fragment_v170_2topBtn).performClick();
		// The looper is idled for 500 ms so that posted scroll steps run before the first visible
		// position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, list().getFirstVisiblePosition());
	}

	/** The list the second-hand tab shows (its other lists are hidden). */
	private View hand() {
		// The second-hand tab keeps several lists in this container and shows one of them. The
		// first VISIBLE child is returned, or null if none is visible.
		ViewGroup box = (ViewGroup) main.findViewById(R.id.secondhand_fragment_container);
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
				return box.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits until the shown second-hand list holds the four goods, left and right first. */
	private boolean waitHand(final String left, final String right) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> rows = grid(((PullToRefreshListView) hand().findViewById(R.id.secondhand_child_fragment_lv)).getRefreshableView());
				// Two rows hold the four goods. left and right are used as regular expressions
				// against the first row, each followed by the bar that texts appends.
				return rows.size() == 2 && rows.get(0).matches(left + "\\|.*" + right + "\\|.*");
			}
		});
	}

	@Test
	public void secondHandTabSwitchesItsListsAndOpensTheGoodsAndPublish() {
		start();
		// Switching tabs posts work to the main looper, so the looper is idled before the title is
		// read.
		main.findViewById(R.id.activity_main_tab_secondhand).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("心上-闲置交易", ((TextView) main.findViewById(R.id.top_bar_titleTv)).getText().toString());
		// 最新: newest first; 推荐: stored order; 热门: most liked first
		assertTrue(waitHand(BAG, "路易威登 Neverfull 手提包"));
		hand().findViewById(R.id.secondhand_fragment_recommendBtn2).performClick();
		assertTrue(waitHand("爱马仕 Birkin 30 手提包", BAG));
		hand().findViewById(R.id.secondhand_fragment_popularBtn2).performClick();
		assertTrue(waitHand(BAG, "爱马仕 Birkin 30 手提包"));
		hand().findViewById(R.id.secondhand_fragment_newBtn2).performClick();
		assertTrue(waitHand(BAG, "路易威登 Neverfull 手提包"));
		assertEquals("SecondHand_ListAct2", tapOpens(hand().findViewById(R.id.secondhand_fragment_screenedBtn2)));
		// The top-right button opens login while signed out and the publish screen once signIn has
		// set the preferences, with no restart in between.
		assertEquals("LoginActivity", tapOpens(main.findViewById(R.id.top_bar_rightBtn)));
		signIn();
		assertEquals("ReleaseSecondHandAct", tapOpens(main.findViewById(R.id.top_bar_rightBtn)));
		main.findViewById(R.id.activity_main_tab_home).performClick();
		assertTrue(waitGrid(BAG));
	}

	/**
	 * Taps the view and returns the started activity's class name without the app package prefix,
	 * or null when nothing started.
	 */
	private String tapOpens(View v) {
		v.performClick();
		String name = nextClass();
		return name == null ? null : name.replace("com.MIRIVO.sphhd.", "");
	}
}
