/*
 * Shows the signed-in customer's income screen: a header with the available and total amounts and
 * a withdraw button, above a list of transaction rows. Loading is a two-step chain: getData posts
 * the customer ID to Customer/GetFinancial, and a successful summary in onNetComplete then
 * triggers requestInfo for Customer/GetFinancialDetailList. onNetResult parses each response into
 * earmBean or tmpInfoList and records isSucc and errMsg, and onNetComplete reads that shared state
 * for the same flag to update the views. Pulling down the list reruns the same chain without the
 * loading dialog.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.GoodsDetailListAdapter;
import com.MIRIVO.sphhd.bean.GoodsDetailBean;
import com.MIRIVO.sphhd.bean.MyEarmBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyearmAct extends BaseTouchBackActivity implements View.OnClickListener, OnNetResultListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private static final String CUSTOMERID = "CustomerID";
	/**
	 * These two flags tag each request passed to requestNet, and both network handlers switch on
	 * them to tell the summary response from the detail response.
	 */
	private static final int FLAG_MYEARM = 291;
	private static final int FLAG_INFO = 292;

	// 顶部本
	private ImageButton backBtn;
	private ImageButton rightBtn;
	private TextView titleT;

	// 请求页
	private String CustomerID;
	private String AllM;
	private String canUseM;
	/**
	 * Starts true, so the withdraw button is not blocked before the first summary arrives. After
	 * that, onNetComplete sets it from the parsed available balance.
	 */
	private boolean isCanuse = true;

	// headview
	private View headView;
	private TextView ALlMT;
	private TextView canUseMT;
	private Button tiXianBtn;
	private TextView earmhintT;

	private GoodsDetailListAdapter adapter;
	// list
	private PullToRefreshListView listView;


	private static final String PAYREALNAME = "PayRealName";
	private static final String PAYACCOUNT = "PayAccount";
	private static final String TOTALMOMEY = "TotalFinancialMoney";
	private static final String TOTALREVENCE = "TotalRevenue";
	private static final String TOTALWITHDRAW = "TotalWithDraw";
	// 页面 数据
	private MyEarmBean earmBean;
	private GoodsDetailBean infoBean;
	private List<GoodsDetailBean> infoList = new ArrayList<GoodsDetailBean>();
	/**
	 * Parsed detail rows collect here first and are copied into infoList, the list the adapter was
	 * built with, only when the whole detail response succeeds.
	 */
	private List<GoodsDetailBean> tmpInfoList = new ArrayList<GoodsDetailBean>();

	// flag
	private boolean isSucc;
	private String errMsg;

	private NetController mNetController;

	private SPHDialog dialog;

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.act_my_earm);
		// The header must be inflated here because findView, which runs after this, reads its
		// children.
		headView=LayoutInflater.from(this).inflate(R.layout.act_my_earm_headview, null);
		ExitAppUtils.getInstance().addActivity(this);
		
		if(mNetController==null){
			mNetController=new NetController();
		}
	}

	@Override
	protected void findView() {
		backBtn=(ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn=(ImageButton) findViewById(R.id.top_bar_rightBtn);
		titleT = (TextView) findViewById(R.id.top_bar_titleTv);
		listView=(PullToRefreshListView) this.findViewById(R.id.act_my_earm_listView);
		
		
		ALlMT=(TextView) this.headView.findViewById(R.id.myearm_moneyed);
		canUseMT=(TextView) this.headView.findViewById(R.id.myearm_money);
		tiXianBtn=(Button) this.headView.findViewById(R.id.myearm_getmoney);
		earmhintT=(TextView) this.headView.findViewById(R.id.act_my_earm_headview_earmT);
	}

	@Override
	protected void init() {
		rightBtn.setVisibility(View.INVISIBLE);
		earmBean = new MyEarmBean();
		CustomerID = PreferenceUtils.getCustomerID(this);

		backBtn.setOnClickListener(this);
		titleT.setText("我的收入");
		tiXianBtn.setOnClickListener(this);
		earmhintT.setOnClickListener(this);
		
		 // The header is added before setAdapter is called further down. The list is limited to
		 // pull-down refresh, so only onPullDownToRefresh has work to do.
		 listView.getRefreshableView().addHeaderView(headView, null,
		 false);
		 listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		 listView.setOnRefreshListener(this);

		adapter=new GoodsDetailListAdapter(this, infoList);
		listView.setAdapter(adapter);
		
		getData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		
		if(mNetController!=null){
			// Stops the controller's task and closes the bind dialog, if one was created, when the
			// activity goes away.
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The request body is a JSON object built from the single key CustomerID and the ID read in
	 * init. An exception while building or sending is printed and not reported to the user.
	 */
	private void getData(boolean isShowLoading) {
		if(isShowLoading){
			ViewUtils.showLoadingDialog(this,true);
		}
		try {
			String[] keys = mNetController.getStrArr(CUSTOMERID);
			String[] values = mNetController.getStrArr(CustomerID);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetFinancial", param, this,
					FLAG_MYEARM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myearm_getmoney:
			// A false flag means the last summary parsed an available balance of zero or less, so
			// a toast is shown instead of starting a withdrawal.
			if (isCanuse) {
				WithDraw();
			} else {
				SToast.showToast("暂无可提现余额", this);
			}
			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.act_my_earm_headview_earmT:
			startActivity(new Intent(this, GoodsDetailAct.class));
			break;
		default:
			break;
		}
	}

	private void WithDraw() {
		// Only an empty-string account counts as unbound here. That case shows a one-button dialog
		// that leads to BindPayAccountAct; any other value opens WithDrawActivity with the
		// account.
		if ("".equals(earmBean.getPayAccount())) {
			// Kept in a field so the click handler and onDestroy can dismiss it.
			dialog = new SPHDialog(MyearmAct.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// canUseM is whatever the last successful summary set, and it is passed on as
					// the available amount.
					startActivity(new Intent(MyearmAct.this,
							BindPayAccountAct.class).putExtra("canUseMoney",
							canUseM));
					overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				}
			}, null);
			dialog.setMessage("尚未绑定支付宝账号，请先绑定后再进行提现操作!");
			dialog.setBtnCount(1);
			dialog.setleftBtnText("立即绑定");
			dialog.show();
		} else {
			startActivity(new Intent(this, WithDrawActivity.class).putExtra(
					"account", earmBean.getPayAccount()).putExtra("canUseMoney",
					canUseM));
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case FLAG_MYEARM:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				// Success must be present and its string value must equal "true". Each field is
				// copied only when its key exists, so a key missing from a refresh leaves the
				// earlier value in earmBean.
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucc = true;
					if (jobj.has(CUSTOMERID)) {
						earmBean.setCustomerID(jobj.getString(CUSTOMERID));
					}

					if (jobj.has(PAYREALNAME)) {
						earmBean.setPayRealName(jobj.getString(PAYREALNAME));
					}

					if (jobj.has(PAYACCOUNT)) {
						earmBean.setPayAccount(jobj.getString(PAYACCOUNT));
					}

					if (jobj.has(TOTALMOMEY)) {
						earmBean.setTotalFinancialMoney(jobj
								.getString(TOTALMOMEY));
					}

					if (jobj.has(TOTALREVENCE)) {
						earmBean.setTotalRevenue(jobj.getString(TOTALREVENCE));
					}

					if (jobj.has(TOTALWITHDRAW)) {
						earmBean.setTotalWithDraw(jobj.getString(TOTALWITHDRAW));
					}
				} else {
					isSucc = false;
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSucc = false;
			}
			break;
		case FLAG_INFO:
			try {
				JSONObject jsonobj = new JSONObject(jsonResult);
				if (jsonobj.has("Success")
						&& "true".equals(jsonobj.getString("Success"))) {
					isSucc = true;
					// Every array element becomes a new GoodsDetailBean appended to tmpInfoList. A
					// missing FinancialType, FinancialMoney or OperateDate key leaves that bean
					// field unset.
					if (jsonobj.has("data")) {
						JSONArray jarr=jsonobj.getJSONArray("data");
						for(int i=0;i<jarr.length();i++){
							JSONObject jobj=jarr.getJSONObject(i);
							infoBean=new GoodsDetailBean();
							if(jobj.has("FinancialType")){
								infoBean.setFinancialType(jobj.getString("FinancialType"));
							}
							if(jobj.has("FinancialMoney")){
								infoBean.setFinancialMoney(jobj.getString("FinancialMoney"));
							}
							if(jobj.has("OperateDate")){
								infoBean.setOperateDate(jobj.getString("OperateDate"));
							}
							tmpInfoList.add(infoBean);
						}
					}
				} else {
					isSucc = false;
					if (jsonobj.has("ErrorMessage")) {
						errMsg = jsonobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSucc = false;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG_MYEARM:
			if (isSucc) {
				// TotalFinancialMoney is shown as the available amount and TotalRevenue as the
				// total.
				canUseM = earmBean.getTotalFinancialMoney();
				AllM = earmBean.getTotalRevenue();
				canUseMT.setText(canUseM);
				ALlMT.setText(AllM);
				// Withdrawal is enabled only when the available balance parses above zero: "12.50"
				// gives 12.5 and enables it, while "0", "-3", a missing or a non-numeric value
				// disables it.
				double canUseValue = 0;
				try {
					canUseValue = Double.parseDouble(canUseM);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (canUseValue <= 0) {
					isCanuse = false;
				} else {
					isCanuse = true;
				}
				// Saves the pay account to preferences before the detail list is requested.
				PreferenceUtils.setAipayaccount(this,earmBean.getPayAccount());
				// Reset so that the detail step's outcome depends only on its own response. The
				// loading dialog and refresh indicator stay up until onNetComplete is called for
				// FLAG_INFO.
				isSucc = false;
				requestInfo();
			} else {
				// A failed summary ends the chain here: the detail request is not made and the
				// loading indicators are cleared.
				ViewUtils.dismissLoadingDialog(this);
				listView.onRefreshComplete();
				SToast.showToast(errMsg == null ? "网络连接异常" : errMsg, this);
			}
			break;
		case FLAG_INFO:
			// Both indicators are cleared for the detail step whether it succeeded or failed.
			ViewUtils.dismissLoadingDialog(this);
			listView.onRefreshComplete();
			if (isSucc) {
				// An empty result clears the rows already shown in infoList and changes the hint
				// text.
				if (tmpInfoList.size()>0) {
					earmhintT.setText("交易明细");
					infoList.clear();
					infoList.addAll(tmpInfoList);
					adapter.refresh(infoList);
					tmpInfoList.clear();
				} else {
					earmhintT.setText("暂无交易明细");
					infoList.clear();
					adapter.refresh(infoList);
				}
			} else {
				SToast.showToast(errMsg == null ? "网络连接异常" : errMsg, this);
			}
			break;

		default:
			break;
		}
	}
	
	private void requestInfo(){
		try {
			String[] keys = mNetController.getStrArr(CUSTOMERID);
			// The customer ID is read again from preferences rather than taken from the CustomerID
			// field.
			String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this));
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetFinancialDetailList", param, this,
					FLAG_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reruns the full summary-then-detail chain without the dialog. The pull indicator is
		// closed in onNetComplete.
		getData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
