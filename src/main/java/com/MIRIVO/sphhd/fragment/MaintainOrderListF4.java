/*
 * Shows the customer's completed orders (OrderType "4") for the product type chosen by the hosting
 * activity, in a list that refreshes on pull-down and loads further pages on pull-up. A pull
 * gesture calls getData, which posts the page request through NetController. Replies arrive
 * through onNetResult, which parses them into tmpList, and through onNetComplete, which hands that
 * list to the adapter and picks the next list mode, the empty view or the error view. The fields
 * listindex, pageCount, ordercount, MaxValues, upOrdown and isCanloading carry paging state
 * between these calls. Tapping a row opens the detail screen for that order number.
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

/**
 * 订单页--已完成(维修)
 */
public class MaintainOrderListF4 extends Fragment implements
		OnNetResultListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {
	/**
	 * Request code passed with every list request; neither callback checks the flag it receives
	 * back.
	 */
	private static final int FLAG = 291;// 拿接口数据
	private static final String DATA = "data";// key--data
	private static final String ORDERID = "OrderID";// 订单编号
	private static final String ORDERNUMBER = "OrderNumber";// 订单号
	private static final String ORDERSTATEID = "OrderStateID";// 订单状态标号
	private static final String ORDERSTATENAME = "OrderStateName";// 订单状态名称
	private static final String ORDERTYPENAME = "OrderTypeName";// 订单类型
	private static final String ORDERPRICE = "OrderPrice";// 订单价格
	private static final String PRODUCTTITLE = "ProductTitle"; // 商品名
	private static final String THUMBNAIL = "Thumbnail";// 商品图片
	private static final String ORDERTIME = "OrderTime";// 订单时间
	private static final String BOOKINGNUM = "BookingNum";// 预约单号(服务商订单)
	private static final String PRODUCTSERVICEID = "ProductServicerID";
	private static final String DELIVERTYPENAME = "DeliverTypeName";// 取货类型
	private static final String PRODUCT_ID = "ProductID";
	private static final String PRODUCT_STATUS_ID = "productStatusId";
	private static final String PRODUCT_PRICE = "ProductPrice";
	private static final String PRODUCT_DESC = "ProductDesc";
	private static final String OLDDEGREE = "OldDegree";
	private static final String ORDER_PROMPT = "OrderPrompt";
	private static final String SELLER_EASEMOB_ID = "SellerEasemobID";
	private static final String SELLER_HEAD = "SellerHead";
	private static final String SELLER_NAME = "SellerName";
	private static final String OPERATION_DATA = "OperationData";
	private static final String OPERATION_ID = "OperationID";
	private static final String OPERATION_NAME = "OperationName";
	/**
	 * Indexed by producttype to pick the ProductType request value, so producttype must be 0 or 1.
	 */
	private String[] ProductType = new String[] { "ProductSecond",
			"ProductVirtua"
	};
	public PullToRefreshListView listView; // listView
	private RelativeLayout frame;
	private ImageView errImg;
	private TextView errText, toptext;
	private List<MaintainOrderListBean> list, tmpList;
	private MaintainOrderListBean bean;
	private MaintainOrderListAdapter adapter;
	private View view;
	private boolean isSuccess;
	private NetController mNetController;
	/**
	 * 1-based page index sent as PageIndex; it is reset to 1 on pull-down and advanced in
	 * onNetComplete only when the per-page and total counts match.
	 */
	private int listindex = 1;
	private int ordercount = 0;
	/**
	 * Cleared after every reply and set again only when the first page came back empty or failed;
	 * init starts a refresh only while it is true.
	 */
	public boolean isCanloading = true; // 是否加载
	/**
	 * True while loading more, so onNetResult appends to the rows already loaded instead of
	 * replacing them.
	 */
	private boolean upOrdown = false; // 上拉下拉
	/**
	 * Read from the server only while listindex is 1, and sent back as Maxvalue in every later
	 * request.
	 */
	private int MaxValues = 1;
	/**
	 * Set to 1 by a page-1 request and overwritten by the reply's PerPageCount; compared with
	 * ordercount to decide whether pull-up stays on.
	 */
	private int pageCount = 0;
	private int producttype = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.maintain_order_list_f4, null);

		// Created once per fragment instance and kept when the view is rebuilt, so onDestroyView
		// can cancel its pending task.
		if (null == mNetController) {
			mNetController = new NetController();
		}

		findView();
		init();
		return view;
	}

	/** 初始化控件 **/
	public void findView() {
		listView = (PullToRefreshListView) view
				.findViewById(R.id.maintain_order_list_f4_listview);
		frame = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);
		toptext = (TextView) view.findViewById(R.id.net_err_toptext);
	}

	public void init() {
		// Casts the host to MaintainOrderListActivity; its Ordertype selects the ProductType
		// string and is also passed to the adapter.
		producttype = ((MaintainOrderListActivity) getActivity()).Ordertype;
		list = new ArrayList<MaintainOrderListBean>();
		tmpList = new ArrayList<MaintainOrderListBean>();

		listView.setOnRefreshListener(this);
		// Without the activity instance no adapter is set, and onNetComplete then skips the
		// adapter refresh.
		if (MaintainOrderListActivity.INSTANCE != null) {

			adapter = new MaintainOrderListAdapter(mNetController,
					MaintainOrderListActivity.INSTANCE, list, producttype,
					listView);
			listView.setAdapter(adapter);
		}
		listView.setMode(PullToRefreshBase.Mode.BOTH);// 上下拉
		if (isCanloading) {
			// Starts the first load when the view is created, unless an earlier reply cleared
			// isCanloading.
			listView.setRefreshing(true);// 刷新列表
		}

		// The empty and error frame doubles as a retry button.
		frame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setRefreshing(true);// 刷新列表
			}
		});
	}

	/**
	 * 请求网络数据
	 * 
	 * @param flag
	 *            页数
	 */
	private void getData(int flag) {
		// Page 1 means a fresh load: clear the append flag and reset pageCount before the reply
		// overwrites it.
		if (flag == 1) {
			upOrdown = false;
			pageCount = 1;
		} else {
			upOrdown = true;
		}
		// The list is shown again before each request, so a retry from the error frame hides that
		// frame.
		listView.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
		String[] key;
		try {
			key = mNetController.getStrArr("CustomerID", "ProductType",
					"OrderType", "PageIndex", "Maxvalue");

			// Values pair with the keys by position; for producttype 1 on the first page they are
			// the stored customer ID, "ProductVirtua", "4", "1" and the current MaxValues.
			String[] value = mNetController.getStrArr(PreferenceUtils
					.getCustomerID(MaintainOrderListActivity.INSTANCE),
					ProductType[producttype], "4", "" + flag, "" + MaxValues);

			String param = mNetController.getJsonStr(key, value);
			mNetController.requestNet("Customer/GetCustomerOrderList", param,
					this, FLAG);
		} catch (JSONException e) {
			// On a JSON or encoding failure no request is sent, so neither callback runs for this
			// pull.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj = new JSONObject(jsonResult);
			if (jsonobj.has("Success")
					&& "true".equals(jsonobj.getString("Success"))) {
				// Filled off the main thread, so into a new list (a copy when loading more):
				// the adapter's rows change only when onNetComplete hands it over.
				tmpList = upOrdown ? new ArrayList<MaintainOrderListBean>(tmpList)
						: new ArrayList<MaintainOrderListBean>();
				// Set before parsing; a parse error caught below sets it back to false, so the
				// response is treated as a failure.
				isSuccess = true;
				if (jsonobj.has(DATA)) {
					JSONArray jarr = jsonobj.getJSONArray(DATA);
					// Each order becomes one bean; fields missing from the reply stay unset.
					for (int i = 0; i < jarr.length(); i++) {
						bean = new MaintainOrderListBean();
						JSONObject jobj = jarr.getJSONObject(i);

						if (jobj.has(ORDERID))
							bean.setOrderID(jobj.getString(ORDERID));
						if (jobj.has(ORDERNUMBER))
							bean.setOrderNumber(jobj.getString(ORDERNUMBER));
						if (jobj.has(ORDERSTATEID))
							bean.setOrderStateID(jobj.getString(ORDERSTATEID));
						if (jobj.has(ORDERSTATENAME))
							bean.setOrderStateName(jobj
									.getString(ORDERSTATENAME));
						if (jobj.has(ORDERTYPENAME))
							bean.setOrderTypeName(jobj.getString(ORDERTYPENAME));
						if (jobj.has(ORDERPRICE))
							bean.setOrderPrice(jobj.getString(ORDERPRICE));
						if (jobj.has(PRODUCTTITLE))
							bean.setProductTitle(jobj.getString(PRODUCTTITLE));
						if (jobj.has(THUMBNAIL))
							bean.setThumbnail(jobj.getString(THUMBNAIL));
						if (jobj.has(ORDERTIME))
							bean.setOrderTime(jobj.getString(ORDERTIME));
						if (jobj.has(BOOKINGNUM))
							bean.setBookingNum(jobj.getString(BOOKINGNUM));
						if (jobj.has(PRODUCTSERVICEID))
							bean.setProductServiceID(jobj
									.getString(PRODUCTSERVICEID));
						if (jobj.has(DELIVERTYPENAME))
							bean.setDeliverTypeName(jobj
									.getString(DELIVERTYPENAME));

						if (jobj.has(PRODUCT_ID))
							bean.setProductID(jobj.getString(PRODUCT_ID));
						if (jobj.has(PRODUCT_STATUS_ID))
							bean.setProductStatusId(jobj
									.getString(PRODUCT_STATUS_ID));
						if (jobj.has(PRODUCT_PRICE))
							bean.setProductPrice(jobj.getString(PRODUCT_PRICE));
						if (jobj.has(PRODUCT_DESC))
							bean.setDesc(jobj.getString(PRODUCT_DESC));
						if (jobj.has(OLDDEGREE))
							bean.setOldDegree(jobj.getString(OLDDEGREE));

						//是否有订单提示
						if (CommonUtils.checkKey(jobj, ORDER_PROMPT)) {
							bean.setOrderPrompt((jobj
									.getString(ORDER_PROMPT)));
						}
						//环信ID
						if (CommonUtils.checkKey(jobj, SELLER_EASEMOB_ID)) {
							bean.setEaseMobID((jobj
									.getString(SELLER_EASEMOB_ID)));
						}
						//卖家头像
						if (CommonUtils.checkKey(jobj, SELLER_HEAD)) {
							bean.setSellerHead((jobj
									.getString(SELLER_HEAD)));
						}
						//卖家姓名
						if (CommonUtils.checkKey(jobj, SELLER_NAME)) {
							bean.setSellerName((jobj
									.getString(SELLER_NAME)));
						}
						//处理订单
						if (CommonUtils.checkKey(jobj, OPERATION_DATA)) {
							JSONArray operationArr = jobj.getJSONArray(OPERATION_DATA);
							if (operationArr != null) {
								List<HashMap<String, String>> operationList = new ArrayList<HashMap<String, String>>();
								// Each operation entry becomes a map keyed by the OperationID and
								// OperationName constants, holding only the keys present in that
								// entry.
								for (int j=0; j<operationArr.length(); j++) {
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

				// Updated only on page 1, so later pages keep the value from the first reply.
				if (jsonobj.has("Maxvalue") && listindex == 1)
					MaxValues = jsonobj.getInt("Maxvalue");
				if (jsonobj.has("PerPageCount"))
					pageCount = jsonobj.getInt("PerPageCount");
				if (jsonobj.has("OrderCount"))
					ordercount = jsonobj.getInt("OrderCount");
			} else
				isSuccess = false;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while parsing marks the whole reply as failed, so onNetComplete keeps
			// the rows the adapter already shows.
			isSuccess = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Stops the refresh indicator whether or not parsing succeeded.
		listView.onRefreshComplete();
		isCanloading = false;
		if (isSuccess) {

			// list now shares tmpList; the next reply builds a fresh tmpList, so this reference is
			// not changed under the adapter.
			list = tmpList;
			if (adapter != null)
				adapter.Refresh(list, producttype);
			listView.setOnItemClickListener(this);

			// An empty result shows the no-orders frame and sets isCanloading again so a tap on
			// the frame can retry.
			if (list.size() == 0) {
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setVisibility(View.VISIBLE);
				toptext.setText("暂无订单");
				errText.setText("快来下单，让您的宝贝再现光彩吧");
				frame.setClickable(true);
				isCanloading = true;
			}

			// Equal counts enable pull-up for the next page: with PerPageCount 10 and OrderCount
			// 10, listindex goes from 1 to 2 and the mode becomes BOTH; any other pair leaves only
			// pull-down.
			if (pageCount == ordercount) {
				listindex++;
				listView.setMode(PullToRefreshBase.Mode.BOTH);// 如果最大可加载1_最大值 则设置上拉
			} else
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		} else {
			// A failed first page replaces the list with the network error frame; a failed later
			// page keeps the loaded rows and only shows a toast.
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
			} else {
				if (listindex == 1) {
				} else {
					SToast.showToast(R.string.net_err, getActivity());
				}
			}
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from page 1.
		listindex = 1;
		getData(listindex);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up requests the page that listindex already points to.
		getData(listindex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		if (MaintainOrderListActivity.INSTANCE != null) {
			Intent intent = new Intent(MaintainOrderListActivity.INSTANCE,
					OrderMaintainActivity.class);
			// Row positions run one ahead of list indices, so position 1 opens list item 0.
			intent.putExtra("OrderNumber", list.get(position - 1)
					.getOrderNumber());
			intent.putExtra("type", producttype);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing for Umeng analytics opens here and closes in onPause under the same name.
		MobclickAgent.onPageStart("订单页_已完成");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订单页_已完成");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNetController != null) {
			// Stops the controller's pending task once the views it would update are destroyed.
			mNetController.cancelTask();
		}
		if (adapter != null) {
			// Closes any dialog the adapter shows before the view goes away.
			adapter.dismissDialog();
		}
	}

}
