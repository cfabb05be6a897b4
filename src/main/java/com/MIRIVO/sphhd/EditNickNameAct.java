/*
 * Lets the user edit their nickname and send it to the server. init fills the field from the
 * stored nickname. onClick checks the trimmed text with checkLen (4 to 25 units) and runs post on
 * a background thread. post sends the nickname and customer ID as multipart form parts, parses the
 * JSON reply, stores the returned nickname and sets the shared isSuc and errMsg fields, then
 * always messages handler. handler runs on the main thread: it dismisses the loading dialog, then
 * either broadcasts the update-head action with "nick" true and finishes, or shows an error toast.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EditNickNameAct extends BaseTouchBackActivity implements
		View.OnClickListener, TextWatcher {
	private ImageButton backBtn;
	private TextView titleTv;
	private EditText inputEt;
	private ImageButton clearBtn;
	private Button commitBtn;
	/**
	 * Server error text, written by post on the worker thread and read and cleared by handler.
	 */
	private String errMsg;
	/**
	 * True only when the reply had Success true and also carried a NickName; this decides which
	 * branch handler takes.
	 */
	private boolean isSuc = false;
	private NetController mNetController;

	/**
	 * Created on the main thread, so post's worker thread reaches the UI only through the message
	 * sent from its finally block.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ViewUtils.dismissLoadingDialog(EditNickNameAct.this);
			if (isSuc) {
				SToast.showToast("用户名修改成功", EditNickNameAct.this);
				Intent intent = new Intent("com.MIRIVO.sphhd.action_update_head");
				intent.putExtra("nick", true);
				// The broadcast carries "nick" true so receivers refresh the nickname labels
				// rather than the head image.
				EditNickNameAct.this.sendBroadcast(intent);
				if (getCurrentFocus() != null) {
					Util.hideInputMethod(EditNickNameAct.this);
				}
				finish();
			} else {
				// A null or empty errMsg means post failed before reading an ErrorMessage, as on
				// an IOException, a JSONException or a reply without a Success key.
				if (errMsg == null || errMsg.equals("")) {
					SToast.showToast("网络连接失败，请重试", EditNickNameAct.this);
				} else {
					SToast.showToast(errMsg, EditNickNameAct.this);
					// Cleared after display so a later failure without a server message falls back
					// to the generic toast instead of repeating this text.
					errMsg = null;
				}
			}
		}

	};

	@Override
	protected void setContentView() {
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.edit_nick_name_main);
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		inputEt = (EditText) findViewById(R.id.edit_nick_name_main_inputEt);
		clearBtn = (ImageButton) findViewById(R.id.edit_nick_name_main_clearBtn);
		commitBtn = (Button) findViewById(R.id.edit_nick_name_main_commitBtn);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		titleTv.setText("修改用户名");
		inputEt.addTextChangedListener(this);
		// When getNickName returns null the field is set empty rather than to null text.
		inputEt.setText((PreferenceUtils.getNickName(this) != null ? PreferenceUtils
				.getNickName(this) : ""));
		// The cursor is moved to the end only for a stored nickname of 1 to 10 characters;
		// otherwise the selection stays where setText left it.
		if (PreferenceUtils.getNickName(this) != null
				&& PreferenceUtils.getNickName(this).length() > 0
				&& PreferenceUtils.getNickName(this).length() <= 10) {
			inputEt.setSelection(PreferenceUtils.getNickName(this).length());
		}
		clearBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		inputEt.requestFocus();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null) {
			Util.hideInputMethod(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	// Length in which each CJK character counts as two.
	private int checkLen(String str) {
		// Counts each char in U+4E00 to U+9FFF once here, then adds the full length, so those
		// chars weigh two. Example: "张三ab" has 2 such chars plus length 4, giving 6; "ab" gives 2.
		int icount = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) >= 0x4e00 && str.charAt(i) <= 0x9fff) {
				icount++;
			}
		}
		icount += str.length();
		return icount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.edit_nick_name_main_clearBtn:
			inputEt.setText("");
			break;
		case R.id.edit_nick_name_main_commitBtn:
			if (TextUtils.isEmpty(inputEt.getText().toString().trim())) {
				SToast.showToast("用户名不能为空", this);
			} else {
				// With checkLen, 2 to 12 characters from that range or 4 to 25 other characters
				// pass. "ab" (2) is rejected and "张三" (4) is accepted.
				if (checkLen(inputEt.getText().toString().trim()) < 4
						|| checkLen(inputEt.getText().toString().trim()) > 25) {
					SToast.showToast("用户名长度应为4~25个字符", this);
				} else {
					ViewUtils.showLoadingDialog(this, true);
					final String urlStr = new NetController()
							.getUrl("Customer/EditCustomerInfo");
					// Held in final locals so the worker thread uses the text as it was at the
					// moment of the click.
					final String nickName = inputEt.getText().toString().trim();
					new Thread(new Runnable() {

						@Override
						public void run() {
							post(urlStr, nickName);
						}
					}).start();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks on network I/O, so it is only called from the worker thread started in onClick.
	 * Returns "" when the reply was handled without an exception and null after an IOException or
	 * JSONException; the caller ignores the result.
	 */
	public String post(String urlServer, String nickName) {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			httpclient.getParams().setParameter(
					"http.protocol.version", HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(urlServer);
			MultipartEntity mpEntity = new MultipartEntity();

			ContentBody cbNickName = new StringBody(nickName,
					Charset.forName("UTF-8"));
			// The customer ID is built without an explicit charset, unlike the nickname, which is
			// encoded as UTF-8.
			@SuppressWarnings("deprecation")
			ContentBody cbCustomerId = new StringBody(
					PreferenceUtils.getCustomerID(this));
			mpEntity.addPart("NickName", cbNickName);
			mpEntity.addPart("CustomerID", cbCustomerId);
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			System.out.println(response.getStatusLine());
			String result = "";
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity, "utf-8");
				JSONObject jObj = new JSONObject(result);
				// A reply without a Success key, or with Success false and no ErrorMessage,
				// becomes an IOException. It then reaches the catch, and handler shows the generic
				// toast.
				if (CommonUtils.checkKey(jObj, "Success")) {
					isSuc = jObj.getBoolean("Success");
					if (isSuc) {
						if (CommonUtils.checkKey(jObj, "NickName")) {
							PreferenceUtils.setNickName(this,
									jObj.getString("NickName"));
						} else {
							// Success true without a NickName key counts as failure: any
							// ErrorMessage is kept for the toast and isSuc is reset.
							if (CommonUtils.checkKey(jObj, "ErrorMessage")) {
								errMsg = jObj.getString("ErrorMessage");
							}
							isSuc = false;
						}
					} else {
						if (CommonUtils.checkKey(jObj, "ErrorMessage")) {
							errMsg = jObj.getString("ErrorMessage");
						} else {
							throw new IOException();
						}
					}

				} else {
					throw new IOException();
				}
			} else {
				throw new IOException();
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			httpclient.getConnectionManager().shutdown();
			return "";

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, exceptions included, so the loading dialog is always dismissed.
			handler.sendEmptyMessage(0);
			httpclient.getConnectionManager().shutdown();
		}

		return null;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while the field holds text.
		if (s != null && s.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
