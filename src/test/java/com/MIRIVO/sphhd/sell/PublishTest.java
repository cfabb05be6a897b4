/*
 * Robolectric tests of publishing an item: the form opened by deep link as customer 1001, its
 * checks in order, the stored record and the second step for high prices. The pickers are not run;
 * helpers tap each opener, take the intent the form started, and feed back a hand-made result with
 * receiveResult. After a commit the tests read the record appended to server's publishes list.
 * photos, openForm and answer are static, and PickTest uses photos and openForm.
 */
package com.MIRIVO.sphhd.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.MIRIVO.sphhd.AddGlovesAct;
import com.MIRIVO.sphhd.MyReleaseAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ReleaseSecondHand2Act;
import com.MIRIVO.sphhd.ReleaseSecondHandAct;
import com.MIRIVO.sphhd.bean.ChooseBrandBean;
import com.MIRIVO.sphhd.bean.ChooseTypeBean;
import com.MIRIVO.sphhd.util.AdsUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Publishing an item: the form, its checks, the upload and the second step. */
public class PublishTest extends SellTest {

	/** n small photos in a folder of the app's cache, as the album code would give their paths. */
	static ArrayList<String> photos(String name, int n) throws Exception {
		// Writes 40x30 PNG files named name + index under the cache's photos folder; a later call
		// with the same name overwrites the same files.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photos");
		dir.mkdirs();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, name + i + ".png");
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	static ReleaseSecondHandAct openForm() {
		login("1001");
		Intent intent = AdsUtil.go2NextAct(RuntimeEnvironment.getApplication(),
				Uri.parse("sph://xinShangApp/releaseSecondHand"));
		final ReleaseSecondHandAct form = Robolectric.buildActivity(ReleaseSecondHandAct.class, intent).setup().get();
		// Waits until the form's net_err view is GONE before any opener is tapped.
		assertTrue(waitFor(() -> form.findViewById(R.id.net_err).getVisibility() == View.GONE));
		return form;
	}

	/** Taps the view that opens a picker and answers as the picker does; returns its request. */
	static Intent answer(Activity form, View opener, int resultCode, Intent data) {
		opener.performClick();
		Intent request = next(form);
		// The result is delivered as if the picker had finished; the request is returned for
		// checks by the caller.
		shadowOf(form).receiveResult(request, resultCode, data);
		return request;
	}

	private static void addPhotos(ReleaseSecondHandAct form, int n) throws Exception {
		GridView grid = (GridView) form.findViewById(R.id.release_secondhand_new_picGv);
		// The last grid cell opens the picker, at position getCount() - 1.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(form).receiveResult(next(form), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("KEY_IMGLIST", photos("photo", n)));
	}

