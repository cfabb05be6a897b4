/*
 * Shows one order's details. It reads an order number and a type flag from the launching intent,
 * posts them to the "Order/OrderDetails" endpoint, and fills a header view, a logistics list and a
 * footer from the reply. onNetResult parses the JSON into string fields, the logistics list and
 * userCV, and sets isSucc; onNetComplete reads that shared state, so it relies on onNetResult
 * having run first. Type 0 also saves the seller's chat profile through DbUtils and loads the
 * seller's avatar; type 1 offers a customer-service phone dialog. Clicks lead to payment, product
 * detail, chat or calling screens.
 */
package com.MIRIVO.sphhd;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.OrderMaintainListAdapter;
import com.MIRIVO.sphhd.bean.OrderMaintainBean;
import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.DbUtils;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情界面
 * 
 */
public class OrderMaintainActivity extends BaseTouchBackActivity implements OnNetResultListener, OnClickListener {
	/** 订单详情请求标识 */
	private static final int FLAG = 0x123;
	
	/**
	 * Top-level keys of the order-details reply. onNetResult copies each one into the matching
	 * string field only when the key is present.
	 */
	private static final String PRODUCT_TITLE = "ProductTitle";					//产品标题
	private static final String DELIVERDESCRIPTION = "DeliverDescription";
	private static final String SERVICENAME = "ServiceName";
	private static final String BRAND_NAME = "BrandName";
	private static final String ORDERNUMBER = "OrderNumber";
	private static final String DESCRIPTION = "Description";
	private static final String CREATETIME = "CreateTime";
	private static final String ORDERDATE = "OrderDate";
	private static final String ORDERPRICE = "OrderPrice";
	private static final String CARDDISCOUNTPRICE = "CardDiscountPrice";
	private static final String QUANPRICE = "QuanPrice";
	private static final String PAYPRICE = "PayPrice";
	private static final String ORDERSTATE = "OrderState";
	private static final String ORDERSTATEID = "OrderStateID";
	private static final String DELIVERTYPENAME = "DeliverTypeName";
	private static final String DELIVERTYPEID = "DeliverTypeID";
	private static final String APPOINTMENTTIME = "AppointmentTime";
	private static final String DETAILADDRESS = "DetailAddress";
	private static final String CONSIGNEE = "Consignee";
	private static final String PHONE = "Phone";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String PRODUCTNUMBER = "ProductNumber";
	private static final String LOGISTICE = "Logistice";
	private static final String PRODUCTSINGLEPRICE = "ProductSinglePrice";	
	
	/**
	 * Seller and product keys, checked through CommonUtils.checkKey rather than JSONObject.has;
	 * PRODUCT_STATUS_ID starts with a lower-case letter, unlike the others.
	 */
	private static final String EASEMOB_ID = "EasemobID";
	private static final String SELLER_NAME = "SellerName";
	private static final String SELLER_HEAD = "SellerHead";
	private static final String PRODUCT_ID = "ProductID";
	private static final String OLD_DEGREE = "OldDegree";
	private static final String PRODUCT_STATUS_ID = "productStatusId";
	
	/** 顶部标题 */
	private TextView title;
	/** 顶部右边按钮 */
	private ImageButton rightBtn;
	/** 顶部返回按钮 */
	private ImageButton backBtn;

