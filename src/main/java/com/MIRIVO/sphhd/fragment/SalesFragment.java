/*
 * Shows the signed-in customer's listings from the Customer/GetProductPublish endpoint, sent with
 * StateID "2", in a pull-to-refresh list backed by MyReleaseSalesAdapter. A pull down or a pull up
 * calls request with a flag. NetController answers through onNetResult, which parses the JSON into
 * fields shared with onNetComplete: success, data, errorMsg and the paging values. onNetComplete
 * then replaces or appends the adapter's rows, shows an empty or error panel, and decides whether
 * pull-up stays enabled. The adapter's edit button opens EditReleaseAct, and the price it returns
 * is handed back to the adapter.
 */
package com.MIRIVO.sphhd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.EditReleaseAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.MyReleaseSalesAdapter;
import com.MIRIVO.sphhd.bean.MyReleaseBean;
import com.MIRIVO.sphhd.bean.SoldBean;
import com.MIRIVO.sphhd.listener.IOnClickListener;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [我的发布]中在售Fragment
 * 
 */

public class SalesFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, OnNetResultListener,
		IOnClickListener {
	private PullToRefreshListView lv;
	private MyReleaseSalesAdapter adapter;
	private RelativeLayout netErrLayout;
	private TextView netErrTv;
	private ImageView netErrIv;
	/**
	 * Rows parsed from the latest successful response. onNetResult swaps in a new list each time,
	 * so this holds one page, not everything the list shows.
	 */
	private List<MyReleaseBean> data;

	/**
	 * Created once and shared with the adapter; onDestroyView cancels its task.
	 */
	private NetController mNetController;

	/**
	 * Last page loaded. A pull down resets it to 1. A pull up asks for page + 1 and only advances
	 * it after a successful response, so a failed pull up asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Set by onNetResult and read by onNetComplete. It is not reset before parsing, so a response
	 * without a Success key keeps the previous value.
	 */
	private boolean success = false;
	/**
	 * Error text from a failed response; onNetComplete shows it once and then clears it to null.
	 */
	private String errorMsg = null;
	/**
	 * PageCount from a successful response; onNetComplete compares it with perPageCount to choose
	 * the list mode.
	 */
	private int pageCount = 0;
	/**
	 * Flags passed to requestNet and handed back to onNetResult and onNetComplete, so they can
	 * tell a refresh from a load-more.
	 */
	private final int FLAG_PULL_DOWN = 291;
	private final int FLAG_PULL_UP = 292;

	/**
	 * Maxvalue sent with each request. It is reset to "1" on every pull down, then replaced by the
	 * server's Maxvalue from the first-page pull-down response, so later pull-ups send that value
	 * back.
	 */
	private String maxValue = "1";

	/** 每页条目数 */
	private int perPageCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_release_fragment, container, false);
		// The controller lives in a field, so a rebuilt view reuses the same one.
		if (mNetController == null) {
			mNetController = new NetController();
		}
		findView(rootView);
		// init needs the views that findView looks up, so findView must run first.
		init();
		return rootView;
	}

	private void findView(View rootView) {
		lv = (PullToRefreshListView) rootView.findViewById(R.id.my_release_fragment_lv);
		netErrLayout = (RelativeLayout) rootView.findViewById(R.id.net_err);
		netErrIv = (ImageView) rootView.findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) rootView.findViewById(R.id.net_err_textview);
	}

	private void init() {
		data = new ArrayList<MyReleaseBean>();
		adapter = new MyReleaseSalesAdapter(mNetController, data, getActivity());
		adapter.setIOnClickListener(this);
		lv.setAdapter(adapter);
		// Only pull-down is allowed at first; onNetComplete may enable pull-up after a response.
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lv.setOnRefreshListener(this);
		// Puts the list into its refreshing state for the first load.
		lv.setRefreshing();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before the request so the first page is fetched and onNetResult accepts the
		// server's Maxvalue.
		page = 1;
		request(FLAG_PULL_DOWN);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP);
	}

	private void request(int flag) {
		// Keys and values are matched by position, so both arrays must keep the same order.
		String[] keys = mNetController.getStrArr("CustomerID", "StateID", "PageIndex", "Maxvalue");
		if (flag == FLAG_PULL_DOWN) {
			maxValue = "1";
		}
		// Example: with page 2 shown, a pull up sends PageIndex "3" while page stays 2 until
		// onNetComplete succeeds.
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(getActivity()), "2",
				(flag == FLAG_PULL_UP ? page + 1 : page) + "",maxValue);
		// Encoding or JSON failures are only logged, so no request is sent and nothing here ends
		// the refresh.
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetProductPublish", param, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// A JSONException stops parsing partway, so the response is treated as failed, while
		// other fields keep whatever was set before the throw.
		try {
			JSONObject obj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(obj, "Success")) {
				success = obj.getBoolean("Success");
			}

			if (CommonUtils.checkKey(obj, "PerPageCount")) {
				perPageCount = obj.getInt("PerPageCount");
			}
			if (CommonUtils.checkKey(obj, "Maxvalue"))
			{
				// Only a first-page pull-down response replaces maxValue, so paging keeps the
				// value from the refresh that started it.
				if (page ==1 && flag == FLAG_PULL_DOWN)
				{
					maxValue = obj.getString("Maxvalue");
				}
			}
		
			if (success) {
				// A fresh list per response keeps a pull up from appending earlier rows again.
				data = new ArrayList<MyReleaseBean>();
				if (CommonUtils.checkKey(obj, "PublishData")) {
					JSONArray dataArr = obj.getJSONArray("PublishData");
					if (dataArr != null) {
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject dataObj = dataArr.getJSONObject(i);
							MyReleaseBean bean = new MyReleaseBean();
							if (CommonUtils.checkKey(dataObj, "ProductTitle")) {
								bean.setDesc(dataObj.getString("ProductTitle"));
							}
							if (CommonUtils.checkKey(dataObj, "ProductStateID")) {
								bean.setStatus(dataObj.getString("ProductStateID"));
							}
							if (CommonUtils.checkKey(dataObj, "ProductPrice")) {
								bean.setPrice(dataObj.getString("ProductPrice"));
							}
							if (CommonUtils.checkKey(dataObj, "Thumbnail")) {
								bean.setImg(dataObj.getString("Thumbnail"));
							}

							if (CommonUtils.checkKey(dataObj, "Reason")) {
								bean.setReason(dataObj.getString("Reason"));
							}

							if (CommonUtils.checkKey(dataObj, "ProductStateName")) {
								bean.setStatusStr(dataObj.getString("ProductStateName"));
							}
							if (CommonUtils.checkKey(dataObj, "BrowseNumber")) {
								bean.setScan(dataObj.getInt("BrowseNumber"));
							}
							if (CommonUtils.checkKey(dataObj, "ProductDay")) {
								bean.setShowDay(dataObj.getString("ProductDay"));
							}

							if (CommonUtils.checkKey(dataObj, "isWash")) {
								bean.setIsWash(dataObj.getString("isWash"));
							}

							if (CommonUtils.checkKey(dataObj, "ProductImage")) {
								JSONArray imgArr = dataObj.getJSONArray("ProductImage");
								if (imgArr != null) {
									List<String> imgList = new ArrayList<String>();
									for (int j = 0; j < imgArr.length(); j++) {
										// Every image entry must have an ImageUrl; a missing one
										// throws and the whole response counts as failed.
										imgList.add(imgArr.getJSONObject(j).getString("ImageUrl"));
									}
									bean.setImgArr(imgList);
								}
							}

							if (CommonUtils.checkKey(dataObj, "SoldBrandData")) {
								JSONArray soldArr = dataObj.getJSONArray("SoldBrandData");
								if (soldArr != null) {
									List<SoldBean> soldList = new ArrayList<SoldBean>();
									for (int j = 0; j < soldArr.length(); j++) {
										JSONObject soldObj = soldArr.getJSONObject(j);
										SoldBean soldBean = new SoldBean();
										if (CommonUtils.checkKey(soldObj, "ProductID")) {
											soldBean.setProductID(soldObj.getString("ProductID"));
										}
										if (CommonUtils.checkKey(soldObj, "ProductPrice")) {
											soldBean.setPrice(soldObj.getString("ProductPrice"));
										}
										if (CommonUtils.checkKey(soldObj, "Thumbnail")) {
											soldBean.setImgUrl(soldObj.getString("Thumbnail"));
										}
										// A sold entry is added even when none of its keys are
										// present, leaving its fields unset.
										soldList.add(soldBean);
									}
									bean.setSoldData(soldList);
								}
							}
							if(CommonUtils.checkKey(dataObj,"ProductID")){
								bean.setProductID(dataObj.getString("ProductID"));
							}
							if (CommonUtils.checkKey(dataObj, "PaymentTime")) {
								bean.setPaymentTime(dataObj.getString("PaymentTime"));
							}
							if(CommonUtils.checkKey(dataObj, "PublishTime")){
								bean.setTime(dataObj.getString("PublishTime"));
							}
							data.add(bean);
						}
					}
				}

				// Read only on success; a failed response leaves the previous pageCount in place.
				if (CommonUtils.checkKey(obj, "PageCount")) {
					pageCount = obj.getInt("PageCount");
				}
			} else {
				if (CommonUtils.checkKey(obj, "ErrorMessage")) {
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {

		// Relies on the success, data and errorMsg values that onNetResult left for this response.
		if (success) {
			switch (flag) {
			case FLAG_PULL_DOWN:
				page = 1;
				adapter.refresh(data, getActivity());
				break;
			case FLAG_PULL_UP:
				// Example: page 2 plus a successful pull up makes page 3, and the new rows are
				// appended after the existing ones.
				page++;
				adapter.addAll(data);
				break;
			}
			// Checked after the adapter is updated, so an empty first page hides the list and
			// shows the no-items panel.
			if (adapter.getCount() <= 0) {
				netErrLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrIv.setImageResource(R.drawable.no_release_icon);
				netErrTv.setVisibility(View.VISIBLE);
				netErrTv.setText("暂时没有在售卖的物品哦");
			} else {
				netErrLayout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}

		} else if (errorMsg != null) {
			SToast.showToast(errorMsg, getActivity());
			// The error panel only replaces an empty list; rows already shown stay when a later
			// request fails.
			if (adapter.getCount() <= 0) {
				netErrLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrIv.setImageResource(R.drawable.no_wlan_icon);
				netErrTv.setVisibility(View.VISIBLE);
				netErrTv.setText(errorMsg);
			}
			// Cleared so a later failure without an ErrorMessage falls through to the generic
			// network error.
			errorMsg = null;
		} else {
			SToast.showToast(R.string.net_err, getActivity());
			if (adapter.getCount() <= 0) {
				netErrLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrIv.setImageResource(R.drawable.no_wlan_icon);
				netErrTv.setVisibility(View.VISIBLE);
				netErrTv.setText(R.string.no_wlan_text);
			}
		}
		// Ends the pull animation whatever the outcome.
		lv.onRefreshComplete();

		// Pull-up is enabled only when pageCount equals perPageCount. With perPageCount 10, a
		// PageCount of 10 gives BOTH, while 7 leaves only pull-from-start. This runs after
		// failures too, using whatever values the fields hold.
		if (pageCount == perPageCount) {
			lv.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onClick(View v, String str) {
		// str goes to EditReleaseAct as its ProductID extra. Request code 0 ties the result back
		// in onActivityResult.
		switch (v.getId()) {
		case R.id.sales_item_editBtn:		//编辑
			MobclickAgent.onEvent(getActivity(), "my_release_edit_price");
			Intent editIntent = new Intent(getActivity(), EditReleaseAct.class);
			editIntent.putExtra("ProductID", str);
			startActivityForResult(editIntent, 0);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no Intent are ignored.
		if (data != null) {
			switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					String price = data.getStringExtra("price");
					// The adapter decides which row receives the new price.
					adapter.changePrice(price);
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的发布_在售界面");
		// Closes the loading dialog and the adapter's share dialog if they are still open when the
		// user returns here.
		ViewUtils.dismissLoadingDialog(getActivity());
		
		if (adapter != null && adapter.sharedialog!=null) {
			adapter.sharedialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的发布_在售界面");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the network work started by this fragment and its adapter when the views are
		// destroyed.
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if (adapter != null) {
			adapter.cancelTaskV170();
		}
	}
}
