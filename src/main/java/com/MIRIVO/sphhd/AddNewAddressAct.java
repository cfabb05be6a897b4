/*
 * Lets the user create a new delivery address or edit an existing one; the mode depends on whether
 * the launching intent carries a ChooseAddressBean under "key_addr_bean". Tapping the area field
 * opens AddAreaAct for a result, and the save button checks the four fields before calling
 * addNewAddress. A new address is sent through NetController and answered by
 * onNetResult(String,int) and then onNetComplete(int). An edit is sent through NetControllerV170
 * and answered by onNetResult(BaseParamBean,int) and then onNetComplete(boolean,int). In each pair
 * the completion callback reads fields that the result callback stored.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.ChooseAddressBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddNewAddressAct extends BaseTouchBackActivity implements View.OnClickListener, OnNetResultListener, OnNetResultListenerV170 {
	/**
	 * Result code returned to the caller after a new address is created; the edit path returns
	 * RESULT_OK instead.
	 */
	public static final int ADDNEWADD = 0x123;
	private ImageButton back,rightbtn;
	private Button saveBtn;
	private TextView title,cityTV;
	private NetController mNetController;
	private EditText nameE,phoneE,addressE;
	/**
	 * state holds the server's "Success" value as text, and AddressID holds the id returned for a
	 * newly created address.
	 */
	private String state,AddressID;
	/**
	 * Request flag passed with the create request.
	 */
	private int FLAG = 292;
	private static final int FLAG_ADD_PROVINCE = 0x125;
	private static final int FLAG_EDIT_ADDR = 0x126;
	private ArrayList<String> itemList;
	/**
	 * Null means create mode; non-null means the screen edits this bean, which is updated in place
	 * and sent back on success.
	 */
	private ChooseAddressBean caBean = null;
	/**
	 * Set by the edit result callback and read, then reset, by the edit completion callback.
	 */
	private boolean isSuc = false;
	private String msg = null;
	private NetControllerV170 mNetControllerV170;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.add_new_address);
		// Registered here and removed again in onDestroy.
		ExitAppUtils.getInstance().addActivity(this);
		if(mNetController==null){
			mNetController = new NetController();
		}
		if (mNetControllerV170 == null) {
			mNetControllerV170 = new NetControllerV170();
		}
	}

	@Override
	protected void findView() {
		back  = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightbtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		
		saveBtn = (Button) findViewById(R.id.add_new_address_saveBtn);
		nameE = (EditText) findViewById(R.id.add_new_address_item1_right);
		phoneE = (EditText) findViewById(R.id.add_new_address_item2_right);
		cityTV = (TextView) findViewById(R.id.add_new_address_item3_right);
		addressE = (EditText) findViewById(R.id.add_new_address_item4_right);
	}

	@Override
	protected void init() {
		// Only this extra decides between create and edit; in edit mode the fields are prefilled
		// from the bean.
		caBean = (ChooseAddressBean) getIntent().getSerializableExtra("key_addr_bean");
		if (caBean == null) {
			title.setText("新增地址");
		}else {
			title.setText("编辑地址");
			nameE.setText(caBean.getConsignee());
			phoneE.setText(caBean.getPhone());
			cityTV.setText(caBean.getCity());
			addressE.setText(caBean.getDetailAddress());
		}
		
		back.setOnClickListener(this);
		rightbtn.setVisibility(View.INVISIBLE);
		cityTV.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(AddNewAddressAct.this);
		if(mNetController!=null){
			// Cancels any pending create request so its callbacks do not run against a destroyed
			// screen.
			mNetController.cancelTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.add_new_address_item3_right:
			Intent intent = new Intent(this, AddAreaAct.class);
			intent.putExtra("level", "1");
			// The chosen area comes back in onActivityResult under FLAG_ADD_PROVINCE.
			startActivityForResult(intent, FLAG_ADD_PROVINCE);
			overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
			break;
		case R.id.add_new_address_saveBtn:
			// Checks run in order and only the first failure is shown. The phone length test comes
			// after the empty test and counts trimmed characters without checking that they are
			// digits, so a 10-character number passes the first test and fails this one.
			if(nameE.getText().toString().trim().length()==0){
				SToast.showToast("请填写收货人", this);
			}else if(phoneE.getText().toString().trim().length()==0){
				SToast.showToast("请填写手机号", this);
			}else if(cityTV.getText().toString().trim().length()==0){
				SToast.showToast("请填写省市区", this);
			}else if(addressE.getText().toString().trim().length()==0){
				SToast.showToast("请填写详细地址", this);
			}else if(phoneE.getText().toString().trim().length()!=11){
				SToast.showToast("请填写正确的手机号", this);
			}else{
				addNewAddress();
			}
		
			break;
		default:
			break;
		}
		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FLAG_ADD_PROVINCE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Replaces whatever area was shown, including a value prefilled from caBean.
					String areaName = data.getStringExtra("name");
					cityTV.setText(areaName);
						
				}
			}
			break;

		default:
			break;
		}
	}

	public void addNewAddress() {
		// The dialog is dismissed in whichever completion callback answers the request.
		ViewUtils.showLoadingDialog(this, true);
		try {
			if (caBean == null)  {
				// Keys and values are matched by position, so both arrays must keep the same
				// order; the customer id comes from stored preferences.
				String [] key = mNetController.getStrArr("CustomerID","Consignee","Phone","City","DetailAddress");
				String [] value = mNetController.getStrArr(PreferenceUtils.getCustomerID(AddNewAddressAct.this),nameE.getText().toString().trim(),phoneE.getText().toString().trim(),cityTV.getText().toString().trim(),addressE.getText().toString().trim());
				String jsonStr = mNetController.getJsonStr(key, value);
				mNetController.requestNet("Customer/AddCustomerAddress", jsonStr, this, FLAG);
			} else {
				String [] key = mNetControllerV170.getStrArr("addressID", "editType", "city", "consignee", "detailAddress", "mobile");
				// editType "1" here matches the key_editType 1 that is broadcast after a
				// successful edit.
				Object [] value = mNetControllerV170.getObjArr(caBean.getAddressID(),"1",cityTV.getText().toString().trim(),nameE.getText().toString().trim(),addressE.getText().toString().trim(),phoneE.getText().toString().trim());
				String jsonStr = mNetControllerV170.getParams(key, value);
				mNetControllerV170.requestNet("customer/addressEdit", jsonStr, this, false, false, FLAG_EDIT_ADDR, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String result,int flag) {
		JSONObject jobj;
		try {
			// If the reply is not JSON or has no "Success" key, state is not set here, so on a
			// first attempt it stays null and onNetComplete shows the failure toast.
			jobj = new JSONObject(result);
			if(jobj.has("Success")){
				state = jobj.getString("Success");
				if(jobj.has("AddressID")){
					AddressID = jobj.getString("AddressID");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		// Only the exact lowercase string "true" counts as success.
		if("true".equals(state)){
			MobclickAgent.onEvent(AddNewAddressAct.this,"upload_order_add_address");
			SToast.showToast("保存成功", this);
			itemList = new ArrayList<String>();
			itemList.add(nameE.getText().toString().trim());
			itemList.add(phoneE.getText().toString().trim());
			// City and detail address are joined with no separator.
			itemList.add(cityTV.getText().toString().trim()+addressE.getText().toString().trim());
			itemList.add(AddressID);
			
			// The order of item_data is name, phone, full address, then AddressID.
			setResult(ADDNEWADD, new Intent().putStringArrayListExtra("item_data", itemList));
			finish();
			overridePendingTransition(R.anim.activity_exit_in_anim,R.anim.activity_exit_out_anim);
			
		}else{
			SToast.showToast("保存失败，请重试", this);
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
	public void onNetResult(BaseParamBean baseBean, int flag) {
		// Any code other than ERROR_CODE_OK keeps the server message so the completion callback
		// can show it.
		if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
			isSuc = true;
		}else {
			isSuc = false;
			msg = baseBean.getMsg();
		}
		
	}

	@Override
	public void onLoadCache(Object cacheObj) {
		
	}

	@Override
	public void onNetComplete(boolean isCache, int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (isSuc) {
			// Only the edit path uses this callback, so nothing but dismissing the dialog happens
			// when caBean is null.
			if (caBean != null) {
				caBean.setCity(cityTV.getText().toString().trim());
				caBean.setConsignee(nameE.getText().toString().trim());
				caBean.setDetailAddress(addressE.getText().toString().trim());
				caBean.setPhone(phoneE.getText().toString().trim());
				
				String addrId = caBean.getAddressID();
				
				// Broadcasts the updated bean under action_edit_addr with key_editType 1.
				Intent intent = new Intent("com.MIRIVO.sphhd.action_edit_addr");
				intent.putExtra("key_editType", 1);
				intent.putExtra("key_addr_bean", caBean);
				sendBroadcast(intent);
				
				
				// Each cached address below is rewritten only when its array has more than one
				// entry and entry 0 equals the edited address id. The setters take their arguments
				// in different orders, so each call must keep its own order.
				String[] releaseAddr = PreferenceUtils.getReleaseAddr(AddNewAddressAct.this);
				if (releaseAddr != null && releaseAddr.length > 1) {
					if (releaseAddr[0] != null && releaseAddr[0].equals(addrId)) {
						PreferenceUtils.setReleaseAddr(AddNewAddressAct.this, (caBean.getCity()+caBean.getDetailAddress()), addrId, caBean.getConsignee(), caBean.getPhone());
					}
				}
				
				String[] gloveAddr = PreferenceUtils.getGloveAddr(AddNewAddressAct.this);
				if (gloveAddr != null && gloveAddr.length > 1) {
					if (gloveAddr[0] != null && gloveAddr[0].equals(addrId)) {
						PreferenceUtils.setGlovesAddr((caBean.getCity()+caBean.getDetailAddress()), caBean.getConsignee(), caBean.getPhone(), addrId, AddNewAddressAct.this);
					}
				}
				
				String[] secondOrderAddr = PreferenceUtils.getSecondOrderAddr(AddNewAddressAct.this);
				if (secondOrderAddr != null && secondOrderAddr.length > 1) {
					if (secondOrderAddr[0] != null && secondOrderAddr[0].equals(addrId)) {
						PreferenceUtils.setSecondOrderAddr(AddNewAddressAct.this, caBean.getCity()+caBean.getDetailAddress(), caBean.getPhone(), caBean.getConsignee(), addrId);
					}
				}
				
				String[] maintainOrderAddr = PreferenceUtils.getMaintainOrderAddr(AddNewAddressAct.this);
				if (maintainOrderAddr != null && maintainOrderAddr.length > 1) {
					if (maintainOrderAddr[0] != null && maintainOrderAddr[0].equals(addrId)) {
						PreferenceUtils.setMaintainOrderAddr(AddNewAddressAct.this, caBean.getCity()+caBean.getDetailAddress(), caBean.getPhone(), caBean.getConsignee(), addrId);
					}
				}
				
				String[] reverseGoodsAddr = PreferenceUtils.getReverseGoodsAddr(AddNewAddressAct.this);
				if (reverseGoodsAddr != null && reverseGoodsAddr.length > 1) {
					if (reverseGoodsAddr[0] != null && reverseGoodsAddr[0].equals(addrId)) {
						PreferenceUtils.setReverseGoodsAddr(AddNewAddressAct.this, (caBean.getCity()+caBean.getDetailAddress()), addrId, caBean.getConsignee(), caBean.getPhone());
					}
				}
				
				// Returns the updated bean to the caller with RESULT_OK.
				Intent intent2 = new Intent();
				intent2.putExtra("key_addr_bean", caBean);
				setResult(RESULT_OK, intent2);
				finish();
				overridePendingTransition(R.anim.activity_exit_in_anim,R.anim.activity_exit_out_anim);
			}
		}else {
			SToast.showToast(msg, this);
		}
		
		// Cleared after every edit reply so the next save starts from a failed state with no stale
		// message.
		isSuc = false;
		msg = null;
	}
	
}
