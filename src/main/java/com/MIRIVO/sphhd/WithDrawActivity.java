/*
 * Lets the user withdraw an amount to the payment account stored in preferences, with the
 * available balance taken from the launching intent's "canUseMoney" extra. init fills in the
 * title, the account line and a hint that shows the balance and the daily cap in the highlight
 * colour. Tapping confirm validates the typed amount in onClick, and only a passing amount reaches
 * withDraw, which posts it with the customer id. onNetResult parses the reply into isSucce and
 * errMsg, and onNetComplete reads those fields, so it depends on running after onNetResult.
 * onDestroy undoes the ExitAppUtils registration made in setContentView, cancels any pending
 * request and dismisses the result dialog.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 提现界面
 */
public class WithDrawActivity extends BaseTouchBackActivity implements View.OnClickListener, OnNetResultListener{
	private ImageButton backBtn;
	private ImageButton tightBtn;
	private TextView titleTv;
	private TextView accountName;//提现到的支付宝账号
	private TextView hint;//提现提示
	private EditText moneyE;//提现金额
	private Button tixianBtn;//确认提现
	private NetController mNetController;
	/**
	 * Request flag passed to requestNet and handed back as flag in both callbacks; neither
	 * callback here branches on it.
	 */
	private static final int WITH_DRAW = 291;
	private String canUseMoney;//可提现金额
	private String realMoney ;//最终提现钱数
	/**
	 * isSucce and errMsg carry the outcome from onNetResult to onNetComplete.
	 */
	private boolean isSucce;
	private String errMsg;
	private SPHDialog dialog;
	private String account;
	//返回参数需要的key
	private static final String TOTALMONEY = "TotalFinancialMoney";
	private static final String TOTALREVENCE = "TotalRevenue";
	private static final String TOTALWITHDRAW = "TotalWithDraw";
	private String TotalFinancialMoney;
	private String TotalRevenue;
	private String TotalWithDraw;
	/**
	 * Kept as a string so the same value appears in the hint and the toast and is parsed for the
	 * comparison in onClick.
	 */
	private static final String MAX_MONEY="50000";
	@Override
	protected void setContentView() {
		setContentView(R.layout.with_draw);
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}
	
