/*
 * Drives the app's shared widgets inside Robolectric and checks the callbacks their gestures and
 * clicks produce. Each test builds one widget, records every callback it hears as a short string
 * in a list, and compares that list's toString with the expected sequence. The helper show
 * attaches a view to a set-up activity and drains the main looper so the view is laid out. The
 * helper drag then replays a down, two moves and an up on it and drains the looper again, so
 * assertions see work posted during the gesture.
 */
package com.MIRIVO.sphhd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.listener.IEditNumListener;
import com.MIRIVO.sphhd.widget.crop.Crop;
import com.MIRIVO.sphhd.widget.crop.CropImageActivity;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenu;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenuCreator;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenuItem;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenuListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rules of the shared widgets that screens rest on: gestures and callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {

	/**
	 * Views get positions only once the looper has run. Tests that read getTop, getLeft or child
	 * views must therefore call this before reading them.
	 */
	private static Activity show(View view) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A vertical or horizontal drag from (x0,y0) to (x1,y1) dispatched to the view. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		// All four events share the down time t and step 10 ms apart, so the widget sees them as
		// one continuous gesture.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// The first move goes 30 px from the start along each axis the drag travels, since signum
		// gives -1, 0 or 1. For example, drag(ptr, 100, 320, 100, 20) first moves to (100, 290),
		// so the direction is set before the jump to the end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE,
				x0 + Math.signum(x1 - x0) * 30, y0 + Math.signum(y1 - y0) * 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullToRefreshFiresItsListeners() {
		// The widget only needs a context here; show later puts it into a fully set-up activity.
		final PullToRefreshListView ptr = new PullToRefreshListView(
				Robolectric.buildActivity(Activity.class).get());
		final List<String> calls = new ArrayList<String>();
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		ptr.setAdapter(new ArrayAdapter<String>(ptr.getContext(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// BOTH turns on pulling in both directions; the test narrows it to pull-down only further
		// on.
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		show(ptr);

		// setRefreshing shows the header and calls the pull-down callback.
		ptr.setRefreshing();
		assertTrue(ptr.isRefreshing());
		// The callback is checked only after the looper drains, so delivery through posted work
		// still counts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[down]", calls.toString());
		// Ending the refresh is needed before each new pull, or the next gesture would find the
		// list still refreshing.
		ptr.onRefreshComplete();
		assertFalse(ptr.isRefreshing());

		// A pull down, then a pull up at the end of the short list; a short pull does nothing.
		drag(ptr, 100, 20, 100, 320);
		assertTrue(ptr.isRefreshing());
		ptr.onRefreshComplete();
		// With three short rows the list's end is already in view, so this 300 px upward drag
		// counts as a pull-up and adds "up".
		drag(ptr, 100, 320, 100, 20);
		ptr.onRefreshComplete();
		// A 60 px pull is expected to start nothing: the final list holds three calls, from
		// setRefreshing, the long pull down and the pull up.
		drag(ptr, 100, 20, 100, 80);
		assertFalse(ptr.isRefreshing());
		assertEquals("[down, down, up]", calls.toString());

		// Pull-up is off in PULL_DOWN_TO_REFRESH mode.
		ptr.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// In pull-down-only mode the upward drag must add no call, so the count stays at 3.
		drag(ptr, 100, 320, 100, 20);
		assertEquals(3, calls.size());

		// The loading header is the list's first row, so item positions start at 1.
		ListView lv = ptr.getRefreshableView();
		// The header row shifts adapter items by one: getItemAtPosition(1) is the adapter's first
		// item, "a".
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals("a", lv.getItemAtPosition(1));
	}

	@Test
	public void swipeMenuCallsBackWithPositionAndIndex() {
		final SwipeMenuListView lv = new SwipeMenuListView(
				Robolectric.buildActivity(Activity.class).get());
		lv.setAdapter(new ArrayAdapter<String>(lv.getContext(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		// The creator comes after the adapter, as in ChooseAddressAct.
		lv.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (String title : new String[] { "编辑", "删除" }) {
					SwipeMenuItem item = new SwipeMenuItem(lv.getContext());
					item.setTitle(title);
					// Two items 60 wide each give the 120 the open-menu assertion subtracts from
					// the row width.
					item.setWidth(60);
					menu.addMenuItem(item);
				}
			}
		});
		final List<String> calls = new ArrayList<String>();
		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				calls.add(position + ":" + index);
				return false;
			}
		});
		show(lv);
		// Child 1 is the row at position 1; its child 1 is taken as the menu, which the closed
		// check expects to sit at or past the row's right edge.
		ViewGroup row = (ViewGroup) lv.getChildAt(1);
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		// The row's vertical middle keeps the horizontal drag on this one row.
		int y = (row.getTop() + row.getBottom()) / 2;

		// Closed, the menu lies outside the row; swiping left opens it.
		assertTrue(menu.getLeft() >= row.getWidth());
		// A 150 px swipe to the left is expected to slide the menu fully open.
		drag(lv, 250, y, 100, y);
		assertEquals(row.getWidth() - 120, menu.getLeft());
		// Clicking the second menu item of the row at position 1 should report "1:1", position
		// first and then index.
		menu.getChildAt(1).performClick();
		assertEquals("[1:1]", calls.toString());
		shadowOf(Looper.getMainLooper()).idle();
		// After the click and a looper pass the menu is expected to be closed again.
		assertTrue(menu.getLeft() >= row.getWidth());

		// With the switch off a swipe leaves the row closed.
		lv.setSwitch(false);
		// The same swipe with the switch off must leave the menu outside the row.
		drag(lv, 250, y, 100, y);
		assertTrue(menu.getLeft() >= row.getWidth());
	}

	@Test
	public void sideBarReportsTheTouchedLetterOncePerChange() {
		SideBar bar = new SideBar(Robolectric.buildActivity(Activity.class).get());
		bar.layout(0, 0, 20, 270); // 27 letters, 10 px each
		final List<String> letters = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		long t = SystemClock.uptimeMillis();
		// y divided by the 10 px letter height picks the letter: 25 gives index 2, "C".
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 25, 0));
		// 28 still falls on index 2, so no second report is expected.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 28, 0));
		// 265 gives index 26, the last of the 27 slots, which the test expects to be "#".
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 265, 0));
		// Lifting the finger is expected to report nothing more.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 265, 0));
		assertEquals("[C, #]", letters.toString());
	}

	@Test
	public void editNumberStaysBetweenOneAndItsMaximum() {
		final SphEditNumber number = new SphEditNumber(
				Robolectric.buildActivity(Activity.class).get());
		final List<String> calls = new ArrayList<String>();
		number.setIEditNumListener(new IEditNumListener() {
			@Override
			public void onAdd() {
				calls.add("+" + number.getNum());
			}

			@Override
			public void onDel() {
				calls.add("-" + number.getNum());
			}
		});
		number.setMaxNum(3);
		View del = number.getChildAt(0);
		View add = number.getChildAt(2);
		// The count starts at 1, so this first minus is refused without a callback. The pluses
		// then give 2 and 3, the third plus is stopped by the maximum of 3, and the last minus
		// gives 2. The listener reads getNum after each change, which yields "+2, +3, -2".
		del.performClick();
		add.performClick();
		add.performClick();
		add.performClick();
		del.performClick();
		assertEquals("[+2, +3, -2]", calls.toString());
		assertEquals(2, number.getNum());
	}

	@Test
	public void cropReturnsTheSquareToTheCallersRequestCode() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		File source = new File(caller.getCacheDir(), "source.png");
		File output = new File(caller.getCacheDir(), "output.jpg");
		FileOutputStream out = new FileOutputStream(source);
		// The source is a 200 by 100 PNG, wider than tall, so a square crop has to cut it.
		Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(
				Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Crop.of(Uri.fromFile(source), Uri.fromFile(output), true).asSquare(1, 1).start(caller);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(6709, started.requestCode);
		// Building the crop activity from the caller's started intent stands in for the system
		// launching it.
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup()
				.get();
		// Pressing done should write the cropped square to the output file and return its Uri in
		// the result intent.
		crop.findViewById(R.id.crop_image_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		assertEquals(Uri.fromFile(output), Crop.getOutput(result));
		Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
		assertEquals(80, cropped.getWidth());
		assertEquals(80, cropped.getHeight());

		// A picture that cannot be read comes back as 404 with the error.
		Crop.of(Uri.fromFile(new File(caller.getCacheDir(), "none.png")), Uri.fromFile(output),
				false).start(caller);
		crop = Robolectric.buildActivity(CropImageActivity.class,
				shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
		// An unreadable picture ends with result code 404, and Crop.getError gives back the error
		// message.
		assertEquals(404, shadowOf(crop).getResultCode());
		assertEquals("图片读取失败", Crop.getError(shadowOf(crop).getResultIntent()).getMessage());
	}
}