	/** listview */
	private ListView listView;
	/** headview */
	private View headView;
	/** footview */
	private View footView;
	/** 订单编号 */
	private TextView OrderNumT;
	/** 订单时间 */
	private TextView orderTimeT;
	/** 订单总价 */
	private TextView orderPriceT;
	/** 会员卡优惠 */
	private TextView huiyuanPriceT;
	/** 优惠券优惠 */
	private TextView couponPriceT;
	/** 实付款 */
	private TextView relPriceT;
	/** 订单状态 */
	private TextView orderStateT;
	/** 收货方式 */
	private TextView shouhuostate;
	/** 地址名称 */
	private TextView addressname;
	/** 地址 */
	private TextView address;
	/** 电话 */
	private TextView phone;
	/** 预约时间 */
	private TextView yuyuetime;
	/**
	 * Label in front of the appointment time; it is hidden along with yuyuetime when the delivery
	 * type id is "1".
	 */
	private TextView yuyuet;
	/** 列表小图 */
	private ImageView imageView;
	/** 数量 */
	private TextView itemNum;
	/** 价格 */
	private TextView itemPrice;
	/** 标题 */
	private TextView itemTitle;
	/** 底部layout */
	private LinearLayout BottomLayout;
	/** 立即付款按钮 */
	private Button payBtn;
	/** 快递 */
	private LinearLayout kuaidi;
	/** 适配器 */
	private OrderMaintainListAdapter adapter;
	/**
	 * Written by onNetResult and read by onNetComplete to choose between the filled order view and
	 * the error frame.
	 */
	private boolean isSucc;
	/**
	 * Logistics entries shown by the adapter, created once in init. onNetResult appends one bean
	 * per element of the Logistice array and clears the list if parsing throws.
	 */
	private List<OrderMaintainBean> list;
	/**
	 * Holds the most recently parsed logistics entry; each loop pass replaces it with a new bean
	 * before adding it to list.
	 */
	private OrderMaintainBean bean;
	/**
	 * Image options for the product thumbnail, built once in init only while still null.
	 */
	public DisplayImageOptions options;

	/**
	 * Sends the details request and reports back through onNetResult and onNetComplete with FLAG;
	 * cancelled in onDestroy.
	 */
	private NetController mNetController;

	/** 显示网络异常的界面 */
	private RelativeLayout frame;
	/** 表示网络异常还是加载数据异常的图片 */
	private ImageView errImg;
	/** 网络异常提示文字 */
	private TextView errText;
	/** 订单编号 */
	private String OrderNumber;
	/**
	 * Taken from the "type" extra, defaulting to 0. Value 1 sets the maintenance-order title and a
	 * customer-service phone icon, 0 sets the idle-order title, and any other value leaves the
	 * title untouched.
	 */
	private int type;
	/**
	 * Bottom bar buttons; init gives both this activity as click listener, and onClick picks the
	 * action by view id and type.
	 */
	private LinearLayout bottomLeft, bottomRight;
	/**
	 * Shared loader used both for the thumbnail with options and for the seller avatar with a
	 * listener.
	 */
	public ImageLoader imageloader = ImageLoader.getInstance();
	/**订单详情返回字段*/
	private String OrderDate, OrderPrice, CardDiscountPrice, QuanPrice, PayPrice, OrderState, OrderStateID, ServiceName,
			DeliverTypeName, AppointmentTime, DetailAddress, Consignee, Phone, Thumbnail, ProductNumber, DeliverTypID,
			DeliverDescription,ProductSinglePrice;
	
	/**easeMobID*/
	private String easeMobID = "";
	/**seller_name*/
	private String sellerName = "";
	/**seller_head*/
	private String sellerHead = "";
	/**添加到数据库中的数据*/
	private ContentValues userCV;
	/**productId*/
	private String productID = "";
	/**productStatuesId*/
	private String productStatuesId = "";
	/**源数据*/
	private String productTitle = "";
	private String brandName = "";
	private String oldDegree = "";
	/**
	 * Sent unchanged as the RequestSource value with every details request.
	 */
	private String RequestSource = "1";

	/**
	 * Product row inside headView; a tap opens the product detail screen that matches type.
	 */
	private RelativeLayout productDetailItemLayout;
	
