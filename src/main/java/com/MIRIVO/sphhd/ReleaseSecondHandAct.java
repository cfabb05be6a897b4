/*
 * Screen for the first step of posting a second-hand item. It collects a title, at least four
 * pictures, a description, brand, category, return address, condition and asking price, then
 * either posts the item directly or hands everything to ReleaseSecondHand2Act. On start it asks
 * the server for condition grades, brands, categories, a base price and several '|'-separated hint
 * strings. onNetResult parses that reply into fields, and onNetComplete, which runs afterwards,
 * fills the views from them. Child screens for pictures, condition, brand, category and address
 * report back through onActivityResult, and a broadcast receiver keeps the chosen return address
 * in step with edits or deletions made elsewhere.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.ChooseFittingAdapter;
import com.MIRIVO.sphhd.adapter.ReleasePicAdapter;
import com.MIRIVO.sphhd.bean.ChooseAddressBean;
import com.MIRIVO.sphhd.bean.ChooseBrandBean;
import com.MIRIVO.sphhd.bean.ChooseTypeBean;
import com.MIRIVO.sphhd.bean.FittingBean;
import com.MIRIVO.sphhd.listener.FittingOnCliCkListener;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.net.ReleaseSecondThread;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.NestGridView;
import com.MIRIVO.sphhd.widget.NewPickTime;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.MIRIVO.sphhd.widget.dialog.ReleaseEgDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闲置发布第一步
 */
public class ReleaseSecondHandAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnNetResultListener{
	/**
	 * Request codes for child screens and tags for network replies share one range, so each value
	 * must stay distinct. FLAG_TAKE_PIC serves both the picture chooser and the address chooser,
	 * and onActivityResult tells them apart by result code.
	 */
	private static final int FLAG_TAKE_PIC = 291;
	private static final int FLAG_SCAN_PIC = 292;
	private static final int FLAG_SEL_QUALITY = 293;
	private static final int NET_FLAG_DEGREE = 294;
	private static final int NET_FLAG_RELEASE = 295;
	private static final int FLAG_BRAND = 296;
	private static final int FLAG_TYPE = 297;

	/**
	 * Set on the first pre-draw pass so the picture width is measured only once, even though the
	 * listener keeps firing on later draws.
	 */
	private boolean hasFatherMeasured = false;
	private int fatherWidth = 0;
	private int subWidth = 0;
	/**
	 * Width in pixels of one picture cell, either cached in preferences or measured in
	 * getLayoutWidHei; it is also handed to the accessory grid adapter.
	 */
	private int ivWidth;
	private ReleasePicAdapter adapter;
    
	private ImageButton sevenDayHelpBtn;
	private ImageView sevenDayIv;
	private SPHDialog sevenDayWarmDialog;
	
	private ImageButton backBtn;
	private Button releaseSkillBtn;
	private Button sellerWarmBtn;
	private NestGridView picGv;
	private EditText toBuyerEt;
	private RelativeLayout qualityBtn;
	private SPHDialog exitDialog;
	private TextView qualityTv;
	private EditText priceEt;
	private TextView serviceName;
	private ImageView serviceCbox;
	private Button commitBtn;
	private TextView sevenWarm;
	private ScrollView sv;
	private RelativeLayout sevenLayout;
	/**
	 * Price from the server at or above which the form moves to a second step instead of posting
	 * directly. -1 means no base price was given or it failed to parse, and then every valid price
	 * posts directly.
	 */
	private double publicBasePrice = -1d;

    private NestGridView serviceGv;
	/**
	 * Filled in step with degreeMap from the same reply entries, so index i in both lists refers
	 * to the same condition grade; the index returned by the condition screen is looked up in
	 * both.
	 */
	private ArrayList<String> degreeIDList;
	/**
	 * Condition grade names as sent by the server; once a grade is chosen, only the part before
	 * the first '|' is shown.
	 */
	private ArrayList<String> degreeMap;
	/**
	 * Accessory options built from the server's '|'-separated list; the grid's click listener
	 * flips each bean's selected flag, and the commit handler reads it.
	 */
	private List<FittingBean> serviceList;
	private ChooseFittingAdapter fittinAdapter;
	private TextView serviceTitle1;
	private TextView serviceTitle2;
	private TextView serviceTitle3;
	private TextView DeliverT1;
	private TextView DeliverT2;
	private TextView QualityT1;
	private TextView QualityT2;
	private FittingBean bean;
	
	private RelativeLayout brandLayout;
	private TextView brandTv;
	private List<ChooseBrandBean> brandList;
	private List<ChooseTypeBean> categoryList;
	private RelativeLayout typeLayout;
	private TextView typeTv;

	
	/**
	 * Picture list as last returned by the chooser or preview screen; it is null until one of them
	 * returns, and at least four entries are needed to submit.
	 */
	private List<String> imgList;
	private NetController mNetController;
	private SPHDialog dialog;
	private RelativeLayout netErrLayout;
	private ImageView netErrIv;
	private TextView netErrTv;
	/**
	 * Points at the live screen from setContentView until onDestroy so other code can reach it
	 * statically; it is null once the screen is destroyed.
	 */
	public static ReleaseSecondHandAct INSTANCE;
	/**
	 * Selected accessory names joined with '|', built on commit; exit() treats a non-empty value
	 * as entered input.
	 */
	private String chooseAccessories;
	
	private ReleaseEgDialog egDialog;
	public String name;
	
