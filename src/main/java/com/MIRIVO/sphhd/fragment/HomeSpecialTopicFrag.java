/*
 * Hosts the special-topic tabs: a tab strip over a ViewPager whose pages come from
 * FragmentPagterIconTabAdapter. It always requests "specialTopic/advList" at page 1 for a typeId.
 * onNetResult parses the tab titles and ads, and onNetComplete builds or updates the adapter,
 * selects a tab and pushes the ads to the first page through refresh. The static
 * SPECIAL_TOPIC_CACHE_NAME is also read by HomeSpecialTopicChildFrag. onResume reloads when
 * MainActivity.IS_NEED_REFRESH is set, optionally for a requested type and page, and onRefreshTab
 * lets a page's pull-down run the same reload.
 */
package com.MIRIVO.sphhd.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.FragmentPagterIconTabAdapter;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.SpecialTopicBean;
import com.MIRIVO.sphhd.bean.TypeBean;
import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.IRefreshTabListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.indicator.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  首页 --> 专题
 */
public class HomeSpecialTopicFrag extends Fragment implements
		OnNetResultListenerV170, IRefreshTabListener {

	private NetControllerV170 mNetController;
	private ArrayList<AdvBean> advList;
	private ArrayList<AdvBean> tmpAdvList;
	private int totalPage;
	private ViewPager pager;
	private FragmentPagterIconTabAdapter pagerAdapter;
	private PagerSlidingTabStrip tabIndicator;
	/**
	 * Static, so the titles outlive this instance. Replaced only when a response carries a
	 * non-empty titleList.
	 */
	public static ArrayList<TypeBean> titleList;
	public static HashMap<String, HomeSpecialTopicChildFrag> fragmentsMap;
	private boolean isSuc = false;
	private String msg = null;
	/**
	 * dealTypeId and dealPageIndex hold the tab and page MainActivity asked for. isNeedRefresh is
	 * true while that request is pending, and onNetComplete resets the three to "-1", 1 and false.
	 */
	private String dealTypeId;
	private boolean isNeedRefresh = false;
	private int dealPageIndex = 1;
	private RelativeLayout errLayout;
	private ImageView errImg;
	private TextView errText;
	/**
	 * Starts as the "-1" name. onNetResult renames it after the first title's typeId, so later
	 * requests, and child pages created afterwards, pass that name.
	 */
	public static String SPECIAL_TOPIC_CACHE_NAME = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_special_topic_frag, container, false);

		tabIndicator = (PagerSlidingTabStrip) view
				.findViewById(R.id.home_specail_topic_frag_tabs);
		pager = (ViewPager) view.findViewById(R.id.home_special_topic_pager);

		errLayout = (RelativeLayout) view.findViewById(R.id.net_err);
		errImg = (ImageView) view.findViewById(R.id.net_err_imageView);
		errText = (TextView) view.findViewById(R.id.net_err_textview);

		if (mNetController == null) {
			mNetController = new NetControllerV170();
		}

		// When MainActivity has a refresh pending, the first load is left to onResume, which runs
		// after this.
		SPECIAL_TOPIC_CACHE_NAME = "special_topic_" + "-1" + "_data";
		if (!MainActivity.IS_NEED_REFRESH) {
			request(true, "-1");
		}

		initIndicator();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the special-topic tab consumes the flag and its deal fields. On another tab a plain
		// "-1" reload runs and the flag stays set, so every resume repeats it.
		if (MainActivity.IS_NEED_REFRESH) {
			if (MainActivity.INSTANCE != null
					&& Config.MAIN_TAB_SPECIAL_TOPIC == MainActivity.INSTANCE.dealTabId) {
				MainActivity.IS_NEED_REFRESH = false;
				isNeedRefresh = true;
				dealTypeId = MainActivity.INSTANCE.dealTypeId == null
						|| MainActivity.INSTANCE.dealTypeId.equals("") ? "-1"
						: MainActivity.INSTANCE.dealTypeId;
				dealPageIndex = 1;
				// Any parse failure falls back to page 1, for example "abc" or a null value.
				try {
					dealPageIndex = Integer
							.valueOf(MainActivity.INSTANCE.dealPageIndex);
				} catch (Exception e) {
					e.printStackTrace();
					dealPageIndex = 1;
				}
				// A null adapter makes onNetComplete build a new one with the requested type and
				// page.
				pagerAdapter = null;
				advRequest(dealTypeId);
			} else {
				advRequest("-1");
			}
		}
	}

	private void advRequest(String typeId) {
		// Covers the pager with a blank error layout: icon and text hidden, not clickable. It
		// stays until onNetComplete decides what to show.
		ViewUtils.showLoadingDialog(getActivity(), true);
		errLayout.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.INVISIBLE);
		errText.setVisibility(View.INVISIBLE);
		errLayout.setOnClickListener(null);
		request(false, typeId);
	}

	private void request(boolean isNeedCache, String typeId) {
		String[] keys = mNetController.getStrArr("pageIndex", "typeId");
		// The page sent is always 1; dealPageIndex reaches the pages only through the adapter and
		// refresh. The cache name is whatever SPECIAL_TOPIC_CACHE_NAME holds at call time.
		Object[] values = mNetController.getObjArr(1, typeId);
		try {
			String params = mNetController.getParams(keys, values);
			mNetController.requestNet("specialTopic/advList", params, this,
					isNeedCache, true, 0, SPECIAL_TOPIC_CACHE_NAME);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes are converted from dp, except the underline, which is 1 raw pixel. A divider color of
	 * 0 is fully transparent.
	 */
	private void initIndicator() {
		tabIndicator.setAllCaps(true);
		tabIndicator.setShouldExpand(true);
		tabIndicator.setTextSize(CommonUtils.dp2pxV170(getActivity(), 14));
		tabIndicator.setDefaultTextSize(CommonUtils.dp2pxV170(getActivity(),
				13));
		tabIndicator.setLinePading(CommonUtils.dp2pxV170(getActivity(), 20));
		tabIndicator.setUnderlineColor(Color.parseColor("#e7e7e7"));
		tabIndicator.setUnderlineHeight(1);
		tabIndicator.setIndicatorColor(Color.BLACK);
		tabIndicator.setIndicatorHeight(CommonUtils
				.dp2pxV170(getActivity(), 10));
		tabIndicator.setDividerColor(0x00);
		tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onLoadCache(Object cacheObj) {
		try {
			if (cacheObj == null) {
				ViewUtils.showLoadingDialog(getActivity(), true);
			} else {
				SpecialTopicBean stBean = (SpecialTopicBean) cacheObj;
				advList = stBean.getAdvList();
				titleList = stBean.getTitleList();
				pagerAdapter = new FragmentPagterIconTabAdapter(1, this, 1,
						"-1", advList, getFragmentManager());
				pager.setAdapter(pagerAdapter);
				tabIndicator.setViewPager(pager);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ViewUtils.showLoadingDialog(getActivity(), true);
		}

	}

	@Override
	public void onNetResult(BaseParamBean baseParamBean, int flag) {
		if (baseParamBean.getCode() == NetConstant.ERROR_CODE_OK) {
			isSuc = true;
			JSONObject dataObj = baseParamBean.getData();
			try {
				if (CommonUtils.checkKey(dataObj, "totalPage")) {
					totalPage = dataObj.getInt("totalPage");
				}

				if (CommonUtils.checkKey(dataObj, "titleList")) {
					JSONArray titleArr = dataObj.getJSONArray("titleList");
					// An empty or missing array keeps the previous titleList. Titles without a
					// typeId are skipped, and a missing typeName becomes "全部". Only index 0
					// renames the cache, and only when it has a typeId: a first typeId "3" gives
					// "special_topic_3_data".
					if (titleArr != null && titleArr.length() > 0) {
						titleList = new ArrayList<TypeBean>();
						for (int i = 0; i < titleArr.length(); i++) {
							JSONObject titleObj = titleArr.getJSONObject(i);
							TypeBean typeBean = new TypeBean();
							if (CommonUtils.checkKey(titleObj, "typeId")) {
								typeBean.setTypeId(titleObj.getString("typeId"));
								if (i == 0) {
									SPECIAL_TOPIC_CACHE_NAME = "special_topic_"
											+ typeBean.getTypeId() + "_data";
								}

								if (CommonUtils.checkKey(titleObj, "typeName")) {
									typeBean.setTypeName(titleObj
											.getString("typeName"));
								} else {
									typeBean.setTypeName("全部");
								}
								titleList.add(typeBean);
							}
						}
					}
				}

				if (CommonUtils.checkKey(dataObj, "advList")) {
					JSONArray advArr = dataObj.getJSONArray("advList");
					if (advArr != null && advArr.length() > 0) {
						// tmpAdvList is created only for a non-empty array; onNetComplete makes
						// advList of it.
						tmpAdvList = new ArrayList<AdvBean>();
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

							tmpAdvList.add(advBean);
						}
					}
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
		ViewUtils.dismissLoadingDialog(getActivity());
		// Stays 0 unless a requested typeId matches a later tab.
		int curPosition = 0;
		if (isSuc) {
			// Each reply gets a new advList of just its rows (the pages keep the one handed to
			// them), then tmpAdvList is cleared so a later response without ads adds nothing.
			advList = new ArrayList<AdvBean>();

			if (tmpAdvList != null && tmpAdvList.size() > 0) {
				advList.addAll(tmpAdvList);
				tmpAdvList.clear();
			}

			// Caching needs a request that allows cache reads and both lists non-empty, so only
			// the onCreateView load is stored.
			if (isNeedCache && titleList != null && titleList.size() > 0
					&& advList != null && advList.size() > 0) {
				SpecialTopicBean stBean = new SpecialTopicBean(advList,
						titleList);
				mNetController.saveCacheData(stBean);
			}

			// A null adapter, from the first load or onResume, is built now; otherwise the
			// existing adapter is notified.
			if (pagerAdapter == null) {
				if (isNeedRefresh) {
					pagerAdapter = new FragmentPagterIconTabAdapter(totalPage,
							this, dealPageIndex, dealTypeId, advList,
							getFragmentManager());
				} else {
					pagerAdapter = new FragmentPagterIconTabAdapter(totalPage,
							this, 1, "-1", advList, getFragmentManager());
				}
				pager.setAdapter(pagerAdapter);
				tabIndicator.setViewPager(pager);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}

			if (isNeedRefresh) {
				// Example: dealTypeId "5" with title typeIds "-1", "3", "5" selects tab 2 and sets
				// curPosition to 2. With no match nothing is selected and curPosition stays 0.
				if (!dealTypeId.equals("-1")) {
					for (int i = 0; i < titleList.size(); i++) {
						if (titleList.get(i).getTypeId().equals(dealTypeId)) {
							pager.setCurrentItem(i);
							tabIndicator.notifyDataSetChanged(i);
							curPosition = i;
							break;
						}
					}
				} else {
					pager.setCurrentItem(0);
					tabIndicator.notifyDataSetChanged(0);
				}

				// Reset here, so the refresh call below passes page 1 and type "-1".
				isNeedRefresh = false;
				dealPageIndex = 1;
				dealTypeId = "-1";
			}

		} else {
			SToast.showToast(msg, getActivity());
		}

		// Runs on failure too. Position 0 gets the ads and paging values; any other selected tab
		// only ends its refresh indicator. Without an adapter item, the error layout becomes a
		// retry button for dealTypeId, or "-1" when it is empty.
		if (pagerAdapter != null && pagerAdapter.getItem(curPosition) != null) {
			errLayout.setVisibility(View.GONE);
			if (curPosition == 0) {
				pagerAdapter.getItem(curPosition).refresh(
						totalPage,
						dealPageIndex,
						dealTypeId,
						new SpecialTopicBean(advList, titleList));
			} else {
				pagerAdapter.getItem(curPosition).refresh();
			}
		} else {
			errLayout.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			errLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					errText.setVisibility(View.GONE);
					errImg.setVisibility(View.GONE);
					ViewUtils.showLoadingDialog(getActivity(), true);
					request(false, dealTypeId == null
							|| dealTypeId.equals("") ? "-1" : dealTypeId);
				}
			});
		}

		msg = null;
		isSuc = false;
	}

	@Override
	public void onRefreshTab() {
		if (dealTypeId == null || dealTypeId.equals("")) {
			dealTypeId = "-1";
		}

		request(false, dealTypeId);
	}

}
