/*
 * Checks the search screen and the result screen: typing shows suggestions, the search button
 * starts the result screen with the typed words, results list the matching goods, and the words
 * are stored as history through SearchKeyProvider. results builds the result screen and waits
 * until either net_err is visible or at least one title shows, so it returns for a hit and for a
 * miss alike. Its wait result is not asserted; each caller checks what it expects. historyRows
 * counts the provider's rows whose parent_id is "history".
 */
package com.MIRIVO.sphhd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SearchAct;
import com.MIRIVO.sphhd.SearchResultAct;
import com.MIRIVO.sphhd.db.SearchKeyProvider;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SearchAct and SearchResultAct: suggestions, results, the history kept in SearchKeyProvider. */
public class SearchTest extends BrowseBase {

	private static SearchResultAct results(Intent intent) {
		final SearchResultAct act = Robolectric.buildActivity(SearchResultAct.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.net_err).getVisibility() == View.VISIBLE || titles(list(act)).size() > 0;
			}
		});
		return act;
	}

	private static ListView list(SearchResultAct act) {
		return ((PullToRefreshListView) act.findViewById(R.id.activity_search_result_resultLv)).getRefreshableView();
	}

	private static int historyRows(SearchAct act) {
		// The query goes through the activity's ContentResolver, so it sees the rows the screen
		// stored; the cursor is closed after counting.
		Cursor c = act.getContentResolver().query(SearchKeyProvider.URI, null, "parent_id = ?",
				new String[] { "history" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void keywordSearchesAndIsKeptInHistory() throws Exception {
		final SearchAct search = Robolectric.buildActivity(SearchAct.class, new Intent()).setup().get();
		((EditText) search.findViewById(R.id.activity_search_inputEt)).setText("手提");
		final ListView suggestions = (ListView) search.findViewById(R.id.activity_search_relationLv);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(suggestions).contains("手提包");
			}
		}));
		search.findViewById(R.id.activity_search_searchBtn).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultAct.class.getName(), next.getComponent().getClassName());
		assertEquals("手提", next.getStringExtra("key_words_key"));

		SearchResultAct act = results(next);
		// Both goods whose titles contain 手提 come back, in this order.
		assertEquals(Arrays.asList("路易威登 Neverfull 手提包", "爱马仕 Birkin 30 手提包"), titles(list(act)));
		// The history row shows on the search page, and clearing it empties the store.
		final LinearLayout history = (LinearLayout) search.findViewById(R.id.activity_search_containerLayout);
		// The search page is still alive after the result screen ran, so its history layout is
		// polled until the searched words appear there.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> t = new ArrayList<String>();
				collect(history, t);
				return t.contains("手提");
			}
		}));
		// One search stores one history row; clicking the clear layout must empty both the view
		// and the provider at once, as no wait follows it.
		assertEquals(1, historyRows(search));
		history.findViewById(R.id.history_item_clearLayout).performClick();
		assertEquals(0, history.getChildCount());
		assertEquals(0, historyRows(search));
	}

	@Test
	public void noMatchShowsNoResult() throws Exception {
		// The result screen opens directly with key_words_key, without the search page; a word
		// with no match shows net_err together with the no-result text.
		SearchResultAct act = results(new Intent().putExtra("key_words_key", "不存在的东西"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.net_err).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.no_search_result_tv).getVisibility());
	}
}
