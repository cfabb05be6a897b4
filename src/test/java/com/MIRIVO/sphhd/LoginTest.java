package com.MIRIVO.sphhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.wxapi.WXEntryActivity;
import com.easemob.chat.EMChatManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by phone code, QQ and WeChat, and the agreement page. */
public class LoginTest extends ScreenTest {
	private LoginActivity mAct;

	private LoginActivity open() {
		return open(false);
	}

	private LoginActivity open(boolean wechatInstalled) {
		WXAPIFactory.setInstalled(wechatInstalled);
		EMChatManager.getInstance().logout(null);
		LoginActivity.mTencent = null;
		mAct = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return mAct;
	}

	private void type(int id, String text) {
		((EditText) mAct.findViewById(id)).setText(text);
	}

	private void tap(int id) {
		mAct.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean waitFinished() {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mAct.isFinishing();
			}
		});
	}

	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void phoneCodeLogsInStoresUserAndCloses() throws Exception {
		open();
		type(R.id.activity_login_phoneNumEt, "13900000002");
		tap(R.id.activity_login_codeBtn);
		Button codeBtn = (Button) mAct.findViewById(R.id.activity_login_codeBtn);
		assertEquals("获取中60s", codeBtn.getText().toString());
		assertFalse(codeBtn.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取中59s", codeBtn.getText().toString());
		final JSONObject customer = server.find("customers", "Phone", "13900000002");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceUtils.getCustomerID(ctx()) != null && PreferenceUtils.getCustomerID(ctx())
						.equals(customer.optString("CustomerID"));
			}
		}));

		type(R.id.activity_login_pwdEt, customer.getString("Verification"));
		tap(R.id.activity_login_loginBtn);
		assertTrue(waitFinished());
		assertTrue(PreferenceUtils.isLogin(ctx()));
		assertEquals("13900000002", PreferenceUtils.getPhone(ctx()));
		assertEquals("139****0002", PreferenceUtils.getNickName(ctx()));
		assertEquals(customer.getString("EasemobID"), EMChatManager.getInstance().getCurrentUser());
		assertTrue(customer.getBoolean("IsLogin"));
		assertEquals("com.MIRIVO.sphhd.action_login",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void phoneLoginRefusesBadInput() throws Exception {
		open();
		tap(R.id.activity_login_codeBtn);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(R.id.activity_login_phoneNumEt, "1390000");
		tap(R.id.activity_login_codeBtn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		tap(R.id.activity_login_loginBtn);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		type(R.id.activity_login_phoneNumEt, "13800000001");
		tap(R.id.activity_login_loginBtn);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		tap(R.id.activity_login_codeBtn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1001".equals(PreferenceUtils.getCustomerID(ctx()));
			}
		}));
		type(R.id.activity_login_pwdEt, "000000");
		tap(R.id.activity_login_loginBtn);
		assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceUtils.isLogin(ctx()));

		((CheckBox) mAct.findViewById(R.id.activity_login_cbox)).setChecked(false);
		assertFalse(mAct.findViewById(R.id.activity_login_loginBtn).isEnabled());
	}

	@Test
	public void qqLoginCancelledThenAnsweredRegistersThree() throws Exception {
		open();
		tap(R.id.activity_login_qqLoginBtn);
		assertEquals("已取消授权", ShadowToast.getTextOfLatestToast());

		Tencent.setNextAnswer(new JSONObject().put("access_token", "tk").put("expires_in", "7776000")
				.put("openid", "QQOPEN1"));
		UserInfo.setNextAnswer(new JSONObject().put("nickname", "小Q").put("figureurl_qq_2", server.base + "img/q.png"));
		tap(R.id.activity_login_qqLoginBtn);
		assertTrue(waitFinished());
		JSONObject customer = server.find("customers", "OpenAccount", "2:QQOPEN1");
		assertEquals("小Q", customer.getString("NickName"));
		assertEquals(customer.getString("CustomerID"), PreferenceUtils.getCustomerID(ctx()));
		assertTrue(PreferenceUtils.isLogin(ctx()));
		assertEquals(customer.getString("EasemobID"), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wechatHiddenWhenMissingElseAuthThenRegistersThree() throws Exception {
		open();
		assertEquals(View.GONE, mAct.findViewById(R.id.activity_login_wechatLoginBtn).getVisibility());
		open(true);
		tap(R.id.activity_login_wechatLoginBtn);
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.getLastReq()).scope);
		answerFromWeChat();
		assertEquals("微信授权失败，请重试", ShadowToast.getTextOfLatestToast());

		SendAuth.Resp answer = new SendAuth.Resp();
		answer.openId = "WXOPEN1";
		answer.nickName = "小微";
		WXAPIFactory.setNextAnswer(answer);
		tap(R.id.activity_login_wechatLoginBtn);
		answerFromWeChat();
		assertTrue(waitFinished());
		assertEquals("小微", server.find("customers", "OpenAccount", "1:WXOPEN1").getString("NickName"));
		assertTrue(PreferenceUtils.isLogin(ctx()));
		WXAPIFactory.setInstalled(false);
	}

	/** WeChat answers by opening the app's WXEntryActivity. */
	private void answerFromWeChat() {
		Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, callback).setup();
	}

	@Test
	public void agreementOpensInWebViewClientAct() {
		open();
		tap(R.id.activity_login_readProtocalBtn);
		Intent next = shadowOf(mAct).getNextStartedActivity();
		assertEquals(WebViewClientAct.class.getName(), next.getComponent().getClassName());
		WebViewClientAct web = Robolectric.buildActivity(WebViewClientAct.class, next).setup().get();
		assertEquals("用户注册协议", ((TextView) web.findViewById(R.id.top_bar_titleTv)).getText().toString());
		assertNotNull(shadowOf((WebView) web.findViewById(R.id.activity_wev_view_wv)).getLastLoadedUrl());
		assertTrue(shadowOf((WebView) web.findViewById(R.id.activity_wev_view_wv)).getLastLoadedUrl()
				.endsWith("UserRegistrationProtocol.html"));
	}
}
