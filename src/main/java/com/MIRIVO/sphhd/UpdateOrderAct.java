/*
 * Confirms a single-product order and pays for it, in one of two modes chosen by the flag extra.
 * For a new order, init reads the order_info list. The user then picks an address and a coupon,
 * and for maintenance orders also a delivery mode, shop and time, before submit posts
 * Order/SubmitOrder. A successful submit switches the page into pay mode and calls pay. For a
 * repeat payment, init fetches Order/PayOrderDetails and enables the button once the page is
 * filled. Every request goes through request; onNetResult stores the parsed JSON and status, and
 * onNetComplete acts on the request flag to show details, pay through WeChat or Alipay, or open
 * the installment page.
 */
package com.MIRIVO.sphhd;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.MIRIVO.sphhd.bean.OrderBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单并付款。两种打开方式：
 * 新下单：order_info = [商品id, 数量, 单价, 服务id, 标题, 缩略图, (推广服务id)]，选地址和优惠券后提交订单再付款；
 * 养护服务(type 1)另选配送方式：快递(1)、到店(2，选门店)或上门(3)，到店和上门要选预约时间；
 * 重新付款：flag = 1，type 订单类型(0闲置/1养护)，title 标题，OrderNubmer 订单号，取回订单信息后付款。
 * 付款结果在 PayresultActivity 显示，分期乐付款在 FenQiLeWebViewAct 的页面里完成。
 */
public class UpdateOrderAct extends BaseTouchBackActivity implements View.OnClickListener, OnNetResultListener {

	/**
	 * Static handle to the live page, set in setContentView and cleared in onDestroy only if it
	 * still points at this instance, so destroying an older instance doesn't clear a newer one.
	 */
	public static UpdateOrderAct INSTANCE;

	private static final int FLAG_ADDRESS = 0x111;// 选择地址
	private static final int FLAG_COUPON = 0x112;// 选择优惠券
	private static final int FLAG_SHOP = 0x118;// 选择门店
	private static final int FLAG_SUBMIT = 0x113;// 提交订单
	private static final int FLAG_DETAIL = 0x114;// 重新付款时取订单信息
	private static final int FLAG_PAY = 0x115;// 取支付信息
	private static final int FLAG_FENQILE = 0x116;// 取分期乐付款页面
	private static final int MSG_ALIPAY = 0x117;

	private ImageButton backBtn, rightBtn;
	private TextView titleTv;
	private LinearLayout addressLayout, couponLayout, shopLayout, timeLayout;
	private TextView consigneeTv, addressTv, couponTv, shopAddressTv, shopPhoneTv, timeTv;
	private RadioGroup deliverGroup;
	private ImageView goodsIv;
	private TextView goodsTitleTv, goodsPriceTv, goodsNumTv;
	private TextView totalPriceTv, quanPriceTv, payPriceTv;
	private RadioButton alipayRb, wechatRb, fenqileRb;
	private Button submitBtn;

	private NetController mNetController;
	private DisplayImageOptions options;

	/**
	 * Switches from 0 to 1 after a successful submit, so the button then pays instead of
	 * submitting again.
	 */
	private int mFlag;// 1 重新付款
	private int type;// 0 闲置订单 1 养护订单
	private String productID, productNumber, singlePrice, serviceID, title, thumbnail, promotionID;
	/**
	 * quanNumber is sent with the order and quanMoney only feeds the displayed discount; both keep
	 * these defaults until a coupon is picked.
	 */
	private String quanNumber = "", quanMoney = "0";
	private String orderNumber;
	private OrderBean mOrder = new OrderBean();// 地址、配送方式、门店和预约时间

	private boolean isSuccess;
	private String errMsg;
	/**
	 * Response kept by onNetResult for onNetComplete, which reads the fields that belong to the
	 * request flag.
	 */
	private JSONObject resultObj;