	private static void chooseBrandAndType(ReleaseSecondHandAct form) {
		form.findViewById(R.id.release_secondhand_new_brandrela).performClick();
		Intent request = next(form);
		// The form passes the brand list in its request; index 2 is stored as BrandID "3" and the
		// first child of the first category as CategoryID "11".
		ArrayList<ChooseBrandBean> brands = request.getParcelableArrayListExtra("brand");
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("brand", brands.get(2)));
		form.findViewById(R.id.release_secondhand_new_typerela).performClick();
		request = next(form);
		ArrayList<ChooseTypeBean> types = request.getParcelableArrayListExtra("type");
		shadowOf(form).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("type", types.get(0).getCategoryList().get(0)));
	}

	private static void chooseAddress(ReleaseSecondHandAct form) {
		// The result code is 1, not RESULT_OK; the list holds name, phone, address and the address
		// id "9" that is stored as AddressID.
		answer(form, form.findViewById(R.id.layout_addr_layout), 1, new Intent().putStringArrayListExtra("item_data",
				new ArrayList<String>(Arrays.asList("王先生", "13800000001", "北京市朝阳区建国路1号", "9"))));
	}

	private static void chooseQuality(ReleaseSecondHandAct form) {
		// selQuality 1 is stored as OldDegreeID "2".
		answer(form, form.findViewById(R.id.release_secondhand_new_qualityrela), Activity.RESULT_OK,
				new Intent().putExtra("selQuality", 1));
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private void commitShows(ReleaseSecondHandAct form, String message) {
		form.findViewById(R.id.release_secondhand_new_commitBtn).performClick();
		// The toast must match the message exactly.
		assertEquals(message, toast());
	}

	@Test
	public void publishStoresItemAwaitingReviewAndOffersMyListings() throws Exception {
		ReleaseSecondHandAct form = openForm();
		type(form, R.id.release_secondhand_new_productTitleEt, "路易威登 Speedy 25");
		addPhotos(form, 4);
		type(form, R.id.release_secondhand_new_aboutGoodsE, "自用一年，五金无划痕");
		chooseBrandAndType(form);
		chooseAddress(form);
		chooseQuality(form);
		type(form, R.id.release_secondhand_new_priceE, "6800");
		Button commit = (Button) form.findViewById(R.id.release_secondhand_new_commitBtn);
		// Below the base price the button reads 发布闲置 and submits straight from the form.
		assertEquals("发布闲置", commit.getText().toString());
		// Taken before the commit so the new record is found at this index.
		int before = server.list("publishes").length();
		commit.performClick();

		Dialog dialog = dialogShows("工作人员会尽快在后台审核并电话或短信通知您审核结果！");
		JSONObject stored = server.list("publishes").getJSONObject(before);
		assertEquals("路易威登 Speedy 25", stored.getString("ProductTitle"));
		assertEquals("01", stored.getString("ProductStateID"));
		assertEquals("1001", stored.getString("CustomerID"));
		assertEquals("3", stored.getString("BrandID"));
		assertEquals("11", stored.getString("CategoryID"));
		assertEquals("2", stored.getString("OldDegreeID"));
		assertEquals("6800", stored.getString("ProductPrice"));
		assertEquals("9", stored.getString("AddressID"));
		// Only file names are stored, in the order the photos were added.
		assertEquals("[\"photo0.png\",\"photo1.png\",\"photo2.png\",\"photo3.png\"]",
				stored.getJSONArray("Images").toString());

		button(dialog.getWindow().getDecorView(), "查看发布").performClick();
		// 查看发布 opens the listings screen and finishes the form.
		assertEquals(MyReleaseAct.class.getName(), next(form).getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	@Test
	public void chosenReturnAddressIsTheGlovesFormsAddress() {
		// The address picked in the publish form is shown by the gloves form without any picking
		// there.
		chooseAddress(openForm());
		Activity gloves = Robolectric.buildActivity(AddGlovesAct.class, AdsUtil.go2NextAct(
				RuntimeEnvironment.getApplication(), Uri.parse("sph://xinShangApp/releaseGloves"))).setup().get();
		assertEquals("王先生\n13800000001\n北京市朝阳区建国路1号\n", texts(gloves.findViewById(R.id.layout_addr_descLayout)));
	}

	@Test
	public void eachMissingPartShowsItsMessageAndHighPriceGoesToStepTwo() throws Exception {
		ReleaseSecondHandAct form = openForm();
		// The checks run in a fixed order, and each message appears only once every earlier part
		// is filled.
		commitShows(form, "请输入标题");
		type(form, R.id.release_secondhand_new_productTitleEt, "爱马仕 Kelly 28");
		commitShows(form, "请上传至少4张图片");
		addPhotos(form, 3);
		// 3 photos stays below the minimum of 4.
		commitShows(form, "请上传至少4张图片");
		addPhotos(form, 5);
		commitShows(form, "请描述一下您的宝贝");
		type(form, R.id.release_secondhand_new_aboutGoodsE, "专柜购入");
		commitShows(form, "请选择宝贝的品牌");
		form.findViewById(R.id.release_secondhand_new_brandrela).performClick();
		Intent request = next(form);
		ArrayList<ChooseBrandBean> brands = request.getParcelableArrayListExtra("brand");
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("brand", brands.get(0)));
		commitShows(form, "请选择宝贝的分类");
		form.findViewById(R.id.release_secondhand_new_typerela).performClick();
		request = next(form);
		ArrayList<ChooseTypeBean> types = request.getParcelableArrayListExtra("type");
		shadowOf(form).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("type", types.get(0).getCategoryList().get(0)));
		commitShows(form, "请填写退货地址");
		chooseAddress(form);
		commitShows(form, "请选择成色");
		chooseQuality(form);
		commitShows(form, "请填写期望售卖价格");
		type(form, R.id.release_secondhand_new_priceE, "0");
		commitShows(form, "请填写正确的期望售卖价格");
		// None of the refused commits stored anything: publishes still holds its one record.
		assertEquals(1, server.list("publishes").length());

		// at or above the base price (50000) the button leads to the second step
		type(form, R.id.release_secondhand_new_priceE, "50000");
		Button commit = (Button) form.findViewById(R.id.release_secondhand_new_commitBtn);
		// Typing the price alone changes the button text, before any tap.
		assertEquals("下一步", commit.getText().toString());
		commit.performClick();
		Intent step2 = next(form);
		assertEquals(ReleaseSecondHand2Act.class.getName(), step2.getComponent().getClassName());
		final ReleaseSecondHand2Act second = Robolectric.buildActivity(ReleaseSecondHand2Act.class, step2).setup().get();
		assertTrue(texts(second.getWindow().getDecorView()).contains("需寄到平台鉴定后上架"));
		second.findViewById(R.id.release_secondhand2_commitBtn).performClick();
		dialogShows("工作人员会尽快在后台审核并电话或短信通知您审核结果！");
		// Index 1, since the list held one record before.
		JSONObject stored = server.list("publishes").getJSONObject(1);
		assertEquals("爱马仕 Kelly 28", stored.getString("ProductTitle"));
		assertEquals("50000", stored.getString("ProductPrice"));
		// 5 images are stored, though 3 were added before these 5.
		assertEquals(5, stored.getJSONArray("Images").length());
		// The form finishes once step two submits.
		assertTrue(form.isFinishing());
	}
}
