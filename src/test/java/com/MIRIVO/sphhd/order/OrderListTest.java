/*
 * Opens the order list for second-hand orders (type 0) or care orders (type 1), then checks the
 * row counts of its tabs and the paging of the first tab. Other order tests reuse orders() to
 * reach a loaded all-orders tab and tab() to switch tabs. Both helpers wait until the tab's
 * pull-to-refresh list has stopped refreshing.
 */
package com.MIRIVO.sphhd.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF1;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF2;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF3;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF4;

import org.json.JSONObject;
import org.junit.Test;

/** The order lists: four tabs (all, unpaid, paid, done) for second-hand and care orders, paged. */
public class OrderListTest extends OrderScreenTest {

	static MaintainOrderListActivity orders(int type) {
		signIn("1002");
		// Cleared first so that the wait below cannot pass on the fragment of an earlier activity.
		MaintainOrderListF1.INSTANCE = null;
		MaintainOrderListActivity a = open(MaintainOrderListActivity.class, new Intent().putExtra("Ordertype", type));
		waitFor(() -> MaintainOrderListF1.INSTANCE != null && !MaintainOrderListF1.INSTANCE.listView.isRefreshing()
				&& rows(MaintainOrderListF1.INSTANCE.listView) != null);
		return a;
	}

	static int count(View list) {
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	/** Shows a tab and waits until its fragment has loaded. */
	static Fragment tab(MaintainOrderListActivity a, int tabId, Class<?> cls) {
		a.findViewById(tabId).performClick();
		// A one-element array lets the lambda hand back the fragment; the last matching fragment
		// that has a view wins.
		Fragment[] f = new Fragment[1];
		waitFor(() -> {
			for (Fragment x : a.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(x) && x.getView() != null) {
					f[0] = x;
				}
			}
			return f[0] != null && !((com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView) f[0].getView()
					.findViewById(listId(cls))).isRefreshing();
		});
		return f[0];
	}

	private static int listId(Class<?> cls) {
		// Any class other than F2 or F3, including MaintainOrderListF1, gets the F4 list id.
		return cls == MaintainOrderListF2.class ? R.id.maintain_order_list_f2_listview
				: cls == MaintainOrderListF3.class ? R.id.maintain_order_list_f3_listview : R.id.maintain_order_list_f4_listview;
	}

	@Test
	public void secondHandTabsAndEmptyDone() {
		MaintainOrderListActivity a = orders(0);
		assertEquals("闲置订单", text(a.getWindow().getDecorView(), R.id.top_bar_titleTv));
		assertEquals(2, count(MaintainOrderListF1.INSTANCE.listView));
		assertEquals(1, count(tab(a, R.id.maintain_order_list_notmoney, MaintainOrderListF2.class).getView()
				.findViewById(R.id.maintain_order_list_f2_listview)));
		assertEquals(1, count(tab(a, R.id.maintain_order_list_moneyed, MaintainOrderListF3.class).getView()
				.findViewById(R.id.maintain_order_list_f3_listview)));
		View done = tab(a, R.id.maintain_order_list_done, MaintainOrderListF4.class).getView();
		// An empty tab shows the no-orders text in its visible error view.
		assertEquals("暂无订单", text(done, R.id.net_err_toptext));
		assertEquals(View.VISIBLE, done.findViewById(R.id.net_err).getVisibility());
	}

	@Test
	public void careOrdersArePaged() throws Exception {
		for (int i = 6; i <= 17; i++) {
			// Deep-copies order 5 through its JSON text as orders 6 to 17, so the copies share no
			// object with order 5. For i = 6 the number becomes YH2026110106.
			server.list("orders").put(new JSONObject(server.find("orders", "OrderID", 5).toString()).put("OrderID", i)
					.put("OrderNumber", "YH202611010" + i));
		}
		MaintainOrderListActivity a = orders(1);
		assertEquals("养护订单", text(a.getWindow().getDecorView(), R.id.top_bar_titleTv));
		assertEquals(10, count(MaintainOrderListF1.INSTANCE.listView));
		MaintainOrderListF1.INSTANCE.onPullUpToRefresh(MaintainOrderListF1.INSTANCE.listView);
		// The first page shows ten rows and one pull-up brings the count to fifteen, so the second
		// page adds five. The unpaid tab still counts one.
		assertTrue(waitFor(() -> count(MaintainOrderListF1.INSTANCE.listView) == 15));
		assertEquals(1, count(tab(a, R.id.maintain_order_list_notmoney, MaintainOrderListF2.class).getView()
				.findViewById(R.id.maintain_order_list_f2_listview)));
	}
}
