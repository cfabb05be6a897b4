/*
 * Loads the signed-in customer's published items for StateID "3" from "Customer/GetProductPublish"
 * into a pull-to-refresh list, one page at a time. request builds the parameters and tags the call
 * with a pull-down or pull-up flag. onNetResult parses the JSON into shared fields: success, data,
 * maxValue, pageCount, perPageCount, msgReminder and errorMsg. onNetComplete then reads those same
 * fields to replace or extend the adapter rows, show the reminder header and the empty or error
 * panel, and choose the pull mode. A broadcast receiver, alive from onCreate to onDestroy, lets
 * other screens update the operation buttons of a single row.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.MyReleaseSaledAdapter;
import com.MIRIVO.sphhd.bean.MyReleaseBean;
import com.MIRIVO.sphhd.bean.OperationBean;
import com.MIRIVO.sphhd.bean.SoldBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的发布->已售 Fragment
 *
 */
public class SoldFragment extends Fragment implements OnRefreshListener2<ListView>, OnNetResultListener {

	private PullToRefreshListView lv;
	private MyReleaseSaledAdapter adapter;
	/**
	 * Holds only the rows parsed from the latest response. init hands the first list to the
	 * adapter, then onNetResult swaps in a new list for every successful response, and
	 * onNetComplete passes it to the adapter to replace or append.
	 */
	private List<MyReleaseBean> data;
	private NetController mNetController;
	/**
	 * PageIndex for the next request. It is reset to 1 before every pull-down and only advanced
	 * after a successful load, so a failed pull-up retries the same page.
	 */
	private int page = 1;
	/**
	 * Written by onNetResult and read by onNetComplete for the same request. It is cleared
	 * before each request and set when the response carries "Success".
	 */
	private boolean success = false;
	private String errorMsg = null;
	/**
	 * PageCount from the last successful response. It is compared with perPageCount in
	 * onNetComplete, and perPageCount is updated whenever the key is present, even on failure.
	 */
	private int pageCount = 0;

	/**
	 * maxValue is set to "1" on every pull-down and then replaced by the Maxvalue of a page-1
	 * response, so pull-ups send the value the first page returned. msgReminder carries
	 * MessageReminder from onNetResult to onNetComplete and is cleared once it has been shown.
	 */
	private String maxValue, msgReminder;
	/**
	 * These tags are passed through requestNet and handed back to both callbacks, telling them
	 * whether the result replaces the list or extends it.
	 */
	private final int FLAG_PULL_DOWN = 291;
	private final int FLAG_PULL_UP = 292;

	private int perPageCount = 0;
	private LinearLayout headerLayout;
	private TextView warmTv;
	private ButtonReceiver buttonReceiver;
	
