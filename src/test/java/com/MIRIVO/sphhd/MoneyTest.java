/*
 * Tests the income, transaction detail, Alipay binding and withdrawal screens against the server's
 * customers and financials lists. Customer 1001 starts with two income entries and no bound
 * account. income() opens MyearmAct and waits until the withdrawable figure matches and the
 * loading dialog is gone. Withdrawable is income minus type-2 entries: a 500 withdrawal from
 * 1500.50 leaves 1000.50, while the earned total stays 1500.50. waitToast and confirmDialog are
 * shared with other test classes.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Income, transactions, binding the Alipay account and withdrawing. */
public class MoneyTest extends ScreenTest {

	@Before
	public void signIn() {
		// Each test starts as customer 1001 with an empty stored payment account.
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1001");
		PreferenceUtils.setAipayaccount(RuntimeEnvironment.getApplication(), "");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest toast equals the text, which doubles as the failure message on
	 * timeout.
	 */
	static void waitToast(final String toast) {
		assertTrue(toast, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	/** Waits for the SPH dialog with the message, then taps its left button. */
	static void confirmDialog(final String message) {
		// Matches only a showing dialog that has the message view, so other dialogs are passed
		// over until the expected one appears.
		assertTrue(message, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_sph_message) != null
						&& message.equals(((TextView) d.findViewById(R.id.dialog_sph_message)).getText().toString());
			}
		}));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sph_btn_left).performClick();
	}

	/** Starts MyearmAct as the profile tab does and waits for its figures and list. */
	private Activity income(final String withdrawable) {
		final Activity a = Robolectric.buildActivity(MyearmAct.class,
				new Intent(RuntimeEnvironment.getApplication(), MyearmAct.class)).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Also waiting for the loading dialog to close means the list has been filled when
				// this returns.
				return withdrawable.equals(text(a, R.id.myearm_money)) && !ViewUtils.getLoadingDialog().isShowing();
			}
		}));
		return a;
	}

	private static ListAdapter rows(Activity a) {
		// MyearmAct has a pull-to-refresh list under act_my_earm_listView. GoodsDetailAct has no
		// such view, so the lookup is null and its plain goods_detail_listView is used. Header
		// adapters are unwrapped in either case.
		ListView lv = a.findViewById(R.id.act_my_earm_listView) instanceof PullToRefreshListView
				? ((PullToRefreshListView) a.findViewById(R.id.act_my_earm_listView)).getRefreshableView()
				: (ListView) a.findViewById(R.id.goods_detail_listView);
		ListAdapter adapter = lv.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String row(Activity a, int i) {
		// Inflates a row through the adapter and joins its type, amount and time with spaces.
		View v = rows(a).getView(i, null, null);
		return text(v, R.id.goods_detail_item_type) + " " + text(v, R.id.goods_detail_item_money) + " "
				+ text(v, R.id.goods_detail_item_time);
	}

	@Test
	public void incomeShowsFiguresAndTransactionsAlsoOnItsOwnScreen() throws Exception {
		Activity a = income("1500.50");
		assertEquals("1500.50", text(a, R.id.myearm_moneyed));
		assertEquals("交易明细", text(a, R.id.act_my_earm_headview_earmT));
		// The two entries, 300.50 and 1200.00, sum to the 1500.50 shown, with the newest first.
		assertEquals(2, rows(a).getCount());
		assertEquals("收入 + ¥ 300.50 2016-05-20 16:40:00", row(a, 0));

		a.findViewById(R.id.act_my_earm_headview_earmT).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailAct.class.getName(), next.getComponent().getClassName());
		final Activity detail = Robolectric.buildActivity(GoodsDetailAct.class, next).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.goods_detail_listView).getVisibility() == View.VISIBLE;
			}
		}));
		// The detail screen lists the same entries, and row 1 is the older one.
		assertEquals("收入 + ¥ 1200.00 2016-05-03 10:12:00", row(detail, 1));

		// A customer with no entries: no transactions, and no withdrawal offered.
		server.list("customers").put(new JSONObject().put("CustomerID", "1002"));
		// Customer 1002 exists but has no entries, which gives the empty-list messages and 0.00
		// withdrawable, so withdraw is refused by toast.
		PreferenceUtils.setCustomerID(a, "1002");
		final Activity none = Robolectric.buildActivity(GoodsDetailAct.class, next).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂时没有交易明细".equals(text(none, R.id.net_err_textview));
			}
		}));
		final Activity empty = income("0.00");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "暂无交易明细".equals(text(empty, R.id.act_my_earm_headview_earmT));
			}
		}));
		empty.findViewById(R.id.myearm_getmoney).performClick();
		assertEquals("暂无可提现余额", ShadowToast.getTextOfLatestToast());

		// Unknown customer: the server's message, and a tap retries.
		PreferenceUtils.setCustomerID(a, "999");
		// A new GoodsDetailAct built from the same intent reloads for the current customer. After
		// switching back, tapping the error view retries.
		final Activity failed = Robolectric.buildActivity(GoodsDetailAct.class, next).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户不存在".equals(text(failed, R.id.net_err_textview));
			}
		}));
		PreferenceUtils.setCustomerID(a, "1001");
		failed.findViewById(R.id.net_err).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.findViewById(R.id.goods_detail_listView).getVisibility() == View.VISIBLE;
			}
		}));
	}

	@Test
	public void withdrawWithoutAccountBindsItThenOpensWithdraw() throws Exception {
		Activity a = income("1500.50");
		a.findViewById(R.id.myearm_getmoney).performClick();
		// With no bound account the income screen asks first, and the left button opens the
		// binding screen.
		confirmDialog("尚未绑定支付宝账号，请先绑定后再进行提现操作!");
		Intent bindIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(BindPayAccountAct.class.getName(), bindIntent.getComponent().getClassName());

		Activity bind = Robolectric.buildActivity(BindPayAccountAct.class, bindIntent).setup().get();
		((EditText) bind.findViewById(R.id.bind_payaccount_payE)).setText("wang@example.com");
		// The real name is still empty, so the form refuses the bind.
		bind.findViewById(R.id.bind_payaccount_bindBtn).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.bind_payaccount_nameE)).setText("王小明");
		bind.findViewById(R.id.bind_payaccount_bindBtn).performClick();
		// On success the account and real name are saved on the customer record, and the binding
		// screen goes straight on to the withdrawal screen.
		confirmDialog("支付宝账号绑定成功");
		JSONObject customer = server.find("customers", "CustomerID", "1001");
		assertEquals("wang@example.com", customer.getString("PayAccount"));
		assertEquals("王小明", customer.getString("PayRealName"));

		Intent withdraw = shadowOf(bind).getNextStartedActivity();
		assertEquals(WithDrawActivity.class.getName(), withdraw.getComponent().getClassName());
		Activity w = Robolectric.buildActivity(WithDrawActivity.class, withdraw).setup().get();
		assertEquals("提现支付宝：wang@example.com", text(w, R.id.with_draw_account));
		// The hint shows the withdrawable amount and a daily cap of 50000.
		assertEquals("可提现金额¥1500.50，每日提现上限 50000元", text(w, R.id.with_draw_hint));
	}

	@Test
	public void withdrawChecksAmountStoresItAndReturnsToIncome() throws Exception {
		server.find("customers", "CustomerID", "1001").put("PayAccount", "wang@example.com").put("PayRealName", "王小明");
		Activity a = income("1500.50");
		a.findViewById(R.id.myearm_getmoney).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(WithDrawActivity.class.getName(), intent.getComponent().getClassName());
		Activity w = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
		EditText amount = (EditText) w.findViewById(R.id.with_draw_momeyE);
		// Checks run in order: empty and zero are not valid amounts, 60000 exceeds the daily cap,
		// and 1500.51 exceeds the 1500.50 available by one cent. No refusal adds an entry, so
		// financials stays at two.
		String[][] bad = { { "", "请输入正确的提现金额" }, { "60000", "每日最大提现额度为50000元" },
				{ "1500.51", "输入的金额大于可提现金额，请重新输入" }, { "0", "请输入正确的提现金额" } };
		for (String[] b : bad) {
			// Reset so each assertion reads this tap's toast rather than an earlier one.
			ShadowToast.reset();
			amount.setText(b[0]);
			w.findViewById(R.id.with_draw_tixianBtn).performClick();
			assertEquals(b[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(2, server.list("financials").length());

		// The server checks the amount too: a figure the screen still shows but is no longer there.
		server.list("financials").put(new JSONObject().put("CustomerID", "1001").put("FinancialType", "2")
				.put("FinancialMoney", "1000.00").put("OperateDate", "2016-06-01 09:00:00"));
		// A withdrawal of 1000 added on the server leaves 500.50 there while the screen still
		// shows 1500.50. 800 therefore passes the screen's check, but the server refuses it.
		// Removing the entry afterward restores 1500.50.
		amount.setText("800");
		w.findViewById(R.id.with_draw_tixianBtn).performClick();
		waitToast("输入的金额大于可提现金额，请重新输入");
		JSONArray f = server.list("financials");
		f.remove(f.length() - 1);

		amount.setText("500");
		w.findViewById(R.id.with_draw_tixianBtn).performClick();
		// The left button of the success dialog returns to MyearmAct and finishes the withdrawal
		// screen.
		confirmDialog("您提现的500元将会打到您wang@example.com支付宝账户中，请在3-7天之间查看支付宝余额变动");
		Intent back = shadowOf(w).getNextStartedActivity();
		assertEquals(MyearmAct.class.getName(), back.getComponent().getClassName());
		assertTrue(w.isFinishing());

		// 1500.50 minus 500 leaves 1000.50 withdrawable. The earned total is unchanged, and the
		// new withdrawal is the newest of three rows.
		Activity after = income("1000.50");
		assertEquals("1500.50", text(after, R.id.myearm_moneyed));
		assertEquals(3, rows(after).getCount());
		assertTrue(row(after, 0), row(after, 0).startsWith("提现 - ¥ 500.00 "));
	}

	@Test
	public void nothingLeftToWithdrawOffersNoWithdrawal() throws Exception {
		// A withdrawal equal to all the income leaves 0.00, so the tap only shows a toast and
		// starts nothing.
		server.list("financials").put(new JSONObject().put("CustomerID", "1001").put("FinancialType", "2")
				.put("FinancialMoney", "1500.50").put("OperateDate", "2016-06-01 09:00:00"));
		Activity a = income("0.00");
		a.findViewById(R.id.myearm_getmoney).performClick();
		assertEquals("暂无可提现余额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withdrawRefusesAnAmountThatIsNotANumber() throws Exception {
		// Opened directly with the account and available-amount extras. A lone dot is refused as
		// not a number and stores nothing.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class)
				.putExtra("account", "wang@example.com").putExtra("canUseMoney", "1500.50");
		Activity w = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
		((EditText) w.findViewById(R.id.with_draw_momeyE)).setText(".");
		w.findViewById(R.id.with_draw_tixianBtn).performClick();
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.list("financials").length());
	}
}
