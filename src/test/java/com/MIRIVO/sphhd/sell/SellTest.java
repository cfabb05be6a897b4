package com.MIRIVO.sphhd.sell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the selling tests: sign-in, what a screen shows, list rows, dialogs and toasts. */
abstract class SellTest extends ScreenTest {

	static void login(String customerId) {
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), customerId);
		PreferenceUtils.setEasemobID(RuntimeEnvironment.getApplication(), "hx" + customerId);
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
	}

	/** The texts of the visible views under root, one per line. */
	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Row i of a list, made by its adapter as the list would. */
	static View row(AdapterView<?> list, int i) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(i, null, list);
	}

	static int count(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getCount();
	}

	/** The button in a view tree whose text is label. */
	static View button(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())
				&& root.getVisibility() == View.VISIBLE) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void toastShows(final String text) {
		assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Waits for the latest dialog to show text, and returns it. */
	static Dialog dialogShows(final String text) {
		assertTrue(text, waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
		return ShadowDialog.getLatestDialog();
	}

	/** What another party does on the stand-in (a buyer, a payment notice): GET action?query. */
	String call(String action, String query) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.base + action + "?" + query).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
