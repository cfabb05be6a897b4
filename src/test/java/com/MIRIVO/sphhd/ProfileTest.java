package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: nickname edit and avatar change. */
public class ProfileTest extends ScreenTest {

	/** Signs in as the seeded customer 1001, as a phone login leaves the preferences. */
	static void signIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceUtils.setCustomerID(ctx, "1001");
		PreferenceUtils.setPhone(ctx, "13800000001");
		PreferenceUtils.setEasemobID(ctx, "hx1001");
		PreferenceUtils.setNickName(ctx, "卖家小王");
		PreferenceUtils.setLoginStatus(ctx, true);
	}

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
		Intent next = shadowOf(profile).getNextStartedActivity();
		final EditNickNameAct edit = Robolectric.buildActivity(EditNickNameAct.class, next).setup().get();
		EditText input = (EditText) edit.findViewById(R.id.edit_nick_name_main_inputEt);
		assertEquals("卖家小王", input.getText().toString());

		input.setText("小王");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertEquals("用户名长度应为4~25个字符", ShadowToast.getTextOfLatestToast());
		input.setText(" ");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

		server.list("customers").put(new JSONObject().put("CustomerID", "1002").put("NickName", "买家小李"));
		input.setText("买家小李");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该用户名已被使用".equals(ShadowToast.getTextOfLatestToast());
			}
		}));

		input.setText("小王的店");
		edit.findViewById(R.id.edit_nick_name_main_commitBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		}));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户名修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小王的店", server.find("customers", "CustomerID", "1001").getString("NickName"));
		assertEquals("小王的店", ((TextView) profile.findViewById(R.id.activity_edit_profile_nickNameTv)).getText()
				.toString());
		assertEquals("小王的店", ((TextView) profile.findViewById(R.id.activity_edit_profile_userNameTv)).getText()
				.toString());
	}
}