	/**
	 * Besides inflating the layout, this adds the screen to the app-wide activity list, uploads a
	 * browsing record when the advert extras call for one, starts the address-edit receiver and
	 * creates the network controller once. The list entry and receiver are undone in onDestroy.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_release_secondhand_new);
		ExitAppUtils.getInstance().addActivity(this);
		
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType")))
		{
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
		}
		
		registEaReceiver();
		
		INSTANCE = this;
		if(mNetController == null){
			mNetController = new NetController();
		}
	}

	/**
	 * Stops the address receiver and leaves the activity list. It cancels any request still
	 * running, dismisses the result and exit dialogs, frees the picture adapter's bitmaps and
	 * clears INSTANCE.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregistEaReceiver();
		
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null ) {
			mNetController.cancelTask();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		adapter.gcBitmap();
		INSTANCE = null;
	}

	/**
	 * Looks up every view from the layout; init() attaches listeners to these fields and the rest
	 * of the screen reads and writes them.
	 */
	@Override
	protected void findView() {
		psBtn = (Button) findViewById(R.id.release_secondhand_new_psBtn);
		backBtn = (ImageButton) findViewById(R.id.top_bar2_backBtn);
		releaseSkillBtn = (Button) findViewById(R.id.top_bar2_leftBtn);
		sellerWarmBtn = (Button) findViewById(R.id.top_bar2_rightBtn);
		picGv = (NestGridView) findViewById(R.id.release_secondhand_new_picGv);
		toBuyerEt = (EditText) findViewById(R.id.release_secondhand_new_aboutGoodsE);
		qualityBtn = (RelativeLayout) findViewById(R.id.release_secondhand_new_qualityrela);
		qualityTv = (TextView) findViewById(R.id.release_secondhand_new_qualotyTv);
		priceEt = (EditText) findViewById(R.id.release_secondhand_new_priceE);//期望售卖价格
		serviceName = (TextView) findViewById(R.id.release_secondhand_new_serviceName);
		serviceCbox = (ImageView) findViewById(R.id.release_secondhand_new_serviceCbox);
		commitBtn = (Button) findViewById(R.id.release_secondhand_new_commitBtn);
		sevenWarm = (TextView) findViewById(R.id.release_secondhand_new_sevenWarmTv);
		sevenLayout = (RelativeLayout) findViewById(R.id.release_secondhand_new_serviceLayout);
		sv = (ScrollView) findViewById(R.id.release_secondhand_new_sv);
		serviceGv = (NestGridView) findViewById(R.id.release_secondhand_new_fittingGv);
		serviceTitle1 = (TextView) findViewById(R.id.release_secondhand_new_servicetitle1);
		serviceTitle2 = (TextView) findViewById(R.id.release_secondhand_new_servicetitle2);
		serviceTitle3 = (TextView) findViewById(R.id.release_secondhand_new_servicetitle3);
		DeliverT1 = (TextView) findViewById(R.id.release_secondhand_new_DeliverT1);
		DeliverT2 = (TextView) findViewById(R.id.release_secondhand_new_DeliverT2);
		QualityT1 = (TextView) findViewById(R.id.release_secondhand_new_QualityT1);
		QualityT2 = (TextView) findViewById(R.id.release_secondhand_new_QualityT2);
		
		brandLayout = (RelativeLayout) findViewById(R.id.release_secondhand_new_brandrela);
		brandTv = (TextView) findViewById(R.id.release_secondhand_new_brandTv);
		typeLayout = (RelativeLayout) findViewById(R.id.release_secondhand_new_typerela);
		typeTv = (TextView) findViewById(R.id.release_secondhand_new_typeTv);
		
		sevenDayHelpBtn = (ImageButton) findViewById(R.id.release_secondhand_new_7dayHelpBtn);
		sevenDayIv = (ImageView) findViewById(R.id.release_secondhand_new_7dayCbox);
		
		netErrLayout = (RelativeLayout) findViewById(R.id.net_err);
		netErrIv = (ImageView) findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) findViewById(R.id.net_err_textview);
		
		addNewAddressT = (TextView) findViewById(R.id.layout_addr_addT);
		addNameT = (TextView) findViewById(R.id.layout_addr_name);
		addPhoneT = (TextView) findViewById(R.id.layout_addr_phone);
		addAddressT = (TextView) findViewById(R.id.layout_addr_address);
		addLayout = (RelativeLayout) findViewById(R.id.layout_addr_layout);
		descLayout = (RelativeLayout) findViewById(R.id.layout_addr_descLayout);
		
