/*
 * Drives the merchant verification screens under Robolectric against the server object inherited
 * from ScreenTest. The form is filled in two pages, and each page's checks are hit in order.
 * Photos go through the gallery pick and crop round trip before the confirmation screen submits
 * and the stored supplier record is read back from the server. The same screen is then reopened
 * after the stored record is marked refused. Screens load asynchronously, so open and shown poll
 * with waitFor instead of asserting straight after setup.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.SupplierBean;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merchant verification: the form, the confirmation and submit, the status page. */
public class MerchantTest extends ScreenTest {

	/**
	 * Runs before each test so every screen sees signed-in customer 1001, the key later used to
	 * look up the stored supplier.
	 */
	@Before
	public void signIn() {
		PreferenceUtils.setCustomerID(RuntimeEnvironment.getApplication(), "1001");
	}

	/**
	 * Each form row is a container holding an EditText with the same shared id, so the row
	 * container is found first and then the field inside it.
	 */
	private static EditText field(Activity a, int layout) {
		return (EditText) a.findViewById(layout).findViewById(R.id.edit_authenticate_editT);
	}

	/**
	 * Throws if the id is not in the activity's layout, since findViewById then returns null.
	 */
	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Starts the screen as the profile tab does and waits for its answer. */
	private static Activity open(Intent intent, final int shownId) {
		// setup() runs create, start and resume, so the request has already been sent. The wait
		// passes only once the error view is hidden and the expected view shows, which tells a
		// form answer apart from a status answer.
		final Activity a = Robolectric.buildActivity(AuthenticateBusinessAct.class, intent).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !visible(a, R.id.net_err) && visible(a, shownId);
			}
		}));
		return a;
	}

	/**
	 * Picks a photo from the gallery, then crops it square. (The camera's file Uri goes through the
	 * media store, which the test host lacks.)
	 */
	private static void photo(Activity a, int button, File picture) throws Exception {
		// Tapping the photo button opens a two-button dialog, and its bottom button starts the
		// pick for a result, which is answered with the file's Uri.
		a.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_double_item_bottom_btn).performClick();
		ShadowActivity.IntentForResult take = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9162, take.requestCode);
		shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The pick result makes the screen start the crop activity for a result. The test runs
		// that activity itself and hands its result code and intent back by hand, since the two
		// activities are not linked here.
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		Activity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		c.findViewById(R.id.crop_image_done).performClick();
		shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	/** Waits until the button shows the cropped photo instead of its placeholder. */
	private static void shown(final Activity a, final int button, final int placeholder) {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The ImageView still reports the placeholder's resource id until the cropped
				// image replaces it.
				return shadowOf(((ImageView) a.findViewById(button)).getDrawable()).getCreatedFromResId() != placeholder;
			}
		}));
	}

	private static File write(File file) throws Exception {
		// Writes a real 120 by 90 PNG so the pick and crop steps have a decodable file; mkdirs
		// covers a cache directory that does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void verificationFormChecksFieldsSubmitsAndShowsStatus() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticateBusinessAct.class);
		final Activity a = open(intent, R.id.act_authenticate_business_nextBtn);
		// Only page one shows at first, and page two appears once page one passes.
		assertFalse(visible(a, R.id.act_authenticate_business_item2));
		final View next = a.findViewById(R.id.act_authenticate_business_nextBtn);
		// Each row is name, ID number and expected toast: empty name, then empty ID, then an ID
		// number the screen refuses, then a valid one with no photos yet. The checks therefore run
		// in that order and stop at the first failure.
		String[][] page1 = { { "", "", "请填写姓名" }, { "王小明", "", "请填写身份证号" },
				{ "王小明", "110105194912310021", "身份证号输入有误" }, { "王小明", "11010519491231002X", "您还没有选择照片呢~" } };
		for (String[] p : page1) {
			field(a, R.id.act_authenticate_business_nameLayout).setText(p[0]);
			field(a, R.id.act_authenticate_business_idLayout).setText(p[1]);
			next.performClick();
			assertEquals(p[2], ShadowToast.getTextOfLatestToast());
		}

		File picture = write(new File(a.getCacheDir(), "id.png"));
		photo(a, R.id.act_authenticate_business_faceId, picture);
		photo(a, R.id.act_authenticate_business_backId, picture);
		shown(a, R.id.act_authenticate_business_faceId, R.drawable.authentication_pic1);
		shown(a, R.id.act_authenticate_business_backId, R.drawable.authentication_pic1);
		// Both ID photos are now set, so this tap moves to page two, where the top bar offers to
		// skip it.
		next.performClick();
		assertTrue(visible(a, R.id.act_authenticate_business_item2));
		assertEquals("跳过", ((TextView) a.findViewById(R.id.top_bar_rightTextBtn)).getText().toString());
		field(a, R.id.act_authenticate_business_wechatLayout).setText("wx_wang");
		field(a, R.id.act_authenticate_business_storeLayout).setText("上海市静安区南京西路1号");
		photo(a, R.id.act_authenticate_business_License, picture);
		shown(a, R.id.act_authenticate_business_License, R.drawable.authentication_pic2);
		// The page-two tap opens the confirmation screen for a result and does not submit anything
		// itself.
		next.performClick();
		ShadowActivity.IntentForResult confirm = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AuthenticateInfoAct.class.getName(), confirm.intent.getComponent().getClassName());

		final Activity info = Robolectric.buildActivity(AuthenticateInfoAct.class, confirm.intent).setup().get();
		LinearLayout rows = (LinearLayout) info.findViewById(R.id.act_authenticate_info_layout);
		// The confirmation lists four rows; the first holds the name and the fourth the store
		// address, each label joined to its value by a tab.
		assertEquals(4, rows.getChildCount());
		assertEquals("真实姓名：\t王小明", ((TextView) rows.getChildAt(0).findViewById(R.id.item_auth_info_text)).getText().toString());
		assertEquals("实体店地址：\t上海市静安区南京西路1号",
				((TextView) rows.getChildAt(3).findViewById(R.id.item_auth_info_text)).getText().toString());
		info.findViewById(R.id.act_authenticate_info_commitBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visible(info, R.id.act_authenticate_info_succ_layout);
			}
		}));
		// The submit stored a supplier for customer 1001. The field never filled comes back as an
		// empty string, and each image field points to an upload named after the customer and the
		// field.
		JSONObject supplier = server.find("suppliers", "CustomerID", "1001");
		assertEquals("11010519491231002X", supplier.getString("personID"));
		assertEquals("wx_wang", supplier.getString("chatId"));
		assertEquals("", supplier.getString("sinaId"));
		for (String img : new String[] { "personImgFrontImg", "personImgBackImg", "licenseImg" }) {
			assertTrue(img, supplier.getString(img).startsWith(server.base + "img/supplier1001_" + img + "_"));
		}

		// Closing the success layout finishes the confirmation with COMMIT_SUCC, which the test
		// passes back to the form. The form then shows the pending-review text, hides skip and
		// locks its fields.
		info.findViewById(R.id.layout_auth_succ_btn).performClick();
		assertEquals(AuthenticateInfoAct.COMMIT_SUCC, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
		shadowOf(a).receiveResult(confirm.intent, AuthenticateInfoAct.COMMIT_SUCC, null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visible(a, R.id.act_authenticate_business_pass_hintT);
			}
		}));
		assertEquals("您的认证资料已提交，正在审核中",
				((TextView) a.findViewById(R.id.act_authenticate_business_pass_hintT)).getText().toString());
		assertFalse(visible(a, R.id.top_bar_rightTextBtn));
		assertFalse(field(a, R.id.act_authenticate_business_nameLayout).isEnabled());

		// Turned down (opened from a banner link this time): the message, and "修改" opens the form
		// again, filled in.
		supplier.put("verifyStatus", 2).put("verifyMsg", "身份证照片不清晰，请重新上传");
		// The verifyStatus and verifyMsg just set on the stored record make this load open on the
		// status view showing that message.
		Activity refused = open(AdsUtil.go2NextAct(a, Uri.parse("sph://xinShangApp/supplier")),
				R.id.act_authenticate_business_pass_hintT);
		assertEquals("身份证照片不清晰，请重新上传",
				((TextView) refused.findViewById(R.id.act_authenticate_business_pass_hintT)).getText().toString());
		refused.findViewById(R.id.top_bar_rightTextBtn).performClick();
		Intent edit = shadowOf(refused).getNextStartedActivity();
		// The edit intent carries flag 1, which opens the form filled in from the stored record
		// and editable, unlike the locked pending view.
		assertEquals(1, edit.getIntExtra("flag", 0));
		Activity form = open(edit, R.id.act_authenticate_business_nextBtn);
		assertEquals("王小明", field(form, R.id.act_authenticate_business_nameLayout).getText().toString());
		assertTrue(field(form, R.id.act_authenticate_business_nameLayout).isEnabled());
	}

	@Test
	public void submitWithoutBackPhotoShowsTheServersMessage() throws Exception {
		// Builds the bean the form would pass, with a front photo but empty back and license
		// images, and opens the confirmation screen directly.
		SupplierBean bean = new SupplierBean();
		bean.setRealName("王小明");
		bean.setPersonID("11010519491231002X");
		bean.setPersonImgFrontImg(Uri.fromFile(write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.png"))).toString());
		bean.setPersonImgBackImg("");
		bean.setLicenseImg("");
		Activity info = Robolectric.buildActivity(AuthenticateInfoAct.class,
				new Intent(RuntimeEnvironment.getApplication(), AuthenticateInfoAct.class).putExtra("bean", bean)).setup().get();
		info.findViewById(R.id.act_authenticate_info_commitBtn).performClick();
		// The server's refusal appears only as a toast: the success layout stays hidden and no
		// supplier is stored.
		MoneyTest.waitToast("请上传身份证反面照片");
		assertFalse(visible(info, R.id.act_authenticate_info_succ_layout));
		assertEquals(0, server.list("suppliers").length());
	}
}