	/**
	 * The phone dialog is kept so onClick can dismiss the old one before building a new one, and
	 * onDestroy can dismiss it.
	 */
	private SPHDialog dialog;
	private TextView connectionTv;
	private ImageView connectionIv;
	@Override
	protected void setContentView() {
		setContentView(R.layout.order_maintain);
		ExitAppUtils.getInstance().addActivity(this);
		headView = getLayoutInflater().inflate(R.layout.order_maintain_list_head, null);
		footView = getLayoutInflater().inflate(R.layout.order_maintain_list_foot, null);
		userCV = new ContentValues();
		if (mNetController == null) {
			mNetController = new NetController();
		}

		// Assigned only while empty; onDestroy sets it back to null and onResume assigns it again.
		if(INSTANCE==null){
			INSTANCE=this;
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		listView = (ListView) findViewById(R.id.order_maintain_listview);
		OrderNumT = (TextView) headView.findViewById(R.id.order_maintain_ordernum);
		orderTimeT = (TextView) headView.findViewById(R.id.order_maintain_time);
		orderPriceT = (TextView) headView.findViewById(R.id.order_maintain_price);
		huiyuanPriceT = (TextView) headView.findViewById(R.id.order_maintain_huiyuan_price);
		couponPriceT = (TextView) headView.findViewById(R.id.order_maintain_coupon);
		relPriceT = (TextView) headView.findViewById(R.id.order_maintain_rel_price);
		orderStateT = (TextView) headView.findViewById(R.id.order_maintain_state);
		shouhuostate = (TextView) headView.findViewById(R.id.order_maintain_shouhuostate);
		addressname = (TextView) headView.findViewById(R.id.order_maintain_adressname);
		address = (TextView) headView.findViewById(R.id.order_maintain_adress);
		phone = (TextView) headView.findViewById(R.id.order_maintain_phone);
		yuyuet = (TextView) headView.findViewById(R.id.order_maintain_yuyuet);
		yuyuetime = (TextView) headView.findViewById(R.id.order_maintain_yuyuetime);
		imageView = (ImageView) headView.findViewById(R.id.order_maintain_item_image);
		itemNum = (TextView) headView.findViewById(R.id.order_maintain_item_num);
		itemPrice = (TextView) headView.findViewById(R.id.order_maintain_item_price);
		itemTitle = (TextView) headView.findViewById(R.id.order_maintain_item_title);
		payBtn = (Button) footView.findViewById(R.id.order_maintain_paynow);
		kuaidi = (LinearLayout) headView.findViewById(R.id.order_maintain_kuaidi);
		bottomLeft = (LinearLayout) findViewById(R.id.order_maintain_bottom_left);
		bottomRight = (LinearLayout) findViewById(R.id.order_maintain_bottom_right);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		BottomLayout = (LinearLayout)
		findViewById(R.id.order_maintain_bottom);
		
		connectionTv = (TextView)findViewById(R.id.order_maintain_connectionTv);
		connectionIv = (ImageView)findViewById(R.id.order_maintain_connectionIv);
		
		productDetailItemLayout = (RelativeLayout)headView.findViewById(R.id.order_maintain_list_head_productDetailItemLayout);
	}

	@Override
	protected void init() {
		productDetailItemLayout.setOnClickListener(this);
		list = new ArrayList<OrderMaintainBean>();
		// When the extra is missing, OrderNumber is null and is sent as is in the request.
		OrderNumber = getIntent().getStringExtra("OrderNumber");
		type = getIntent().getIntExtra("type", 0);
		if (1 == type) {
			title.setText("养护订单");
			connectionTv.setText("在线客服");
			connectionIv.setImageResource(R.drawable.indent_phone);
			connectionIv.setVisibility(View.VISIBLE);
		} else if (type == 0) {
			title.setText("闲置订单");
			connectionTv.setText("联系卖家");
		}
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);
		bottomLeft.setOnClickListener(this);
		bottomRight.setOnClickListener(this);

		// The same placeholder drawable covers loading, empty URI and failure; RGB_565 decoding
		// uses less memory per pixel than ARGB_8888.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu)
					.showImageForEmptyUri(R.drawable.logo_ditu)
					.showImageOnFail(R.drawable.logo_ditu).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		// Starts the first load; the views only get their data once onNetComplete handles the
		// reply.
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(INSTANCE==null){
			INSTANCE=this;
		}
		
		
    	// Paired with MobclickAgent.onPause in onPause so the analytics page session is timed.
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		
		if(INSTANCE!=null){
			INSTANCE=null;
		}
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	/**
	 * Static handle to the live activity, set in setContentView and onResume and cleared in
	 * onDestroy.
	 */
	public static OrderMaintainActivity INSTANCE;
	/** 初始化数据 */
	private void getData() {
		ViewUtils.showLoadingDialog(this, true);
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		try {
			String[] keys = mNetController.getStrArr(
					"OrderNubmer", "RequestSource");
			String[] values = mNetController.getStrArr(
					OrderNumber, RequestSource);
			
			String param = mNetController.getJsonStr(
					keys, values);
			mNetController.requestNet(
					"Order/OrderDetails",
					param, 
					this, FLAG);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj;
			jobj = new JSONObject(jsonResult);
			if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {// 判断是否请求成功
				isSucc = true;
				if (jobj.has(ORDERNUMBER)) {
					OrderNumber = jobj.getString(ORDERNUMBER);
				}
				if (jobj.has(ORDERDATE)) {
					OrderDate = jobj.getString(ORDERDATE);
				}
				if (jobj.has(ORDERPRICE)) {
					OrderPrice = jobj.getString(ORDERPRICE);
				}
				if (jobj.has(CARDDISCOUNTPRICE)) {
					CardDiscountPrice = jobj.getString(CARDDISCOUNTPRICE);
				}
				if (jobj.has(QUANPRICE)) {
					QuanPrice = jobj.getString(QUANPRICE);
				}
				if (jobj.has(PAYPRICE)) {
					PayPrice = jobj.getString(PAYPRICE);
				}
				if (jobj.has(ORDERSTATE)) {
					OrderState = jobj.getString(ORDERSTATE);
				}
				if (jobj.has(ORDERSTATEID)) {
					OrderStateID = jobj.getString(ORDERSTATEID);
				}
				if (jobj.has(SERVICENAME)) {
					ServiceName = jobj.getString(SERVICENAME);
				}
				if (jobj.has(DELIVERTYPENAME)) {
					DeliverTypeName = jobj.getString(DELIVERTYPENAME);
				}
				if (jobj.has(APPOINTMENTTIME)) {
					AppointmentTime = jobj.getString(APPOINTMENTTIME);
				}
				if (jobj.has(DETAILADDRESS)) {
					DetailAddress = jobj.getString(DETAILADDRESS);
				}
				if (jobj.has(CONSIGNEE)) {
					Consignee = jobj.getString(CONSIGNEE);
				}
				if (jobj.has(PHONE)) {
					Phone = jobj.getString(PHONE);
				}
				if (jobj.has(THUMBNAIL)) {
					Thumbnail = jobj.getString(THUMBNAIL);
				}
				if (jobj.has(PRODUCTNUMBER)) {
					ProductNumber = jobj.getString(PRODUCTNUMBER);
				}
				if (jobj.has(DELIVERTYPEID)) {
					DeliverTypID = jobj.getString(DELIVERTYPEID);
				}
				if (jobj.has(DELIVERDESCRIPTION)) {
					DeliverDescription = jobj.getString(DELIVERDESCRIPTION);
				}
				
				if(jobj.has(PRODUCTSINGLEPRICE)){
					ProductSinglePrice = jobj.getString(PRODUCTSINGLEPRICE);
				}
				
				/**商品详情返回的当前对象的对应值*/
				if(CommonUtils.checkKey(jobj, EASEMOB_ID)){
					easeMobID = jobj.getString(EASEMOB_ID);
					userCV.put("hxid", easeMobID);
				}
				
				if(CommonUtils.checkKey(jobj, SELLER_NAME)){
					sellerName = jobj.getString(SELLER_NAME);
					userCV.put("nickname", sellerName);
				}
				
				if(CommonUtils.checkKey(jobj, SELLER_HEAD)){
					sellerHead = jobj.getString(SELLER_HEAD);
					userCV.put("imgurl", sellerHead);
				}
				
				if(CommonUtils.checkKey(jobj, PRODUCT_ID)){
					productID = jobj.getString(PRODUCT_ID);
				}
				
				if(CommonUtils.checkKey(jobj, PRODUCT_STATUS_ID)){
					productStatuesId = jobj.getString(PRODUCT_STATUS_ID);
				}
				
				if(CommonUtils.checkKey(jobj, BRAND_NAME)){
					brandName = jobj.getString(BRAND_NAME);
				}
				
				if(CommonUtils.checkKey(jobj, PRODUCT_TITLE)){
					productTitle = jobj.getString(PRODUCT_TITLE);
				}
				
				if(CommonUtils.checkKey(jobj, OLD_DEGREE)){
					oldDegree = jobj.getString(OLD_DEGREE);
				}
				
				// Each array element becomes one bean, with Description and CreateTime copied only
				// when present; an array of two objects adds two entries to list.
				if (jobj.has(LOGISTICE)) {
					JSONArray jarr = jobj.getJSONArray(LOGISTICE);
					for (int i = 0; i < jarr.length(); i++) {
						bean = new OrderMaintainBean();
						JSONObject obj = jarr.getJSONObject(i);
						if (obj.has(DESCRIPTION)) {
							bean.setDescription(obj.getString(DESCRIPTION));
						}
						if (obj.has(CREATETIME)) {
							bean.setCreateTime(obj.getString(CREATETIME));
						}
						list.add(bean);
					}
				}
			} else {
				isSucc = false;
			}
		} catch (Exception e) {
			isSucc = false;
			list.clear();
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (isSucc) {
			// For idle orders with a chat id, missing seller values are filled before the user row
			// is saved. An empty SellerHead is replaced by a fixed image URL, and an empty
			// SellerName by the chat id itself: with EasemobID "abc" and no SellerName, the
			// nickname saved is "abc".
			if(type==0){
				if(easeMobID != null && !easeMobID.equals("")){
					if(sellerHead != null && !sellerHead.equals("")){
						
					}else{
						userCV.put("imgurl", "http://img.example/Thumbnail/kf.png");
					}
					
					if(sellerName != null && !sellerName.equals("")){
						
					}else{
						userCV.put("nickname", easeMobID);
					}
					DbUtils.handleUserDb(OrderMaintainActivity.this, userCV);
				}
			}
			
			listView.setVisibility(View.VISIBLE);
			BottomLayout.setVisibility(View.VISIBLE);
			frame.setVisibility(View.GONE);
			OrderNumT.setText(OrderNumber);
			orderTimeT.setText(OrderDate);
			orderPriceT.setText(OrderPrice);
			huiyuanPriceT.setText(CardDiscountPrice);
			couponPriceT.setText(QuanPrice);
			relPriceT.setText(PayPrice);
			orderStateT.setText(OrderState);
			shouhuostate.setText(DeliverTypeName);
			// Delivery type id "2" shows the store address with the phone on its own line. "3" and
			// "1" show consignee plus phone in the address view and the detail address in the
			// phone view, so Consignee "A" and Phone "555" give "A  555". "1" also hides the
			// appointment time, and any other id leaves the layout's text.
			if ("2".equals(DeliverTypID)) {
				addressname.setText("门店地址：");
				yuyuet.setText("预约时间：");
				yuyuetime.setText(AppointmentTime);
				address.setText(DetailAddress);
				phone.setText(Phone);
			} else if ("3".equals(DeliverTypID)) {
				addressname.setText("上门地址:");
				yuyuet.setText("预约时间：");
				yuyuetime.setText(AppointmentTime);
				address.setText(Consignee + "  " + Phone);
				phone.setText(DetailAddress);
			} else if ("1".equals(DeliverTypID)) {
				addressname.setText("收货地址:");
				yuyuetime.setVisibility(View.GONE);
				yuyuet.setVisibility(View.GONE);
				address.setText(Consignee + "  " + Phone);
				phone.setText(DetailAddress);
			}
			// For idle orders the contact icon becomes the seller's avatar. Failure, cancellation
			// or a null bitmap all fall back to the default profile icon, and each path makes the
			// icon visible.
			if(type==0){
				imageloader.displayImage(sellerHead, connectionIv, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						connectionIv.setImageResource(R.drawable.default_profile_icon);
						connectionIv.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if(arg2!=null){
							connectionIv.setImageBitmap(arg2);
							connectionIv.setVisibility(View.VISIBLE);
						}else{
							connectionIv.setImageResource(R.drawable.default_profile_icon);
							connectionIv.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						connectionIv.setImageResource(R.drawable.default_profile_icon);
						connectionIv.setVisibility(View.VISIBLE);
					}
				});
			}
			
			imageloader.displayImage(Thumbnail, imageView, options);
			itemNum.setText(ProductNumber);
			// The item price line shows the order total, not ProductSinglePrice.
			itemPrice.setText(OrderPrice);
			itemTitle.setText(ServiceName);

			// Order state id "2" shows the pay button. Any other state hides it and shows the
			// express section, which is hidden again below when there are no logistics entries.
			if ("2".equals(OrderStateID)) {
				payBtn.setVisibility(View.VISIBLE);
			} else {
				payBtn.setVisibility(View.GONE);
				kuaidi.setVisibility(View.VISIBLE);
			}
			adapter = new OrderMaintainListAdapter(this, list);
			// Header and footer are added as non-selectable rows before setAdapter, which older
			// platform versions require for header and footer views.
			listView.addHeaderView(headView, null, false);
			listView.addFooterView(footView, null, false);

			if (list == null || list.size() == 0) {
				kuaidi.setVisibility(View.GONE);
			}

			listView.setAdapter(adapter);
			payBtn.setOnClickListener(this);
		} else {
			// The error branch shows the no-network text and makes the whole frame a retry button
			// that calls getData again.
			listView.setVisibility(View.GONE);
			BottomLayout.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			errText.setText(R.string.no_wlan_text);
			frame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getData();
				}
			});
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.order_maintain_paynow:
			// Logs a different analytics event for each order type, then opens UpdateOrderAct with
			// the type, flag 1, the service name as title and the order number under
			// "OrderNubmer".
			if(type==0){
				MobclickAgent.onEvent(this, "second_order_list_topay");
			}else if(type==1){
				MobclickAgent.onEvent(this, "maintain_order_list_topay");
			}
			Intent intent = new Intent(OrderMaintainActivity.this,
					UpdateOrderAct.class);
			intent.putExtra("type", type);
			intent.putExtra("flag", 1);
			intent.putExtra("title", ServiceName);
			intent.putExtra("OrderNubmer", OrderNumber);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;
		case R.id.order_maintain_list_head_productDetailItemLayout:
			// Idle orders open the second-hand detail screen and maintenance orders the regular
			// product screen, both keyed by productID, which stays empty if the reply lacked
			// ProductID.
			if(type==0){
				Intent pIntent = new Intent(this,SecondHandWareDetailAct.class);
				pIntent.putExtra("key_product_id", productID);
				startActivity(pIntent);
			}else if(type==1){
				Intent piIntent = new Intent(this,WareDetailActivity.class);
				piIntent.putExtra("key_product_id", productID);
				startActivity(piIntent);
			}
			break;
		case R.id.order_maintain_bottom_left:
			
