/*
 * Shows the current customer's publications with state "1" from "Customer/GetProductPublish" in a
 * pull-to-refresh list, paged by pulling up. onCreateView creates the NetController, binds the
 * views and starts refreshing. Each refresh or load-more calls request with a flag, and the
 * controller hands that flag back to both callbacks. onNetResult parses the reply into shared
 * fields (success, data, maxValue, perPageCount, pageCount, errorMsg), which onNetComplete then
 * reads to replace or append rows and pick the empty or error view. For each request, onNetResult
 * must therefore run before onNetComplete.
 */
package com.MIRIVO.sphhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.MyReleaseWattingAdapter;
import com.MIRIVO.sphhd.bean.MyReleaseBean;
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

public class WattingCheckFragment extends Fragment implements
		OnRefreshListener2<ListView>, OnNetResultListener {
	
	private PullToRefreshListView lv;
	private RelativeLayout netErrLayout;
	private ImageView netErrIv;
	private TextView netErrTv;
	private List<MyReleaseBean> data;
	private MyReleaseWattingAdapter adapter;
	/**
	 * One-based index of the last page shown; a pull-up asks for page + 1 and only advances it in
	 * onNetComplete after a successful reply.
	 */
	private int page = 1;
	/**
	 * Set by onNetResult and read by onNetComplete; request clears it so a reply that fails to
	 * parse counts as a failure.
	 */
	private boolean success = false;
	private String errorMsg = null;
	private NetController mNetController;
	/**
	 * Sent with every request: "1" on a pull-down, then the server's Maxvalue from the first-page
	 * reply for the pages that follow.
	 */
	private String maxValue;
	private int pageCount = 0;
	/**
	 * These flags travel through requestNet to both callbacks to tell a full refresh from a
	 * load-more.
	 */
	private final int FLAG_PULL_DOWN = 291;
	private final int FLAG_PULL_UP = 292;
	private int perPageCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_release_fragment, container,
				false);
		if (mNetController == null) {
			mNetController = new NetController();
		}
		findView(view);
		init();
		return view;
	}

	private void findView(View view) {
		lv = (PullToRefreshListView) view
				.findViewById(R.id.my_release_fragment_lv);
		netErrLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		netErrIv = (ImageView) view.findViewById(R.id.net_err_imageView);
		netErrTv = (TextView) view.findViewById(R.id.net_err_textview);
	}

	private void init() {
		data = new ArrayList<MyReleaseBean>();
		adapter = new MyReleaseWattingAdapter(data);
		lv.setAdapter(adapter);
		lv.setMode(Mode.PULL_DOWN_TO_REFRESH);
		lv.setOnRefreshListener(this);
		lv.setRefreshing();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets the page before sending so the request asks for PageIndex 1.
		page = 1;
		request(FLAG_PULL_DOWN);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP);

	}

	private void request(final int flag) {
		success = false;
		String[] keys = mNetController.getStrArr("CustomerID", "StateID",
				"PageIndex", "Maxvalue");
		if (flag == FLAG_PULL_DOWN) {
			// Without this, a new refresh would resend the Maxvalue captured by an earlier
			// refresh.
			maxValue = "1"; // 默认传1
		}
		// Values line up with keys by position; for example, with page 2 a pull-up sends PageIndex
		// "3" and a pull-down sends "2", which is 1 after the reset.
		String[] values = mNetController.getStrArr(
				PreferenceUtils.getCustomerID(getActivity()), "1",
				(flag == FLAG_PULL_UP ? page + 1 : page) + "",
				maxValue);
		// If building the parameters throws, the error is only printed and no request is sent.
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetProductPublish", param,
					this, flag);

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
			// Only a pull-down's first-page reply updates maxValue, so pull-up pages keep the
			// value from that refresh.
			if (CommonUtils.checkKey(obj, "Maxvalue") && page == 1 && flag == FLAG_PULL_DOWN) {
				maxValue = obj.getString("Maxvalue");
			}
			if (CommonUtils.checkKey(obj, "PerPageCount")) {
				perPageCount = obj.getInt("PerPageCount");
			}
			if (success) {
				// A new list each time, so data holds only this reply's rows; onNetComplete either
				// replaces the adapter's rows with it or appends it.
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
							if (CommonUtils
									.checkKey(dataObj, "ProductStateID")) {
								bean.setStatus(dataObj
										.getString("ProductStateID"));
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
							data.add(bean);
						}
					}
				}
				if(CommonUtils.checkKey(obj, "PageCount")){
					pageCount = obj.getInt("PageCount");
				}
			} else {
				if (CommonUtils.checkKey(obj, "ErrorMessage")) {
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		if (success) {
			switch (flag) {
			case FLAG_PULL_DOWN:
				page = 1;
				adapter.refresh(data);
				break;
			case FLAG_PULL_UP:
				page++;
				adapter.addAll(data);
				break;
			default:
				break;
			}
			// Covers an empty first page and an empty adapter after a load-more; both show the "no
			// pending items" image and hide the list.
			if (adapter.getCount() <= 0) {
				netErrLayout.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrIv.setImageResource(R.drawable.no_release_icon);
				netErrTv.setVisibility(View.VISIBLE);
				netErrTv.setText("暂无待审核信息");
			} else {
				netErrLayout.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}

		} else {
			if (errorMsg != null) {
				SToast.showToast(errorMsg, getActivity());
				// The error view is shown only when no rows are loaded; otherwise the toast alone
				// reports the error and existing rows stay.
				if (adapter.getCount() <= 0) {
					netErrLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.VISIBLE);
					netErrIv.setVisibility(View.VISIBLE);
					netErrIv.setImageResource(R.drawable.no_wlan_icon);
					netErrTv.setVisibility(View.VISIBLE);
					netErrTv.setText(errorMsg);
				}
				// Cleared so a later failure that carries no message falls back to the generic
				// network text.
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
		lv.onRefreshComplete();
		// Pull-up is enabled only when PageCount equals PerPageCount; for example, 10 and 10 allow
		// both directions, while 4 and 10 allow only pull from start.
		if(pageCount == perPageCount){
			lv.setMode(Mode.BOTH);
		}else{
			lv.setMode(Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的发布_待审核界面");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的发布_待审核界面");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mNetController != null) {
			// Stops the controller's outstanding task when the view is torn down.
			mNetController.cancelTask();
		}
	}
}
