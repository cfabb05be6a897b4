/*
 * Loads, page by page, the orders of the customer whose ID is in preferences, requesting order
 * type 3 from Customer/GetCustomerOrderList, and shows them in a pull-to-refresh list. When there
 * is nothing to show, an empty or offline panel replaces the list. Pulling down asks for page 1
 * and pulling up asks for the page held in listindex. Each reply goes first to onNetResult, which
 * parses rows into tmpList and sets isSuccess, then to onNetComplete, which hands tmpList to the
 * adapter and decides whether another page may be pulled. Tapping a row opens
 * OrderMaintainActivity for that order number.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.OrderMaintainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.MaintainOrderListAdapter;
import com.MIRIVO.sphhd.bean.MaintainOrderListBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintainOrderListF3 extends Fragment implements
		OnNetResultListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	private View view;
	/**
	 * Set in onCreateView and cleared in onDestroyView, so in the code here it is non-null only
	 * while this fragment's view exists.
	 */
	public static MaintainOrderListF3 INSTANCE;
	public PullToRefreshListView listView;
	private RelativeLayout frame;
	private ImageView errImg;
	private TextView errText, toptext;
	private MaintainOrderListBean bean;
	/**
	 * list is what the adapter shows and what onItemClick indexes; tmpList is built by onNetResult
	 * and becomes list only in onNetComplete after a successful reply.
	 */
	private List<MaintainOrderListBean> list, tmpList;
	private NetController mNetController;
	/**
	 * Passed with every request and handed back to both callbacks, which here do not check it.
	 */
	private static final int FLAG = 291;
	/**
	 * Page index for the next pull-up: reset to 1 on pull-down and advanced only after a
	 * successful, full page.
	 */
	private int listindex = 1;
	/**
	 * When true, init starts refreshing at once; each completion clears it, and it is set again
	 * whenever the empty or offline panel is shown.
	 */
	public boolean isCanloading = true;
	private boolean upOrdown = false;
	private boolean isSuccess;
	/**
	 * MaxValues is sent as the Maxvalue parameter; ordercount and pageCount come from the reply
	 * and are compared to decide whether more pages exist.
	 */
	private int MaxValues = 1, ordercount;
	private static final String DATA = "data", ORDERID = "OrderID",
			ORDERNUMBER = "OrderNumber", ORDERSTATEID = "OrderStateID",
			ORDERSTATENAME = "OrderStateName", PRODUCT_STATUS_ID = "productStatusId",
			ORDERTYPENAME = "OrderTypeName", ORDERPRICE = "OrderPrice", ORDERTIME ="OrderTime",
			DELIVERTYPENAME = "DeliverTypeName", BOOKINGNUM = "BookingNum",
			PRODUCTTITLE = "ProductTitle", THUMBNAIL = "Thumbnail",
			PRODUCTSERVICEID = "ProductServicerID", PRODUCT_ID = "ProductID",
			PRODUCT_PRICE = "ProductPrice", PRODUCT_DESC = "ProductDesc",
			ORDER_PROMPT = "OrderPrompt", SELLER_EASEMOB_ID = "SellerEasemobID", // 所属卖家的环信用户名
			SELLER_HEAD = "SellerHead", SELLER_NAME = "SellerName", OPERATION_ID = "OperationID",
			OPERATION_NAME = "OperationName", OPERATION_DATA = "OperationData",
			ORDERCOUNT = "OrderCount", OLDDEGREE = "OldDegree";
	/**
	 * Indexed by producttype, so the activity's Ordertype must be 0 or 1; for example, 0 sends
	 * "ProductSecond".
	 */
	private String[] ProductType = { "ProductSecond", "ProductVirtua" };
	private int producttype,pageCount;
	private MaintainOrderListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintain_order_list_f3, null);
		INSTANCE = this;
		// Kept if already present, so a recreated view reuses the same controller.
		if (mNetController == null) {
			mNetController = new NetController();
		}
		findView();
		init();
		return view;
	}

	public void findView() {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.maintain_order_list_f3_listview);
		frame = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);
		toptext = (TextView) view.findViewById(R.id.net_err_toptext);
	}

	public void init() {
		// The host activity must be a MaintainOrderListActivity, or this cast throws
		// ClassCastException.
		producttype = ((MaintainOrderListActivity) getActivity()).Ordertype;
		list = new ArrayList<MaintainOrderListBean>();
		tmpList = new ArrayList<MaintainOrderListBean>();
		listView.setOnRefreshListener(this);
		// Without the activity instance no adapter is set, and onNetComplete then skips the
		// adapter refresh.
		if (MaintainOrderListActivity.INSTANCE != null) {
			adapter = new MaintainOrderListAdapter(mNetController, MaintainOrderListActivity.INSTANCE,
					list, producttype,listView);
			listView.setAdapter(adapter);
		}
		// Both pull directions start enabled; onNetComplete narrows this to pull-down when a page
		// comes back short.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		if (isCanloading) {
			listView.setRefreshing(true);
		}
		// The panel acts as a retry button; onNetComplete makes it clickable whenever it shows the
		// panel.
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setRefreshing(true);
			}
		});
	}

	public void getData(int index) {
		// The blocking dialog is only for requests that are not started by a pull gesture, and
		// only when ViewUtils already holds a dialog that is not showing.
		if (!listView.isRefreshing()) {
			if(MaintainOrderListActivity.INSTANCE!=null){
				if (ViewUtils.getLoadingDialog() != null
						&& !ViewUtils.getLoadingDialog().isShowing()) {
					ViewUtils.showLoadingDialog(MaintainOrderListActivity.INSTANCE, true);
				}
			}
		}
		// Page 1 replaces the rows (upOrdown false starts a new tmpList); later pages
		// append to them.
		if (index == 1) {
			upOrdown = false;
			// Reset so that, if the page-1 reply has no PerPageCount, the fullness check in
			// onNetComplete compares against 1.
			pageCount = 1;
		} else {
			upOrdown = true;
		}
		// The panel is hidden before each request; onNetComplete shows it again if the result is
		// empty or failed.
		listView.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
		try {
			// Keys and values pair by position; for example, page 2 with producttype 1 sends
			// ProductType "ProductVirtua", OrderType "3" and PageIndex "2".
			String[] keys = mNetController.getStrArr("CustomerID",
					"ProductType", "OrderType", "PageIndex", "Maxvalue");
			String[] values = mNetController.getStrArr(
					PreferenceUtils.getCustomerID(MaintainOrderListActivity.INSTANCE),
					ProductType[producttype], "3", index + "", MaxValues + "");
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetCustomerOrderList", param,
					this, FLAG);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj = new JSONObject(jsonResult);
			// Only a Success value that reads as "true" counts; anything else leaves isSuccess
			// false and the shown rows unchanged.
			if (jsonobj.has("Success")
					&& "true".equals(jsonobj.getString("Success"))) {
				// Filled off the main thread, so into a new list (a copy when loading more):
				// the adapter's rows change only when onNetComplete hands it over.
				tmpList = upOrdown ? new ArrayList<MaintainOrderListBean>(tmpList)
						: new ArrayList<MaintainOrderListBean>();
				isSuccess = true;
				if (jsonobj.has(DATA)) {
					JSONArray jarr = jsonobj.getJSONArray(DATA);
					// Each array element becomes one bean; keys missing from an element leave that
					// bean field unset.
					for (int i = 0; i < jarr.length(); i++) {
						bean = new MaintainOrderListBean();
						JSONObject jobj = jarr.getJSONObject(i);
						if (jobj.has(ORDERID)) {
							bean.setOrderID(jobj.getString(ORDERID));
						}
						if (jobj.has(ORDERNUMBER)) { // 订单编号
							bean.setOrderNumber(jobj.getString(ORDERNUMBER));
						}
						if (jobj.has(ORDERSTATEID)) { // 订单状态
							bean.setOrderStateID(jobj.getString(ORDERSTATEID));
						}
						if (jobj.has(ORDERSTATENAME)) {
							bean.setOrderStateName(jobj
									.getString(ORDERSTATENAME));
						}
						if (jobj.has(ORDERTYPENAME)) { // 订单类型 线上自提等
							bean.setOrderTypeName(jobj.getString(ORDERTYPENAME));
						}
						if (jobj.has(ORDERPRICE)) {
							bean.setOrderPrice(jobj.getString(ORDERPRICE));
						}
						if (jobj.has(PRODUCTTITLE)) {
							bean.setProductTitle(jobj.getString(PRODUCTTITLE));
						}
						if (jobj.has(THUMBNAIL)) {
							bean.setThumbnail(jobj.getString(THUMBNAIL));
						}
						if(jobj.has(ORDERTIME)){
							bean.setOrderTime(jobj.getString(ORDERTIME));
						}
						if (jobj.has(BOOKINGNUM)) {
							bean.setBookingNum(jobj.getString(BOOKINGNUM));
						}
						if (jobj.has(PRODUCTSERVICEID)) {
							bean.setProductServiceID(jobj
									.getString(PRODUCTSERVICEID));
						}
						if (jobj.has(DELIVERTYPENAME)) { // 配送方式
							bean.setDeliverTypeName(jobj
									.getString(DELIVERTYPENAME));
						}
						if (jobj.has(PRODUCT_ID)) {
							bean.setProductID(jobj.getString(PRODUCT_ID));
						}
						if (jobj.has(PRODUCT_STATUS_ID)) {
							bean.setProductStatusId(jobj.getString(PRODUCT_STATUS_ID));
						}
						if (jobj.has(PRODUCT_PRICE)) {
							bean.setProductPrice(jobj.getString(PRODUCT_PRICE));
						}
						if (jobj.has(PRODUCT_DESC)) {
							bean.setDesc(jobj.getString(PRODUCT_DESC));
						}
						if (jobj.has(OLDDEGREE)) { // 新旧程度
							bean.setOldDegree(jobj.getString(OLDDEGREE));
						}
						if (CommonUtils.checkKey(jobj, ORDER_PROMPT)) {
							bean.setOrderPrompt(jobj.getString(ORDER_PROMPT));
						}
						// 所属卖家的环信id
						if (CommonUtils.checkKey(jobj, SELLER_EASEMOB_ID)) {
							bean.setEaseMobID(jobj.getString(SELLER_EASEMOB_ID));
						}
						if (CommonUtils.checkKey(jobj, SELLER_HEAD)) {
							bean.setSellerHead(jobj.getString(SELLER_HEAD));
						}
						if (CommonUtils.checkKey(jobj, SELLER_NAME)) {
							bean.setSellerName(jobj.getString(SELLER_NAME));
						}
						// 订单的操作权限
						if (CommonUtils.checkKey(jobj, OPERATION_DATA)) {
							// Each operation becomes a map holding at most OperationID and
							// OperationName; an entry with neither key is still added as an empty
							// map.
							JSONArray operationArr = jobj.getJSONArray(OPERATION_DATA);
							if (operationArr != null) {
								List<HashMap<String, String>> operationList = new ArrayList<HashMap<String,String>>();
								for (int j = 0; j < operationArr.length(); j++) {
									JSONObject operationObj = operationArr.getJSONObject(j);
									HashMap<String, String> operationMap = new HashMap<String, String>();
									if (CommonUtils.checkKey(operationObj, OPERATION_ID)) {
										operationMap.put(OPERATION_ID, operationObj.getString(OPERATION_ID));
									}
									if (CommonUtils.checkKey(operationObj, OPERATION_NAME)) {
										operationMap.put(OPERATION_NAME, operationObj.getString(OPERATION_NAME));
									}
									operationList.add(operationMap);
								}
								bean.setOperationList(operationList);
							}
						}
						tmpList.add(bean);
					}
				}
				// Maxvalue is taken only while listindex is 1, so later pages keep sending the
				// value from the first page.
				if (jsonobj.has("Maxvalue") && listindex == 1) {
					MaxValues = jsonobj.getInt("Maxvalue");
				}
				if(jsonobj.has("PerPageCount")){
					pageCount = jsonobj.getInt("PerPageCount");
				}
				if(jsonobj.has(ORDERCOUNT)){
					ordercount = jsonobj.getInt(ORDERCOUNT);
				}
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			// Any exception while parsing, such as a malformed entry, counts as failure, so
			// onNetComplete keeps the old list reference.
			isSuccess = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		if(MaintainOrderListActivity.INSTANCE!=null){
			ViewUtils.dismissLoadingDialog(MaintainOrderListActivity.INSTANCE);
		}
		// Stops the pull indicator whether the request succeeded or failed.
		listView.onRefreshComplete();
		isCanloading=false;
		if (isSuccess) {
			// The whole list reference is swapped and passed to the adapter, so onItemClick
			// indexes exactly the rows on screen.
			list = tmpList;
			if (adapter != null) {
				adapter.Refresh(list, producttype);
			}
			// Row clicks are only handled after the first successful load.
			listView.setOnItemClickListener(this);
			// An empty result shows the no-orders panel and re-arms isCanloading so that a tap on
			// the panel retries.
			if (list.size()==0) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				toptext.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setText("暂无订单");
				errText.setText("快来下单，让您的宝贝再现光彩吧");
				frame.setClickable(true);
				isCanloading=true;
			}
			// Example: with PerPageCount 10 and OrderCount 10, listindex goes from 1 to 2 and
			// pull-up stays on; with OrderCount 7, only pull-down remains, so no further page is
			// requested.
			if(ordercount==pageCount){
				listindex++;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		} else {
			// A failed page 1 replaces the list with the offline panel, while a failed later page
			// keeps the rows and only toasts; listindex is not advanced, so the next pull-up
			// retries the same page.
			if(listindex==1){
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setVisibility(View.GONE);
				errText.setText(R.string.no_wlan_text);
				isCanloading=true;
				frame.setClickable(true);
			}else if(listindex!=1){
				SToast.showToast(R.string.net_err, getActivity());
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before the request so the reply replaces the rows instead of appending to them.
		listindex = 1;
		getData(listindex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// listindex was already advanced by the last full page, so this asks for the next one.
		getData(listindex);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(MaintainOrderListActivity.INSTANCE!=null){
			Intent intent = new Intent(MaintainOrderListActivity.INSTANCE,OrderMaintainActivity.class);
			// Click positions are one ahead of list indices, so position 1 maps to the first order
			// in list.
			intent.putExtra("OrderNumber", list.get(arg2 -1).getOrderNumber());
			intent.putExtra("type", producttype);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics library records the time spent on this
		// page.
		MobclickAgent.onPageStart("订单页_已付款");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单页_已付款");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// When the view goes away, this releases the controller's task, the static INSTANCE and
		// the adapter's dialog.
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (INSTANCE != null) {
			INSTANCE = null;
		}
		if (adapter != null) {
			adapter.dismissDialog();
		}
	}
}
