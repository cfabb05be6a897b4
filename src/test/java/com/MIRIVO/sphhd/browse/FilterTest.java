/*
 * Drives the goods list screen into its filter screen and checks that choices made there narrow
 * the list, show a count on the filter button and can be cleared. openFilter takes the intent the
 * list started for a result, builds the filter screen from it and waits until the left list holds
 * four groups. values then returns the value list of whichever child of the filter container is
 * visible. The list must have started the filter before openFilter runs, because openFilter reads
 * the next started-for-result intent. The result goes back to the list only through receiveResult
 * with that same intent, which is kept in the one-slot started array.
 */
package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.MIRIVO.sphhd.FilterActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHand_ListAct2;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** FilterActivity with FilterFragment: choosing, committing and clearing the filter of the goods list. */
public class FilterTest extends BrowseBase {

	/**
	 * started is a one-element array so the caller keeps the intent for the later receiveResult
	 * call; the wait allows for the left adapter being null or short right after setup.
	 */
	private static FilterActivity openFilter(SecondHand_ListAct2 list, Intent[] started) {
		started[0] = shadowOf(list).getNextStartedActivityForResult().intent;
		final FilterActivity f = Robolectric.buildActivity(FilterActivity.class, started[0]).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView left = (ListView) f.findViewById(R.id.activity_filter_leftList);
				return left.getAdapter() != null && left.getAdapter().getCount() == 4;
			}
		}));
		return f;
	}

	/** The value list of the filter group on show. */
	private static ListView values(FilterActivity f) {
		// Runs pending main-looper work first, so whatever the previous tap posted has happened
		// before the visibility of the container's children is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup container = (ViewGroup) f.findViewById(R.id.activity_filter_container);
		// Only the first visible child counts; if none is visible the test fails with the
		// AssertionError below.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (ListView) container.getChildAt(i).findViewById(R.id.filter_frag_lv);
			}
		}
		throw new AssertionError("no filter values on show");
	}

	@Test
	public void chooseTypeBrandConditionThenClear() throws Exception {
		final SecondHand_ListAct2 list = Robolectric.buildActivity(SecondHand_ListAct2.class,
				new Intent().putExtra("isFromHome", false)).setup().get();
		Intent[] started = new Intent[1];
		FilterActivity f = openFilter(list, started);
		ListView left = (ListView) f.findViewById(R.id.activity_filter_leftList);
		assertEquals(Arrays.asList("类型", "品牌", "成色", "分类"), texts(left));
		// The first group is on show without a tap, so its value is picked before any left-row
		// tap; each later left tap changes which container child values() finds.
		tapRow(values(f), "包袋");
		tapRow(left, "品牌");
		tapRow(values(f), "爱马仕");
		tapRow(left, "成色");
		tapRow(values(f), "95新");
		// OK sets RESULT_OK on the filter screen, but Robolectric does not pass it back to the
		// list, so receiveResult delivers it with the saved intent and no data.
		f.findViewById(R.id.activity_filter_okBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		shadowOf(list).receiveResult(started[0], Activity.RESULT_OK, null);
		final Button filterBtn = (Button) list.findViewById(R.id.activity_secondhand_list_filterBtn);
		// Three choices, one in each of three groups, leave a single good, and the button text
		// then carries the count 3.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(SecondHandListTest.list(list)).equals(Arrays.asList("爱马仕 Birkin 30 手提包"));
			}
		}));
		assertEquals("筛选 3", filterBtn.getText().toString());

		// 清空 unticks everything; OK then lists every goods again.
		filterBtn.performClick();
		f = openFilter(list, started);
		f.findViewById(R.id.top_bar_rightTextBtn).performClick();
		ListView shown = values(f);
		// Idles again so the rows redrawn after the clear are the ones inspected.
		shadowOf(Looper.getMainLooper()).idle();
		// Each shown row's tick image must be INVISIBLE, not GONE, after the clear.
		for (int i = 0; i < shown.getChildCount(); i++) {
			View row = shown.getChildAt(i);
			assertEquals(View.INVISIBLE, row.findViewById(R.id.filter_right_item_iv).getVisibility());
		}
		f.findViewById(R.id.activity_filter_okBtn).performClick();
		shadowOf(list).receiveResult(started[0], Activity.RESULT_OK, null);
		// With no choices the list goes back to all four goods and the button text drops its
		// count.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(SecondHandListTest.list(list)).size() == 4;
			}
		}));
		assertEquals("筛选", filterBtn.getText().toString());
	}

	@Test
	public void leavingWhileTheFilterLoadsThenComingBack() throws Exception {
		SecondHand_ListAct2 list = Robolectric.buildActivity(SecondHand_ListAct2.class,
				new Intent().putExtra("isFromHome", false)).setup().get();
		// The list starts the filter while it is being created, so its intent is read straight
		// from the shadow without a tap.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<FilterActivity> c;
		synchronized (server) {
			// The stand-in answers only after the user has left the screen (home key).
			c = Robolectric.buildActivity(FilterActivity.class, intent).setup();
			// pause, saveInstanceState and stop follow the order Android uses when the user leaves
			// for the home screen.
			c.pause().saveInstanceState(new Bundle()).stop();
		}
		final FilterActivity f = c.get();
		// Once the lock is released the groups must still arrive in the stopped screen.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView left = (ListView) f.findViewById(R.id.activity_filter_leftList);
				return left.getAdapter() != null && left.getAdapter().getCount() == 4;
			}
		}));
		// restart then resume returns the screen to the foreground; a working tap on a value shows
		// the reply that came in while it was stopped was applied.
		c.restart().resume();
		tapRow(values(f), "包袋");
	}
}
