/*
 * Places a maintenance order that has no price. The page shows the product passed in by the
 * intent, lets the user pick an address through ChooseAddressAct and type a description, then
 * posts Order/SubmitOrder. onNetResult only records success or the server's ErrorMessage.
 * onNetComplete then either opens the maintenance order list and closes this page, or shows the
 * error.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 无价格的养护服务下单：选地址、填写问题描述后提交，由客服报价（订单为咨询状态）
 */
public class UploadOrder extends BaseTouchBackActivity implements View.OnClickListener, OnNetResultListener {

	private static final int FLAG_ADDRESS = 0x121;
	private static final int FLAG_SUBMIT = 0x122;

	private ImageButton backBtn, rightBtn;
	private TextView titleTv, goodsTitleTv, consigneeTv, addressTv;
	private ImageView goodsIv;
	private LinearLayout addressLayout;
	private EditText descEt;
	private Button submitBtn;

	private NetController mNetController;
	private String productID, thumbnail, title, serviceID;
	/**
	 * Filled only from the address picker result; while addressID is empty, submission is blocked.
	 */
	private String addressID, consignee, phone, detailAddress;
	private boolean isSuccess;
	private String errMsg;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_upload_order);
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		goodsIv = (ImageView) findViewById(R.id.upload_order_goodsIv);
		goodsTitleTv = (TextView) findViewById(R.id.upload_order_goodsTitleTv);
		addressLayout = (LinearLayout) findViewById(R.id.upload_order_addressLayout);
		consigneeTv = (TextView) findViewById(R.id.upload_order_consigneeTv);
		addressTv = (TextView) findViewById(R.id.upload_order_addressTv);
		descEt = (EditText) findViewById(R.id.upload_order_descEt);
		submitBtn = (Button) findViewById(R.id.upload_order_submitBtn);
	}

	@Override
	protected void init() {
		productID = getIntent().getStringExtra("ProductID");
		thumbnail = getIntent().getStringExtra("Thumbnail");
		title = getIntent().getStringExtra("title");
		serviceID = getIntent().getStringExtra("serviceid");
		titleTv.setText("预约养护");
		rightBtn.setVisibility(View.INVISIBLE);
		goodsTitleTv.setText(title);
		ImageLoader.getInstance().displayImage(thumbnail, goodsIv);
		backBtn.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.upload_order_addressLayout:
			startActivityForResult(new Intent(this, ChooseAddressAct.class), FLAG_ADDRESS);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
		case R.id.upload_order_submitBtn:
			if (Util.isEmpty(addressID)) {
				SToast.showToast("请选择收货地址", this);
				return;
			}
			MobclickAgent.onEvent(this, "upload_order_submit");
			// The dialog is dismissed in onNetComplete whatever the outcome.
			ViewUtils.showLoadingDialog(this, true);
			try {
				String[] keys = mNetController.getStrArr("CustomerID", "ProductID", "ProductNumber",
						"ProductSinglePrice", "ProductServicerID", "AddressID", "Consignee", "Phone", "DetailAddress",
						"Description");
				// Quantity is fixed at "1" and unit price at "0", and the typed description goes
				// last to match the Description key.
				String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this), productID, "1", "0",
						serviceID, addressID, consignee, phone, detailAddress, descEt.getText().toString());
				mNetController.requestNet("Order/SubmitOrder", mNetController.getJsonStr(keys, values), this,
						FLAG_SUBMIT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a ChooseAddressAct result that carries data is accepted, and a list shorter than
		// four entries is ignored, so the previous address stays.
		if (requestCode == FLAG_ADDRESS && resultCode == ChooseAddressAct.ADDRESS && data != null) {
			ArrayList<String> item = data.getStringArrayListExtra("item_data");
			if (item != null && item.size() >= 4) {
				// Entries are ordered consignee, phone, full address and address id.
				consignee = item.get(0);
				phone = item.get(1);
				detailAddress = item.get(2);
				addressID = item.get(3);
				consigneeTv.setText(consignee + "  " + phone);
				addressTv.setText(detailAddress);
			}
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// Reset for each response, so the outcome reflects only this request.
		isSuccess = false;
		errMsg = null;
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
				isSuccess = true;
			} else if (CommonUtils.checkKey(jobj, "ErrorMessage")) {
				errMsg = jobj.getString("ErrorMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		// On success the maintenance list opens with Ordertype 1 and this page finishes, so going
		// back doesn't return to the submitted form.
		if (isSuccess) {
			SToast.showToast("提交成功，客服会尽快与您联系", this);
			Intent intent = new Intent(this, MaintainOrderListActivity.class);
			intent.putExtra("Ordertype", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			finish();
		} else if (errMsg != null && !errMsg.equals("")) {
			SToast.showToast(errMsg, this);
		} else {
			SToast.showToast(R.string.net_err, this);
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
	protected void onDestroy() {
		super.onDestroy();
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}
}
