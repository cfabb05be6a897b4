/*
 * Second step of posting a used item: it shows the title, price and receiving note carried over
 * from the first step and, on commit, sends the fields from its Intent to the server through a
 * ReleaseSecondThread. The thread reports back through onNetResult, which records success and any
 * error message, and then onNetComplete, which acts on them, so the two callbacks must arrive in
 * that order. On success the first-step page is closed and a dialog offers to view the user's
 * posts or keep browsing.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.ReleaseSecondThread;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闲置发布第二步：期望价格达到起步价时，确认收货说明后再发布
 */
public class ReleaseSecondHand2Act extends BaseActivity implements View.OnClickListener, OnNetResultListener {
	private static final int NET_FLAG_RELEASE = 295;
	private ImageButton backBtn;
	private TextView titleTv;
	private TextView promptTv;
	private TextView productTitleTv;
	private TextView priceTv;
	private Button commitBtn;
	private SPHDialog dialog;
	/**
	 * Written by onNetResult and read by onNetComplete; reset after each attempt so the next one
	 * starts as a failure.
	 */
	private boolean success = false;
	/**
	 * Server error text from the last failed attempt; cleared once it has been shown.
	 */
	private String errorMsg = null;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_release_secondhand2);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// Dismissed here so a dialog still up at destroy time isn't left on the closed window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		promptTv = (TextView) findViewById(R.id.release_secondhand2_promptTv);
		productTitleTv = (TextView) findViewById(R.id.release_secondhand2_titleTv);
		priceTv = (TextView) findViewById(R.id.release_secondhand2_priceTv);
		commitBtn = (Button) findViewById(R.id.release_secondhand2_commitBtn);
	}

	@Override
	protected void init() {
		titleTv.setText("发布闲置");
		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		Intent intent = getIntent();
		promptTv.setText(intent.getStringExtra("key_ReceivingPrompt"));
		productTitleTv.setText(intent.getStringExtra("key_publishTitle"));
		priceTv.setText("期望售价：¥" + intent.getStringExtra("price"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.release_secondhand2_commitBtn:
			Intent intent = getIntent();
			// Without check_service the service title is sent empty and the service ID as "0".
			boolean isCheckService = intent.getBooleanExtra("check_service", false);
			ReleaseSecondThread sendThread = new ReleaseSecondThread(this, NET_FLAG_RELEASE);
			sendThread.setOnNetResultListener(this);
			sendThread.setParam(intent.getStringArrayListExtra("KEY_IMGLIST"), intent.getStringExtra("to_buyer"),
					intent.getStringExtra("selQuality"), intent.getStringExtra("price"), "2", "",
					isCheckService ? intent.getStringExtra("key_selectServiceTitle") : "",
					isCheckService ? intent.getStringExtra("key_selectServiceID") : "0",
					intent.getStringExtra("choose_accessories"), intent.getStringExtra("brand"),
					intent.getStringExtra("type"), "0", intent.getStringExtra("key_publishTitle"),
					intent.getStringExtra("key_addrId_2"));
			sendThread.start();
			// The loading dialog stays until onNetComplete dismisses it.
			ViewUtils.showLoadingDialog(this, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject releaseObj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(releaseObj, "Success")) {
				// A reply without a Success key, or one that fails to parse, leaves success false
				// and ends as a failure.
				success = releaseObj.getBoolean("Success");
				// The error text is kept only when Success is false and the key is present.
				if (!success && CommonUtils.checkKey(releaseObj, "ErrorMessage")) {
					errorMsg = releaseObj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (success) {
			MobclickAgent.onEvent(this, "commit_release_secondhand");
			// 第一步的页面一起关闭
			if (ReleaseSecondHandAct.INSTANCE != null) {
				ReleaseSecondHandAct.INSTANCE.finish();
			}
			dialog = new SPHDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first button opens the user's posts and the second only closes; both
					// close this page.
					dialog.hide();
					startActivity(new Intent(ReleaseSecondHand2Act.this, MyReleaseAct.class));
					finish();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.hide();
					finish();
				}
			});
			dialog.setMessage("工作人员会尽快在后台审核并电话或短信通知您审核结果！");
			dialog.setBtnCount(3);
			dialog.setleftBtnText("查看发布");
			dialog.setrightBtnText("继续逛逛");
			dialog.show();
		} else {
			// Shows the server's message if there was one, else a generic failure text.
			SToast.showToast(errorMsg == null ? "提交失败，请稍后再试" : errorMsg, this);
			errorMsg = null;
		}
		success = false;
	}
}
