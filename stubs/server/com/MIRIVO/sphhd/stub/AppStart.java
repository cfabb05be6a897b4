/*
 * The app's start under Robolectric (the host's part only): starts the stand-in server, launches
 * the manifest's launcher activity as a phone would, lets the clock run through the splash (and the
 * guide on a first start) into MainActivity, and prints the screen that shows.
 * Run: mvn -q test -Dtest=AppStart
 */
package com.MIRIVO.sphhd.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.MIRIVO.sphhd", "com.MIRIVO.sphhd.SplashActivity");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		for (int step = 0; step < 10 && !activity.getClass().getSimpleName().equals("MainActivity"); step++) {
			Intent next = null;
			for (int i = 0; i < 400 && next == null; i++) {
				// Robolectric's clock moves only here, 100 ms a step with no real wait, unlike a
				// phone; the real sleep lets other threads, which run in real time, catch up.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(25);
				next = shadowOf(activity).getNextStartedActivity();
				if (next == null && activity.getClass().getSimpleName().equals("GuideAct")) {
					ViewPager vp = (ViewPager) find(activity.getWindow().getDecorView(), ViewPager.class);
					vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
					shadowOf(Looper.getMainLooper()).idle();
					for (int c = 0; c < vp.getChildCount(); c++) {
						if (vp.getChildAt(c).hasOnClickListeners()) {
							vp.getChildAt(c).performClick();
						}
					}
				}
			}
			if (next == null) {
				break;
			}
			// Robolectric only records a started activity instead of running it, so the next
			// screen is built here from its intent.
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		System.out.println("=== screen: " + activity.getClass().getName() + " ===");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== dialog ===");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
