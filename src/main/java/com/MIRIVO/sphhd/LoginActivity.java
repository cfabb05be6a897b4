/*
 * Runs the login screen: sign-in by phone number and SMS code, plus QQ and WeChat authorization.
 * The code button checks the number, starts a 60-second countdown and posts
 * Customer/RegisterCustomer. onNetResult copies the reply's phone, code, customer id and Easemob
 * credentials into preferences and fields. The login button compares the typed code with the
 * stored one, then doLoginHx signs into the Easemob chat server with the saved credentials and
 * posts Customer/LoginCustomer; that reply either shows a prompt dialog or broadcasts the login
 * action and finishes. QQ login saves the token, fetches the profile and calls completeWxLogin,
 * whose reply also ends in doLoginHx.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.QQUtil;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for every button, for the protocol checkbox and for all NetController
 * replies, so each request flag below ends up in onNetResult and onNetComplete.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnNetResultListener,
		CompoundButton.OnCheckedChangeListener {

	private CheckBox protocalCbox;
	private TextView protocalBtn;
	private EditText userNameEt;
	private EditText pwdEt;
	private Button loginBtn;
	private ImageButton wechatLoginBtn, qqLoginBtn, backBtn;
	private Button codeBtn;
	private ImageButton clearPhoneNumBtn;

	private NetController mNetController;
	/**
	 * verification holds the code the server returned for the last code request; the login button
	 * checks the typed code against it locally. ErrorMessage is the toast shown when a code
	 * request fails and the reply gave no message of its own.
	 */
	private String verification = "",// 验证码
			ErrorMessage = "登录失败", PromptMessage = null;
	/**
	 * Set only when a reply contains a "Success" key; otherwise it keeps the value from an earlier
	 * request.
	 */
	private boolean Success = false;// 验证码是否获取成功
	/**
	 * Seconds left on the code button; reset to 60 whenever the countdown finishes or is
	 * cancelled.
	 */
	private int count = 60;
	private SPHDialog dialog;

	/**
	 * Passed to requestNet and handed back to onNetResult and onNetComplete so the three request
	 * kinds can be told apart.
	 */
	private final int FLAG_LOGIN = 291;
	private final int FLAG_WXLOGIN = 292;
	private final int FLAG_LOGIN_SUC = 293;

	/**
	 * Static reference kept so the static initOpenidAndToken has a Context for preferences; set in
	 * setContentView and cleared in onDestroy.
	 */
	public static LoginActivity INSTANCE = null;

	private IWXAPI wechatAPI;

	/**
	 * What 0 is one countdown tick, 1 cancels the countdown, 2 shows a WeChat failure toast.
	 * startCountDown shows "60s" and each tick decrements before redrawing, so after 59 ticks the
	 * text reads 1s and the 60th tick resets count and re-enables the button.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {// codebtn倒计时
				count--;
				if (count <= 0) {
					count = 60;
					codeBtn.setText("重新获取");
					codeBtn.setEnabled(true);
				} else {
					codeBtn.setText("获取中" + count + "s");
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			} else if (msg.what == 1) {// 取消verify
				count = 60;
				codeBtn.setText("重新获取");
				codeBtn.setEnabled(true);
				// Drops the pending tick; otherwise the countdown would keep running after the
				// button was reset.
				handler.removeMessages(0);
			} else if (msg.what == 2) {
				SToast.showToast("微信授权失败，请重试", LoginActivity.this);
			}
		};
	};

	/**
	 * Static and created lazily on the first QQ click; initOpenidAndToken also writes the token
	 * and openid into it.
	 */
	public static Tencent mTencent;
	/**
	 * On a successful QQ login it sets the token on mTencent, persists it through
	 * initOpenidAndToken, then fetches the profile with updateUserInfo.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			try {
				String token = values.getString("access_token");
				String expires = values.getString("expires_in");
				String openId = values.getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
						&& !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even when the parse above failed; initOpenidAndToken catches its own
			// exceptions.
			initOpenidAndToken(values);
			updateUserInfo();
		}

	};
	private UserInfo mInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_readProtocalBtn:
			Intent protocalIntent = new Intent(this, WebViewClientAct.class);
			protocalIntent.putExtra("key_title", "用户注册协议");
			protocalIntent
					.putExtra("key_url",
							"http://www.app.example/YHPage/UserRegistrationProtocol.html");
			startActivity(protocalIntent);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;
		case R.id.activity_login_wechatLoginBtn:
			loginWithWeixin();
			break;
		case R.id.activity_login_qqLoginBtn:
			if (mTencent == null) {
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			}
			// Acts as a toggle: with a valid session a click logs out instead of starting a new
			// login.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", loginListener);
			} else {
				mTencent.logout(this);
			}
			break;
		case R.id.activity_login_closeBtn:
			closeAct();
			break;
		case R.id.activity_login_codeBtn:
			// The code request needs a non-empty number of exactly 11 characters and an active
			// network before anything is sent.
			if (TextUtils.isEmpty(userNameEt.getText().toString())) {
				SToast.showToast("请输入手机号", this);
				return;
			}
			if (userNameEt.getText().toString().length() != 11) {
				SToast.showToast("请输入正确的手机号", this);
				return;
			}
			if (!CommonUtils.isNetWorkConnected(this)) {
				SToast.showToast("请检查网络连接是否打开", this);
				return;
			}
			MobclickAgent.onEvent(this, "get_certify_code");

			pwdEt.requestFocus();

			// The countdown starts before the request; onNetComplete cancels it if the reply does
			// not report success.
			startCountDown();

			// getStrArr builds parallel key and value arrays that getJsonStr turns into the
			// request body.
			String[] keys = mNetController.getStrArr("Phone");
			String[] values = mNetController.getStrArr(userNameEt.getText()
					.toString());

			try {
				String param = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("Customer/RegisterCustomer", param,
						this, FLAG_LOGIN);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.activity_login_clearPhoneNumBtn:
			userNameEt.setText("");
			break;
		case R.id.activity_login_loginBtn:
			// The login button requires a number of at least 11 characters and a non-empty code.
			if (TextUtils.isEmpty(userNameEt.getText().toString())) {
				SToast.showToast("请输入手机号", this);
				return;
			}
			if (userNameEt.getText().toString().length() < 11) {
				SToast.showToast("请输入正确的手机号", this);
				return;
			}
			if (TextUtils.isEmpty(pwdEt.getText().toString())) {
				SToast.showToast("请输入验证码", this);
				return;
			}
			// Login proceeds only when the phone saved from the server reply equals the typed
			// number and the typed code equals the non-empty code the server returned; no server
			// check of the code happens here.
			if (PreferenceUtils.getPhone(this) != null
					&& !TextUtils.isEmpty(userNameEt.getText().toString())
					&& PreferenceUtils.getPhone(this).equals(
							userNameEt.getText().toString())
					&& verification != null && !verification.equals("")
					&& !TextUtils.isEmpty(pwdEt.getText().toString())
					&& pwdEt.getText().toString().equals(verification)) {
				MobclickAgent.onEvent(this, "login_login");// 登录按钮
				doLoginHx(true);
			} else {
				// A matching code with a different or missing saved phone gets the generic failure
				// toast, e.g. code "1234" against verification "1234" after the number was edited.
				if (!(pwdEt.getText().toString().equals(verification))) {
					SToast.showToast("验证码错误，请重新输入", this);
				} else {
					SToast.showToast("登录失败", this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);

		// Uploads a history record for the advert id and module type from the intent when
		// Util.isNeedUpHistory asks for it.
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
				getIntent().getStringExtra("key_modularType")))
			GuestUtil
					.getInstance()
					.uploadHistory(
							getIntent().getStringExtra("key_modularType"),
							"1",
							getIntent().getStringExtra("key_advertID"),
							null);

		// Registered with ExitAppUtils here and removed again in onDestroy.
		ExitAppUtils.getInstance().addActivity(this);
		INSTANCE = this;
		if (mNetController == null) {
			mNetController = new NetController();
		}

		// A launch through ACTION_VIEW with a data Uri is logged as a "login" event tagged as
		// coming from html5.
		String action = getIntent().getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("from", "html5");
				MobclickAgent.onEvent(this, "login", map2);
			}
		}
	}

	@Override
	protected void findView() {
		protocalCbox = (CheckBox) findViewById(R.id.activity_login_cbox);
		protocalBtn = (TextView) findViewById(R.id.activity_login_readProtocalBtn);
		userNameEt = (EditText) findViewById(R.id.activity_login_phoneNumEt);
		pwdEt = (EditText) findViewById(R.id.activity_login_pwdEt);
		loginBtn = (Button) findViewById(R.id.activity_login_loginBtn);
		wechatLoginBtn = (ImageButton) findViewById(R.id.activity_login_wechatLoginBtn);
		qqLoginBtn = (ImageButton) findViewById(R.id.activity_login_qqLoginBtn);
		backBtn = (ImageButton) findViewById(R.id.activity_login_closeBtn);
		codeBtn = (Button) findViewById(R.id.activity_login_codeBtn);
		clearPhoneNumBtn = (ImageButton) findViewById(R.id.activity_login_clearPhoneNumBtn);
	}

	@Override
	protected void init() {
		// The checkbox decides through onCheckedChanged whether the login button is usable.
		protocalCbox.setOnCheckedChangeListener(this);
		protocalBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		wechatLoginBtn.setOnClickListener(this);
		qqLoginBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		clearPhoneNumBtn.setOnClickListener(this);

		// Must run after findView, because it hides or re-lays out the WeChat and QQ buttons.
		regWxApi();
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// Code-request and third-party replies share one parser; each key present is copied, and
		// missing keys leave earlier preference and field values untouched.
		switch (flag) {
		case FLAG_WXLOGIN:
		case FLAG_LOGIN:// 发验证码
			try {
				JSONObject jsonObj = new JSONObject(jsonResult);
				if (CommonUtils.checkKey(jsonObj, "SupplierStateID")) {
					PreferenceUtils.setSupplierStateID(this,
							jsonObj.getInt("SupplierStateID"));
				}
				if (jsonObj.has("Phone")) {
					String phone = jsonObj.getString("Phone");
					PreferenceUtils.setPhone(this, phone);
				}
				if (jsonObj.has("Verification")) {
					verification = jsonObj.getString("Verification");
				}
				if (jsonObj.has("CustomerID")) {
					String CustomerID = jsonObj.getString("CustomerID");
					PreferenceUtils.setCustomerID(this, CustomerID);
				}
				if (jsonObj.has("Success")) {
					Success = jsonObj.getBoolean("Success");
				}
				if (jsonObj.has("ErrorMessage")) {
					ErrorMessage = jsonObj.getString("ErrorMessage");
				}
				if (jsonObj.has("EasemobID")) {
					String EasemobID = jsonObj.getString("EasemobID");
					PreferenceUtils.setEasemobID(this, EasemobID);
				}
				if (jsonObj.has("EasemobPwd")) {
					String EasemobPwd = jsonObj.getString("EasemobPwd");
					PreferenceUtils.setEasemobPwd(this, EasemobPwd);
				}
				if (CommonUtils.checkKey(jsonObj, "HeadImage")) {
					PreferenceUtils.setHeadImgUrl(this,
							jsonObj.getString("HeadImage").trim());
				}
				if (CommonUtils.checkKey(jsonObj, "NickName")) {
					PreferenceUtils.setNickName(this,
							jsonObj.getString("NickName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Gives onNetComplete a message to show when the reply could not be parsed.
				ErrorMessage = "验证码获取失败";
			}
			break;
		case FLAG_LOGIN_SUC:// 登录成功的提示信息
			try {
				JSONObject loginSucObj = new JSONObject(jsonResult);
				if (CommonUtils.checkKey(loginSucObj, "PromptMessage")) {
					PromptMessage = loginSucObj.getString("PromptMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG_LOGIN:
			// Only a failed code request stops the countdown; on success it keeps running so the
			// code cannot be re-requested at once.
			if (!Success) {
				endCountDown();
				if (ErrorMessage != null && !ErrorMessage.equals(""))
					SToast.showToast(ErrorMessage, this);
			}
			break;
		case FLAG_WXLOGIN:
			// The registration reply has just stored Easemob credentials; no second loading dialog
			// is needed because completeWxLogin already showed one.
			doLoginHx(false);
			break;
		case FLAG_LOGIN_SUC:
			// Closes the loading dialog opened by doLoginHx(true) or completeWxLogin.
			ViewUtils.dismissLoadingDialog(this);
			// A non-empty prompt shows a one-button dialog, and the activity only finishes when
			// that button is tapped.
			if (PromptMessage != null && !PromptMessage.equals("")) {
				dialog = new SPHDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
						loginSucFinish();
						overridePendingTransition(android.R.anim.fade_in,
								R.anim.activity_close_out_anim);
					}
				}, null);
				dialog.setMessage(PromptMessage);
				dialog.setBtnCount(1);
				dialog.setleftBtnText("知道了");
				dialog.show();
			} else {
				loginSucFinish();
				overridePendingTransition(android.R.anim.fade_in,
						R.anim.activity_close_out_anim);
			}
			break;
		default:
			break;
		}
	}

	private void startCountDown() {
		codeBtn.setEnabled(false);
		codeBtn.setText("获取中" + count + "s");
		// The first tick is scheduled one second out; each tick then schedules the next.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private void endCountDown() {
		// Goes through the handler so the button reset and tick removal happen in what 1.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown, unregisters, clears INSTANCE, cancels the pending network task
		// and dismisses any prompt dialog.
		endCountDown();
		ExitAppUtils.getInstance().delActivity(this);
		if (INSTANCE != null) {
			INSTANCE = null;
		}
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void regWxApi() {
		if (wechatAPI == null) {
			wechatAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
					false);
		}
		// Without the WeChat app installed its button is hidden, and the QQ button's right margin
		// is zeroed; the cast assumes the QQ button sits in a TableRow.
		if (!wechatAPI.isWXAppInstalled()) {
			wechatLoginBtn.setVisibility(View.GONE);
			TableRow.LayoutParams lp = (TableRow.LayoutParams) qqLoginBtn
					.getLayoutParams();
			lp.rightMargin = 0;
			qqLoginBtn.setLayoutParams(lp);
		}
	}

	private void loginWithWeixin() {
		// Registers the app id and sends an authorization request with scope snsapi_userinfo to
		// the WeChat app.
		wechatAPI.registerApp("YOUR_WECHAT_APP_ID");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		wechatAPI.sendReq(req);
	}

	/**
	 * isShowDialog is true for the phone login button and false after third-party registration,
	 * which already shows a dialog.
	 */
	private void doLoginHx(boolean isShowDialog) {
		if (isShowDialog) {
			ViewUtils.showLoadingDialog(this, false);
		}
		// Needs both stored Easemob id and password non-empty; otherwise the dialog is closed and
		// a retry toast shown.
		if (PreferenceUtils.getEasemobID(this) != null
				& !"".equals(PreferenceUtils.getEasemobID(this))
				&& PreferenceUtils.getEasemobPwd(this) != null
				&& !"".equals(PreferenceUtils.getEasemobPwd(this))) {
			EMChatManager.getInstance().login(
					PreferenceUtils.getEasemobID(this),
					PreferenceUtils.getEasemobPwd(this), new EMCallBack() {

						@Override
						public void onSuccess() {
							// If loading local groups or conversations throws, the login stops
							// here: dialog closed, a server error toast shown, and login status
							// not set.
							try {
								// 加载群组
								EMChatManager.getInstance()
										.loadAllLocalGroups();
								// 加载会话
								EMChatManager.getInstance()
										.loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ViewUtils.dismissLoadingDialog(LoginActivity.this);
										Toast.makeText(LoginActivity.this,
												"服务器连接失败", Toast.LENGTH_SHORT)
												.show();
									}
								});
								return;
							}

							// The nickname is pushed to the chat server once here, with failure
							// only logged, and once more from the UI thread.
							final String nickname = getNickName();
							// 更新当前用户的nickname
							boolean updatenick = EMChatManager.getInstance()
									.updateCurrentUserNick(nickname);
							if (!updatenick) {
								Log.e("LoginActivity",
										"update current user nick fail");
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									EMChatManager.getInstance()
											.updateCurrentUserNick(nickname);
								}
							});

							// The login status is saved before Customer/LoginCustomer is sent, so
							// it holds even if that request fails.
							PreferenceUtils.setLoginStatus(LoginActivity.this,
									true);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Sends the saved phone, customer id and JPush registration
									// id, using an empty string when JPush has no id yet.
									String[] keys = mNetController.getStrArr(
											"Phone", "CustomerID", "JpushID");
									String[] values = mNetController
											.getStrArr(
													PreferenceUtils
															.getPhone(LoginActivity.this),
													PreferenceUtils
															.getCustomerID(LoginActivity.this),
													JPushInterface
															.getRegistrationID(LoginActivity.this) == null ? ""
															: JPushInterface
																	.getRegistrationID(LoginActivity.this));
									try {
										String param = mNetController.getJsonStr(
												keys, values);
										mNetController.requestNet(
												"Customer/LoginCustomer", param,
												LoginActivity.this,
												FLAG_LOGIN_SUC);
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(LoginActivity.this,
											"服务端错误", Toast.LENGTH_SHORT).show();
									ViewUtils.dismissLoadingDialog(LoginActivity.this);
								}
							});
						}
					});
		} else {
			ViewUtils.dismissLoadingDialog(this);
			SToast.showToast("登录失败，请重试", this);
		}
	}

	// 使用用户手机号构造昵称
	private String getNickName() {
		// Uses the stored nickname when present; otherwise builds one from the saved phone and
		// stores it for next time.
		String nickname = PreferenceUtils.getNickName(this);
		if (nickname == null || nickname.equals("")) {
			String phone = PreferenceUtils.getPhone(this);
			// Keeps the first three and last four of an 11-digit number, e.g. 13812345678 becomes
			// 138****5678; the phone must have at least 11 characters.
			String preNick = phone.substring(0, 3);
			String endNick = phone.substring(7, 11);
			nickname = preNick + "****" + endNick;
			PreferenceUtils.setNickName(this, nickname);
		}

		return nickname;
	}

	/**
	 * Registers a third-party account using the openid saved by initOpenidAndToken plus the saved
	 * nickname and head image; the QQ path passes "2" as the account type.
	 */
	public void completeWxLogin(String authorizeType) {
		ViewUtils.showLoadingDialog(this, false);
		String[] keys = mNetController.getStrArr("Account", "AccountType",
				"NickName", "HeadImage");
		String[] values = mNetController.getStrArr(
				PreferenceUtils.getWxOpenid(this), authorizeType,
				PreferenceUtils.getNickName(this),
				PreferenceUtils.getHeadImgUrl(this));
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/RegisterThree", param, this,
					FLAG_WXLOGIN);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Logs the close event, then leaves the same way as the close button.
		MobclickAgent.onEvent(this, "close_login");
		closeAct();
	}

	private void closeAct() {
		back();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.activity_close_out_anim);
	}

	/**
	 * Saves token, expiry and openid one by one through INSTANCE; any exception is swallowed, so a
	 * missing key leaves the earlier values saved and skips the rest.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			PreferenceUtils.setWxAccessToken(INSTANCE, token);
			String expires = jsonObject.getString("expires_in");
			PreferenceUtils.setWxExpiresIn(INSTANCE, expires);
			String openId = jsonObject.getString("openid");
			PreferenceUtils.setWxOpenid(INSTANCE, openId);
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Turns a null or empty QQ response into a failure toast and passes any other response to
	 * doComplete, which loginListener overrides; error and cancel both toast and close QQUtil's
	 * dialog.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				QQUtil.toastMessage(LoginActivity.this, "返回为空，登录失败");
				return;
			}
			// Assumes the QQ SDK always returns a JSONObject here.
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				QQUtil.toastMessage(LoginActivity.this, "返回为空，登录失败");
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			QQUtil.toastMessage(LoginActivity.this,
					"授权失败：" + e.errorDetail);
			QQUtil.dismissDialog();
		}

		@Override
		public void onCancel() {
			QQUtil.toastMessage(LoginActivity.this, "已取消授权");
			QQUtil.dismissDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands every activity result to the Tencent SDK so loginListener receives the QQ login
		// outcome; the code check below also passes matching results to handleResultData.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				loginListener);
		// QQ 登录结果
		if (requestCode == 10100) {
			if (resultCode == 10101) {
				Tencent.handleResultData(data, loginListener);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateUserInfo() {
		// Runs only with a valid QQ session; errors and cancellation of the profile request are
		// ignored.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					JSONObject jsonObj = (JSONObject) response;
					// A profile with a nickname has its nickname and head image saved, then
					// completeWxLogin("2") runs on the UI thread to register the QQ account.
					if (jsonObj.has("nickname")) {
						String nickStr;
						try {
							nickStr = jsonObj.getString("nickname");
							String headImg = jsonObj.getString("figureurl_qq_2");
							PreferenceUtils.setHeadImgUrl(LoginActivity.this,
									headImg);
							PreferenceUtils.setNickName(LoginActivity.this,
									nickStr);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									completeWxLogin("2");
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Login is usable only while the protocol box is checked; unchecked, the button is
		// disabled and greyed.
		loginBtn.setEnabled(isChecked);
		if (isChecked) {
			loginBtn.setBackgroundResource(R.drawable.btn_login_selector);
		} else {
			loginBtn.setBackgroundColor(this.getResources().getColor(R.color.black_gray));
		}
	}
	
	private void loginSucFinish(){
		MobclickAgent.onEvent(this, "login_success");
		// Broadcasts the login action so other components can react before this screen closes.
		Intent loginIntent = new Intent("com.MIRIVO.sphhd.action_login");
		sendBroadcast(loginIntent);
		finish();
	}
}
