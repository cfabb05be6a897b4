package com.MIRIVO.sphhd.browse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScreenTest;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Helpers of the browse tests: sign-in, extra goods, and the texts a list shows (a tall screen shows every row). */
@Config(qualifiers = "w360dp-h3000dp")
abstract class BrowseBase extends ScreenTest {

	@Before
	public void clearFilter() {
		// The filter tree is static in the app; a screen destroyed in another test clears it.
		SecondHand_ListAct2.TYPE_MAP = null;
		SecondHand_ListAct2.SORT_KEY_MAP = null;
		SecondHand_ListAct2.FILTER_V170_MAP = null;
	}

	static void signIn() {
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1001");
		PreferenceUtils.setLoginStatus(RuntimeEnvironment.getApplication(), true);
	}

	/** Adds n on-sale goods 601.. ("测试包 i", price 1000+100i, older than the seed, i likes). */
	List<String> addGoods(int n) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 1; i <= n; i++) {
			JSONObject g = new JSONObject(server.find("goods", "ProductID", "503").toString());
			String id = String.valueOf(600 + i);
			g.put("ProductID", id).put("Title", "测试包 " + i).put("Price", String.valueOf(1000 + 100 * i))
					.put("CreateTime", String.format("2026-10-%02d 10:00:00", i)).put("Likes", i);
			server.list("goods").put(g);
			ids.add(id);
		}
		return ids;
	}

	/** The texts of the visible TextViews in the rows the list shows, in order. */
	static List<String> texts(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			collect(lv.getChildAt(i), out);
		}
		return out;
	}

	/** The row the list shows with text in it, tapped as a list item. */
	static View tapRow(ListView lv, String text) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			List<String> t = new ArrayList<String>();
			collect(lv.getChildAt(i), t);
			if (t.contains(text)) {
				int position = lv.getFirstVisiblePosition() + i;
				lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + texts(lv));
	}

	/** The goods titles of a two-column goods list, left then right, row by row. */
	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			for (int id : new int[] { R.id.secondhand_fragment_child_item3_LdescTv, R.id.secondhand_fragment_child_item3_RdescTv }) {
				View tv = row.findViewById(id);
				boolean shown = tv != null;
				for (View v = tv; shown && v != row; v = (View) v.getParent()) {
					shown = v.getVisibility() == View.VISIBLE;
				}
				if (shown) {
					out.add(((TextView) tv).getText().toString());
				}
			}
		}
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
