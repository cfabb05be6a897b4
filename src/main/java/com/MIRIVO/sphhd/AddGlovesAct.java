/*
 * Runs a booking screen for the gloves service, where the user mails goods directly (type "1") or
 * asks for boxes to be sent (type "2"), picks 0 to 3 boxes of each size, picks a shipping address,
 * agrees to the fee and submits. The address is restored from preferences in init, replaced by the
 * ChooseAddressAct result, and updated or cleared by the edit-address broadcast. commit posts the
 * booking through NetController, whose callbacks must come in order: onNetResult records isSucc
 * and errMsg, then onNetComplete reads them to show the success dialog or a toast. The box
 * counters write into the three BoxBean fields that commit later reads.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.ChooseAddressBean;
import com.MIRIVO.sphhd.bean.GlovesBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约白手套
 */
public class AddGlovesAct extends BaseTouchBackActivity implements
		OnClickListener, OnNetResultListener {

	// 顶部
	private ImageButton backBtn;
	private TextView titleT;
	/**
	 * rightTextB becomes the service-process link in init, and rightBtn is hidden.
	 */
	private Button rightTextB;
	private ImageButton rightBtn;

	// 选择白手套
	private LinearLayout chooseWhiteLinear;
	/**
	 * Each size row has an add and a delete button that share one listener class; the class tells
	 * them apart by view id.
	 */
	private ImageButton BigAddBtn, middleAddBtn, smallAddBtn;
	private ImageButton BigDelBtn, middleDelBtn, smallDelBtn;
	/**
	 * These labels mirror the BoxBean counts and are only changed inside the size listeners.
	 */
	private TextView BigNumT, middleNumT, smallNumT;

	// 选择地址
	private TextView addNewAddressT;
	private TextView addNameT, addPhoneT, addAddressT;
	/**
	 * descLayout shows the chosen address, and addNewAddressT is the prompt shown in its place
	 * when no address is set.
	 */
	private RelativeLayout addLayout, descLayout;

	// 其他
	private TextView hintText;
	/**
	 * Tapping chargeHint toggles fee agreement, and chargeImg shows the current state.
	 */
	private LinearLayout chargeHint;
	private ImageView chargeImg;
	private Button commitBtn;

	/**
	 * Holds the gloves type ("1" or "2"), the address id, the fee flag and the box list that
	 * commit sends.
	 */
	private GlovesBean bean; // 类型bean
	/**
	 * init sets the box types "1", "2" and "3". The counts stay within 0..3 through the size
	 * listeners.
	 */
	private GlovesBean.BoxBean bigBoxBean, middleBoxBean, smallBoxBean;
	/**
	 * This list is reused and rebuilt on every type "2" commit, so it holds only boxes with a
	 * count above zero.
	 */
	private List<GlovesBean.BoxBean> data;
	private NetController mNetController;
	/**
	 * onNetResult writes isSucc and errMsg, and onNetComplete reads them.
	 */
	private boolean isSucc;
	private String errMsg;

	/**
	 * Created on the first success and reused afterwards. Its message depends on the gloves type.
	 */
	SPHDialog succDialog;
	/**
	 * boxHint is shown after a type "2" booking, and noBoxHint after a type "1" booking.
	 */
	String boxHint = "您已成功预约示例平台的白手套服务，我们将尽快给您邮寄白手套服务的盒子和铅封。 您寄出商品后请在app上录入快递单号。快递单号是平台收货的重要凭证，请务必认真填写。 ";
	String noBoxHint = "请将商品寄到示例市示例区示例镇示例路1号  示例平台收 000-00000000  ， 寄出商品后请在app上录入快递单号，快递单号是平台收货的重要凭证，请务必认真填写。";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_white_release);
		// The history upload happens only when Util.isNeedUpHistory accepts the advert id and
		// module type from the intent.
		if(Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))){
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
		}
		// Registering here lets the success dialog's ExitAppUtils.destory() call cover this
		// screen. onDestroy removes it again.
		ExitAppUtils.getInstance().addActivity(this);
		registEaReceiver();
		// The null guard keeps an existing controller if this method runs more than once.
		if(mNetController == null){
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) this.findViewById(R.id.top_bar_backBtn);
		titleT = (TextView) this.findViewById(R.id.top_bar_titleTv);
		rightTextB = (Button) this.findViewById(R.id.top_bar_rightTextBtn);
		rightBtn = (ImageButton) this.findViewById(R.id.top_bar_rightBtn);

		// 选择白手套
		chooseWhiteLinear = (LinearLayout) this
				.findViewById(R.id.act_white_release_w_linear);
		// The three size rows reuse the same inner ids, so each lookup first finds the row
		// container and then the button or label inside it.
		BigAddBtn = (ImageButton) this.findViewById(R.id.activity_white_release_big)
				.findViewById(R.id.white_release_editnum_add);
		middleAddBtn = (ImageButton) this
				.findViewById(R.id.activity_white_release_medium)
				.findViewById(R.id.white_release_editnum_add);
		smallAddBtn = (ImageButton) this
				.findViewById(R.id.activity_white_release_small)
				.findViewById(R.id.white_release_editnum_add);
		BigDelBtn = (ImageButton) this.findViewById(R.id.activity_white_release_big)
		.findViewById(R.id.white_release_editnum_delete);
		middleDelBtn = (ImageButton) this
				.findViewById(R.id.activity_white_release_medium)
				.findViewById(R.id.white_release_editnum_delete);
		smallDelBtn = (ImageButton) this
				.findViewById(R.id.activity_white_release_small)
				.findViewById(R.id.white_release_editnum_delete);
		BigNumT = (TextView) this.findViewById(R.id.activity_white_release_big)
				.findViewById(R.id.white_release_editnum_num);
		middleNumT = (TextView) this
				.findViewById(R.id.activity_white_release_medium)
				.findViewById(R.id.white_release_editnum_num);
		smallNumT = (TextView) this
				.findViewById(R.id.activity_white_release_small)
				.findViewById(R.id.white_release_editnum_num);

		// choose address
		addNewAddressT = (TextView) this.findViewById(R.id.layout_addr_addT);
		addNameT = (TextView) this.findViewById(R.id.layout_addr_name);
		addPhoneT = (TextView) this.findViewById(R.id.layout_addr_phone);
		addAddressT = (TextView) this.findViewById(R.id.layout_addr_address);
		addLayout = (RelativeLayout) this.findViewById(R.id.layout_addr_layout);
		descLayout = (RelativeLayout) this
				.findViewById(R.id.layout_addr_descLayout);

		// 其他
		hintText = (TextView) this
				.findViewById(R.id.activity_white_release_2h5_hint);
		chargeHint = (LinearLayout) this
				.findViewById(R.id.white_release_commit_linear);
		chargeImg = (ImageView) this
				.findViewById(R.id.white_release_commit_img);
		commitBtn = (Button) this
				.findViewById(R.id.white_release_commit_commitbtn);
	}

	@Override
	protected void init() {
		rightBtn.setVisibility(View.INVISIBLE);
		rightTextB.setVisibility(View.VISIBLE);
		titleT.setText("预约白手套服务");
		rightTextB.setText("服务流程");
		rightTextB.setBackground(null);
		rightTextB.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		chooseWhiteLinear.setOnClickListener(this);
		addLayout.setOnClickListener(this);

		chargeHint.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

		// Each button gets its own listener instance, but all instances read and write the shared
		// BoxBean, so the add and delete buttons stay consistent.
		BigAddBtn.setOnClickListener(new BigOnClickListener());
		middleAddBtn.setOnClickListener(new MiddleOnClickListener());
		smallAddBtn.setOnClickListener(new SmallOnClickListener());
		BigDelBtn.setOnClickListener(new BigOnClickListener());
		middleDelBtn.setOnClickListener(new MiddleOnClickListener());
		smallDelBtn.setOnClickListener(new SmallOnClickListener());

		bigBoxBean = new GlovesBean.BoxBean();
		middleBoxBean = new GlovesBean.BoxBean();
		smallBoxBean = new GlovesBean.BoxBean();
		bean = new GlovesBean();
		data = new ArrayList<GlovesBean.BoxBean>();
		// The default "1" matches chooseWhiteLinear being unselected. The onClick toggle keeps the
		// two in step.
		bean.setGlovesType("1");// 默认类型
		bigBoxBean.setBoxType("1");
		middleBoxBean.setBoxType("2");
		smallBoxBean.setBoxType("3");

		hintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		hintText.getPaint().setAntiAlias(true);
		hintText.setOnClickListener(this);

		String[] addr = PreferenceUtils.getGloveAddr(this);
		// Restores the saved address only when the array has at least four entries and the address
		// text is present. Otherwise the add-address prompt is shown.
		if(addr != null && addr.length > 3 && addr[3] != null){
			bean.setAddressId(addr[0]);
			addNameT.setText(addr[1]);
			addPhoneT.setText(addr[2]);
			addAddressT.setText(addr[3]);
			addNewAddressT.setVisibility(View.INVISIBLE);
			descLayout.setVisibility(View.VISIBLE);
		}else{
			addNewAddressT.setVisibility(View.VISIBLE);
			descLayout.setVisibility(View.INVISIBLE);
		}

		// Reads the saved address again and applies entries 0 to 3 to the labels and bean, without
		// the checks above.
		String[] gloveAddr = PreferenceUtils.getGloveAddr(this);
		addNameT.setText(gloveAddr[1]);
		addPhoneT.setText(gloveAddr[2]);
		addAddressT.setText(gloveAddr[3]);
		bean.setAddressId(gloveAddr[0]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the broadcast receiver and removes the screen from ExitAppUtils, then
		// cancels the pending request task.
		unregistEaReceiver();
		ExitAppUtils.getInstance().delActivity(this);
		if(mNetController != null){			
			mNetController.cancelTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.top_bar_rightTextBtn://服务流程
			MobclickAgent.onEvent(this, "WhiteGlovesRelease_ServiceProcess");
			Intent toh5Intent = new Intent(this,WebViewClientAct.class);
			toh5Intent.putExtra("key_url","http://web.shop.example/YHPage/ServiceFlow.html");
			toh5Intent.putExtra("key_title","白手套服务流程");
			startActivity(toh5Intent);
			break;
		case R.id.act_white_release_w_linear://平台寄送箱子
			// Toggles between "1" and "2"; any value other than "2" becomes "2". For example, "1"
			// becomes "2" and the row turns selected, then "2" goes back to "1".
			bean.setGlovesType("2".equals(bean.getGlovesType()) ? "1" : "2");
			chooseWhiteLinear.setSelected("2".equals(bean.getGlovesType()));
			break;
		case R.id.layout_addr_layout://选择地址
			Intent intent = new Intent();
			intent.setClass(this, ChooseAddressAct.class);
			// Request code 291 is matched in onActivityResult, together with
			// ChooseAddressAct.ADDRESS.
			startActivityForResult(intent, 291);
			break;
		case R.id.activity_white_release_2h5_hint:
			Intent t2h5Intent = new Intent(this,WebViewClientAct.class);
			t2h5Intent.putExtra("key_url","http://web.shop.example/YHPage/standard.html");
			t2h5Intent.putExtra("key_title","白手套寄卖标准");
			startActivity(t2h5Intent);
			break;
		case R.id.white_release_commit_linear://同意收取服务费
			// Flips the agreement flag and swaps the icon between the highlighted and normal
			// drawables.
			if (!bean.isAgreecharge()) {
				chargeImg.setImageResource(R.drawable.icon_highlight);
				bean.setAgreecharge(true);
			} else {
				chargeImg.setImageResource(R.drawable.gloves_icon_n);
				bean.setAgreecharge(false);
			}
			break;
		case R.id.white_release_commit_commitbtn://提交
			// Checks run in this order: fee agreement, then a non-empty address id, then (type "2"
			// only) at least one box. For example, with the fee agreed and an address chosen but
			// all counts at 0, only the "选个箱子吧" toast appears and no request is sent.
			if (bean.isAgreecharge()) {
				if ("2".equals(bean.getGlovesType())) {
					MobclickAgent.onEvent(this, "WhiteGlovesRelease_BoxService");
					if (bean.getAddressId() != null
							&& !"".equals(bean.getAddressId())) {
						// On the box path, the shown address is saved to preferences before the
						// box check, so it is stored even if that check then stops the submit.
						PreferenceUtils.setGlovesAddr(addAddressT.getText().toString(),
								addNameT.getText().toString(), addPhoneT.getText()
								.toString(), bean.getAddressId(),this);
						if (bigBoxBean.getBoxNumber() <= 0
								&& middleBoxBean.getBoxNumber() <= 0
								&& smallBoxBean.getBoxNumber() <= 0) {
							SToast.showToast("选个箱子吧", this);
							return;
						}
						commit();
					} else {
						SToast.showToast("请选择收货地址", this);
					}
				} else {
					if (bean.getAddressId() != null
							&& !"".equals(bean.getAddressId())) {
						MobclickAgent.onEvent(this, "WhiteGlovesRelease_Post");
						commit();
					} else {
						SToast.showToast("请选择收货地址", this);
					}
				}
			} else {
				SToast.showToast("该服务收取商品定价的5%作为服务费", this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading dialog, builds parallel key and value arrays, turns them into a JSON
	 * string and posts it. The type "2" request also carries the box list; type "1" sends only
	 * type, address and customer id.
	 */
	private void commit() {
		ViewUtils.showLoadingDialog(this, true);
		String[] keys;
		Object[] values;
		try {			
			if(bean.getGlovesType().equals("2")){
				data.clear();
				// Only sizes with a positive count are sent. For example, big 2, middle 0 and
				// small 1 gives the list [big, small].
				if (bigBoxBean.getBoxNumber() > 0) {
					data.add(bigBoxBean);
				}
				if (middleBoxBean.getBoxNumber() > 0) {
					data.add(middleBoxBean);
				}
				if (smallBoxBean.getBoxNumber() > 0) {
					data.add(smallBoxBean);
				}
				bean.setData(data);
				keys = mNetController.getStrArr(new String[]{"GlovesType","AddressID","data","CustomerID"});
				values = mNetController.getObjArr(new Object[]{bean.getGlovesType(),bean.getAddressId(),bean.getData(),PreferenceUtils.getCustomerID(this)});
			}else{
				keys = mNetController.getStrArr(new String[]{"GlovesType","AddressID","CustomerID"});
				values = mNetController.getStrArr(bean.getGlovesType(),bean.getAddressId(),PreferenceUtils.getCustomerID(this));
			}
			String params = mNetController.getJsonStr(keys, values);
			// Flag 291 is passed back to onNetResult and onNetComplete, which do not look at it.
			mNetController.requestNet("Gloves/GlovesBookings", params, this, 291);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择收货地址返回
		if(requestCode == 291 && resultCode == ChooseAddressAct.ADDRESS){
			if(data != null){
				List<String> addrInfoList = data
						.getStringArrayListExtra("item_data");
				if (addrInfoList != null && addrInfoList.size() >= 4) {
					String name = addrInfoList.get(0);
					String tel = addrInfoList.get(1);
					String addr = addrInfoList.get(2);
					String addrID = addrInfoList.get(3);
					// Saves the chosen address with the same argument order as the submit path
					// (address, name, phone, id), so the next init restores it.
					PreferenceUtils.setGlovesAddr(addr, name, tel, addrID,this);
					addNameT.setText(name);
					addPhoneT.setText(tel);
					addAddressT.setText(addr);
					bean.setAddressId(addrID);
					
					addNewAddressT.setVisibility(View.INVISIBLE);
					descLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		JSONObject jsonobj;
		try  {
			jsonobj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(jsonobj, "Success") && jsonobj.getString("Success").equals("true")) {
				isSucc = true;
			}else if (CommonUtils.checkKey(jsonobj, "ErrorMessage")) {
				isSucc = false;
				errMsg = jsonobj.getString("ErrorMessage");
			}else {
				isSucc = false;
			}
		} catch (JSONException e) {
			isSucc = false;
			e.printStackTrace();
		}	
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if(isSucc){//添加白手套成功
			MobclickAgent.onEvent(this, "WhiteGlovesRelease_Complete");
			if(succDialog == null){
				succDialog = new SPHDialog(this,null,null);
			}
			succDialog.setleftBtnText("随便逛逛");
			succDialog.setrightBtnText("查看预约信息");
			if("1".equals(bean.getGlovesType())){
				succDialog.setMessage(noBoxHint);
			}else{				
				succDialog.setMessage(boxHint);
			}
			
			// Both dialog buttons dismiss it and then call ExitAppUtils.destory(). The right
			// button first opens MyGlovesAct with a custom transition.
			succDialog.setLeftOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					succDialog.dismiss();
					ExitAppUtils.getInstance().destory();
				}
			});
			succDialog.setRightOnClickListenr(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					succDialog.dismiss();
					Intent intent = new Intent(AddGlovesAct.this, MyGlovesAct.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
					ExitAppUtils.getInstance().destory();
				}
			});
			succDialog.show();
		}else{
			// A null or empty errMsg falls back to the generic network-error toast. errMsg is
			// reset afterwards so the next failure does not repeat an old message.
			if(errMsg != null && !errMsg.equals("")){
				SToast.showToast(errMsg, this);
			}else{
				SToast.showToast("网络连接异常", this);
			}
			errMsg = null;
		}
	}
	
	/**
	 * boxNum is a scratch copy reloaded from bigBoxBean on every click, and the count stays within
	 * 0..3. For example, at 3 an add does nothing, and at 1 a delete shows "0" and stores 0.
	 */
	class BigOnClickListener implements OnClickListener {
		int boxNum;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.white_release_editnum_delete:
				boxNum = bigBoxBean.getBoxNumber();
				if (boxNum > 0) {
					BigNumT.setText((--boxNum) + "");
					bigBoxBean.setBoxNumber(boxNum);
				}
				break;
			case R.id.white_release_editnum_add:
				boxNum = bigBoxBean.getBoxNumber();
				if (boxNum < 3) {
					BigNumT.setText((++boxNum) + "");
					bigBoxBean.setBoxNumber(boxNum);
				}
				break;
			}
		}
	}
	
	/**
	 * Works the same way for the middle size, limited to 0..3 through middleBoxBean.
	 */
	class MiddleOnClickListener implements OnClickListener {
		int boxNum;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.white_release_editnum_delete:
				boxNum = middleBoxBean.getBoxNumber();
				if (boxNum > 0) {
					middleNumT.setText((--boxNum) + "");
					middleBoxBean.setBoxNumber(boxNum);
				}
				break;
			case R.id.white_release_editnum_add:
				boxNum = middleBoxBean.getBoxNumber();
				if (boxNum < 3) {
					middleNumT.setText((++boxNum) + "");
					middleBoxBean.setBoxNumber(boxNum);
				}
				break;
			}
		}
	}
	/**
	 * Works the same way for the small size, limited to 0..3 through smallBoxBean.
	 */
	class SmallOnClickListener implements OnClickListener {
		int boxNum;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.white_release_editnum_delete:
				boxNum = smallBoxBean.getBoxNumber();
				if (boxNum > 0) {
					smallNumT.setText((--boxNum) + "");
					smallBoxBean.setBoxNumber(boxNum);
				}
				break;
			case R.id.white_release_editnum_add:
				boxNum = smallBoxBean.getBoxNumber();
				if (boxNum < 3) {
					smallNumT.setText((++boxNum) + "");
					smallBoxBean.setBoxNumber(boxNum);
				}
				break;
			}
		}
	}
	
	/**
	 * Created and registered once, from setContentView, and unregistered in onDestroy.
	 */
	private EditAddrReceiver eaReceiver = null;
	private void registEaReceiver(){
		if(eaReceiver == null){
			eaReceiver = new EditAddrReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_edit_addr");
			registerReceiver(eaReceiver, filter);
		}
	}
	
	private void unregistEaReceiver(){
		if(eaReceiver != null){
			unregisterReceiver(eaReceiver);
		}
	}
	
	/**
	 * Handles address edits made on other screens, but only when they touch the address currently
	 * selected here.
	 */
	class EditAddrReceiver extends  BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.MIRIVO.sphhd.action_edit_addr")){
				int editType = intent.getIntExtra("key_editType", -1);
				// Type 1 carries the edited address bean. The display shows city followed by the
				// detail address.
				if(editType == 1){//修改地址信息
					ChooseAddressBean caBean = (ChooseAddressBean) intent
							.getSerializableExtra("key_addr_bean");
					String curAddrId = bean.getAddressId();
					if(curAddrId != null && curAddrId.equals(caBean.getAddressID())){
						addNameT.setText(caBean.getConsignee());
						addPhoneT.setText(caBean.getPhone());
						addAddressT.setText(caBean.getCity()+caBean.getDetailAddress());
						bean.setAddressId(caBean.getAddressID());
						
						addNewAddressT.setVisibility(View.INVISIBLE);
						descLayout.setVisibility(View.VISIBLE);
					}
				}else if(editType == 2){//删除地址
					String delAddrId = intent.getStringExtra("key_addr_id");
					String curAddrId = bean.getAddressId();
					if(curAddrId != null && curAddrId.equals(delAddrId)){
						addNameT.setText("");
						addPhoneT.setText("");
						addAddressT.setText("");
						bean.setAddressId("");
						
						addNewAddressT.setVisibility(View.VISIBLE);
						descLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
}
