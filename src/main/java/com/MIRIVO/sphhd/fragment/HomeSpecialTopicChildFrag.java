/*
 * Shows one tab of special-topic ads as a pull-to-refresh list that pages through the
 * "specialTopic/advList" service. The start state comes from the fragment arguments: typeId, page
 * numbers and an optional preloaded SpecialTopicBean. Without that bean, the fragment fetches page
 * 1 itself. NetControllerV170 replies through callbacks. The code relies on onNetResult running
 * before onNetComplete: onNetResult parses into advList, isSuc and msg, and onNetComplete renders
 * that state, moves pageIndex on and resets isSuc and msg. When a parent IRefreshTabListener is
 * set, pull-down is handed to the parent, which pushes its data back through refresh.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.SpecialTopicAdapter;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.SpecialTopicBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.IRefreshTabListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSpecialTopicChildFrag extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, OnNetResultListenerV170,AdapterView.OnItemClickListener {

	private PullToRefreshListView refreshLv;
	private RelativeLayout errLayout;
	private ImageView errImg;
	private TextView errText;
	private SpecialTopicAdapter stAdapter;
	/**
	 * Must be set before onCreateView for it to affect the cache name there. onPullDownToRefresh
	 * also uses it to hand the reload to the parent.
	 */
	private IRefreshTabListener refreshTabListener;

	public void setIRefreshTabListener(IRefreshTabListener refreshTabListener) {
		this.refreshTabListener = refreshTabListener;
	}

	private NetControllerV170 mNetController;
	private SpecialTopicBean stBean;
	private boolean isSuc = false;
	private String msg = null;
	private String typeId;
	/**
	 * pageIndex is the page the next request asks for, moved on after a page is shown. totalPage
	 * decides whether pull-up is enabled.
	 */
	private int pageIndex = 1;
	private int totalPage = 1;
	/**
	 * Holds only the rows of the latest response or pushed bean, not everything shown.
	 */
	private ArrayList<AdvBean> advList;
	private String SPECIAL_TOPIC_CACHE_NAME = null;
	private final  int FLAG_PULL_DOWN = 291;
	private final  int FLAG_PULL_UP = 292;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view =LayoutInflater.from(getActivity())
				.inflate(R.layout.home_special_topic_child_frag, container, false);
		refreshLv = (PullToRefreshListView) view
				.findViewById(R.id.home_special_topic_child_frag_lv);
		
		errLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);
		
		// getArguments must be non-null here. Missing int keys read as 0, so without totalPage the
		// list starts with pull-up off.
		typeId = this.getArguments().getString("typeId");
		totalPage = this.getArguments().getInt("totalPage");
		pageIndex = this.getArguments().getInt("pageIndex");
		stBean = (SpecialTopicBean) this.getArguments().getSerializable(
				"stBean");
		// With a parent listener, requests pass the parent's shared cache name. Standalone, typeId
		// "7" gives "special_topic_7_data".
		SPECIAL_TOPIC_CACHE_NAME = refreshTabListener != null ? HomeSpecialTopicFrag.SPECIAL_TOPIC_CACHE_NAME : "special_topic_"+typeId+"_data";
		init();
		return view;
	}
	
	private void init() {
		errImg.setImageResource(R.drawable.kb_special);
		refreshLv.setOnRefreshListener(this);
		refreshLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		stAdapter = new SpecialTopicAdapter(advList);
		refreshLv.setAdapter(stAdapter);
		refreshLv.setOnItemClickListener(this);

		if (mNetController == null) {
			mNetController = new NetControllerV170();
		}

		// Without a preloaded bean, page 1 is requested with a cache read allowed, so onLoadCache
		// may show stored rows.
		if (stBean == null) {
			pageIndex = 1;
			request(true, FLAG_PULL_DOWN);
		} else {
			advList = stBean.getAdvList();
			if (advList != null && advList.size() > 0) {
				stAdapter.refreshData(advList);
			}
		}
	}

	/**
	 * 请求
	 * @param isNeedCache  是否需要读取缓存
	 * @param flag  上拉，下拉标志
	 */
	private void request(boolean isNeedCache, int flag) {
		// The fourth requestNet argument is true only for pull-down. If building the params
		// throws, the exception is printed and no request is sent.
		String[] keys = mNetController.getStrArr("pageIndex", "typeId");
		Object[] values = mNetController.getObjArr(pageIndex, typeId);
		try {
			String params = mNetController.getParams(keys, values);
			mNetController.requestNet("specialTopic/advList", params,
					this, isNeedCache, flag == FLAG_PULL_DOWN ? true : false,
					flag, SPECIAL_TOPIC_CACHE_NAME);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		/**
		 * 刷新
		 */
		if (refreshTabListener == null) {
			pageIndex = 1;
			request(false, FLAG_PULL_DOWN);
		} else {
			refreshTabListener.onRefreshTab();
		}

	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		/**
		 * 翻页 加载更多
		 */
		request(false, FLAG_PULL_UP);
	}

	@Override
	public void onLoadCache(Object cacheObj) {
		// A cached bean with ads is shown at once. An empty or missing cache cancels the
		// controller's task and puts the list into its refreshing state.
		if (cacheObj != null) {
			SpecialTopicBean stBean = (SpecialTopicBean) cacheObj;
			advList = stBean.getAdvList();
			if(advList != null && advList.size() > 0){
				stAdapter.refreshData(advList);
				refreshLv.setAdapter(stAdapter);
			}else{
				mNetController.cancelTask();
				refreshLv.setRefreshing(true);
			}
		}else{
			mNetController.cancelTask();
			refreshLv.setRefreshing(true);
		}
	}

	@Override
	public void onNetResult(BaseParamBean baseParamBean, int flag) {
		// Only fills fields. When the key is present, advList becomes a new list even for an empty
		// array, which lets pull-down show the empty layout. A missing key keeps the old rows, and
		// a JSONException partway through keeps the rows parsed so far.
		if (baseParamBean.getCode() == NetConstant.ERROR_CODE_OK) {
			isSuc = true;
			JSONObject dataObj = baseParamBean.getData();
			try {
				if (CommonUtils.checkKey(dataObj, "advList")) {
					JSONArray advArr = dataObj.getJSONArray("advList");
					advList = new ArrayList<AdvBean>();
					if (advArr != null && advArr.length() > 0) {
						for (int i = 0; i < advArr.length(); i++) {
							JSONObject advObj = advArr.getJSONObject(i);
							AdvBean advBean = new AdvBean();
							if (CommonUtils.checkKey(advObj, "imgUrl")) {
								advBean.setImgUrl(advObj.getString("imgUrl"));
							}

							if (CommonUtils.checkKey(advObj, "protocalUrl")) {
								advBean.setProtocalUrl(advObj
										.getString("protocalUrl"));
							}

							if (CommonUtils.checkKey(advObj, "ratio")) {
								advBean.setRatio((float) advObj
										.getDouble("ratio"));
							}

							advList.add(advBean);
						}
					}
				}

				if (CommonUtils.checkKey(dataObj, "totalPage")) {
					totalPage = dataObj.getInt("totalPage");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isSuc = false;
			msg = baseParamBean.getMsg();
		}
	}

	@Override
	public void onNetComplete(boolean isNeedCache, int flag) {
		refreshLv.onRefreshComplete();
		if (isSuc) {
			errLayout.setVisibility(View.GONE);
			// Only requests with isNeedCache that return ads are cached, so only init's first load
			// is stored.
			if (isNeedCache && advList != null && advList.size() > 0) {
				SpecialTopicBean stBean = new SpecialTopicBean(advList, null);
				mNetController.saveCacheData(stBean);
			}

			switch (flag) {
			case FLAG_PULL_DOWN:
				if (advList != null) {
					stAdapter.refreshData(advList);
					// An empty page 1 shows "暂无专题". Tapping it hides the layout and puts the list
					// into its refreshing state to try again.
					if(advList.size() <= 0){
						errLayout.setVisibility(View.VISIBLE);
						errText.setVisibility(View.VISIBLE);
						errImg.setVisibility(View.VISIBLE);
						errText.setText("暂无专题");
						errLayout.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								errLayout.setVisibility(View.GONE);
								refreshLv.setRefreshing(true);
							}
						});
					}
				}
				break;
			case FLAG_PULL_UP:
				if (advList != null) {
					// Appends, since advList holds only the page just fetched.
					stAdapter.loadMoreData(advList);
				}
				break;
			}
		} else {
			SToast.showToast(msg, getActivity());
		}

		// Paging step, run even when the request failed: pageIndex becomes the next page to fetch,
		// except after a failed pull-up, which keeps it so that page is requested again.
		// With totalPage 3, loading page 1 leaves mode BOTH and pageIndex 2; after page 3, 3 >= 3
		// switches back to pull-down only.
		if (pageIndex >= totalPage) {
			refreshLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		} else {
			refreshLv.setMode(PullToRefreshBase.Mode.BOTH);
			if (isSuc || flag != FLAG_PULL_UP) {
				pageIndex++;
			}
		}
		msg = null;
		isSuc = false;
	}
	
	/**
	 * Forwards every scroll event to PauseOnScrollListener, which pauses the ImageLoader while
	 * scrolling or flinging, as its two flags choose.
	 */
	class MyScrollListener extends PauseOnScrollListener {

		public MyScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
				boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Going through parent.getAdapter() keeps position aligned if the list wraps its adapter
		// for header views. A null intent starts nothing.
		AdvBean advBean = (AdvBean) parent.getAdapter().getItem(position);
		Uri uri = Uri.parse(advBean.getProtocalUrl());
		Intent intent = AdsUtil.go2NextAct(getActivity(), uri);
		if (intent != null) {
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.activity_start_int_anim,
					R.anim.activity_start_out_anim);
		}
	}
	
	/**
	 * Lets the parent push data it fetched. stBean must be non-null, since getAdvList is called
	 * before any check. Fields are always stored, but the view is updated only once refreshLv
	 * exists. Paging matches onNetComplete: pushed pageIndex 1 with totalPage 3 sets mode BOTH and
	 * pageIndex 2, so the next pull-up asks for page 2.
	 */
	public void refresh(int totalPage, int pageIndex, String typeId,
			SpecialTopicBean stBean) {
		this.totalPage = totalPage;
		this.pageIndex = pageIndex;
		this.typeId = typeId;
		this.stBean = stBean;
		advList = stBean.getAdvList();
		if (refreshLv != null) {
			refreshLv.onRefreshComplete();
			if (advList != null) {
				stAdapter.refreshData(advList);
				if(advList.size() <= 0){
					errLayout.setVisibility(View.VISIBLE);
					errText.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.VISIBLE);
					errText.setText("暂无专题");
					errLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							errLayout.setVisibility(View.GONE);
							refreshLv.setRefreshing(true);
						}
					});
				}
			}

			if (pageIndex >= totalPage) {
				refreshLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				refreshLv.setMode(PullToRefreshBase.Mode.BOTH);
				this.pageIndex++;
			}
		}
	}
	
	/**
	 * Only ends the refresh indicator; the parent uses it for a selected tab other than the first.
	 */
	public void refresh() {
		if (refreshLv != null) {
			refreshLv.onRefreshComplete();
		}
	}
}