			// Opens a chat with the seller and attaches a product bean. Its price is replaced by
			// the sold-out label when productStatuesId is "1" and is otherwise ProductSinglePrice;
			// the last argument is "1".
			if (type == 0) {
				Intent sellerChatIntent = new Intent(this,ChatActivity.class);
				sellerChatIntent.putExtra("nickName", sellerName);
				sellerChatIntent.putExtra("userId", easeMobID);
				
				ProductDetailBean sellerProductDetailBean = new ProductDetailBean(brandName,
						productID,productStatuesId!=null&&productStatuesId.equals("1")?"已售罄":ProductSinglePrice,
						productTitle,Thumbnail,oldDegree,"1");
				sellerChatIntent.putExtra("productDetailBean", sellerProductDetailBean);
				
				startActivity(sellerChatIntent);
			}else{
		
				 // Dismisses any earlier dialog before building a new one. Its left button only
				 // hides the dialog; its right button hides it and starts the call action on the
				 // fixed service number.
				 if (dialog != null) {
					 dialog.dismiss();
				 }
				 dialog = 
						new SPHDialog(OrderMaintainActivity.this, 
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.hide();
									}
								},
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = 
												new Intent("android.intent.action.CALL",
														Uri.parse("tel:400-000-0000"));
										dialog.hide();
										startActivity(intent);
										overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
									}
								});
				 dialog.setMessage("拨打官方客服电话400-000-0000");
				 // Two buttons, with text set for cancel on the left and dial on the right,
				 // matching the two listeners passed to the constructor.
				 dialog.setBtnCount(2);
				 dialog.setleftBtnText("取消");
				 dialog.setrightBtnText("拨打");
				 dialog.show();
			
			}
		
			break;
		case R.id.order_maintain_bottom_right:
			// Logs the chat_online event tagged with this screen, then opens chat with the fixed
			// service id. The order bean's last argument is "4" for type 0 and "3" otherwise.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("from", "OrderMaintainActivity");
			MobclickAgent.onEvent(this, "chat_online",map);
			Intent chatIntent = new Intent(this,
					ChatActivity.class);
			chatIntent.putExtra("userId", "400-000-0000");
			
			ProductDetailBean productDetailBean = new ProductDetailBean(OrderNumber, PayPrice, ServiceName,
					Thumbnail, ProductNumber, OrderState, ProductSinglePrice,
					type==0?"4":"3");
			
			chatIntent.putExtra("productDetailBean", productDetailBean);
			startActivity(chatIntent);
			overridePendingTransition(R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	MobclickAgent.onPause(this);
	}
}
