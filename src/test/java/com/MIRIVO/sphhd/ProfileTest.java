/*
 * Drives the profile screen under Robolectric against the StubServer that ScreenTest resets before
 * each test. Each test first writes a signed-in customer into the preferences, then builds
 * EditProfileAct with a nick extra. The nickname test follows the click into EditNickNameAct and
 * checks the local validation toasts. It then checks the server's reply for a name already taken,
 * and a saved change that shows up in both profile text views. The avatar test walks the gallery
 * pick, the crop screen and the results fed back into the profile, then waits for the head image
 * to leave the default icon.
 */
package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.crop.Crop;
import com.MIRIVO.sphhd.widget.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: nickname edit and avatar change. */
public class ProfileTest extends ScreenTest {

	/** Signs in as the seeded customer 1001, as a phone login leaves the preferences. */
	static void signIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Customer 1001 must match a customer the server holds, because the nickname test later
		// reads that server row back.
		PreferenceUtils.setCustomerID(ctx, "1001");
		PreferenceUtils.setPhone(ctx, "13800000001");
		PreferenceUtils.setEasemobID(ctx, "hx1001");
		// This nickname matches the nick extra that openProfile passes, and the edit field is
		// expected to start with it.
		PreferenceUtils.setNickName(ctx, "卖家小王");
		PreferenceUtils.setLoginStatus(ctx, true);
	}

	/**
	 * Signs in first so the preferences are set before setup() runs the activity through create,
	 * start and resume.
	 */
	private EditProfileAct openProfile() {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileAct.class);
		intent.putExtra("nick", "卖家小王");
		return Robolectric.buildActivity(EditProfileAct.class, intent).setup().get();
	}

	@Test
	public void nicknameIsSavedOnServerAndShownInProfile() throws Exception {
		EditProfileAct profile = openProfile();
		profile.findViewById(R.id.activity_edit_profile_editNickNameLayout).performClick();
		// The click only records the intent; Robolectric starts nothing, so the edit screen has to
		// be built from that intent by hand.
		Intent next = shadowOf(profile).getNextStartedActivity();
		final EditNickNameAct edit = Robolectric.buildActivity(EditNickNameAct.class, next).setup().get();
		EditText input = (EditText) edit.findViewById(R.id.edit_nick_name_main_inputEt);
		assertEquals("卖家小王", input.getText().toString());

		// The three-character "abc" is refused with the length toast at once, since the assert
		// follows the click with no wait; the single space after it gets the empty-name toast, so
		// blank input counts as empty.
		input.setText("abc");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertEquals("用户名长度应为4~25个字符", ShadowToast.getTextOfLatestToast());
		input.setText(" ");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		// Adds customer 1002 already holding the wanted name, so the server reports it as taken;
		// that reply comes back asynchronously, hence waitFor.
		server.list("customers").put(new JSONObject().put("CustomerID", "1002").put("NickName", "买家小李"));
		input.setText("买家小李");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该用户名已被使用".equals(ShadowToast.getTextOfLatestToast());
			}
		}));

		// For a free name, success shows first as the edit screen finishing; idling the main
		// looper then lets the success toast and the profile's update run before the asserts.
		input.setText("小王的店");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户名修改成功", ShadowToast.getTextOfLatestToast());
		// Checks the change at both ends: the server row of customer 1001 and the two profile text
		// views.
		assertEquals("小王的店", server.find("customers", "CustomerID", "1001").getString("NickName"));
		assertEquals("小王的店", ((TextView) profile.findViewById(R.id.activity_edit_profile_nickNameTv)).getText()
				.toString());
		assertEquals("小王的店", ((TextView) profile.findViewById(R.id.activity_edit_profile_userNameTv)).getText()
				.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryIsCroppedAndShown() throws Exception {
		final EditProfileAct profile = openProfile();
		final ImageView head = (ImageView) profile.findViewById(R.id.activity_edit_profile_headIv);
		// The later wait uses this resource id to tell that a new picture replaced the default
		// icon.
		assertEquals(R.drawable.default_profile_icon, shadowOf(head.getDrawable()).getCreatedFromResId());
		profile.findViewById(R.id.activity_edit_profile_editHeadLayout).performClick();
		// The bottom button of the two-item dialog starts the gallery pick for result, whose
		// request code is checked next.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_double_item_bottom_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(9162, pick.requestCode);

		// Writes a real 120x90 PNG, which the NATIVE graphics mode lets the crop screen decode;
		// the stream is closed before the result is sent so the file is complete.
		File picture = new File(profile.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Feeding the pick result back makes the profile start the crop activity for result.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		Activity cropAct = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Pressing Done sets the crop screen's result code and intent, which are then passed back
		// to the profile by hand.
		cropAct.findViewById(R.id.crop_image_done).performClick();
		shadowOf(profile).receiveResult(crop.intent, shadowOf(cropAct).getResultCode(),
				shadowOf(cropAct).getResultIntent());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_profile_icon;
			}
		}));
		// The output URI in the crop result must point at a file that is not empty.
		assertTrue(new File(Crop.getOutput(shadowOf(cropAct).getResultIntent()).getPath()).length() > 0);
	}
}