	private RelativeLayout netErrLayout;
	private ImageView netErrIv;
	private TextView netErrTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once per fragment instance, before any view exists, so button broadcasts
		// reach the adapter for the fragment's whole life.
		registButtonReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregistButtonReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_release_fragment2, container, false);
		// The controller is kept across view recreation, and a new view reuses it.
		if (mNetController == null) {
			mNetController = new NetController();
		}
		findView(view);
		init();
		return view;
	}

	/**
	 * 查找控件ID
	 *
	 * @param view
	 */
	private void findView(View view) {
		lv = (PullToRefreshListView) view.findViewById(R.id.my_release_fragment_lv);
		headerLayout = (LinearLayout) view.findViewById(R.id.my_release_fragment_headLayout);
		warmTv = (TextView) view.findViewById(R.id.my_release_fragment_headLayout).findViewById(R.id.saled_layout_item_warmTv);
		
		netErrLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		netErrIv = (ImageView) view.findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) view.findViewById(R.id.net_err_textview);
	}

	/**
	 * 初始化
	 */
	private void init() {
		data = new ArrayList<MyReleaseBean>();
		adapter = new MyReleaseSaledAdapter(data, mNetController);
		lv.setAdapter(adapter);
		// Only pull-down is allowed at first; onNetComplete widens this to both directions when a
		// full page arrives.
		lv.setMode(Mode.PULL_DOWN_TO_REFRESH);
		lv.setOnRefreshListener(this);
		lv.setRefreshing(); // 主动刷新
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		request(FLAG_PULL_DOWN);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP);
	}

	/**
	 * 请求网络数据（上拉加载/下拉刷新）
	 *
	 * @param flag
	 */
	private void request(int flag) {
		String[] keys = mNetController.getStrArr("CustomerID", "StateID", "PageIndex", "Maxvalue");
		if (flag == FLAG_PULL_DOWN) { // 如果是刷新
			// Each refresh starts from the default "1"; pull-ups keep the value saved from the
			// page-1 response.
			maxValue = "1"; // 设置为默认值1
		}
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(getActivity()), "3", page + "", maxValue);
		// With no parsed response to set it, onNetComplete sees false and takes the error branch,
		// where a null errorMsg selects the generic network message.
		success = false;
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
		try {
			JSONObject obj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(obj, "Success")) {
				success = obj.getBoolean("Success");
			}
			if (CommonUtils.checkKey(obj, "Maxvalue")) {
				// page is 1 only for a pull-down, or a pull-up before any success, so only the
				// first page's Maxvalue is kept.
				if (page == 1) {
					maxValue = obj.getString("Maxvalue"); // 保存最大值
				}
			}

			if (CommonUtils.checkKey(obj, "PerPageCount")) {
				perPageCount = obj.getInt("PerPageCount");
			}

			if (success) {
				// A fresh list is built for each response, and every key of each item is optional,
				// read only when checkKey finds it.
				data = new ArrayList<MyReleaseBean>();
				if (CommonUtils.checkKey(obj, "PublishData")) {
					JSONArray dataArr = obj.getJSONArray("PublishData");
					if (dataArr != null) {
						JSONObject dataObj;
						for (int i = 0; i < dataArr.length(); i++) {
							dataObj = dataArr.getJSONObject(i);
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
							if (CommonUtils.checkKey(dataObj, "ProductImage")) {
								JSONArray imgArr = dataObj.getJSONArray("ProductImage");
								if (imgArr != null) {
									List<String> imgList = new ArrayList<String>();
									JSONObject imgObj = null;
									for (int j = 0; j < imgArr.length(); j++) {
										imgObj = imgArr.getJSONObject(j);
										// ImageUrl is read without a check. An image entry that
										// lacks it throws, and the catch below then treats the
										// whole response as failed.
										imgList.add(imgObj.getString("ImageUrl"));
									}
									bean.setImgArr(imgList);
								}
							}

							if (CommonUtils.checkKey(dataObj, "SoldBrandData")) {
								JSONArray soldArr = dataObj.getJSONArray("SoldBrandData");
								if (soldArr != null) {
									SoldBean soldBean;
									JSONObject soldObj;
									List<SoldBean> soldList = new ArrayList<SoldBean>();
									for (int j = 0; j < soldArr.length(); j++) {
										soldObj = soldArr.getJSONObject(j);
										soldBean = new SoldBean();
										if (CommonUtils.checkKey(soldObj, "ProductID")) {
											soldBean.setProductID(soldObj.getString("ProductID"));
										}
										if (CommonUtils.checkKey(soldObj, "ProductPrice")) {
											soldBean.setPrice(soldObj.getString("ProductPrice"));
										}
										if (CommonUtils.checkKey(soldObj, "Thumbnail")) {
											soldBean.setImgUrl(soldObj.getString("Thumbnail"));
										}
										soldList.add(soldBean);
									}
									bean.setSoldData(soldList);
								}
							}

							if (CommonUtils.checkKey(dataObj, "OperationData")) {
								JSONArray operArr = dataObj.getJSONArray("OperationData");
								JSONObject operObj = null;
								OperationBean operBean = null;
								List<OperationBean> operList = new ArrayList<OperationBean>();
								for (int m = 0; m < operArr.length(); m++) {
									operObj = operArr.getJSONObject(m);
									operBean = new OperationBean();
									if (CommonUtils.checkKey(operObj, "OperationID")) {
										operBean.setOperationID(operObj.getString("OperationID"));
									}
									if (CommonUtils.checkKey(operObj, "OperationName")) {
										operBean.setOperationName(operObj.getString("OperationName"));
									}
									operList.add(operBean);
								}
								bean.setOperData(operList);
							}

							if (CommonUtils.checkKey(dataObj, "ProductID")) {
								bean.setProductID(dataObj.getString("ProductID"));
							}

							if (CommonUtils.checkKey(dataObj, "PaymentTime")) {
								bean.setPaymentTime(dataObj.getString("PaymentTime"));
							}

							if (CommonUtils.checkKey(dataObj, "BuyersEasemobID")) {
								bean.setBuyersEasemobID(dataObj.getString("BuyersEasemobID"));
							}

							if (CommonUtils.checkKey(dataObj, "BuyersHead")) {
								bean.setBuyersHead(dataObj.getString("BuyersHead"));
							}

							if (CommonUtils.checkKey(dataObj, "BuyersName")) {
								bean.setBuyersName(dataObj.getString("BuyersName"));
							}

							if (CommonUtils.checkKey(dataObj, "OldDegree")) {
								bean.setOldDegree(dataObj.getString("OldDegree"));
							}

							if (CommonUtils.checkKey(dataObj, "PublishTime")) {
								bean.setTime(dataObj.getString("PublishTime")); // 发布时间
							}

							if (CommonUtils.checkKey(dataObj, "OrderNumber")) {
								bean.setOrderNumber(dataObj.getString("OrderNumber"));
							}
							if (CommonUtils.checkKey(dataObj, "OperationState")) {
								bean.setOperationState(dataObj.getString("OperationState"));
							}
							if (CommonUtils.checkKey(dataObj, "OrderPrompt")) {
								bean.setOrderPrompt(dataObj.getString("OrderPrompt"));
							}
							if(CommonUtils.checkKey(dataObj, "AgreePrompt")) {
								bean.setAgreePrompt(dataObj.getString("AgreePrompt"));
							}
							data.add(bean);
						}

					}
				}

				if (CommonUtils.checkKey(obj, "MessageReminder")) {
					msgReminder = obj.getString("MessageReminder");
				}

				if (CommonUtils.checkKey(obj, "PageCount")) {
					pageCount = obj.getInt("PageCount");
				}

			} else {
				if (CommonUtils.checkKey(obj, "ErrorMessage")) {
					// Kept until onNetComplete toasts it, then cleared there, so each message is
					// shown once.
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse error marks the whole response as failed, so a partly built data list
			// never reaches the adapter.
			success = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		if (success) {
			switch (flag) {
			case FLAG_PULL_DOWN:
				// A refresh loaded page 1, so the next pull-up must ask for page 2.
				page = 2;
				// The header appears only when this response carried a non-empty MessageReminder.
				// Clearing it means a later refresh without one hides the header.
				if (msgReminder != null && !"".equals(msgReminder)) {
					headerLayout.setVisibility(View.VISIBLE);
					warmTv.setText(msgReminder);
					msgReminder = null;
				} else {
					headerLayout.setVisibility(View.GONE);
				}
				adapter.refresh(data, mNetController);
				break;
			case FLAG_PULL_UP:
				page++;
				adapter.addAll(data, mNetController);
				break;
			}
			// An empty adapter after a successful load means the server returned no rows, so the
			// list is replaced by the empty-state panel.
			if (adapter.getCount() <= 0) {
				netErrLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrIv.setImageResource(R.drawable.no_release_icon);
				netErrTv.setVisibility(View.VISIBLE);
				netErrTv.setText("暂时没有已售卖的物品哦");
			} else {
				netErrLayout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
		} else {
			// A server ErrorMessage is toasted, and is also put in the panel when the list has
			// nothing to show. A null errorMsg means nothing was parsed, so the generic network
			// text is used instead.
			if (errorMsg != null) {
				SToast.showToast(errorMsg, getActivity());
				if (adapter.getCount() <= 0) {
					netErrLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					netErrIv.setVisibility(View.VISIBLE);
					netErrIv.setImageResource(R.drawable.no_wlan_icon);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(errorMsg);
				}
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
		}

		// Runs on success and failure alike. Pull-up is offered only when the last known PageCount
		// equals PerPageCount: for example, 10 and 10 gives BOTH, while 7 and 10 gives
		// pull-from-start only.
		lv.onRefreshComplete();
		if (pageCount == perPageCount) {
			lv.setMode(Mode.BOTH);
		} else {
			lv.setMode(Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的发布_已售界面"); // 统计页面
		if (adapter != null) {
			// Closes any share dialog the adapter left open when the fragment returns to the
			// foreground.
			if(adapter.sharedialog!=null){
				adapter.sharedialog.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的发布_已售界面"); // 统计页面
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNetController != null) {
			// Tied to the view's lifetime, because onNetComplete writes to the views found in
			// findView.
			mNetController.cancelTask();
		}
	}

	/**
	 * 注册广播接收者(接收BUTTON事件)
	 */
	private void registButtonReceiver() {
		// The null guard keeps a single receiver registered for this instance.
		if (buttonReceiver == null) {
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_receive_button");
			buttonReceiver = new ButtonReceiver();
			getActivity().registerReceiver(buttonReceiver, filter);
		}
	}

	/**
	 * 注销广播接收者(接收BUTTON事件)
	 */
	private void unregistButtonReceiver() {
		if (buttonReceiver != null) {
			getActivity().unregisterReceiver(buttonReceiver);
		}
	}

	/**
	 * 接收广播（接收动态更新的按钮点击事件）
	 *
	 */
	class ButtonReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_receive_button")) {
				if(adapter!=null) {
					List<OperationBean> operationList = intent.getParcelableArrayListExtra("key_operation");
					// -1 marks a missing position, and only non-negative positions update a row. A
					// missing operation list becomes an empty one, so refreshPartItem always gets
					// a list.
					int position = intent.getIntExtra("key_position", -1);
					String operationPrompt = intent.getStringExtra("key_prompt");
					if (position >= 0) {
						if (operationList == null) {
							operationList = new ArrayList<OperationBean>();
						}
						adapter.refreshPartItem(operationList, position, operationPrompt);
					}
				}

			}
		}

	}

}