		productTitleEt = (EditText) findViewById(R.id.release_secondhand_new_productTitleEt);
	}

	/**
	 * Wires click listeners and the price watcher, then sizes the picture grid and requests the
	 * server data that the rest of the form depends on.
	 */
	@Override
	protected void init() {
		backBtn.setImageResource(R.drawable.login_close);
		backBtn.setOnClickListener(this);
		
		
		releaseSkillBtn.setOnClickListener(this);
		sellerWarmBtn.setOnClickListener(this);
		picGv.setOnItemClickListener(this);
		psBtn.setOnClickListener(this);
		qualityBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		netErrLayout.setOnClickListener(this);
		sevenLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		sevenDayHelpBtn.setOnClickListener(this);
		sevenDayIv.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		serviceList = new ArrayList<FittingBean>();
	
		priceEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button label tracks the price. With base price 500, typing 600 gives 600 >=
				// 500 and shows the next-step label. 450, text such as '5a' that is not a number,
				// an empty field, or no base price (-1) all show the publish label. This mirrors
				// the branch the commit handler takes.
				boolean reachBasePrice = false;
				if (publicBasePrice != -1 && s!= null && s.length() > 0) {
					try {
						reachBasePrice = Double.valueOf(s.toString()) >= publicBasePrice;
					} catch (NumberFormatException e) {
						reachBasePrice = false;
					}
				}
				if (reachBasePrice) {
					commitBtn.setText("下一步");
				} else {
					commitBtn.setText("发布闲置");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		getLayoutWidHei();
		requestDegree();
	}

	/**
	 * One handler for every clickable view, keyed on view id; several cases start child screens
	 * whose results come back in onActivityResult.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar2_leftBtn://新手_文案
			MobclickAgent.onEvent(this, "release_secondhand_img_eg");
			// The example dialog is built on first use and shown with showDialog(-1); later taps
			// reshow the same instance.
			if(egDialog == null){
				egDialog = new ReleaseEgDialog(this, R.style.Theme_LoginWarmDialog);
				egDialog.showDialog(-1);
			}else{
				egDialog.show();
			}
			break;
			
		case R.id.top_bar_rightTextBtn:
			MobclickAgent.onEvent(this, "release_secondhand_img_eg");
			if(egDialog == null){
				egDialog = new ReleaseEgDialog(this, R.style.Theme_LoginWarmDialog);
				egDialog.showDialog(-1);
			}else{
				egDialog.show();
			}
			break;
			
		case R.id.top_bar2_rightBtn://卖家须知
			// Opens the seller notice page in the in-app web view, titled with the button's own
			// text.
			Intent wvCaIntent = new Intent(this, WebViewClientAct.class);
			wvCaIntent.putExtra("key_title", sellerWarmBtn.getText().toString());
			wvCaIntent.putExtra("key_url", "http://release.shop.example/YHPage/SellerNotice.html");
			startActivity(wvCaIntent);
			break;
			
		case R.id.activity_release_secondhand_buyTimeLayout://时间选择器
			
			// The picker is built once and reshown on later taps. Months run from 1 up to the
			// current month, and each list gets a blank entry at both ends; for month 3 the months
			// are blank, 1月, 2月, 3月, blank.
			if (pickTimeDialog == null) {
				List<String> yearList = new ArrayList<String>();
				List<String> monList = new ArrayList<String>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				String[] curTime = sdf.format(new Date(System.currentTimeMillis())).split("-");
				int curYear = Integer.valueOf(curTime[0]);
				int curMon = Integer.valueOf(curTime[1]);
				
				// curYear - 1969 iterations yield 1970 through curYear inclusive, and the reverse
				// below puts the current year first.
				for (int i = 0; i < curYear - 1969; i++) {
					yearList.add((i + 1970) + "年");
				}
				
				Collections.reverse(yearList);
				yearList.add(0, "");
				yearList.add("");
				
 				for (int i = 0; i < curMon; i++) {
					monList.add((i + 1) + "月");
				}
				monList.add(0, "");
				monList.add("");
				pickTimeDialog = new NewPickTime(this, yearList, monList, true);
				pickTimeDialog.cancel.setOnClickListener(this);
				pickTimeDialog.ok.setOnClickListener(this);
				pickTimeDialog.titleTv.setText("请选择购入时间");
				pickTimeDialog.show();
			} else {
				pickTimeDialog.show();
			}
			break;
		case R.id.picktime_new_cancel:
			if (pickTimeDialog != null) {
				pickTimeDialog.dismiss();
			}
			break;
			
		case R.id.picktime_new_ok:
			String dateTime = pickTimeDialog.getCurrentItem();
			dateTime = dateTime.replace("年", "/");
			dateTime.replace("月", "");
			
			if (pickTimeDialog != null) {
				pickTimeDialog.dismiss();
			}
			break;
		case R.id.top_bar2_backBtn://退出单击事件
			exit();
			break;
		
		case R.id.release_secondhand_new_psBtn:
			Intent psIntent = new Intent(this, WebViewClientAct.class);
			psIntent.putExtra("key_title", "注意事项");
			psIntent.putExtra("key_url", "http://release.shop.example/YHPage/Note.html");
			startActivity(psIntent);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
			
		// Checks run in a fixed order, and the first failure shows its toast and returns: title,
		// at least four pictures, description, brand, category, return address, condition, then a
		// price that parses as a number above zero. Only after all pass does login matter; a
		// logged-out user is sent to the login screen and nothing is posted.
		case R.id.release_secondhand_new_commitBtn:
			//产品标题
			PublishTitle = productTitleEt.getText().toString();
			if (PublishTitle == null || PublishTitle.equals("")) {
				SToast.showToast("请输入标题", this);
				return;
			}
			//上传图片
			if (imgList == null || imgList.size() <= 0) {
				SToast.showToast("请上传至少4张图片", this);
				return;
			}
			
			//如果上传的图片不完全
			if (imgList.size() < 4) {
				SToast.showToast("请上传至少4张图片", this);
				return;
			}
			
			if (TextUtils.isEmpty(toBuyerEt.getText().toString())) {
				SToast.showToast("请描述一下您的宝贝", this);
				return;
			}
			if (TextUtils.isEmpty(brandTv.getText().toString())) {
				SToast.showToast("请选择宝贝的品牌", this);
				return;
			}
			if (TextUtils.isEmpty(typeTv.getText().toString())) {
				SToast.showToast("请选择宝贝的分类", this);
				return;
			}
			if (addrId1 == null || addrId1.equals("")) {
				SToast.showToast("请填写退货地址", this);
				return;
			}
			if (TextUtils.isEmpty(qualityTv.getText().toString())) {
				SToast.showToast("请选择成色", this);
				return;
			}
			//期望价格。
			if (TextUtils.isEmpty(priceEt.getText().toString())) {
				SToast.showToast("请填写期望售卖价格", this);
				return;
			}
			
			// The price must parse as a double and be above zero; '0', '-5' and 'abc' all stop
			// here with the same toast.
			if (!TextUtils.isEmpty(priceEt.getText().toString())) {
				try {
					//期望价格>0
					if (Double.valueOf(priceEt.getText().toString()) <= 0) {
						SToast.showToast("请填写正确的期望售卖价格", this);
						return;
					}
				} catch (NumberFormatException e) {
					SToast.showToast("请填写正确的期望售卖价格", this);
					return;
				}
			}
			
			if (!PreferenceUtils.isLogin(this)) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);
			} else {
				// Joins the names of selected accessories with '|' and trims the trailing
				// separator. Selected A and B build 'A|B|' and end as 'A|B'. A lone A builds 'A|'
				// (length 2) and ends as 'A'. With nothing selected the buffer stays empty and the
				// result is an empty string.
				StringBuffer buffer = new StringBuffer();
				for (FittingBean tmp : serviceList) {
					if (tmp.isSelected()) {
						buffer.append(tmp.getServiceName() + "|");
					}
				}

				if (buffer != null && buffer.length() > 1) {
					chooseAccessories = buffer.substring(0, buffer.lastIndexOf("|"));
				} else {
					chooseAccessories = "";
				}
				
				// 价格低于起步价时直接发布，否则进入下一步
				if (publicBasePrice == -1 || Double.valueOf(priceEt.getText().toString()) < publicBasePrice) {
					// With no base price, or a price below it, the item is posted from here on a
					// background thread whose reply returns under NET_FLAG_RELEASE. Condition,
					// brand and category go out as the ids kept in the views' tags. The service
					// title and id are sent only when the service box is ticked; otherwise they go
					// out as empty and '0'.
					ReleaseSecondThread sendThread = new ReleaseSecondThread(this, NET_FLAG_RELEASE);
					sendThread.setOnNetResultListener(this);
					sendThread.setParam(imgList, toBuyerEt.getText().toString(), (String)qualityTv.getTag(), 
							priceEt.getText().toString(), "2", "", isCheckService ? selectServiceTitle : "", isCheckService ? selectServiceID : "0", 
							chooseAccessories, 
							brandTv.getTag().toString(), typeTv.getTag().toString(), "0", PublishTitle, addrId1);
					sendThread.start();
					// The loading dialog stays up until onNetComplete dismisses it for
					// NET_FLAG_RELEASE.
					ViewUtils.showLoadingDialog(this, false);
				} else {
					// At or above the base price, the collected form, including the server's
					// receiving prompt and the service choice, is handed to the second step
					// instead of being posted here.
					Intent nextIntent = new Intent(this, ReleaseSecondHand2Act.class);
					nextIntent.putExtra("to_buyer", toBuyerEt.getText().toString());
					nextIntent.putStringArrayListExtra("KEY_IMGLIST", (ArrayList<String>)imgList);
					nextIntent.putExtra("brand", brandTv.getTag().toString());
					nextIntent.putExtra("type", typeTv.getTag().toString());
					nextIntent.putExtra("selQuality", (String)qualityTv.getTag());
					nextIntent.putExtra("price", priceEt.getText().toString());
					nextIntent.putExtra("key_ReceivingPrompt", ReceivingPrompt);
					nextIntent.putExtra("key_selectServiceTitle", selectServiceTitle);
					nextIntent.putExtra("key_selectServiceID", selectServiceID);
					nextIntent.putExtra("key_publishTitle", PublishTitle);
					nextIntent.putExtra("key_addrId_2", addrId1);
					nextIntent.putExtra("check_service", isCheckService);
					nextIntent.putExtra("choose_accessories", chooseAccessories);
					startActivity(nextIntent);
				}
			}
			break;

		// Retry after a failed load: hides the error views and repeats the server request.
		case R.id.net_err:
			netErrLayout.setVisibility(View.GONE);
			netErrIv.setVisibility(View.GONE);
			netErrTv.setVisibility(View.GONE);
			requestDegree();
			break;
			
		// Opens the condition screen with the grade names. The position sent is qualitySelPos - 1,
		// and qualitySelPos stays -1 until a grade has been picked.
		case R.id.release_secondhand_new_qualityrela:
			Util.hideInputMethod(ReleaseSecondHandAct.this);
			Intent questyIntent = new Intent(this, QualityAct.class);
			questyIntent.putStringArrayListExtra("degreeMap", degreeMap);
			questyIntent.putExtra("position", qualitySelPos-1);
			startActivityForResult(questyIntent, FLAG_SEL_QUALITY);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;
			
		// Toggles the optional service and its tick image; the flag decides whether the service
		// title and id go out with the post.
		case R.id.release_secondhand_new_serviceLayout:
			if (isCheckService) {
				serviceCbox.setBackgroundResource(R.drawable.release_n1);
				isCheckService = false;
			} else {
				serviceCbox.setBackgroundResource(R.drawable.release_h1);
				isCheckService = true;
			}
			break;
		// Brand and category screens receive the lists parsed from the server reply; each list
		// stays null until a reply containing that array has been parsed.
		case R.id.release_secondhand_new_brandrela://品牌选择
			Intent brandIntent = new Intent(this, ChooseBrandAct.class);
			brandIntent.putParcelableArrayListExtra("brand", (ArrayList<ChooseBrandBean>) brandList);
			startActivityForResult(brandIntent, FLAG_BRAND);
			break;
			
		case R.id.release_secondhand_new_typerela:
			Intent typeIntent = new Intent(this, ChooseTypeAct.class);
			typeIntent.putExtra("key_title", "分类");
			typeIntent.putParcelableArrayListExtra("type", (ArrayList<ChooseTypeBean>) categoryList);
			startActivityForResult(typeIntent, FLAG_TYPE);
			break;
			
		case R.id.release_secondhand_new_7dayHelpBtn:
			if (sevenDayWarmDialog == null) {
				sevenDayWarmDialog = new SPHDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sevenDayWarmDialog.dismiss();
					}
					
				}, null);
				sevenDayWarmDialog.setTitle("小明给我title");
				sevenDayWarmDialog.setMessage("小明给我msg");
				sevenDayWarmDialog.setleftBtnText("知道了");
				sevenDayWarmDialog.setBtnCount(1);
				sevenDayWarmDialog.show();
			} else {
				sevenDayWarmDialog.show();
			}
			break;
			
		case R.id.release_secondhand_new_7dayCbox:
			if (isCheck7Day) {
				sevenDayIv.setBackgroundResource(R.drawable.release_n1);
				isCheck7Day = false;
			} else {
				sevenDayIv.setBackgroundResource(R.drawable.release_h1);
				isCheck7Day = true;
			}
			break;
		// The address chooser reuses FLAG_TAKE_PIC as its request code; its reply is recognised by
		// the ChooseAddressAct.ADDRESS result code in onActivityResult.
		case R.id.layout_addr_layout:
			Intent intent = new Intent();
			intent.setClass(this, ChooseAddressAct.class);
			startActivityForResult(intent, FLAG_TAKE_PIC);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends the customer id to Customer/GetCuOldDegree; the reply arrives in onNetResult and
	 * onNetComplete under NET_FLAG_DEGREE. If building the parameters throws a JSON or encoding
	 * error, it is only logged and no request goes out.
	 */
	private void requestDegree(){
		netErrLayout.setVisibility(View.VISIBLE);
		ViewUtils.showLoadingDialog(this, true);
		String[] keys = mNetController.getStrArr("CustomerID");
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this));
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetCuOldDegree", param, this, NET_FLAG_DEGREE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picture cells sit three to a row. A width cached in preferences is reused at once; otherwise
	 * it is computed before the first draw and cached for later visits. Either way, the picture
	 * adapter is created only after the width is known.
	 */
	private void getLayoutWidHei() {
		if (PreferenceUtils.getIvWidth(this) != 0) {
			ivWidth = PreferenceUtils.getIvWidth(this);
			adapter = new ReleasePicAdapter(imgList, ivWidth);
			picGv.setAdapter(adapter);
		} else {
			ViewTreeObserver vto = qualityBtn.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// 只在首次绘制前计算图片宽度：屏幕宽度减去边距和间距后三等分
					if (!hasFatherMeasured) {
						hasFatherMeasured = true;

						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						fatherWidth = wm.getDefaultDisplay().getWidth();

						int padding = CommonUtils.dp2px(ReleaseSecondHandAct.this, 10);
						subWidth = 2 * padding;

						int space = CommonUtils.dp2px(ReleaseSecondHandAct.this, 5);

						subWidth += 3 * space;
						if (hasFatherMeasured) {
							// Example: on a 1080 px wide screen where 10 dp is 30 px and 5 dp is
							// 15 px, subWidth = 2*30 + 3*15 = 105 and ivWidth = (1080 - 105) / 3 =
							// 325, with integer division dropping any remainder.
							ivWidth = (fatherWidth - subWidth) / 3;
							PreferenceUtils.setIvWidth(ReleaseSecondHandAct.this, ivWidth);
							adapter = new ReleasePicAdapter(imgList, ivWidth);
							picGv.setAdapter(adapter);
						}
					}
					// Returning true lets the current draw go ahead.
					return true;
				}
			});
		}
	}

	/**
	 * Results are matched on request code and result code in this order. Because FLAG_TAKE_PIC
	 * serves both choosers, a RESULT_OK reply under that code is taken by the picture branch
	 * before the address branch is tried.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_SEL_QUALITY && data != null && resultCode == RESULT_OK) {
			// The returned index picks the id from degreeIDList for the tag and the name from
			// degreeMap for the text. If the extra is missing, both lookups use index 1, while
			// qualitySelPos falls back to -1.
			qualityTv.setTag(degreeIDList.get(data.getIntExtra("selQuality", 1)));
			qualityTv.setText(degreeMap.get(data.getIntExtra("selQuality", 1)).split("\\|")[0]);
			qualitySelPos = data.getIntExtra("selQuality", -1);
			
		} else if (requestCode == FLAG_TAKE_PIC && resultCode == RESULT_OK && data != null) {
			imgList = data.getStringArrayListExtra("KEY_IMGLIST");
			adapter.refresh(imgList);
			
		} else if (requestCode == FLAG_SCAN_PIC) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					imgList = data.getStringArrayListExtra("KEY_IMGLIST");
					adapter.refresh(imgList);
				}
			} else if (resultCode == RESULT_CANCELED) {
				imgList.clear();
				adapter.refresh(imgList);
			}

		} else if (requestCode == FLAG_BRAND && data != null && resultCode == RESULT_OK) {
			// The name goes to the text for display and the id to the tag, which is what gets
			// posted or passed to the second step.
			ChooseBrandBean brandBean = (ChooseBrandBean) data.getParcelableExtra("brand");
			if (brandBean != null) {
				brandTv.setText(brandBean.getName());
				brandTv.setTag(brandBean.getId());
			}
		} else if (requestCode == FLAG_TYPE && data != null && resultCode == RESULT_OK) {
			ChooseTypeBean typeBean = (ChooseTypeBean) data.getParcelableExtra("type");
			if (typeBean != null) {
				typeTv.setText(typeBean.getName());
				typeTv.setTag(typeBean.getId());
			}
		} else if (requestCode == FLAG_TAKE_PIC && resultCode == ChooseAddressAct.ADDRESS && data != null) {
			List<String> addrInfoList = data.getStringArrayListExtra("item_data");
			if(addrInfoList == null || addrInfoList.size() < 4) {
				return;
			}
			name1 = addrInfoList.get(0);
			tel1 = addrInfoList.get(1);
			addr1 = addrInfoList.get(2);
			addrId1 = addrInfoList.get(3);
			PreferenceUtils.setGlovesAddr(addr1, name1, tel1, addrId1, this);
			addNameT.setText(name1);
			addPhoneT.setText(tel1);
			addAddressT.setText(addr1);
			addNewAddressT.setVisibility(View.INVISIBLE);
			descLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * While adapter.getSize() is below nine, the last cell opens the picture chooser with the
	 * current list. Every other cell, and every cell once nine are held, opens the previewer at
	 * that position in edit mode; its result returns as FLAG_SCAN_PIC.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.getSize() < 9 && position == adapter.getCount() - 1) {
			MobclickAgent.onEvent(this, "release_secondhand_upload");
			Intent picIntent = new Intent(this, ChoosePicAct.class);
			if (imgList != null && imgList.size() > 0) {
				picIntent.putStringArrayListExtra("KEY_IMGLIST", (ArrayList<String>) imgList);
			}
			startActivityForResult(picIntent, FLAG_TAKE_PIC);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		} else {
			Intent scanPicIntent = new Intent(this, ScanPicAct.class);
			scanPicIntent.putStringArrayListExtra("KEY_IMGLIST", (ArrayList<String>) imgList);
			scanPicIntent.putExtra("position", position);
			scanPicIntent.putExtra("isEdit", true);
			startActivityForResult(scanPicIntent, FLAG_SCAN_PIC);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		}
	}

	/**
	 * Outcome of the latest reply and its server message, written by onNetResult then read and
	 * reset by onNetComplete; both request kinds share them.
	 */
	private boolean success = false;
	private String errorMsg = null;
	private String ReceivingPrompt;
	private String selectServiceID = null;// 是否享受退货险
	private String selectServiceTitle = null;// 退货险标题
	private String GratisServiceTitle = null;// 赠送的退货险标题,此处不用,略过
	private String PublishTitle = null;// 发布时的标题
	/**
	 * Built on the first tap of the buy-time row and reused afterwards.
	 */
	private NewPickTime pickTimeDialog = null;
	/**
	 * Index last returned by the condition screen; -1 until one is picked.
	 */
	private int qualitySelPos = -1;
    /**
     * Whether the optional service is ticked; it decides which service fields are posted and is
     * passed to the second step.
     */
    private boolean isCheckService = false;
    private boolean isCheck7Day = false;
    private RelativeLayout addLayout;
	private TextView addNewAddressT;
	private TextView addNameT;
	private TextView addPhoneT;
	private TextView addAddressT;
	private EditText productTitleEt;
	private RelativeLayout descLayout;
	private String Accessories;
	private Button psBtn;
	/**
	 * These server strings are split on '|' into the hint views and accessory options once loading
	 * completes.
	 */
	private String ServiceTitle;
	private String Deliver;
	private String Quality;
    
    /**
     * Parses replies by flag into fields only; views are updated later in onNetComplete. A missing
     * key leaves the matching field unchanged. A JSON error before Success is read is logged and
     * leaves success false, so the completion step shows the failure views.
     */
    @Override
    public void onNetResult(String jsonResult, int flag) {
    	switch (flag) {
		case NET_FLAG_DEGREE:
			try {
				JSONObject degreeObj = new JSONObject(jsonResult);
				if(CommonUtils.checkKey(degreeObj, "Success")){
					success = degreeObj.getBoolean("Success");
					if(success){
						if(CommonUtils.checkKey(degreeObj, "ReceivingPrompt")){
							ReceivingPrompt = degreeObj.getString("ReceivingPrompt");
						}
						if(CommonUtils.checkKey(degreeObj, "PublicBasePrice")){
							String basePriceStr = degreeObj.getString("PublicBasePrice");
							try {
								// A base price that fails to parse falls back to -1, which turns
								// the two-step flow off.
								publicBasePrice = Double.valueOf(basePriceStr);
							} catch (Exception e) {
								publicBasePrice = -1;
							}
						}
						if(CommonUtils.checkKey(degreeObj, "data")){
							JSONArray dataArr = degreeObj.getJSONArray("data");
							if (dataArr != null) {
								// Only entries holding both an id and a name are kept, so the two
								// lists stay the same length and aligned by index.
								degreeMap = new ArrayList<String>();
								degreeIDList = new ArrayList<String>();
								for (int i = 0; i < dataArr.length(); i++) {
									JSONObject dataObj = dataArr.getJSONObject(i);
									if(CommonUtils.checkKey(dataObj, "OldDegreeID")
											&& CommonUtils.checkKey(dataObj, "OldDegreeName")){
										degreeMap.add(dataObj.getString("OldDegreeName"));
										degreeIDList.add(dataObj.getString("OldDegreeID"));
									}
								}
							}
						}
						if(CommonUtils.checkKey(degreeObj, "brandData")){
							JSONArray brandArr = degreeObj.getJSONArray("brandData");
							if (brandArr != null) {
								// Every brand entry becomes a bean even when its id or name is
								// missing, so a bean may carry only one of them.
								brandList = new ArrayList<ChooseBrandBean>();
								for (int i = 0; i < brandArr.length(); i++) {
									JSONObject brandObj = brandArr.getJSONObject(i);
									ChooseBrandBean brandBean = new ChooseBrandBean();
									if(CommonUtils.checkKey(brandObj, "BrandID")){
										brandBean.setId(brandObj.getString("BrandID"));
									}
									if(CommonUtils.checkKey(brandObj, "BrandName")){
										brandBean.setName(brandObj.getString("BrandName"));
									}
									brandList.add(brandBean);
								}
							}
						}
						if(CommonUtils.checkKey(degreeObj, "categoryData")){
							JSONArray categoryArr = degreeObj.getJSONArray("categoryData");
							if (categoryArr != null) {
								// Categories have two levels: each parent entry gets its own child
								// list from its nested data array, and a parent without that array
								// gets no child list.
								categoryList = new ArrayList<ChooseTypeBean>();
								for (int i = 0; i < categoryArr.length(); i++) {
									JSONObject categoryFatherObj = categoryArr.getJSONObject(i);
									ChooseTypeBean categoryFatherBean = new ChooseTypeBean();
									if(CommonUtils.checkKey(categoryFatherObj, "ParentID")){
										categoryFatherBean.setId(categoryFatherObj.getString("ParentID"));
									}
									if(CommonUtils.checkKey(categoryFatherObj, "ParentName")){
										categoryFatherBean.setName(categoryFatherObj.getString("ParentName"));
									}
									if(CommonUtils.checkKey(categoryFatherObj, "data")){
										JSONArray categoryData = categoryFatherObj.getJSONArray("data");
										if(categoryData != null){
											List<ChooseTypeBean> categorySonList = new ArrayList<ChooseTypeBean>();
											for (int j = 0; j < categoryData.length(); j++) {
												JSONObject categoryObj = categoryData.getJSONObject(j);
												ChooseTypeBean categoryBean = new ChooseTypeBean();
												if(CommonUtils.checkKey(categoryObj, "CategoryID")){
													categoryBean.setId(categoryObj.getString("CategoryID"));
												}
												if(CommonUtils.checkKey(categoryObj, "CategoryName")){
													categoryBean.setName(categoryObj.getString("CategoryName"));
												}
												categorySonList.add(categoryBean);
											}
											categoryFatherBean.setCategoryList(categorySonList);
										}
									}
									categoryList.add(categoryFatherBean);
								}
							}
						}
						if(CommonUtils.checkKey(degreeObj, "SelectSeveiceID")){
							selectServiceID = degreeObj.getString("SelectSeveiceID");
						}
						if(CommonUtils.checkKey(degreeObj, "SelectSeveiceTitle")){
							selectServiceTitle = degreeObj.getString("SelectSeveiceTitle");
						}
						if(CommonUtils.checkKey(degreeObj, "GratisServiceTitle")){
							GratisServiceTitle = degreeObj.getString("GratisServiceTitle");
						}
						//服务标题
						if(CommonUtils.checkKey(degreeObj, "PublishGratisServiceTitleV2")){
							ServiceTitle = degreeObj.getString("PublishGratisServiceTitleV2");
						}
						//交货期
						if(CommonUtils.checkKey(degreeObj, "PublishDeliverV2")){
							Deliver = degreeObj.getString("PublishDeliverV2");
						}
						// 成色
						if(CommonUtils.checkKey(degreeObj, "PublishQualityV2")){
							Quality = degreeObj.getString("PublishQualityV2");
						}
						//配件字符标题
						if(CommonUtils.checkKey(degreeObj, "PublishAccessoriesV2")){
							Accessories = degreeObj.getString("PublishAccessoriesV2");
						}
					}else{
						if(CommonUtils.checkKey(degreeObj, "ErrorMessage")){
							errorMsg = degreeObj.getString("ErrorMessage");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case NET_FLAG_RELEASE:
			// For a post, only the success flag and any error message are read.
			try {
				JSONObject releaseObj = new JSONObject(jsonResult);
				if(CommonUtils.checkKey(releaseObj, "Success")){
					success = releaseObj.getBoolean("Success");
					if(!success){
						if(CommonUtils.checkKey(releaseObj, "ErrorMessage")){
							errorMsg = releaseObj.getString("ErrorMessage");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
    }

    /**
     * Runs for a flag after its reply has been parsed, updates the views from the stored fields,
     * then resets success so the next request starts from false.
     */
    @Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case NET_FLAG_DEGREE:
			ViewUtils.dismissLoadingDialog(this);
			if(success){
				if (ServiceTitle == null || "".equals(ServiceTitle)) {
					serviceTitle1.setVisibility(View.GONE);
					serviceTitle2.setVisibility(View.GONE);
					serviceTitle3.setVisibility(View.GONE);
				} else {
					// Up to three service titles come from one '|' string, and views without a
					// matching piece are hidden. 'a|b' fills the first two and hides the third;
					// '|' splits to an empty array and hides all three.
					String[] tmp = ServiceTitle.split("\\|");
					if (tmp != null && tmp.length > 0) {
						serviceTitle1.setText(tmp[0]);
						if (tmp.length > 1) {
							serviceTitle2.setText(tmp[1]);
							if (tmp.length > 2) {
								serviceTitle3.setText(tmp[2]);
							} else {
								serviceTitle3.setVisibility(View.GONE);
							}
						} else {
							serviceTitle2.setVisibility(View.GONE);
							serviceTitle3.setVisibility(View.GONE);
						}
					} else {
						serviceTitle1.setVisibility(View.GONE);
						serviceTitle2.setVisibility(View.GONE);
						serviceTitle3.setVisibility(View.GONE);
					}
				}

				//交货期
				if (Deliver == null || "".equals(Deliver)) {
					DeliverT1.setVisibility(View.GONE);
					DeliverT2.setVisibility(View.GONE);
				} else {
					// Delivery hints are split the same way into at most two views, and any third
					// piece is not shown; the condition hints below follow the same pattern.
					String[] tmp = Deliver.split("\\|");
					if (tmp != null && tmp.length > 0) {
						DeliverT1.setText(tmp[0]);
						if (tmp.length > 1) {
							DeliverT2.setText(tmp[1]);
						} else {
							DeliverT2.setVisibility(View.GONE);
						}
					} else {
						DeliverT1.setVisibility(View.GONE);
						DeliverT2.setVisibility(View.GONE);
					}
				}

				//成色
				if(Quality == null || "".equals(Quality)){
					QualityT1.setVisibility(View.GONE);
					QualityT2.setVisibility(View.GONE);
				}else{
					String[] tmp = Quality.split("\\|");
					if (tmp != null && tmp.length > 0) {
						QualityT1.setText(tmp[0]);
						if (tmp.length > 1) {
							QualityT2.setText(tmp[1]);
						} else {
							QualityT2.setVisibility(View.GONE);
						}
					} else {
						QualityT1.setVisibility(View.GONE);
						QualityT2.setVisibility(View.GONE);
					}
				}
				
				//配件
				if (Accessories == null || "".equals(Accessories)) {
				} else {
					// Each '|' piece becomes an accessory option, and the click listener writes
					// the selected flag back into serviceList by position.
					String[] tmp = Accessories.split("\\|");
					if (tmp != null && tmp.length > 0) {
						for (String temp : tmp) {
							bean = new FittingBean();
							bean.setServiceName(temp);
							serviceList.add(bean);
						}
					}

					fittinAdapter = new ChooseFittingAdapter(serviceList, ivWidth, this);
					fittinAdapter.setFittingOnCliCkListener(new FittingOnCliCkListener() {
						@Override
						public void onFittingOnClick(int Position, boolean isSelected) {
							serviceList.get(Position).setSelected(isSelected);
						}
					});
					serviceGv.setAdapter(fittinAdapter);
				}
				
				// The optional service row is shown only when both a non-empty id and a non-empty
				// title came back.
				if(selectServiceID != null && !selectServiceID.equals("") && selectServiceTitle != null && !selectServiceTitle.equals("")){
					serviceName.setText(selectServiceTitle);
					sevenLayout.setVisibility(View.VISIBLE);
					sevenWarm.setVisibility(View.VISIBLE);
				}else{
					sevenLayout.setVisibility(View.GONE);
					sevenWarm.setVisibility(View.GONE);
				}
				
				if(GratisServiceTitle != null && GratisServiceTitle.equals("")){
				}
				// A good load swaps the error cover for the form and its commit button.
				netErrLayout.setVisibility(View.GONE);
				commitBtn.setVisibility(View.VISIBLE);
				sv.setVisibility(View.VISIBLE);
			}else{
				// Without a server message, the generic network error text is shown. Otherwise the
				// message appears in both a toast and the error view, then is cleared so a later
				// failure does not reuse it.
				if(errorMsg == null){
					SToast.showToast(R.string.net_err, this);
					netErrLayout.setVisibility(View.VISIBLE);
					netErrIv.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(R.string.no_wlan_text);
					commitBtn.setVisibility(View.GONE);
				}else{
					SToast.showToast(errorMsg, this);
					netErrLayout.setVisibility(View.VISIBLE);
					netErrIv.setVisibility(View.VISIBLE);
					sv.setVisibility(View.GONE);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(errorMsg);
					commitBtn.setVisibility(View.GONE);
					errorMsg = null;
				}
			}
			success = false;
			break;
			
		case NET_FLAG_RELEASE:
			ViewUtils.dismissLoadingDialog(this);
			if(success){
				MobclickAgent.onEvent(this, "commit_release_secondhand");
				if(isCheckService){
					MobclickAgent.onEvent(this, "release_secondhand_service_total");
				}
				// After a successful post, the dialog offers to view the user's posts or keep
				// browsing; both choices close this screen.
				dialog = new SPHDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
						startActivity(new Intent(ReleaseSecondHandAct.this, MyReleaseAct.class));
						overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();			
						finish();
						overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
					}

				});
				dialog.setMessage("工作人员会尽快在后台审核并电话或短信通知您审核结果！");
				dialog.setBtnCount(3);
				dialog.setleftBtnText("查看发布");
				dialog.setrightBtnText("继续逛逛");
				dialog.show();
			}else{
				// A failed post shows the server message if one came back, otherwise a generic
				// retry text, and then clears the message.
				if(errorMsg == null){
					SToast.showToast("提交失败，请稍后再试", this);
				}else{
					SToast.showToast(errorMsg, this);
					errorMsg = null;
				}
			}
			success = false;
			break;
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
	public void onBackPressed() {
		exit();
	}
	
	/**
	 * Asks for confirmation only when something was entered (pictures, description, condition,
	 * price or a built accessory string); an empty form closes at once. The dialog is built once:
	 * its right button leaves through back(), and its left one just hides it.
	 */
	private void exit(){
		if ((imgList != null && imgList.size() > 0) 
				|| !TextUtils.isEmpty(toBuyerEt.getText().toString())
				|| !TextUtils.isEmpty(qualityTv.getText().toString())
				|| !TextUtils.isEmpty(priceEt.getText().toString())
				|| (chooseAccessories != null && !"".equals(chooseAccessories))) {
			if(exitDialog == null){
				exitDialog = new SPHDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.hide();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exitDialog.hide();
						ReleaseSecondHandAct.this.back();
					}
				});
				// The back key may cancel the dialog, but a touch outside it does not.
				exitDialog.setCancelable(true);
				exitDialog.setCanceledOnTouchOutside(false);
				exitDialog.setleftBtnText("取消");
				exitDialog.setrightBtnText("确定");
				exitDialog.setMessage("是否放弃提交");
			}
			
			exitDialog.show();
		}else{
			finish();
		}
	}
	
	/* 地址 */
	public String addr;
	public String tel;
	public String addrID;
	/**
	 * Return address chosen for this post; addrId1 is required to submit and is matched against
	 * edit and delete broadcasts.
	 */
	private String addr1;
	private String tel1;
	private String addrId1;
	private String name1;
	
	/**
	 * Keeps the displayed return address in step with changes made on other screens. An edit (type
	 * 1) refreshes the fields only when it concerns the address now chosen. A delete (type 2) of
	 * that address clears it and shows the add prompt again. Other types and other addresses are
	 * ignored.
	 */
	class EditAddrReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.MIRIVO.sphhd.action_edit_addr")) {
				// 刷新界面上的退货地址信息
				int editType = intent.getIntExtra("key_editType", -1);
				
				if (editType == 1) {
					// 编辑
					ChooseAddressBean caBean = (ChooseAddressBean) intent.getSerializableExtra("key_addr_bean");
					if (addrId1 !=null && addrId1.equals(caBean.getAddressID())) {
						addrId1 = caBean.getAddressID();
						name1 = caBean.getConsignee();
						tel1 = caBean.getPhone();
						// The shown address is the city and detail address joined with no
						// separator.
						addr1 = caBean.getCity()+caBean.getDetailAddress();
						
						addNameT.setText(name1);
						addPhoneT.setText(tel1);
						addAddressT.setText(addr1);
						addNewAddressT.setVisibility(View.INVISIBLE);
						descLayout.setVisibility(View.VISIBLE);
					}
					
				} else if (editType == 2) {
					// 删除
					String delAddrId = intent.getStringExtra("key_addr_id");
					if (addrId1 != null && addrId1.equals(delAddrId)) {
						addrId1 = null;
						addNameT.setText("");
						addPhoneT.setText("");
						addAddressT.setText("");
						addNewAddressT.setVisibility(View.VISIBLE);
						descLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Created and registered once from setContentView, and unregistered in onDestroy.
	 */
	private EditAddrReceiver eaReceiver = null;
	private void registEaReceiver() {
		if (eaReceiver == null) {
			eaReceiver = new EditAddrReceiver();
		    IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_edit_addr");
		    registerReceiver(eaReceiver, filter);
		}
	}
	private void unregistEaReceiver() {
		if (eaReceiver != null) {
			unregisterReceiver(eaReceiver);
		}
	}
}
