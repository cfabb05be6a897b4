/*
 * Shows the customer's coupons in one of two modes, chosen by the "from" extra. Mode 0 lists all
 * coupons and lets the user redeem a code. Mode 1 lists the coupons usable for the product passed
 * in and returns the tapped one to the caller. Both modes load through getData, which posts to
 * Customer/GetCustomerQuan, while redeeming posts to Customer/ExchangeProductQuan. onNetResult
 * parses each reply into tmpList and sets isSucc and errMsg; onNetComplete then reads that shared
 * state to refresh the adapter, choose between the list and the error frame, or toast, so for each
 * flag the two callbacks must run in that order.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.MyCouponListViewAdapter;
import com.MIRIVO.sphhd.bean.QuanBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠卷界面
 */
public class MyCouponAct extends BaseTouchBackActivity implements
		OnNetResultListener, View.OnClickListener, AdapterView.OnItemClickListener {

	// 网络请求数据
	private final static int QUAN_FLAG = 0x123;

	/**
	 * Request flags given to requestNet and echoed back to onNetResult and onNetComplete; they
	 * tell the list reply (QUAN_FLAG) apart from the redemption reply.
	 */
	private final static int EX_FLAG = 0x124;
	/**
	 * JSON keys read from each coupon object inside the list reply's data array.
	 */
	private final static String DATA = "data";
	private final static String QUANNUMBER = "QuanNumber";
	private final static String QUANMONEY = "QuanMoney";
	private final static String SOURCETYPE = "SourceType";
	private final static String QUANTYPENAME = "QuanTypeName";
	private final static String ISUSED = "IsUsed";
	private final static String DESCRIPTION = "Description";
	private final static String ISUSEDNAME = "IsUsedName";
	private final static String ENDTIME = "EndTime";
	private final static String QUANID = "QuanID";
	private final static String QUANMONEYDESC = "QuanMoneyDesc";
	// 兑换优惠卷按钮
	private Button ExchangeBtn;
	// 兑换输入框
	private EditText numberE;
	// 兑换
	private String QuanNumber;
	// 返回按钮
	private ImageButton backBtn;
	// 标题
	private TextView title;
	// 我的优惠卷listview;
	private ListView listView;
	// 我的优惠卷列表数据集合
	private List<QuanBean> list = new ArrayList<QuanBean>();
	// 来源 0 : 我的优惠卷 1 : 选择优惠卷
	private int from;
	// 优惠卷列表适配器
	private MyCouponListViewAdapter adapter;
	// listview一条数据的封装
	private QuanBean bean;
	// 数据缓冲容器
	private List<QuanBean> tmpList = new ArrayList<QuanBean>();
	// 提示信息
	private String errMsg;
	// 请求是否成功
	private boolean isSucc;
	/**
	 * Top bar right button; init hides it, since this screen has no right action.
	 */
	private ImageButton rightBtn;
	// 网络请求相关
	private NetController mNetController;
	// 优惠卷类型 1 :可用优惠卷 2 : 我的优惠卷
	private String QuanType;
	// 网络错误相关
	private ImageView errImg;
	/**
	 * frame holds errImg and errText. getData shows it empty as a placeholder while loading, and
	 * onNetComplete fills it in for an empty or failed result.
	 */
	private TextView errText;
	private RelativeLayout frame;
	// 可用卷
	private String ProductID;
	/**
	 * Product fields sent with the list request. In mode 0 they are all "0"; in mode 1 they come
	 * from the intent extras, so the server can narrow the list to that product.
	 */
	private String ProductNumber;
	private String ProductSinglePrice;
	private String ProductServiceID;
	private Intent intent;
	private String couponCode;
	private String CustomerID;
	private LinearLayout linear;
	/**
	 * Set only in mode 1; in mode 0 it stays null when getData sends it.
	 */
	private String ProductTotalPrice;
	/**
	 * Result code given to setResult when a coupon is picked in mode 1.
	 */
	public static final int COUPON_FLAG = 3;

	@Override
	protected void setContentView() {
		setContentView(R.layout.my_coupon);
		// Registered here and removed again in onDestroy.
		ExitAppUtils.getInstance().addActivity(this);
		// A visit record is uploaded only when Util.isNeedUpHistory accepts the advert ID and
		// modular type extras.
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
				getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(
					getIntent().getStringExtra("key_modularType"), "1",
					getIntent().getStringExtra("key_advertID"), null);
		}
		// getData and ExchangeProductQuan both dereference the controller, so it has to exist
		// before either one runs.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		listView = (ListView) findViewById(R.id.mycoupon_listView);
		ExchangeBtn = (Button) findViewById(R.id.my_coupon_exchange);
		numberE = (EditText) findViewById(R.id.my_coupon_quannumberE);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		// 兑换界面
		linear = (LinearLayout) findViewById(R.id.my_coupon_linear);
		// 网络错误提示
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		frame = (RelativeLayout) findViewById(R.id.net_err);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(this);
		// Read once here; every later request sends this cached value.
		CustomerID = PreferenceUtils.getCustomerID(this);
		// 兑换点击事件
		ExchangeBtn.setOnClickListener(this);
		adapter = new MyCouponListViewAdapter(this, list);
		listView.setAdapter(adapter);
		intent = getIntent();
		// Defaults to 0, so a launch without the extra opens the plain coupon list; any value
		// other than 0 or 1 loads nothing at all.
		from = intent.getIntExtra("from", 0);
		couponCode = intent.getStringExtra("couponCode");
		if (from == 0) {
			ProductID = "0";
			ProductNumber = "0";
			ProductSinglePrice = "0";
			ProductServiceID = "0";
			title.setText("我的优惠券");
			QuanType = "2";
			linear.setVisibility(View.VISIBLE);
			// A couponCode extra only pre-fills the redeem box; nothing is sent until the exchange
			// button is tapped.
			if (couponCode != null) {
				numberE.setText(couponCode);
			}
			getData();
		} else if (1 == from) {
			ProductID = intent.getStringExtra("ProductID");
			ProductNumber = intent.getStringExtra("ProductNumber");
			ProductSinglePrice = intent.getStringExtra("ProductSinglePrice");
			ProductServiceID = intent.getStringExtra("ProductServiceID");
			ProductTotalPrice = intent.getStringExtra("ProductTotalPrice");
			// QuanType "1" asks for the coupons usable on this product. The redeem row is hidden
			// because this mode only picks a coupon.
			QuanType = "1";
			linear.setVisibility(View.GONE);
			title.setText("选择优惠券");
			getData();
		}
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
		if (mNetController != null) {
			// Cancels the controller's pending task when the screen is destroyed.
			mNetController.cancelTask();
		}
	}

	/**
	 * 获取我的优惠卷数据<br>
	 */
	private void getData() {
		// Hides the list and shows the frame with its image and text hidden, which leaves a blank
		// area until onNetComplete decides what to show. errMsg is cleared so that a message from
		// an earlier reply cannot reappear.
		ViewUtils.dismissLoadingDialog(this);
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		errMsg = null;
		try {
			// keys and values are parallel arrays: each key is paired with the value at the same
			// index to build the JSON parameter string.
			String[] keys = mNetController.getStrArr("CustomerID", "ProductID",
					"ProductNumber", "ProductSinglePrice",
					"ProductServicerID", "GetQuanType", "ProductTotalPrice");
			String[] values = mNetController.getStrArr(CustomerID, ProductID,
					ProductNumber, ProductSinglePrice, ProductServiceID,
					QuanType, ProductTotalPrice);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetCustomerQuan", param, this,
					QUAN_FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case QUAN_FLAG:
			try {
				JSONObject jsonobj = new JSONObject(jsonResult);
				if (tmpList != null || tmpList.size() != 0) {
					tmpList.clear();
				}
				// Success must be the string "true"; a missing key or any other value takes the
				// failure branch.
				if (jsonobj.has("Success")
						&& "true".equals(jsonobj.getString("Success"))) {
					isSucc = true;
					if (jsonobj.has(DATA)) {
						JSONArray jarr = jsonobj.getJSONArray(DATA);
						// Each array element becomes a new QuanBean. A key missing from the
						// element leaves that bean field at its default.
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jobj = jarr.getJSONObject(i);
							bean = new QuanBean();
							if (jobj.has(QUANID)) {
								bean.setQuanID(jobj.getString(QUANID));
							}
							if (jobj.has(QUANNUMBER)) {
								bean.setQuanNumber(jobj
										.getString(QUANNUMBER));
							}
							if (jobj.has(QUANMONEY)) {
								bean.setQuanmoney(jobj
										.getString(QUANMONEY));
							}
							if (jobj.has(SOURCETYPE)) {
								bean.setSourceType(jobj
										.getString(SOURCETYPE));
							}
							if (jobj.has(DESCRIPTION)) {
								bean.setDescription(jobj
										.getString(DESCRIPTION));
							}
							if (jobj.has(ENDTIME)) {
								bean.setEndTime(jobj.getString(ENDTIME));
							}
							if (jobj.has(QUANTYPENAME)) {
								bean.setQuanTypeName(jobj
										.getString(QUANTYPENAME));
							}
							if (jobj.has(ISUSED)) {
								bean.setIsUsed(jobj.getString(ISUSED));
							}
							if (jobj.has(ISUSEDNAME)) {
								bean.setIsUsedName(jobj
										.getString(ISUSEDNAME));
							}
							if (jobj.has(QUANMONEYDESC)) {
								bean.setQuanMoneyDesc(jobj
										.getString(QUANMONEYDESC));
							}
							tmpList.add(bean);
						}
					}
				} else {
					isSucc = false;
					if (jsonobj.has("ErrorMessage")) {
						errMsg = jsonobj.getString("ErrorMessage");
					}

				}
			} catch (Exception e) {
				// Any parse error marks the load as failed, so onNetComplete shows the retry
				// frame.
				isSucc = false;
				e.printStackTrace();
			}
			break;
		// The redemption reply carries only a success flag and an optional message; the coupon
		// list itself is reloaded in onNetComplete.
		case EX_FLAG:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				if (jobj.has("Success")
						&& "true".equals(jobj.getString("Success"))) {
					isSucc = true;
				} else {
					isSucc = false;
					if (jobj.has("ErrorMessage")) {
						errMsg = jobj.getString("ErrorMessage");
					}
				}
			} catch (Exception e) {
				isSucc = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// The loading dialog is dismissed for every flag.
		ViewUtils.dismissLoadingDialog(MyCouponAct.this);
		switch (flag) {
		case QUAN_FLAG:
			// After this assignment list and tmpList point to the same object. The adapter and
			// onItemClick read it, and the next list reply clears and refills it in place.
			list = tmpList;
			adapter.refresh(list);
			// Three outcomes. With items, the list is shown. With success but no items, the
			// empty-state image and text are shown. On failure, the network image is shown, the
			// server's ErrorMessage replaces the default text when present, and tapping the frame
			// calls getData again.
			if (isSucc && list.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				frame.setVisibility(View.GONE);
			} else if (isSucc && list.size() == 0) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless2);
				errText.setText("暂时没有优惠券");
			} else {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless3);
				errText.setText(R.string.no_wlan_text);
				frame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData();
					}
				});
				if (errMsg != null) {
					errText.setText(errMsg);
				}
			}
			break;
		case EX_FLAG:
			// On success the input box is cleared and the list is reloaded so the new coupon
			// appears. On failure the toast text is fixed, whatever ErrorMessage the server sent.
			if (isSucc) {

				SToast.showToast("优惠码兑换成功", this);
				numberE.setText("");
				getData();
			} else if (!isSucc) {
				SToast.showToast("优惠码输入有误，请重新输入", this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		// 兑换优惠卷
		case R.id.my_coupon_exchange:
			MobclickAgent.onEvent(this, "my_coupon_exchange");
			// Trimmed before sending, so "  AB12 " goes out as "AB12"; an empty box is still sent.
			QuanNumber = numberE.getText().toString().trim();
			ExchangeProductQuan();
			break;

		default:
			break;
		}

	}

	/**
	 * 优惠卷兑换<br>
	 */
	private void ExchangeProductQuan() {
		try {
			String[] keys = mNetController.getStrArr("CustomerID", "QuanNumber");
			String[] values = mNetController.getStrArr(CustomerID, QuanNumber);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/ExchangeProductQuan", param,
					this, EX_FLAG);
		} catch (Exception e) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only mode 1 returns a result; in mode 0 a tap on a row does nothing.
		if (1 == from) {
			Intent intent = new Intent();
			// position indexes list, which after a load is the same object the adapter displays.
			intent.putExtra("quan_number", list.get(position).getQuanNumber());
			intent.putExtra("quan_money", list.get(position).getQuanmoney());
			intent.putExtra("quan_desc", list.get(position).getDescription());
			setResult(COUPON_FLAG, intent);
			finish();
			overridePendingTransition(R.anim.activity_exit_in_anim,
					R.anim.activity_exit_out_anim);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent() calls return the new extras.
		setIntent(intent);
	}
}