	/**
	 * A Handler built without a looper binds to the thread that creates it, here the UI thread, so
	 * the Alipay result posted from the worker thread opens the result page on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ALIPAY) {
				// 支付宝结果 resultStatus 为 9000 表示支付成功，其它都按未支付处理
				String result = (String) msg.obj;
				showPayResult(result != null && result.contains("resultStatus={9000}"));
			}
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_update_order);
		INSTANCE = this;
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		addressLayout = (LinearLayout) findViewById(R.id.update_order_addressLayout);
		consigneeTv = (TextView) findViewById(R.id.update_order_consigneeTv);
		addressTv = (TextView) findViewById(R.id.update_order_addressTv);
		deliverGroup = (RadioGroup) findViewById(R.id.update_order_deliverGroup);
		shopLayout = (LinearLayout) findViewById(R.id.update_order_shopLayout);
		shopAddressTv = (TextView) findViewById(R.id.update_order_shopAddressTv);
		shopPhoneTv = (TextView) findViewById(R.id.update_order_shopPhoneTv);
		timeLayout = (LinearLayout) findViewById(R.id.update_order_timeLayout);
		timeTv = (TextView) findViewById(R.id.update_order_timeTv);
		goodsIv = (ImageView) findViewById(R.id.update_order_goodsIv);
		goodsTitleTv = (TextView) findViewById(R.id.update_order_goodsTitleTv);
		goodsPriceTv = (TextView) findViewById(R.id.update_order_goodsPriceTv);
		goodsNumTv = (TextView) findViewById(R.id.update_order_goodsNumTv);
		couponLayout = (LinearLayout) findViewById(R.id.update_order_couponLayout);
		couponTv = (TextView) findViewById(R.id.update_order_couponTv);
		totalPriceTv = (TextView) findViewById(R.id.update_order_totalPriceTv);
		quanPriceTv = (TextView) findViewById(R.id.update_order_quanPriceTv);
		payPriceTv = (TextView) findViewById(R.id.update_order_payPriceTv);
		alipayRb = (RadioButton) findViewById(R.id.update_order_alipayRb);
		wechatRb = (RadioButton) findViewById(R.id.update_order_wechatRb);
		fenqileRb = (RadioButton) findViewById(R.id.update_order_fenqileRb);
		submitBtn = (Button) findViewById(R.id.update_order_submitBtn);
	}

	@Override
	protected void init() {
		titleTv.setText("确认订单");
		rightBtn.setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_ditu)
				.showImageForEmptyUri(R.drawable.logo_ditu).showImageOnFail(R.drawable.logo_ditu)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mFlag = getIntent().getIntExtra("flag", 0);
		type = getIntent().getIntExtra("type", 0);
		if (mFlag == 1) {
			// 重新付款：订单已存在，地址和优惠券不能再改
			title = getIntent().getStringExtra("title");
			orderNumber = getIntent().getStringExtra("OrderNubmer");
			submitBtn.setText("立即付款");
			submitBtn.setEnabled(false);
			request("Order/PayOrderDetails", mNetController.getStrArr("OrderNubmer", "CustomerID"),
					mNetController.getStrArr(orderNumber, PreferenceUtils.getCustomerID(this)), FLAG_DETAIL);
		} else {
			ArrayList<String> orderInfo = getIntent().getStringArrayListExtra("order_info");
			// At least six entries are required; the seventh, the promotion id, is optional and
			// defaults to empty.
			if (orderInfo == null || orderInfo.size() < 6) {
				SToast.showToast("缺少参数，请重试", this);
				finish();
				return;
			}
			productID = orderInfo.get(0);
			productNumber = orderInfo.get(1);
			singlePrice = orderInfo.get(2);
			serviceID = orderInfo.get(3);
			title = orderInfo.get(4);
			thumbnail = orderInfo.get(5);
			promotionID = orderInfo.size() > 6 ? orderInfo.get(6) : "";
			submitBtn.setText("提交订单");
			addressLayout.setOnClickListener(this);
			couponLayout.setOnClickListener(this);
			// Express delivery is the default, and the delivery listener is only attached for type
			// 1, so other orders keep "1".
			mOrder.setDeliverTypID("1");
			if (type == 1) {
				deliverGroup.setVisibility(View.VISIBLE);
				deliverGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Picking the door option sets "3", which shows the address and time rows
						// and hides the shop row; picking the shop option sets "2", which hides
						// the address row and shows the shop and time rows.
						String deliver = checkedId == R.id.update_order_shopRb ? "2"
								: checkedId == R.id.update_order_doorRb ? "3" : "1";
						mOrder.setDeliverTypID(deliver);
						addressLayout.setVisibility("2".equals(deliver) ? View.GONE : View.VISIBLE);
						shopLayout.setVisibility("2".equals(deliver) ? View.VISIBLE : View.GONE);
						timeLayout.setVisibility("1".equals(deliver) ? View.GONE : View.VISIBLE);
					}
				});
				shopLayout.setOnClickListener(this);
				timeLayout.setOnClickListener(this);
			}
			showGoods();
			// The coupon starts at 0, so the amount to pay equals the total until onActivityResult
			// applies a coupon.
			showPrice(getTotalPrice(), "0");
		}
	}

	private void showGoods() {
		goodsTitleTv.setText(title);
		goodsPriceTv.setText("¥" + singlePrice);
		goodsNumTv.setText("x" + productNumber);
		ImageLoader.getInstance().displayImage(thumbnail, goodsIv, options);
	}

	private String getTotalPrice() {
		try {
			// singlePrice "12.5" and productNumber "2" give 25.0 before Util.subZeroAndDot; a
			// non-numeric price or a quantity such as "2.0" throws NumberFormatException, and the
			// unit price is returned instead.
			return Util.subZeroAndDot(Double.valueOf(singlePrice) * Integer.valueOf(productNumber));
		} catch (NumberFormatException e) {
			return singlePrice;
		}
	}

	/**
	 * 商品金额减去优惠券，实付款不少于0
	 */
	private void showPrice(String total, String quan) {
		totalPriceTv.setText("¥" + total);
		quanPriceTv.setText("-¥" + quan);
		try {
			// A total of 100 with a coupon of 120 would give -20, so 0 is shown; if either value
			// isn't a number, the total is shown as the amount to pay.
			double pay = Double.valueOf(total) - Double.valueOf(quan);
			payPriceTv.setText("¥" + Util.subZeroAndDot(pay < 0 ? 0 : pay));
		} catch (NumberFormatException e) {
			payPriceTv.setText("¥" + total);
		}
	}

