/*
 * Binds an Alipay account to the current customer. On a tap, onClick checks that both fields are
 * filled and getData posts them with the customer ID. onNetResult turns the JSON reply into
 * isSucce and errMsg, and onNetComplete then either toasts the error or shows a one-button dialog.
 * Tapping that dialog saves the account to preferences, opens WithDrawActivity with the forwarded
 * canUseMoney, and finishes this screen.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BindPayAccountAct extends BaseTouchBackActivity implements View.OnClickListener ,OnNetResultListener{
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private Button bindBtn;
	private EditText accountE,realNameE; 
	/**
	 * Filled from the trimmed inputs on each tap; PayAccount is read again later by the dialog's
	 * click handler to save it.
	 */
	private String PayAccount="";
	private String PayRealName="";
	/**
	 * Passed through unchanged from the starting intent to WithDrawActivity.
	 */
	private String canUseMoney;
	private boolean isSucce;
	private String errMsg;
	private SPHDialog dialog;
	/**
	 * Tags the request so that both result callbacks act only on this request.
	 */
	private static final int BIND_FLAG = 0x123;
	private NetController mNetController;
	@Override
	protected void setContentView() {
		setContentView(R.layout.bind_payaccount);
		ExitAppUtils.getInstance().addActivity(this);
		if(mNetController==null){
			mNetController=new NetController();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		right = (ImageButton)findViewById(R.id.top_bar_rightBtn);
		title = (TextView)findViewById(R.id.top_bar_titleTv);
		bindBtn = (Button)findViewById(R.id.bind_payaccount_bindBtn);
		accountE = (EditText)findViewById(R.id.bind_payaccount_payE);
		realNameE = (EditText)findViewById(R.id.bind_payaccount_nameE);
	}

	@Override
	protected void init() {
		canUseMoney = getIntent().getStringExtra("canUseMoney");
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		title.setText("绑定支付宝账号");
		bindBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.bind_payaccount_bindBtn:
			PayAccount = accountE.getText().toString().trim();
			PayRealName = realNameE.getText().toString().trim();
			// Input made only of spaces trims to empty and is rejected here with a toast.
			if("".equals(PayAccount)||"".equals(PayRealName)){
				SToast.showToast("请填写完整", this);
			}else{
				getData();
			}
			
			
			break;
		}
		
	}
	private void getData() {
		try {
			String[] keys = mNetController.getStrArr("CustomerID",
					"PayAccount", "PayRealName");
			String[] values = mNetController.getStrArr(PreferenceUtils
					.getCustomerID(this), PayAccount, PayRealName);
			// getJsonStr pairs each key with the value at the same position.
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/BindPayAccount", param, this,
					BIND_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			switch (flag) {
			case BIND_FLAG:
				JSONObject jobj = new JSONObject(jsonResult);
				// Success requires a "Success" field whose string value is "true"; a failure
				// without "ErrorMessage" leaves errMsg as it was from an earlier attempt.
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucce = true;
				} else {
					isSucce = false;
					if(jobj.has("ErrorMessage")){
					errMsg =jobj.getString("ErrorMessage");}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucce = false;
			errMsg = "绑定失败，请稍后重试";
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case BIND_FLAG:
			if(isSucce){
				MobclickAgent.onEvent(BindPayAccountAct.this, "bind_alipay");
				dialog = new SPHDialog(BindPayAccountAct.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The account is stored only when the user taps the dialog; finish() then
						// removes this screen so back does not return to it.
						PreferenceUtils.setAipayaccount(BindPayAccountAct.this, PayAccount);
						dialog.hide();
						startActivity(new Intent(BindPayAccountAct.this,WithDrawActivity.class).putExtra("canUseMoney", canUseMoney));
						overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
						finish();
						
					}
				}, null);
				dialog.setMessage("支付宝账号绑定成功");
				dialog.setBtnCount(1);
				dialog.setleftBtnText("知道了");
				dialog.show();
				
				
			}else{
				SToast.showToast(errMsg, this);
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls pair up to report the screen session to the analytics
		// SDK.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if(mNetController!=null){
			mNetController.cancelTask();
		}
		// The dialog exists only after a successful bind, hence the null check before dismissing
		// it.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