	@Override
	protected void findView() {
		backBtn = (ImageButton)findViewById(R.id.top_bar_backBtn);
		tightBtn = (ImageButton)findViewById(R.id.top_bar_rightBtn);
		titleTv = (TextView)findViewById(R.id.top_bar_titleTv);
		accountName = (TextView)findViewById(R.id.with_draw_account);
		hint = (TextView)findViewById(R.id.with_draw_hint);
		moneyE = (EditText)findViewById(R.id.with_draw_momeyE);
		tixianBtn = (Button)findViewById(R.id.with_draw_tixianBtn);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		account = PreferenceUtils.getAipayaccount(this);
		canUseMoney = intent.getStringExtra("canUseMoney");
		backBtn.setOnClickListener(this);
		tixianBtn.setOnClickListener(this);
		tightBtn.setVisibility(View.INVISIBLE);
		titleTv.setText("提现");
		accountName.setText("提现支付宝："+account);
		hint.setText("可提现金额");
		// With a balance of 120.50 the hint reads "可提现金额¥120.50，每日提现上限 50000元", with the amount
		// and the cap each coloured.
		SpannableStringBuilder dayBuilder = new SpannableStringBuilder("¥"+canUseMoney);
		//设置显示的文字的颜色
		ForegroundColorSpan daySpan = new ForegroundColorSpan(Color.parseColor("#fc655e"));
		// The span covers the whole "¥"+amount text, so the currency sign is coloured as well.
		dayBuilder.setSpan(daySpan,0, ("¥"+canUseMoney).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hint.append(dayBuilder);
		
		hint.append("，每日提现上限 ");
		
		SpannableStringBuilder dayBuilder2 = new SpannableStringBuilder(MAX_MONEY);
		ForegroundColorSpan daySpan2 = new ForegroundColorSpan(Color.parseColor("#fc655e"));
		dayBuilder2.setSpan(daySpan2,0,MAX_MONEY.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hint.append(dayBuilder2);
		hint.append("元");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.with_draw_tixianBtn:
			// Input that is empty or only whitespace goes to the else branch and its toast.
			if (moneyE.getText() != null && !"".equals(moneyE.getText().toString().trim())) {
				realMoney = moneyE.getText().toString().trim();
				Double tempreal;
				try {
					// The break inside the catch leaves the switch, so text that does not parse
					// never sends a request.
					tempreal = Double.parseDouble(realMoney);
				} catch (NumberFormatException e) {
					SToast.showToast("请输入正确的提现金额", this);
					break;
				}
				// The checks run in order (over the daily cap, over the balance, not positive),
				// and the first one that fails shows its toast. For example, with 300 available,
				// "600" passes the cap test but fails the balance test.
				Double tempMAX =Double.parseDouble(MAX_MONEY);
				Double tempcanUse = Double.parseDouble(canUseMoney);
				
				
				//提现金额超过每日上限
				if(tempreal>tempMAX){
					SToast.showToast("每日最大提现额度为"+MAX_MONEY+"元", this);
					break;
				}
				if (tempreal > tempcanUse) {
					SToast.showToast("输入的金额大于可提现金额，请重新输入", this);
					break;
				}
				// "0" and "-5" both parse, so only this check stops zero and negative amounts.
				if (tempreal <= 0) {
					SToast.showToast("请输入正确的提现金额", this);
					break;
				}
				withDraw();
			}else{
				SToast.showToast("请输入正确的提现金额", this);
			}
			break;
		}
			
	}
	
	//传递参数    CustomerID   FinancialMoney  获得的返回参数为      TotalFinancialMoney     TotalRevenue   TotalWithDraw   
	private void withDraw() {
		try {
			// The loading dialog opened here is dismissed in onNetComplete.
			ViewUtils.showLoadingDialog(this, true);
			// Keys and values pair by position: CustomerID takes the stored id, and FinancialMoney
			// takes the trimmed text as typed, e.g. "100.5".
			String[] keys = mNetController.getStrArr("CustomerID","FinancialMoney");
			String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this),realMoney);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/CustomerWithDraw", param, this, WITH_DRAW);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNetResult(String jsonResult, int flag) {
		// Both fields are reset first so an earlier reply cannot carry into this one.
		isSucce = false;
		errMsg = null;
		try {
			// If the response is not a JSON object, the exception is printed, isSucce stays
			// false and errMsg stays null.
			JSONObject jobj = new JSONObject(jsonResult);//借口访问成功返回正确的true
			// JSONObject.getString coerces a JSON boolean true to "true", so either a boolean or a
			// string value counts as success.
			if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
				isSucce = true;
				if (jobj.has(TOTALMONEY)) {
					TotalFinancialMoney = jobj.getString(TOTALMONEY);
				}
				if (jobj.has(TOTALREVENCE)) {
					TotalRevenue = jobj.getString(TOTALREVENCE);
				}
				if (jobj.has("TotalWithDraw")) {
					TotalWithDraw = jobj.getString("TotalWithDraw");
				}
			}else{
				isSucce = false;
				if (jobj.has("ErrorMessage")) {
					errMsg = jobj.getString("ErrorMessage");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (isSucce) {
			MobclickAgent.onEvent(WithDrawActivity.this, "with_draw");
			// Kept in a field so onDestroy can dismiss it if the activity goes away while it is
			// shown.
			dialog = new SPHDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The single button hides the dialog, opens MyearmAct and finishes this screen
					// with the exit animation.
					dialog.hide();
					Intent intent = new Intent(WithDrawActivity.this,MyearmAct.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
				}
			}, null);
			dialog.setMessage("您提现的"+realMoney+"元将会打到您"+account+"支付宝账户中，请在3-7天之间查看支付宝余额变动");
			dialog.setBtnCount(1);
			dialog.setleftBtnText("知道了");
			dialog.show();
		}else{
			// A missing or empty ErrorMessage, the literal text "null", or a reply that failed to
			// parse (errMsg stays null) falls back to the generic network-error toast.
			if (errMsg != null && !errMsg.equals("") && !errMsg.equals("null")) {
				SToast.showToast(errMsg, this);
			} else {
				SToast.showToast("网络连接异常", this);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the exit animation applies to this finishing
		// activity.
		overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
	}
}