	private void showAddress() {
		consigneeTv.setText(mOrder.getConsignee() + "  " + mOrder.getCphone());
		addressTv.setText(mOrder.getDetailAdress());
	}

	/**
	 * 先选日期再选时间，预约时间形如 2026-12-08 14:30
	 */
	private void pickTime() {
		Calendar c = Calendar.getInstance();
		// The current hour and minute seed the time dialog and are captured before the date dialog
		// opens.
		final int hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE);
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				new TimePickerDialog(UpdateOrderAct.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int h, int m) {
						// DatePicker months are zero-based, hence month + 1; %02d pads the month,
						// day, hour and minute to two digits.
						mOrder.setAppointmentTime(String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", year,
								month + 1, day, h, m));
						timeTv.setText(mOrder.getAppointmentTime());
					}
				}, hour, minute, true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.update_order_addressLayout:
			Intent addrIntent = new Intent(this, ChooseAddressAct.class);
			startActivityForResult(addrIntent, FLAG_ADDRESS);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.update_order_couponLayout:
			Intent couponIntent = new Intent(this, MyCouponAct.class);
			couponIntent.putExtra("from", 1);
			couponIntent.putExtra("ProductID", productID);
			couponIntent.putExtra("ProductNumber", productNumber);
			couponIntent.putExtra("ProductSinglePrice", singlePrice);
			couponIntent.putExtra("ProductServiceID", serviceID);
			couponIntent.putExtra("ProductTotalPrice", getTotalPrice());
			startActivityForResult(couponIntent, FLAG_COUPON);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.update_order_shopLayout:
			Intent shopIntent = new Intent(this, ChooseShopAdressAct.class);
			shopIntent.putExtra("result", true);
			startActivityForResult(shopIntent, FLAG_SHOP);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.update_order_timeLayout:
			pickTime();
			break;
		case R.id.update_order_submitBtn:
			// In pay mode the checks are skipped because the order already exists. For a new order
			// they run in turn: a shop is required for delivery type "2", an address for every
			// other type, and an appointment time for every type except "1".
			if (mFlag == 1) {
				pay();
			} else if ("2".equals(mOrder.getDeliverTypID()) && Util.isEmpty(mOrder.getShopId())) {
				SToast.showToast("请选择门店", this);
			} else if (!"2".equals(mOrder.getDeliverTypID()) && Util.isEmpty(mOrder.getAddId())) {
				SToast.showToast("请选择收货地址", this);
			} else if (!"1".equals(mOrder.getDeliverTypID()) && Util.isEmpty(mOrder.getAppointmentTime())) {
				SToast.showToast("请选择预约时间", this);
			} else {
				MobclickAgent.onEvent(this, "upload_order_submit");
				// Keys and values are matched by position, so a new field must be added at the
				// same place in both arrays.
				request("Order/SubmitOrder",
						mNetController.getStrArr("CustomerID", "ProductID", "ProductNumber", "ProductSinglePrice",
								"ProductServicerID", "PromotionProductID", "AddressID", "Consignee", "Phone",
								"DetailAddress", "QuanNumber", "DeliverTypeID", "DepartmentID", "AppointmentTime"),
						mNetController.getStrArr(PreferenceUtils.getCustomerID(this), productID, productNumber,
								singlePrice, serviceID, promotionID, mOrder.getAddId(), mOrder.getConsignee(),
								mOrder.getCphone(), mOrder.getDetailAdress(), quanNumber, mOrder.getDeliverTypID(),
								mOrder.getShopId(), mOrder.getAppointmentTime()),
						FLAG_SUBMIT);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data, which leaves the previous choice in place.
		if (data == null) {
			return;
		}
		if (requestCode == FLAG_ADDRESS && resultCode == ChooseAddressAct.ADDRESS) {
			// [收货人, 电话, 省市区+详细地址, 地址id]
			ArrayList<String> item = data.getStringArrayListExtra("item_data");
			if (item != null && item.size() >= 4) {
				mOrder.setConsignee(item.get(0));
				mOrder.setCphone(item.get(1));
				mOrder.setDetailAdress(item.get(2));
				mOrder.setAddId(item.get(3));
				showAddress();
			}
		} else if (requestCode == FLAG_COUPON && resultCode == MyCouponAct.COUPON_FLAG) {
			quanNumber = data.getStringExtra("quan_number");
			quanMoney = data.getStringExtra("quan_money");
			couponTv.setText(data.getStringExtra("quan_desc"));
			// The discount is applied again to the recomputed total and replaces any earlier
			// coupon.
			showPrice(getTotalPrice(), quanMoney);
		} else if (requestCode == FLAG_SHOP && resultCode == ChooseShopAdressAct.SHOPADRESS) {
			mOrder.setShopId(data.getStringExtra("shop_id"));
			shopAddressTv.setText(data.getStringExtra("shop_address"));
			shopPhoneTv.setText(data.getStringExtra("phone"));
		}
	}

	/**
	 * 按选中的方式付款：分期乐打开付款页面，支付宝和微信先向服务器取支付信息
	 */
	private void pay() {
		// The installment option wins when checked; otherwise WeChat sends PayType "2", and
		// anything else, including no selection, is treated as Alipay with "1".
		if (fenqileRb.isChecked()) {
			request("Order/GetFenqileUrl", mNetController.getStrArr("OrderNubmer", "CustomerID"),
					mNetController.getStrArr(orderNumber, PreferenceUtils.getCustomerID(this)), FLAG_FENQILE);
		} else {
			String payType = wechatRb.isChecked() ? "2" : "1";
			String notifyUrl = mNetController.getUrl(wechatRb.isChecked() ? NetConstant.WECHAT_PAY_NOTIFY
					: NetConstant.ALIPAY_NOTIFY);
			request("Order/PayOrder", mNetController.getStrArr("CustomerID", "OrderNubmer", "PayType", "NotifyUrl"),
					mNetController.getStrArr(PreferenceUtils.getCustomerID(this), orderNumber, payType, notifyUrl),
					FLAG_PAY);
		}
	}

	private void request(String action, String[] keys, String[] values, int flag) {
		// The loading dialog opened here is closed in onNetComplete.
		ViewUtils.showLoadingDialog(this, true);
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet(action, param, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// Status and message are reset for each response, so a previous request's result doesn't
		// carry into this one.
		isSuccess = false;
		errMsg = null;
		try {
			resultObj = new JSONObject(jsonResult);
			if (resultObj.has("Success") && "true".equals(resultObj.getString("Success"))) {
				isSuccess = true;
			} else if (CommonUtils.checkKey(resultObj, "ErrorMessage")) {
				errMsg = resultObj.getString("ErrorMessage");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (!isSuccess) {
			// The server's ErrorMessage is shown when present, otherwise the generic network error
			// string.
			SToast.showToast(errMsg != null && !errMsg.equals("") ? errMsg : getString(R.string.net_err), this);
			return;
		}
		try {
			switch (flag) {
			case FLAG_DETAIL:
				productNumber = resultObj.optString("ProductNumber");
				singlePrice = resultObj.optString("ProductSinglePrice");
				thumbnail = resultObj.optString("Thumbnail");
				if (CommonUtils.checkKey(resultObj, "ProductTitle")) {
					title = resultObj.getString("ProductTitle");
				}
				mOrder.setConsignee(resultObj.optString("Consignee"));
				mOrder.setCphone(resultObj.optString("Phone"));
				mOrder.setDetailAdress(resultObj.optString("DetailAddress"));
				showGoods();
				showAddress();
				couponTv.setText(resultObj.optString("QuanDescription"));
				showPrice(resultObj.optString("OrderPrice"), resultObj.optString("QuanPrice", "0"));
				// The pay button stays disabled until the order details have loaded.
				submitBtn.setEnabled(true);
				break;
			case FLAG_SUBMIT:
				// 订单已生成，未付款；再按付款方式付款
				orderNumber = resultObj.getString("OrderNumber");
				// The order type now comes from the server and replaces the type extra, so the
				// installment and result pages get the type of the created order.
				type = "ProductVirtua".equals(resultObj.optString("ProductType")) ? 1 : 0;
				mFlag = 1;
				submitBtn.setText("立即付款");
				// Listeners on address, coupon, shop and time are removed and the delivery options
				// disabled, because the submitted order can no longer change.
				addressLayout.setOnClickListener(null);
				couponLayout.setOnClickListener(null);
				shopLayout.setOnClickListener(null);
				timeLayout.setOnClickListener(null);
				for (int i = 0; i < deliverGroup.getChildCount(); i++) {
					deliverGroup.getChildAt(i).setEnabled(false);
				}
				// Payment starts at once with whichever method is selected.
				pay();
				break;
			case FLAG_FENQILE:
				Intent fqlIntent = new Intent(this, FenQiLeWebViewAct.class);
				fqlIntent.putExtra("key_url", resultObj.getString("FenqileUrl"));
				fqlIntent.putExtra("Ordertype", type);
				fqlIntent.putExtra("productTitle", title);
				fqlIntent.putExtra("OrderNubmer", orderNumber);
				startActivity(fqlIntent);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				break;
			case FLAG_PAY:
				if (wechatRb.isChecked()) {
					// 微信支付：把服务器签好的参数交给微信，支付结果由微信回调
					PayReq req = new PayReq();
					req.appId = resultObj.getString("appid");
					req.partnerId = resultObj.getString("partnerid");
					req.prepayId = resultObj.getString("prepayid");
					req.nonceStr = resultObj.getString("noncestr");
					req.timeStamp = resultObj.getString("timestamp");
					req.packageValue = resultObj.getString("package");
					req.sign = resultObj.getString("sign");
					IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId, false);
					api.registerApp(req.appId);
					// isWXAppInstalled is checked first, so sendReq is only tried when WeChat is
					// installed; a missing client or a rejected request both show the install
					// prompt.
					if (!api.isWXAppInstalled() || !api.sendReq(req)) {
						SToast.showToast("请先安装微信客户端", this);
					}
					break;
				}
				final String payInfo = resultObj.getString("PayInfo");
				// 支付宝的付款调用会阻塞，放到子线程里，结果交给 mHandler
				new Thread() {
					@Override
					public void run() {
						String result = new PayTask(UpdateOrderAct.this).pay(payInfo, true);
						Message msg = new Message();
						msg.what = MSG_ALIPAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}.start();
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SToast.showToast(R.string.net_err, this);
		}
	}

	/**
	 * 打开付款结果页，结果页会关闭本页
	 */
	public void showPayResult(boolean paid) {
		Intent intent = new Intent(this, PayresultActivity.class);
		intent.putExtra("result", paid);
		intent.putExtra("Ordertype", type);
		intent.putExtra("title", title);
		intent.putExtra("OrderNubmer", orderNumber);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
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
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// Pending work in mNetController is cancelled before the page goes away.
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (INSTANCE == this) {
			INSTANCE = null;
		}
	}
}
