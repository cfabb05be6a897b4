/*
 * Shows brands as a pull-to-refresh list built from one backend reply and tells other screens when
 * the set of focused brands has changed. onCreateView wires the list and makes a cached request;
 * the network controller then calls onLoadCache with any cached list, onNetResult with the reply
 * and onNetComplete last. onNetResult flattens three JSON sections into one list of typed rows
 * ("1" recommended, "2" paired adverts, "3" letter-grouped focus brands) and leaves the outcome in
 * isSuc and msg, which onNetComplete reads, acts on and resets. Focused brand ids noted after a
 * successful save are compared in onPause with the current ones, and a difference triggers a
 * broadcast.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.AllType_BrandAdapter;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.SeriesBean;
import com.MIRIVO.sphhd.bean.TypeBrandBean;
import com.MIRIVO.sphhd.bean.TypeBrand_FocusBean;
import com.MIRIVO.sphhd.bean.TypeBrand_RecommandBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllType_BrandFrag extends Fragment implements OnNetResultListenerV170,
		OnRefreshListener<ListView> {

	/**
	 * Name the controller caches this screen's rows under; onLoadCache receives what saveCacheData
	 * stored there.
	 */
	private final String ALL_TYPE_BRAND_CACHE_NAME = "all_type_brand_cache_data";
	private PullToRefreshListView refreshLv;
	private ArrayList<TypeBrandBean> typeBrandList;
	private AllType_BrandAdapter adapter;
	private NetControllerV170 mNetController;
	/**
	 * Outcome of the latest onNetResult, read by onNetComplete and reset there so a later
	 * completion does not reuse it.
	 */
	private boolean isSuc = false;
	private String msg = null;
	/**
	 * Brand ids focused at the baseline, taken after a saved load or the last broadcast;
	 * exitFocusList is rebuilt on each pause and the two are compared as sets.
	 */
	private List<String> startFocusList;
	private List<String> exitFocusList;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.all_type_brand_frag, container,
				false);
		
		refreshLv = (PullToRefreshListView) view
				.findViewById(R.id.all_type_brand_frag_lv);
		
		// initLv must run first because it creates mNetController, which request uses right away.
		initLv();
		request(true);
		
		return view;
	}

	private void initLv() {
		
		startFocusList = new ArrayList<String>();
		exitFocusList = new ArrayList<String>();
		refreshLv.setOnRefreshListener(this);
		refreshLv.setMode(Mode.PULL_DOWN_TO_REFRESH);
		// On first creation typeBrandList is still null; rows reach the adapter later through
		// refreshData.
		adapter = new AllType_BrandAdapter(typeBrandList);
		refreshLv.setAdapter(adapter);
		
		// Created once per fragment instance and kept if the view is rebuilt, while both focus
		// lists above are replaced on every view creation.
		if (mNetController == null) {
			mNetController = new NetControllerV170();
		}
	}

	private void request(boolean isNeedCache) {
		try {
			String param = mNetController.getParams(null, null);
			// isNeedCache is true for the first load and false for a pull refresh; the flag 0
			// comes back in the callbacks, which do not read it here.
			mNetController.requestNet(NetConstant.ALL_TYPE_BRAND, param,
					this, isNeedCache, true, 0, ALL_TYPE_BRAND_CACHE_NAME);
		} catch (UnsupportedEncodingException e) {
			// A failure while building or sending is only logged and the list keeps its current
			// rows.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onLoadCache(Object obj) {
		// A null cache means nothing was stored, so the pending task is cancelled and the list is
		// put into its refreshing state instead of showing cached rows.
		if (obj == null) {
			mNetController.cancelTask();
			refreshLv.setRefreshing(true);
		} else {
			// The cached object is the typed row list saved in onNetComplete, cast back unchecked.
			typeBrandList = (ArrayList<TypeBrandBean>) obj;
			adapter.refreshData(typeBrandList);
		}	
	}

	@Override
	public void onNetResult(BaseParamBean baseBean, int flag) {

		// Only code 0 counts as success; any other code keeps the server message for the toast in
		// onNetComplete.
		if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
			isSuc = true;		
			JSONObject dataObj = baseBean.getData();
			// A new list on each success; rows are appended in a fixed order, recommended, then
			// adverts, then focus brands, and a section missing from the reply is skipped.
			typeBrandList = new ArrayList<TypeBrandBean>();
			
			ArrayList<TypeBrand_RecommandBean> recommandList = parseObj2TypeBrandRecommand("recommondList", dataObj);
			if (recommandList != null) {
				typeBrandList.addAll(recommandList);
			}
			ArrayList<TypeBrandBean> advList = parseObj2TypeBrand("advList", dataObj);
			if (advList != null) {
				typeBrandList.addAll(advList);
			}
			
			ArrayList<TypeBrand_FocusBean> focusList = parseObj2TypeBrandFocus("focus", dataObj);
			if (focusList != null) {
				typeBrandList.addAll(focusList);
			}
			
		} else {
			isSuc = false;
			msg = baseBean.getMsg();
		}
	}
	
	
	private ArrayList<TypeBrand_FocusBean> parseObj2TypeBrandFocus(String key, JSONObject dataObj) {
		
		// Walking this fixed array of 26 letters and a final non-letter bucket sets the output
		// order; keys of focusObj outside it are ignored.
		String[] A_Z = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","其它"};
		ArrayList<TypeBrand_FocusBean> list = null;
		// Returns null when the key is missing and an empty list when it holds no brands;
		// onNetResult skips null.
		if (dataObj != null && dataObj.has(key)) {	
			list = new ArrayList<TypeBrand_FocusBean>();
			try {
				
				JSONObject focusObj = dataObj.getJSONObject(key);
				
				for (int i = 0; i < A_Z.length; i++) {
					String sortLetter = A_Z[i];
					if (CommonUtils.checkKey(focusObj, sortLetter)) {
						JSONArray sortArr = focusObj.getJSONArray(sortLetter);
						if (sortArr != null && sortArr.length() > 0) {
							for (int j = 0; j < sortArr.length(); j++) {
								JSONObject sortObj = sortArr.getJSONObject(j);
								TypeBrand_FocusBean focusBean = new TypeBrand_FocusBean();
								
								// Only this parser sets type "3", which lets onNetComplete and
								// onPause cast such rows to TypeBrand_FocusBean.
								focusBean.setType("3");
								
								// Only the first brand of each letter gets the letter; later
								// brands in the group leave sortLetter unset.
								if (j == 0) {
									focusBean.setSortLetter(sortLetter);
								}
								
								if (CommonUtils.checkKey(sortObj, "imgUrl")) {
									focusBean.setImgUrl(sortObj.getString("imgUrl"));
								}
								if (CommonUtils.checkKey(sortObj, "brandTitle")) {
									focusBean.setBrandTitle(sortObj.getString("brandTitle"));
								}
								if (CommonUtils.checkKey(sortObj, "brandId")) {
									focusBean.setBrandId(sortObj.getString("brandId"));
								}
								if (CommonUtils.checkKey(sortObj, "isFocus")) {
									focusBean.setIsFocus(sortObj.getString("isFocus"));
								}
								
								list.add(focusBean);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A malformed entry ends parsing, returning the brands already added.
				e.printStackTrace();
			}
		}
		
		return list;
	}

	private ArrayList<TypeBrandBean> parseObj2TypeBrand(String key, JSONObject dataObj) {
		
		ArrayList<TypeBrandBean> list = null;
		if (dataObj != null && dataObj.has(key)) {
			list = new ArrayList<TypeBrandBean>();
			try {
				JSONArray jsonArray = dataObj.getJSONArray(key);
				if (jsonArray != null && jsonArray.length() > 0) {
					
					TypeBrandBean typeBrandBean = null;
					// Two array entries fill one row: an even index starts a new row with its left
					// half, the next odd index fills the right half. Example: five entries give
					// rows (0,1), (2,3) and (4), the last with only left fields.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jobj = jsonArray.getJSONObject(i);
						if (i % 2 == 0) {
							typeBrandBean = new TypeBrandBean();
							typeBrandBean.setType("2");
						}
						if (CommonUtils.checkKey(jobj, "imgUrl")) {
							if (i % 2 == 0) {
								typeBrandBean.setImgUrl(jobj.getString("imgUrl"));
							} else {
								typeBrandBean.setRightImgUrl(jobj.getString("imgUrl"));
							}
						}
						if (CommonUtils.checkKey(jobj, "protocalUrl")) {
							if (i % 2 == 0) {
								typeBrandBean.setProtocalUrl(jobj.getString("protocalUrl"));
							} else {
								typeBrandBean.setRightProtocalUrl(jobj.getString("protocalUrl"));
							}
						}
						// A row is added after its right half or, for an odd count, after the lone
						// final left half.
						if (i % 2 != 0 || (i == jsonArray.length() -1)) {
							list.add(typeBrandBean);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	private ArrayList<TypeBrand_RecommandBean> parseObj2TypeBrandRecommand(String key, JSONObject dataObj) {
		
		ArrayList<TypeBrand_RecommandBean> list = null;
		if (dataObj != null && dataObj.has(key)) {
			list = new ArrayList<TypeBrand_RecommandBean>();
			try {
				JSONArray recommondArr = dataObj.getJSONArray(key);
				if (recommondArr != null && recommondArr.length() > 0) {
					
					for (int i = 0; i < recommondArr.length(); i++) {
						JSONObject recommandObj = recommondArr.getJSONObject(i);
						
						TypeBrand_RecommandBean recommandBean = new TypeBrand_RecommandBean();
						recommandBean.setType("1");
						
						if (CommonUtils.checkKey(recommandObj, "imgUrl")) {
							recommandBean.setImgUrl(recommandObj.getString("imgUrl"));
						}
						if (CommonUtils.checkKey(recommandObj, "protocalUrl")) {
							recommandBean.setProtocalUrl(recommandObj.getString("protocalUrl"));
						}
						
						// A missing SeriesList leaves the series unset, while a present but empty
						// one gives an empty list.
						if (CommonUtils.checkKey(recommandObj, "SeriesList")) {
							ArrayList<SeriesBean> seriesList = new ArrayList<SeriesBean>();
							
							JSONArray seriesArr = recommandObj.getJSONArray("SeriesList");
							if (seriesArr != null && seriesArr.length() > 0) {

								for (int j = 0; j < seriesArr.length(); j++) {
									JSONObject seriesObj = seriesArr.getJSONObject(j);
									SeriesBean seriesBean = new SeriesBean();
									if (CommonUtils.checkKey(seriesObj, "imgUrl")) {
										seriesBean.setImgUrl(seriesObj.getString("imgUrl"));
									}
									if (CommonUtils.checkKey(seriesObj, "seriesTitle")) {
										seriesBean.setSeriesTitle(seriesObj.getString("seriesTitle"));
									}
									if (CommonUtils.checkKey(seriesObj, "protocalUrl")) {
										seriesBean.setProtocalUrl(seriesObj.getString("protocalUrl"));
									}
									
									seriesList.add(seriesBean);
								}
							}
							
							recommandBean.setSeriesList(seriesList);
						}
						
						
						list.add(recommandBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	@Override
	public void onNetComplete(boolean isNeedSaveCache, int flag) {
		
		refreshLv.onRefreshComplete();
		
		// The focus baseline is taken only when the reply succeeded, saving was requested and
		// there are rows to save.
		if (isSuc && isNeedSaveCache && typeBrandList != null
				&& typeBrandList.size() > 0) {
			mNetController.saveCacheData(typeBrandList);
			
			for (TypeBrandBean bean : typeBrandList) {
				if ("3".equals(bean.getType())) {
					TypeBrand_FocusBean focusBean = (TypeBrand_FocusBean) bean;
					
					if (CommonUtils.isLike(focusBean.getIsFocus())) {
						startFocusList.add(focusBean.getBrandId());
					}
				}
			}
		}
		
		if (isSuc) {

			// A successful reply with no rows leaves the adapter showing its previous data.
			if (typeBrandList != null && typeBrandList.size() > 0) {
				adapter.refreshData(typeBrandList);
			}
		} else {
			
			SToast.showToast(msg, getActivity());
		}
		
		// Cleared so the next request cycle starts without a stale outcome or message.
		isSuc = false;
		msg = null;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull refresh passes false for isNeedCache, unlike the first load.
		request(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Rebuilt from the rows currently held, so each pause compares against fresh ids.
		exitFocusList.clear();
		if (typeBrandList != null) {
			for (TypeBrandBean bean : typeBrandList) {
				if ("3".equals(bean.getType())) {
					TypeBrand_FocusBean focusBean = (TypeBrand_FocusBean) bean;
					
					if (CommonUtils.isLike(focusBean.getIsFocus())) {
						exitFocusList.add(focusBean.getBrandId());
					}
				}
			}
		}
		// On a difference the refresh action is broadcast and the current ids become the new
		// baseline, so the next pause broadcasts only on a further change.
		if (isNeedRefreshFocusItem()) {
			Intent intent = new Intent("com.MIRIVO.sphhd.action_refresh_focus");
			getActivity().sendBroadcast(intent);
			startFocusList.clear();
			startFocusList.addAll(exitFocusList);
		}
	}
	
	// True when the set of focused brand ids differs between load time and pause time
	private boolean isNeedRefreshFocusItem() {
		
		// Checks both directions, so order and duplicates are ignored. Example: start [a, b] and
		// exit [b, a] give false; start [a] and exit [a, c] return true in this first loop.
		for (String exitFocus : exitFocusList) {
			if (!startFocusList.contains(exitFocus)) {
				return true;
			}
		}
		
		for (String startFocus : startFocusList) {
			if (!exitFocusList.contains(startFocus)) {
				return true;
			}
		}
		return false;
	}
}
