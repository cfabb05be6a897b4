package com.MIRIVO.sphhd.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the order screens' tests: sign-in, opening a screen, texts and started screens. */
public abstract class OrderScreenTest extends ScreenTest {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Signs in as a seeded customer (1001 seller hx1001, 1002 buyer hx1002). */
	protected static void signIn(String customerId) {
		PreferenceUtils.setCustomerID(app(), customerId);
		PreferenceUtils.setEasemobID(app(), "hx" + customerId);
		PreferenceUtils.setPhone(app(), "1380000" + customerId);
		PreferenceUtils.setLoginStatus(app(), true);
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
	}

	protected static String text(View root, int id) {
		TextView tv = (TextView) root.findViewById(id);
		return tv == null ? null : tv.getText().toString();
	}

	/** Waits until the activity starts a screen of the class and returns its intent. */
	protected static Intent started(final Activity from, final Class<?> cls) {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while ((next = shadowOf(from).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		if (found[0] == null) {
			throw new AssertionError("not started: " + cls.getSimpleName());
		}
		return found[0];
	}

	/** The first view under root that shows exactly this text, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The adapter of a (pull-to-refresh) list without its header and footer rows. */
	protected static ListAdapter rows(View list) {
		ListAdapter adapter = (list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView()
				: (ListView) list).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Waits until the view shows the text. */
	protected static void waitText(final View root, final int id, final String text) {
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(root, id));
			}
		})) {
			throw new AssertionError("expected \"" + text + "\" but was \"" + text(root, id) + "\"");
		}
	}
}
