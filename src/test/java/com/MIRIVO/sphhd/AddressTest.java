package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.ChooseAddressBean;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The address jobs: add (with the region picker), choose, edit and delete by swiping. */
public class AddressTest extends ScreenTest {
	private Application app;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setCustomerID(app, "1001");
		PreferenceUtils.setPhone(app, "13800000001");
		PreferenceUtils.setLoginStatus(app, true);
	}

	private ChooseAddressAct openList() {
		final ChooseAddressAct act = Robolectric.buildActivity(ChooseAddressAct.class,
				new Intent(app, ChooseAddressAct.class)).setup().get();
		assertTrue(waitFor(() -> rows(act).size() > 0));
		return act;
	}

	private static List<ChooseAddressBean> rows(ChooseAddressAct act) {
		ListView lv = (ListView) act.findViewById(R.id.choose_address_lv);
		List<ChooseAddressBean> rows = new ArrayList<ChooseAddressBean>();
		if (lv.getAdapter() != null && lv.getVisibility() == View.VISIBLE) {
			android.widget.ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < a.getCount(); i++) {
				rows.add((ChooseAddressBean) a.getItem(i));
			}
		}
		return rows;
	}

	private static void tapRow(Activity act, int id, int position) {
		ListView lv = (ListView) act.findViewById(id);
		lv.performItemClick(null, position, position);
	}

	private static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	/** Hands the started screen's result back to the screen that started it for result. */
	private static void deliver(Activity caller, IntentForResult request, Activity callee) {
		shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
	}

	/** Picks province, city and district in AddAreaAct, each level started for result by the one before. */
	private static AddAreaAct pickRegion(IntentForResult first, int... positions) {
		List<AddAreaAct> levels = new ArrayList<AddAreaAct>();
		List<IntentForResult> starts = new ArrayList<IntentForResult>();
		IntentForResult next = first;
		for (int pos : positions) {
			assertEquals(AddAreaAct.class.getName(), next.intent.getComponent().getClassName());
			AddAreaAct level = Robolectric.buildActivity(AddAreaAct.class, next.intent).setup().get();
			levels.add(level);
			starts.add(next);
			tapRow(level, R.id.add_area_listView, pos);
			next = shadowOf(level).getNextStartedActivityForResult();
		}
		for (int i = levels.size() - 1; i > 0; i--) {
			assertTrue(levels.get(i).isFinishing());
			deliver(levels.get(i - 1), starts.get(i), levels.get(i));
		}
		assertTrue(levels.get(0).isFinishing());
		return levels.get(0);
	}

	@Test
	public void addAddressIsSavedListedAndReturned() throws Exception {
		ChooseAddressAct list = openList();
		list.findViewById(R.id.choose_address_list_foot_addBtn).performClick();
		IntentForResult addStart = shadowOf(list).getNextStartedActivityForResult();
		final AddNewAddressAct add = Robolectric.buildActivity(AddNewAddressAct.class, addStart.intent).setup().get();
		assertEquals("新增地址", ((TextView) add.findViewById(R.id.top_bar_titleTv)).getText().toString());
		type(add, R.id.add_new_address_item1_right, "张三");
		type(add, R.id.add_new_address_item2_right, "13912345678");
		type(add, R.id.add_new_address_item4_right, "南京西路8号");
		add.findViewById(R.id.add_new_address_item3_right).performClick();
		IntentForResult area = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("1", area.intent.getStringExtra("level"));
		deliver(add, area, pickRegion(area, 8, 0, 3));
		assertEquals("上海市市辖区静安区", ((TextView) add.findViewById(R.id.add_new_address_item3_right)).getText().toString());

		add.findViewById(R.id.add_new_address_saveBtn).performClick();
		assertTrue(waitFor(() -> add.isFinishing()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JSONObject saved = server.find("addresses", "Consignee", "张三");
		assertEquals("1001", saved.getString("CustomerID"));
		assertEquals("上海市市辖区静安区", saved.getString("City"));
		List<String> expected = Arrays.asList("张三", "13912345678", "上海市市辖区静安区南京西路8号",
				saved.getString("AddressID"));
		assertEquals(AddNewAddressAct.ADDNEWADD, shadowOf(add).getResultCode());
		assertEquals(expected, shadowOf(add).getResultIntent().getStringArrayListExtra("item_data"));

		// The list passes the new address straight back to its caller.
		deliver(list, addStart, add);
		assertTrue(list.isFinishing());
		assertEquals(ChooseAddressAct.ADDRESS, shadowOf(list).getResultCode());
		assertEquals(expected, shadowOf(list).getResultIntent().getStringArrayListExtra("item_data"));
		assertEquals("张三", rows(openList()).get(2).getConsignee());
	}

	@Test
	public void addAddressChecksEachFieldAndThePhone() throws Exception {
		AddNewAddressAct add = Robolectric.buildActivity(AddNewAddressAct.class,
				new Intent(app, AddNewAddressAct.class)).setup().get();
		View save = add.findViewById(R.id.add_new_address_saveBtn);
		save.performClick();
		assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_new_address_item1_right, "张三");
		save.performClick();
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_new_address_item2_right, "1391234");
		save.performClick();
		assertEquals("请填写省市区", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_new_address_item3_right, "浙江省杭州市西湖区");
		save.performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_new_address_item4_right, "文三路9号");
		save.performClick();
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.list("addresses").length());
	}

	@Test
	public void chooseAddressReturnsItToTheCaller() {
		ChooseAddressAct list = openList();
		tapRow(list, R.id.choose_address_lv, 1);
		assertTrue(list.isFinishing());
		assertEquals(ChooseAddressAct.ADDRESS, shadowOf(list).getResultCode());
		assertEquals(Arrays.asList("李女士", "13800000002", "浙江省杭州市西湖区文三路2号", "2"),
				shadowOf(list).getResultIntent().getStringArrayListExtra("item_data"));
	}

	@Test
	public void editAddressUpdatesRowServerAndSavedDefault() throws Exception {
		PreferenceUtils.setGlovesAddr("广东省深圳市南山区科技园路1号", "王先生", "13800000001", "1", app);
		ChooseAddressAct list = openList();
		TextView editBtn = (TextView) list.findViewById(R.id.top_bar_rightTextBtn);
		editBtn.performClick();
		assertEquals("完成", editBtn.getText().toString());
		tapRow(list, R.id.choose_address_lv, 0);
		IntentForResult editStart = shadowOf(list).getNextStartedActivityForResult();
		final AddNewAddressAct edit = Robolectric.buildActivity(AddNewAddressAct.class, editStart.intent).setup().get();
		assertEquals("编辑地址", ((TextView) edit.findViewById(R.id.top_bar_titleTv)).getText().toString());
		EditText name = (EditText) edit.findViewById(R.id.add_new_address_item1_right);
		assertEquals("王先生", name.getText().toString());
		name.setText("王大明");
		edit.findViewById(R.id.add_new_address_saveBtn).performClick();
		assertTrue(waitFor(() -> edit.isFinishing()));

		assertEquals("王大明", server.find("addresses", "AddressID", "1").getString("Consignee"));
		assertEquals("王大明", PreferenceUtils.getGloveAddr(app)[1]);
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.MIRIVO.sphhd.action_edit_addr", broadcast.getAction());
		assertEquals(1, broadcast.getIntExtra("key_editType", -1));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		deliver(list, editStart, edit);
		assertEquals("王大明", rows(list).get(0).getConsignee());
	}

	@Test
	public void deleteBySwipeRemovesRowAndClearsSavedDefault() throws Exception {
		PreferenceUtils.setReleaseAddr(app, "浙江省杭州市西湖区文三路2号", "2", "李女士", "13800000002");
		final ChooseAddressAct list = openList();
		list.findViewById(R.id.top_bar_rightTextBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) list.findViewById(R.id.choose_address_lv);
		ViewGroup row = (ViewGroup) lv.getChildAt(1);
		float x = row.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dx = 20; dx <= 200; dx += 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, x - 200, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		assertEquals("删除", delete.getText().toString());
		assertTrue(row.getChildAt(1).getLeft() < row.getWidth());
		delete.performClick();
		assertTrue(waitFor(() -> rows(list).size() == 1));
		assertNull(server.find("addresses", "AddressID", "2"));
		assertNotNull(server.find("addresses", "AddressID", "1"));
		assertNull(PreferenceUtils.getReleaseAddr(app)[0]);
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(2, broadcast.getIntExtra("key_editType", -1));
		assertEquals("2", broadcast.getStringExtra("key_addr_id"));
	}
}
