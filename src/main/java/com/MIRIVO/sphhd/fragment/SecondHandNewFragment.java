/*
 * Runs a paged, pull-to-refresh list of second-hand products fetched from
 * ProductSecond/GetSearchSecondListV2 with the current sort value. A pull-down resets to page 1
 * and clears storageSpace, while a pull-up asks for the current PageIndex again. onNetResult
 * parses one page into tmpGoodsList and sets isSucc. onNetComplete then merges that page into
 * goodsList, advances the page and switches the pull mode. The tab buttons get whatever listener
 * setOnClickListener stored before the view was created.
 */
package com.MIRIVO.sphhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.adapter.SecondHandListAdapter;
import com.MIRIVO.sphhd.bean.SecondHandListBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手首页“最新”列表（推荐、热门两个子页沿用它，只换排序）。
 * 每个子页带一份自己的标签栏，点击交给 SecondHandFragment 设置的监听。
 */
public class SecondHandNewFragment extends Fragment implements OnNetResultListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int FLAG_LIST = 0x126;
	/** 0 不排序（推荐） 1 最新 2 热门 */
	protected int sort = 1;
	private View.OnClickListener onClickListener;
	private PullToRefreshListView listView;
	private SecondHandListAdapter adapter;
	/**
	 * Backs the adapter. It is cleared only when page 1 completes successfully, so a failed
	 * refresh leaves the old rows in place.
	 */
	private List<SecondHandListBean> goodsList = new ArrayList<SecondHandListBean>();
	/**
	 * Holds one page between onNetResult and onNetComplete. getData clears it so a new request
	 * never mixes with the previous page.
	 */
	private List<SecondHandListBean> tmpGoodsList = new ArrayList<SecondHandListBean>();
	/**
	 * Passed to addGoods together with each page and cleared on every pull-down, so it lives
	 * across the pages of one refresh.
	 */
	private HashMap<String, String> storageSpace = new HashMap<String, String>();
	private NetController mNetController;
	/**
	 * Names the page sent next. It starts at 1 and grows only after a successful page that is not
	 * the last.
	 */
	private int PageIndex = 1;
	private int perPageCount, pageCount;
	/**
	 * Set by onNetResult and read and reset by onNetComplete, so success is judged per request.
	 */
	private boolean isSucc;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.secondhand_child_fragment, container, false);
		int[] tabIds = { R.id.secondhand_fragment_newBtn2, R.id.secondhand_fragment_recommendBtn2,
				R.id.secondhand_fragment_popularBtn2, R.id.secondhand_fragment_screenedBtn2 };
		for (int id : tabIds) {
			Button tab = (Button) view.findViewById(id);
			// If setOnClickListener has not been called before onCreateView, the tabs get a null
			// listener and do nothing.
			tab.setOnClickListener(onClickListener);
		}
		listView = (PullToRefreshListView) view.findViewById(R.id.secondhand_child_fragment_lv);
		adapter = new SecondHandListAdapter(goodsList, getActivity());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setMode(Mode.PULL_FROM_START);
		mNetController = new NetController();
		// This only shows the refreshing state. In this class getData is called only from the two
		// refresh callbacks.
		listView.setRefreshing(true);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The controller's pending task is cancelled when the view goes away, because the
		// callbacks touch listView and adapter from that view.
		mNetController.cancelTask();
	}

	private void getData() {
		tmpGoodsList.clear();
		String customerID = PreferenceUtils.getCustomerID(getActivity());
		String[] keys = mNetController.getStrArr("Sort", "BrandID", "CategoryID", "OldDegreeID", "OtherID",
				"PageIndex", "CustomerID");
		// With no stored customer id, "0" is sent in place of a null or empty value.
		String[] values = mNetController.getStrArr(sort + "", "", "", "", "", PageIndex + "",
				customerID == null || customerID.equals("") ? "0" : customerID);
		try {
			mNetController.requestNet("ProductSecond/GetSearchSecondListV2", mNetController.getJsonStr(keys, values),
					this, FLAG_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			perPageCount = jobj.optInt("PerPageCount");
			pageCount = jobj.optInt("PageCount");
			// Success needs the literal string "true" and a "data" key. Otherwise isSucc stays
			// false and onNetComplete shows the network toast.
			if ("true".equals(jobj.optString("Success")) && jobj.has("data")) {
				isSucc = true;
				SecondBrandListAct2.addGoods(jobj.getJSONArray("data"), storageSpace, tmpGoodsList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		listView.onRefreshComplete();
		if (isSucc) {
			// Page 1 replaces the list and later pages append. Example: with PageCount 20 and
			// PerPageCount 20 the comparison is false, so PageIndex goes to 2 and pull-up is
			// enabled. With PageCount 7, pull-up is turned off and PageIndex stays.
			if (PageIndex == 1) {
				goodsList.clear();
			}
			goodsList.addAll(tmpGoodsList);
			adapter.Refresh(goodsList);
			if (pageCount < perPageCount) {
				listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			} else {
				PageIndex++;
				listView.setMode(Mode.BOTH);
			}
		} else if (getActivity() != null) {
			SToast.showToast("网络异常，请稍后重试", getActivity());
		}
		isSucc = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		PageIndex = 1;
		storageSpace.clear();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}
}
