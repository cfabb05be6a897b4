/*
 * Shows one customer's order list page by page, with pull-to-refresh in both directions. A pull
 * calls getData, which posts the customer ID, a product type chosen by the host activity's
 * Ordertype, and the paging fields to Customer/GetCustomerOrderList. onNetResult parses the reply
 * into a fresh list and a success flag; onNetComplete, which runs after it, hands that list to the
 * adapter, shows an empty or error panel, and decides whether pull-up stays enabled. listindex,
 * pageCount, ordercount and MaxValues carry paging state between these calls, and tapping a row
 * opens OrderMaintainActivity for that order's number.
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

/**
 * Acts as its own refresh, network-result and row-click listener, so all three callbacks share the
 * fields below.
 */
public class MaintainOrderListF2 extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, OnNetResultListener, AdapterView.OnItemClickListener
{

	/**
	 * Rows currently given to the adapter and read by onItemClick; replaced wholesale by tmpList
	 * after each successful reply.
	 */
	private List<MaintainOrderListBean> list;
	public PullToRefreshListView listView;
	private MaintainOrderListBean bean;
	private View view;
	private MaintainOrderListAdapter adapter;
	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this fragment
	 * has a view.
	 */
	public static MaintainOrderListF2 INSTANCE;

	// 数据
	private static final int FLAG = 0x123;
	/**
	 * Reply key holding the array of order objects; the constants that follow are field names read
	 * from each of those objects.
	 */
	private static final String DATA = "data";

	private static final String ORDERID = "OrderID";
	private static final String ORDERNUMBER = "OrderNumber";
	private static final String ORDERSTATEID = "OrderStateID";
	private static final String ORDERSTATENAME = "OrderStateName";
	private static final String ORDERTYPENAME = "OrderTypeName";
	private static final String ORDERPRICE = "OrderPrice";
	private static final String PRODUCTTITLE = "ProductTitle";
	private static final String ORDERTIME = "OrderTime";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String BOOKINGNUM = "BookingNum";
	private static final String DELIVERTYPENAME = "DeliverTypeName";
	private static final String PRODUCTSERVICEID = "ProductServicerID";
	private static final String PRODUCT_ID = "ProductID";
	private static final String PRODUCT_PRICE = "ProductPrice";
	private static final String PRODUCT_DESC = "ProductDesc";
	private static final String ORDER_PROMPT = "OrderPrompt";

	private static final String PRODUCT_STATUS_ID = "productStatusId";
	private static final String SELLER_HEAD = "SellerHead";
	private static final String SELLER_EASEMOB_ID = "SellerEasemobID";
	private static final String SELLER_NAME = "SellerName";

	private static final String OLDDEGREE = "OldDegree";
	private static final String ORDERCOUNT = "OrderCount";

	/*
	 * 详情
	 */
	private static final String OPERATION_DATA = "OperationData";
	/**
	 * Keys read from each entry of an order's OperationData array, reused unchanged as the keys of
	 * the map stored for that entry.
	 */
	private static final String OPERATION_NAME = "OperationName";
	private static final String OPERATION_ID = "OperationID";

	private TextView errText
	// 网络状态异常文字
	;
	private ImageView errImg
	// 网络状态异常图片
	;
	private RelativeLayout frame
	// 网络状态异常全头覆盖
	;

	/**
	 * Indexed by producttype, so the host activity's Ordertype must be 0 or 1 or getData throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] ProductType = { "ProductSecond", "ProductVirtua" };
	private boolean isSuccess;
	private NetController mNetController;
	private int producttype;

	/**
	 * Built by onNetResult; on a load-more reply it starts as a copy of its previous contents, so
	 * new rows are appended after them.
	 */
	private List<MaintainOrderListBean> tmpList;
	/**
	 * Next page index to request: reset to 1 by pull-down, raised by one only after a successful
	 * reply whose OrderCount equals its PerPageCount.
	 */
	private int listindex = 1;
	public boolean isCanloading = true;
	private int ordercount;
	/**
	 * True while the pending request is a load-more (index above 1), which tells onNetResult to
	 * keep the earlier rows.
	 */
	private boolean upOrdown = false;
	private TextView toptext;
	/**
	 * Sent as Maxvalue with every request; starts at 1 and is replaced by the reply's Maxvalue
	 * only while listindex is 1.
	 */
	private int MaxValues = 1;
	/**
	 * Reset to 1 for a first-page request and overwritten by the reply's PerPageCount; compared
	 * with ordercount to decide whether pull-up stays on.
	 */
	private int pageCount = 0;

