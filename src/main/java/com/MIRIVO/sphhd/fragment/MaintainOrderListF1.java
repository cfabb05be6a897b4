/*
 * Shows the stored customer's orders of one product type as a paged list, with pull-down refresh
 * and pull-up load-more, all backed by one order-list request. A pull, or a tap on the error
 * frame, calls getData with a page index. onNetResult then parses the reply into tmpList, keeping
 * earlier pages when loading more, and stores the paging counters. onNetComplete swaps tmpList
 * into list, refreshes the adapter and decides whether pull-up stays enabled. The fields
 * listindex, upOrdown, pageCount and ordercount carry state between these calls, and tapping a row
 * opens the order detail screen.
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

public class MaintainOrderListF1 extends Fragment implements
		OnNetResultListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Set to the live fragment in onCreateView and cleared in onDestroyView, so it is null while
	 * no view exists.
	 */
	public static MaintainOrderListF1 INSTANCE;
	/**
	 * Request tag passed to requestNet; the callbacks here receive it back but do not branch on
	 * it.
	 */
	private static final int FLAG = 291;
	private static final String ORDERSTATEID = "OrderStateID";
	private static final String ORDERSTATENAME = "OrderStateName";
	private static final String ORDERTYPENAME = "OrderTypeName";
	private static final String DATA = "data";
	private static final String ORDERID = "OrderID";
	private static final String ORDERNUMBER = "OrderNumber";
	private static final String ORDERPRICE = "OrderPrice";
	private static final String PRODUCTTITLE = "ProductTitle";
	private static final String PRODUCT_DESC = "ProductDesc";
	private static final String PRODUCT_ID = "ProductID";
	private static final String PRODUCT_PRICE = "ProductPrice";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String ORDERTIME = "OrderTime";
	private static final String BOOKINGNUM = "BookingNum";
	private static final String PRODUCTSERVICEID = "ProductServicerID";
	private static final String DELIVERTYPENAME = "DeliverTypeName";
	/**
	 * Mapped to the reply's PageCount field, which onNetResult stores as the number of orders
	 * actually returned on this page.
	 */
	private static final String ORDERCOUNT = "PageCount";
	private static final String PRODUCT_STATUS_ID = "productStatusId";
	private static final String OLDDEGREE = "OldDegree";
	private static final String ORDER_PROMPT = "OrderPrompt";
	private static final String SELLER_EASEMOB_ID = "SellerEasemobID";
	private static final String SELLER_HEAD = "SellerHead";
	private static final String SELLER_NAME = "SellerName";

	/** 订单操作集合 **/
	private static final String OPERATION_DATA = "OperationData";
	/** 订单操作ID **/
	public static final String OPERATION_ID = "OperationID";
	/** 订单操作名字 **/
	public static final String OPERATION_NAME = "OperationName";

	/**
	 * Indexed by producttype, which must be 0 or 1; any other value from the host activity throws
	 * in getData.
	 */
	private String[] ProductType = { "ProductSecond", "ProductVirtua" };// 0二手商品/1虚拟

	/**
	 * list is the data the adapter and row clicks use; tmpList is built by onNetResult and becomes
	 * list only in onNetComplete after a successful reply.
	 */
	private List<MaintainOrderListBean> list;
	private List<MaintainOrderListBean> tmpList;

	private MaintainOrderListBean bean;
	private MaintainOrderListAdapter adapter;
	public PullToRefreshListView listView;
	private RelativeLayout frame;
	private ImageView errImg;
	private TextView errText, toptext;
	private View view;
	/**
	 * Page index for the next pull-up: reset to 1 on pull-down and advanced in onNetComplete after
	 * each full page.
	 */
	private int listindex = 1;
	/**
	 * Cleared when a request completes and set again when the empty or error frame is shown.
	 */
	public boolean isCanloading = true;
	private NetController mNetController;
	private boolean isSuccess;
	private int producttype;
	// 是否为上拉加载更多
	private boolean upOrdown = false;
	// 假设最大订单数
	private int MaxValues = 1;
	/**
	 * pageCount is the expected page size and ordercount the size actually returned; onNetComplete
	 * compares them to decide whether another page exists.
	 */
	private int pageCount = 0;
	private int ordercount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintain_order_list_f1, null);
		// The NetController is created only once per fragment instance, so it survives view
		// recreation and stays the one object whose task onDestroyView cancels.
		INSTANCE = this;
		if (mNetController == null) {
			mNetController = new NetController();
		}
		findView();
		init();
		return view;
	}

	public void findView() {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.maintain_order_list_f1_listview);
		frame = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);
		toptext = (TextView) view.findViewById(R.id.net_err_toptext);
	}

	public void init() {
		// The cast assumes the host is MaintainOrderListActivity; its Ordertype selects the
		// ProductType entry sent with each request.
		producttype = ((MaintainOrderListActivity) getActivity()).Ordertype;
		list = new ArrayList<MaintainOrderListBean>();
		tmpList = new ArrayList<MaintainOrderListBean>();
		listView.setOnRefreshListener(this);
		// Without the activity's static instance no adapter is set, and onNetComplete then skips
		// the adapter refresh.
		if (MaintainOrderListActivity.INSTANCE!=null) {
			adapter = new MaintainOrderListAdapter(mNetController, MaintainOrderListActivity.INSTANCE, list,
					producttype, listView);
			listView.setAdapter(adapter);	
		}		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Puts the list into its refreshing state on open; getData checks that state so the
		// loading dialog is not shown on top of it.
		listView.setRefreshing(true);

		// The empty or error frame retries by putting the list back into its refreshing state.
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setRefreshing(true);
			}
		});
	}

	/**** 获取订单信息 *****/
	public void getData(int listindex) {
		// The modal loading dialog is shown only when the pull indicator is not already visible
		// and a dialog exists but is not showing, so one load never shows two indicators.
		if (!listView.isRefreshing()&&(MaintainOrderListActivity.INSTANCE!=null)&&(ViewUtils.getLoadingDialog()!=null)&&(!ViewUtils.getLoadingDialog().isShowing())) {
			ViewUtils.showLoadingDialog(MaintainOrderListActivity.INSTANCE, true);
		}		
		// The parameter shadows the field. Page 1 marks a fresh load that replaces the rows and
		// resets pageCount to 1, while any other page marks a load-more that appends. onNetResult
		// reads upOrdown when the reply arrives, so it reflects the most recent getData call.
		if (listindex == 1) {
			upOrdown = false;
			pageCount = 1;
		} else {
			upOrdown = true;
		}
		listView.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
		try {
			// Keys and values pair by position; page 2 of type 0, for example, sends PageIndex
			// "2", ProductType "ProductSecond", OrderType "1" and the Maxvalue learned from the
			// first page.
			String[] keys = mNetController.getStrArr("CustomerID",
					"ProductType", "OrderType", "PageIndex", "Maxvalue");
			String[] values = mNetController.getStrArr(
					PreferenceUtils.getCustomerID(MaintainOrderListActivity.INSTANCE),
					ProductType[producttype], "1", listindex + "",MaxValues+"");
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
			// Success must be present and equal to the string "true"; anything else, or any parse
			// error below, leaves isSuccess false so onNetComplete shows the failure state.
			if (jsonobj.has("Success")
					&& ("true").equals(jsonobj.getString("Success"))) {
				// Filled off the main thread, so into a new list (a copy when loading more):
				// the adapter's rows change only when onNetComplete hands it over.
				tmpList = upOrdown ? new ArrayList<MaintainOrderListBean>(tmpList)
						: new ArrayList<MaintainOrderListBean>();
				isSuccess = true;
				// Missing keys leave bean fields unset. A missing data array leaves tmpList as
				// prepared above, which on a fresh load is empty and is shown as no orders.
				if (jsonobj.has(DATA)) {
					JSONArray jarr = jsonobj.getJSONArray(DATA);
					for (int i = 0; i < jarr.length(); i++) {
						bean = new MaintainOrderListBean();
						JSONObject jobj = jarr.getJSONObject(i);
						if (jobj.has(ORDERID)) {
							bean.setOrderID(jobj.getString(ORDERID));
						}
						if (jobj.has(ORDERNUMBER)) {
							bean.setOrderNumber(jobj.getString(ORDERNUMBER));
						}
						if (jobj.has(ORDERSTATEID)) {
							bean.setOrderStateID(jobj.getString(ORDERSTATEID));
						}
						if (jobj.has(ORDERSTATENAME)) {
							bean.setOrderStateName(jobj
									.getString(ORDERSTATENAME));
						}
						if (jobj.has(ORDERTYPENAME)) {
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
						if (jobj.has(ORDERTIME)) {
							bean.setOrderTime(jobj.getString(ORDERTIME));
						}
						if (jobj.has(BOOKINGNUM)) {
							bean.setBookingNum(jobj.getString(BOOKINGNUM));
						}
						if (jobj.has(PRODUCTSERVICEID)) {
							bean.setProductServiceID(jobj
									.getString(PRODUCTSERVICEID));
						}
						if (jobj.has(DELIVERTYPENAME)) {
							bean.setDeliverTypeName(jobj
									.getString(DELIVERTYPENAME));
						}
						if (jobj.has(PRODUCT_ID)) {
							bean.setProductID(jobj.getString(PRODUCT_ID));
						}
						if (jobj.has(PRODUCT_STATUS_ID)) {
							bean.setProductStatusId(jobj
									.getString(PRODUCT_STATUS_ID));
						}
						if (jobj.has(PRODUCT_PRICE)) {
							bean.setProductPrice(jobj.getString(PRODUCT_PRICE));
						}
						if (jobj.has(PRODUCT_DESC)) {
							bean.setDesc(jobj.getString(PRODUCT_DESC));
						}
						if (jobj.has(OLDDEGREE)) {
							bean.setOldDegree(jobj.getString(OLDDEGREE));
						}
						if (CommonUtils.checkKey(jobj, ORDER_PROMPT)) {
							bean.setOrderPrompt(jobj.getString(ORDER_PROMPT));
						}

						if (CommonUtils.checkKey(jobj, SELLER_EASEMOB_ID)) {
							bean.setEaseMobID(jobj.getString(SELLER_EASEMOB_ID));
						}

						if (CommonUtils.checkKey(jobj, SELLER_HEAD)) {
							bean.setSellerHead(jobj.getString(SELLER_HEAD));
						}
						if (CommonUtils.checkKey(jobj, SELLER_NAME)) {
							bean.setSellerName(jobj.getString(SELLER_NAME));
						}
						// Each operation becomes a map holding OperationID and OperationName under
						// the public constants, with a key left out when the reply omits it.
						if (CommonUtils.checkKey(jobj, OPERATION_DATA)) {
						 JSONArray operationArr = jobj.getJSONArray(OPERATION_DATA);	
						 if (operationArr!=null) {
							List<HashMap<String, String>> operationList =new ArrayList<HashMap<String,String>>();
							for (int j = 0; j < operationArr.length(); j++) {
								JSONObject operationObj = operationArr.getJSONObject(j);
								HashMap<String, String> operationMap=new HashMap<String, String>();
								if (CommonUtils.checkKey(operationObj,OPERATION_ID)) {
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
				// Maxvalue is taken only while the field listindex is 1, and is then sent back
				// with every later page request.
				if (jsonobj.has("Maxvalue")&&listindex==1) {
					MaxValues = jsonobj.getInt("Maxvalue");
				}
				if (jsonobj.has("PerPageCount")) {
					// 每页显示条数
					pageCount = jsonobj.getInt("PerPageCount");
				}
				if (jsonobj.has(ORDERCOUNT)) {
					// 每页实际显示条数
					ordercount = jsonobj.getInt(ORDERCOUNT);
				}
			} else {
				isSuccess = false;
			}
		} catch (Exception e) {
			isSuccess = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Runs after onNetResult whatever the outcome, so both loading indicators are cleared
		// before the result is shown.
		if (MaintainOrderListActivity.INSTANCE!=null) {
			ViewUtils.dismissLoadingDialog(MaintainOrderListActivity.INSTANCE);	
		}		
		listView.onRefreshComplete();
		isCanloading = false;
		if (isSuccess) {
			// Load-more pages reach the screen by accumulating in the copies of tmpList.
			list = tmpList;
			if (adapter != null) {
				adapter.Refresh(list, producttype);
			}
			// Row clicks are enabled only after a successful load, so onItemClick reads a loaded
			// list.
			listView.setOnItemClickListener(this);
			// An empty successful result swaps the list for the tappable frame with a no-orders
			// message; the paging check below still runs.
			if (list.size() == 0) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				toptext.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setText("暂无订单");
				errText.setText("快来下单，让您的宝贝再现光彩吧");
				frame.setClickable(true);
				isCanloading = true;
			}
			// 本页条数已满时可继续加载下一页
			if (ordercount == pageCount) {
				// Example: PerPageCount 10 with PageCount 10 on page 2 sets listindex to 3 and
				// keeps pull-up. PageCount 7 leaves listindex at 2 and allows pull-down only. If a
				// first-page reply carries neither count, pageCount stays 1 and ordercount keeps
				// its earlier value.
				listindex = listindex + 1;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
		} else {
			// A failed first page replaces the list with a tappable retry frame. A failed later
			// page keeps the rows shown and only toasts; listindex is not advanced, so the next
			// pull-up asks for the same page.
			if (listindex == 1) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setVisibility(View.GONE);
				errText.setText(R.string.no_wlan_text);
				isCanloading = true;
				frame.setClickable(true);
			} else if (listindex != 1) {
				// 彈吐司加載失敗
				SToast.showToast(R.string.net_err, getActivity());
			}
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes getData replace the rows, reset pageCount and let onNetResult
		// update Maxvalue.
		listindex = 1;
		getData(listindex);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the index already advanced by the last full page, so it requests the next unseen
		// page.
		getData(listindex);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (MaintainOrderListActivity.INSTANCE !=null) {
		Intent intent = new Intent(MaintainOrderListActivity.INSTANCE, OrderMaintainActivity.class);
		// Positions are treated as one ahead of list indices, so position 1 opens list.get(0).
		intent.putExtra(ORDERNUMBER, list.get(arg2 - 1).getOrderNumber());
		intent.putExtra("type", producttype);
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		}	
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics start and end calls pair
		// up.
		MobclickAgent.onPageStart("订单页_全部");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单页_全部");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the controller's pending task, clears the static instance and closes any dialog
		// the adapter holds when the view goes away.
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