	/**
	 * The network controller is created once per fragment instance, so it survives view
	 * recreation; views are then bound and loading starts.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.maintain_order_list_f2, null);
		INSTANCE = this;
		if (mNetController == null)
		{
			mNetController = new NetController();
		}
		findView();
		init();
		return view;
	}

	public void findView()
	{
		listView = (PullToRefreshListView) view.findViewById(R.id.maintain_order_list_f2_listview);
		frame = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);
		toptext = (TextView) view.findViewById(R.id.net_err_toptext);
	}

	public void init()
	{
		// producttype is read from the host activity before the adapter is made, and the adapter
		// exists only when MaintainOrderListActivity.INSTANCE is set; without it, parsed rows
		// never reach the screen.
		producttype = ((MaintainOrderListActivity) getActivity()).Ordertype;
		list = new ArrayList<MaintainOrderListBean>();
		tmpList = new ArrayList<MaintainOrderListBean>();
		listView.setOnRefreshListener(this);
		if (MaintainOrderListActivity.INSTANCE != null)
		{
			adapter = new MaintainOrderListAdapter(mNetController, MaintainOrderListActivity.INSTANCE, list, producttype,listView);
			listView.setAdapter(adapter);
		}

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Within this class, isCanloading is true before any load finishes, or after the last one
		// came back empty or failed on page one, so a recreated view starts loading by itself only
		// in those cases.
		if (isCanloading == true)
		{
			listView.setRefreshing(true);
		}
		// The empty/error panel is clickable so the user can retry by putting the list back into
		// its refreshing state.
		frame.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				listView.setRefreshing(true);
			}
		});

	}

	public void getData(int index)
	{

		// The loading dialog is shown only when the list is not already showing its own refresh
		// indicator, and only if ViewUtils already holds a dialog that is not showing.
		if (listView.isRefreshing() == false)
		{
			if (MaintainOrderListActivity.INSTANCE != null)
			{
				if (ViewUtils.getLoadingDialog() != null)
				{
					if (!ViewUtils.getLoadingDialog().isShowing())
					{
						ViewUtils.showLoadingDialog(MaintainOrderListActivity.INSTANCE, true);
					}
				}
			}
		}

		// Index 1 means a fresh first page: earlier rows are dropped and pageCount restarts at 1;
		// any other index appends.
		if (index == 1)
		{
			upOrdown = false;
			pageCount = 1;
		} else
		{
			upOrdown = true;
		}
		listView.setVisibility(View.VISIBLE);
		frame.setVisibility(View.GONE);
		try
		{
			String[] keys = mNetController.getStrArr("CustomerID", "ProductType", "OrderType", "PageIndex", "Maxvalue");
			// OrderType is fixed at "2"; PageIndex and Maxvalue go as decimal strings, e.g. page 2
			// with MaxValues 1 sends "2" and "1".
			String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(MaintainOrderListActivity.INSTANCE), ProductType[producttype], "2", index + "", MaxValues + "");

			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetCustomerOrderList", param, this, FLAG);
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-down always restarts at page 1.
		listindex = 1;
		getData(listindex);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Pull-up asks for listindex, which onNetComplete has already advanced past the last full
		// page loaded.
		getData(listindex);
	}

	@Override
	public void onNetResult(String jsonResult, int flag)
	{
		try
		{
			// Any parse error, a missing Success key, or a Success value other than "true" leaves
			// isSuccess false, and onNetComplete then keeps the old rows.
			JSONObject jsonobj = new JSONObject(jsonResult);
			if (jsonobj.has("Success"))
			{
				if ("true".equals(jsonobj.getString("Success")))
				{
					// Filled off the main thread, so into a new list (a copy when loading more):
					// the adapter's rows change only when onNetComplete hands it over.
					tmpList = upOrdown ? new ArrayList<MaintainOrderListBean>(tmpList)
							: new ArrayList<MaintainOrderListBean>();
					// isSuccess is set before the rows are parsed, so an exception in any later
					// row still flips it back to false through the catch below.
					isSuccess = true;
					if (jsonobj.has(DATA))
					{
						JSONArray jarr = jsonobj.getJSONArray(DATA);
						for (int i = 0; i < jarr.length(); i++)
						{
							// Each order gets a new bean; fields absent from the object stay at
							// the bean's defaults.
							bean = new MaintainOrderListBean();
							JSONObject jobj = jarr.getJSONObject(i);

							if (jobj.has(ORDERID))
							{
								bean.setOrderID(jobj.getString(ORDERID));
							}
							if (jobj.has(ORDERNUMBER))
							{
								bean.setOrderNumber(jobj.getString(ORDERNUMBER));
							}
							if (jobj.has(ORDERSTATEID))
							{
								bean.setOrderStateID(jobj.getString(ORDERSTATEID));
							}
							if (jobj.has(ORDERSTATENAME))
							{
								bean.setOrderStateName(jobj.getString(ORDERSTATENAME));
							}
							if (jobj.has(ORDERTYPENAME))
							{
								bean.setOrderTypeName(jobj.getString(ORDERTYPENAME));
							}
							if (jobj.has(ORDERPRICE))
							{
								bean.setOrderPrice(jobj.getString(ORDERPRICE));
							}
							if (jobj.has(PRODUCTTITLE))
							{
								bean.setProductTitle(jobj.getString(PRODUCTTITLE));
							}
							if (jobj.has(THUMBNAIL))
							{
								bean.setThumbnail(jobj.getString(THUMBNAIL));
							}
							if (jobj.has(ORDERTIME))
							{
								bean.setOrderTime(jobj.getString(ORDERTIME));
							}
							if (jobj.has(BOOKINGNUM))
							{
								bean.setBookingNum(jobj.getString(BOOKINGNUM));
							}
							if (jobj.has(PRODUCTSERVICEID))
							{
								bean.setProductServiceID(jobj.getString(PRODUCTSERVICEID));
							}
							if (jobj.has(DELIVERTYPENAME))
							{
								bean.setDeliverTypeName(jobj.getString(DELIVERTYPENAME));
							}
							if (jobj.has(PRODUCT_ID))
							{
								bean.setProductID(jobj.getString(PRODUCT_ID));
							}

							if (jobj.has(PRODUCT_STATUS_ID))
							{
								bean.setProductStatusId(jobj.getString(PRODUCT_STATUS_ID));
							}

							if (jobj.has(PRODUCT_PRICE))
							{
								bean.setProductPrice(jobj.getString(PRODUCT_PRICE));
							}
							if (jobj.has(PRODUCT_DESC))
							{
								bean.setDesc(jobj.getString(PRODUCT_DESC));
							}
							if (jobj.has(OLDDEGREE))
							{
								bean.setOldDegree(jobj.getString(OLDDEGREE));
							}
							// 不一定有的 开始

							if (CommonUtils.checkKey(jobj, ORDER_PROMPT))
							{
								// These four fields and OperationData are tested with
								// CommonUtils.checkKey rather than has, matching the note above
								// that they may be absent.
								bean.setOrderPrompt(jobj.getString(ORDER_PROMPT));
							}
							if (CommonUtils.checkKey(jobj, SELLER_EASEMOB_ID))
							{
								bean.setEaseMobID(jobj.getString(SELLER_EASEMOB_ID));
							}
							if (CommonUtils.checkKey(jobj, SELLER_HEAD))
							{
								bean.setSellerHead(jobj.getString(SELLER_HEAD));
							}
							if (CommonUtils.checkKey(jobj, SELLER_NAME))
							{
								bean.setSellerName(jobj.getString(SELLER_NAME));
							}

							// 详情数据
							if (CommonUtils.checkKey(jobj, OPERATION_DATA))
							{

								JSONArray operationArr = jobj.getJSONArray(OPERATION_DATA);
								if (operationArr != null)
								{
									// One map per operation entry, kept in reply order; a map is
									// empty when neither key passes checkKey.
									List<HashMap<String, String>> operationList = new ArrayList<HashMap<String, String>>();
									for (int j = 0; j < operationArr.length(); j++)
									{
										JSONObject operationObj = operationArr.getJSONObject(j);
										HashMap<String, String> operationMap = new HashMap<String, String>();
										if (CommonUtils.checkKey(operationObj, OPERATION_ID))
										{
											operationMap.put(OPERATION_ID, operationObj.getString(OPERATION_ID));
										}
										if (CommonUtils.checkKey(operationObj, OPERATION_NAME))
										{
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

					// Example: a first-page reply with Maxvalue 20 makes later requests send
					// Maxvalue "20"; a Maxvalue in later pages is ignored.
					if (jsonobj.has("Maxvalue") && listindex == 1)
					{
						MaxValues = jsonobj.getInt("Maxvalue");
					}
					if (jsonobj.has("PerPageCount"))
					{
						pageCount = jsonobj.getInt("PerPageCount");
					}
					if (jsonobj.has(ORDERCOUNT))
					{
						// ordercount keeps its last value when a reply omits OrderCount.
						ordercount = jsonobj.getInt(ORDERCOUNT);
					}
				} else
				{
					isSuccess = false;
				}

			} else
			{
				isSuccess = false;
			}
		} catch (Exception e)
		{
			isSuccess = false;
		}

	}

	@Override
	public void onNetComplete(int flag)
	{
		if (MaintainOrderListActivity.INSTANCE != null)
		{
			ViewUtils.dismissLoadingDialog(MaintainOrderListActivity.INSTANCE);
		}
		// The indicator and dialog are cleared before the outcome is checked, so they end on
		// success and on failure alike.
		listView.onRefreshComplete();
		isCanloading = false;
		if (isSuccess)
		{
			// The adapter receives the newly built list, so the earlier list object is no longer
			// used here.
			list = tmpList;

			if (adapter != null)
			{
				adapter.Refresh(list, producttype);
			}
			listView.setOnItemClickListener(this);
			// An empty result shows the "no orders" panel and sets isCanloading again, so a
			// recreated view retries automatically.
			if (list.size() == 0)
			{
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

			// Example: a reply with OrderCount 10 and PerPageCount 10 moves listindex from 1 to 2
			// and keeps pull-up; OrderCount 7 against PerPageCount 10 leaves listindex unchanged
			// and allows pull-down only.
			if (ordercount == pageCount)
			{
				listindex = listindex + 1;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			} else
			{
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}

		} else
		{
			// A failed first page replaces the list with the no-network panel; a failed later page
			// keeps the loaded rows and only shows a toast.
			if (listindex == 1)
			{
				listView.setVisibility(View.GONE);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errImg.setImageResource(R.drawable.siaieless1);
				toptext.setVisibility(View.GONE);
				errText.setText(R.string.no_wlan_text);
				isCanloading = true;
				frame.setClickable(true);
			} else if (listindex != 1)
			{

				SToast.showToast(R.string.net_err, getActivity());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		if (MaintainOrderListActivity.INSTANCE != null)
		{
			Intent intent = new Intent(MaintainOrderListActivity.INSTANCE, OrderMaintainActivity.class);

			// Positions here are one ahead of list indices, so position 1 opens list.get(0).
			intent.putExtra("OrderNumber", list.get(arg2 - 1).getOrderNumber());
			intent.putExtra("type", producttype);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Page name for Umeng analytics; onPause ends the same name so each start has a matching
		// end.
		MobclickAgent.onPageStart("订单页_未付款"); //统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("订单页_未付款");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mNetController != null)
		{
			// Asks the controller to cancel its task when the view goes away, then releases the
			// static reference and the adapter's dialog.
			mNetController.cancelTask();
		}
		if (INSTANCE != null)
		{
			INSTANCE = null;
		}
		if (adapter != null)
		{
			adapter.dismissDialog();
		}
	}

};
