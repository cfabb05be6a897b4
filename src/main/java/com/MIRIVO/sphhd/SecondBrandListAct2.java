/*
 * Shows a pull-to-refresh, paged list of second-hand goods for one advert, with a header that
 * holds a brand image and text. A pull-down resets paging and calls getData, and a pull-up calls
 * getData for the next page. Both post to ProductSecond/GetSecondAdvertList with the page index,
 * the advert's parameters extra and the Maxvalue remembered from page one. onNetResult parses
 * items into tmpGoodsList through the shared storageSpace map, which drops duplicates.
 * onNetComplete then merges them into goodsList and updates the header, the paging mode and the
 * empty-state view.
 */
package com.MIRIVO.sphhd;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.SecondHandListAdapter;
import com.MIRIVO.sphhd.bean.SecondHandListBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌闲置列表：广告传来的 parameters 作为 Parameter 请求 ProductSecond/GetSecondAdvertList，
 * 列表头显示品牌图片和品牌介绍。
 */
public class SecondBrandListAct2 extends BaseTouchBackActivity implements View.OnClickListener,
		OnNetResultListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private ImageButton backBtn;
	private TextView titleTv;
	private PullToRefreshListView listView;
	private RelativeLayout frame;
	private TextView errText;
	private ImageView errImg;

	private View headView;
	private ImageView headViewImg;
	private TextView headViewTv;

	/**
	 * parameter comes from the launching intent and is sent on every request; maxValue is taken
	 * from the first page's response and sent back on later pages until a pull-down resets it.
	 */
	private String parameter, title, maxValue, headViewUrl, headViewContent;
	/**
	 * tmpGoodsList holds only the latest response's items, while goodsList is what the adapter
	 * shows, built from tmpGoodsList in onNetComplete.
	 */
	private List<SecondHandListBean> goodsList, tmpGoodsList;
	/**
	 * ProductIDs added since the last pull-down, so an item repeated across pages is shown once.
	 */
	private HashMap<String, String> storageSpace;
	private SecondHandListAdapter adapter;
	/**
	 * One-based page to request next; it only advances in onNetComplete when the counts in the
	 * response allow another page.
	 */
	private int PageIndex = 1;
	private int perPageCount, pageCount;
	/**
	 * Set by onNetResult when a response succeeds, then read and reset to false by onNetComplete.
	 */
	private boolean isSucc;

	private static final int FLAG_BRAND_LIST = 0x125;
	private NetController mNetController;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_secondbrand_list2);
		String advertID = getIntent().getStringExtra("key_advertID");
		String browseEntryID = getIntent().getStringExtra("key_BrowseEntryID");
		// Browse history is uploaded only when Util.isNeedUpHistory accepts the advert and entry
		// ids from the intent.
		if (Util.isNeedUpHistory(advertID, browseEntryID)) {
			GuestUtil.getInstance().uploadHistory(browseEntryID, "1", advertID,
					getIntent().getStringExtra("HomeDescription"));
		}
		if (mNetController == null) {
			mNetController = new NetController();
		}
		// The header is inflated here because findView looks up its image and text views inside
		// it.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_secondbrand_list2_head, null);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		listView = (PullToRefreshListView) findViewById(R.id.activity_secondbrand_list2_lv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		headViewImg = (ImageView) headView.findViewById(R.id.activity_secondbrand_list2_head_img);
		headViewTv = (TextView) headView.findViewById(R.id.activity_secondbrand_list2_text);
	}

	@Override
	protected void init() {
		parameter = getIntent().getStringExtra("parameters");
		title = getIntent().getStringExtra("HomeDescription");
		titleTv.setText(Util.isEmpty(title) ? "品牌列表" : title);
		backBtn.setOnClickListener(this);

		storageSpace = new HashMap<String, String>();
		goodsList = new ArrayList<SecondHandListBean>();
		tmpGoodsList = new ArrayList<SecondHandListBean>();
		// The header is added before setAdapter, which older ListView versions require, and is
		// marked as not selectable; it stays hidden until a response carries a brand image or
		// text.
		listView.getRefreshableView().addHeaderView(headView, null, false);
		headView.setVisibility(View.GONE);
		adapter = new SecondHandListAdapter(goodsList, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setRefreshing(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mNetController.cancelTask();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_bar_backBtn) {
			back();
		}
	}

	private void getData() {
		// Cleared first so tmpGoodsList only ever holds the items of the current request.
		tmpGoodsList.clear();
		String[] keys = mNetController.getStrArr("PageIndex", "Parameter", "Maxvalue");
		// Values line up with the keys by position; on page 3, for example, it sends PageIndex "3"
		// with the stored parameter and maxValue.
		String[] values = mNetController.getStrArr(PageIndex + "", parameter, maxValue);
		try {
			mNetController.requestNet("ProductSecond/GetSecondAdvertList", mNetController.getJsonStr(keys, values),
					this, FLAG_BRAND_LIST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(jobj, "BrandImage")) {
				headViewUrl = jobj.getString("BrandImage");
			}
			if (CommonUtils.checkKey(jobj, "BrandDescription")) {
				headViewContent = jobj.getString("BrandDescription");
			}
			// Maxvalue is only taken from page 1, so later pages keep sending the value the first
			// page returned.
			if (CommonUtils.checkKey(jobj, "Maxvalue") && PageIndex == 1) {
				maxValue = jobj.getString("Maxvalue");
			}
			if (CommonUtils.checkKey(jobj, "PerPageCount")) {
				perPageCount = jobj.getInt("PerPageCount");
			}
			if (CommonUtils.checkKey(jobj, "PageCount")) {
				pageCount = jobj.getInt("PageCount");
			}
			// Items are only parsed when Success is the string "true" and a data key is present;
			// otherwise isSucc stays false and onNetComplete shows the network error toast.
			if (jobj.has("Success") && jobj.getString("Success").equals("true") && CommonUtils.checkKey(jobj, "data")) {
				isSucc = true;
				addGoods(jobj.getJSONArray("data"), storageSpace, tmpGoodsList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析闲置商品列表加入 goods，按 ProductID 去重（storageSpace 记录已加入的商品及其序号）
	 */
	public static void addGoods(JSONArray jarr, HashMap<String, String> storageSpace, List<SecondHandListBean> goods)
			throws JSONException {
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject obj = jarr.getJSONObject(i);
			SecondHandListBean bean = new SecondHandListBean();
			// optString turns a missing field into an empty string, so items without a ProductID
			// all share the key "" and only the first of them is kept.
			bean.setProductID(obj.optString("ProductID"));
			bean.setProductTitle(obj.optString("ProductTitle"));
			bean.setGoodsPrice(obj.optString("ProductPrice"));
			bean.setGoodsImg(obj.optString("Thumbnail"));
			bean.setOldDegree(obj.optString("OldDegree"));
			bean.setProductStateID(obj.optString("ProductStateID"));
			bean.setDiscount(obj.optString("Discount"));
			bean.setOriginalPrice(obj.optString("OriginalPrice"));
			bean.setLikeState(obj.optString("LikeState"));
			if (!storageSpace.containsKey(bean.getProductID())) {
				goods.add(bean);
				// The stored value is the map size before insertion, so the first three distinct
				// products get "0", "1" and "2".
				storageSpace.put(bean.getProductID(), storageSpace.size() + "");
			}
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// The refresh indicator is stopped whether or not the request succeeded.
		listView.onRefreshComplete();
		if (isSucc) {
			if (!Util.isEmpty(headViewUrl) || !Util.isEmpty(headViewContent)) {
				headView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(headViewUrl, headViewImg);
				headViewTv.setText(headViewContent);
			}
			// goodsList is only emptied for page 1, so a pull-down swaps in the fresh first page
			// while pull-ups append to it.
			if (PageIndex == 1) {
				goodsList.clear();
			}
			goodsList.addAll(tmpGoodsList);
			adapter.Refresh(goodsList);
			// With PerPageCount 20 and PageCount 12 only pull-down stays enabled; with PageCount
			// 20 or more PageIndex advances and both directions are enabled, so a pull-up fetches
			// the next page.
			if (pageCount < perPageCount) {
				listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			} else {
				PageIndex++;
				listView.setMode(Mode.BOTH);
			}
			// The empty-state frame appears only when the merged list is empty, not when a later
			// page adds nothing.
			if (goodsList.size() == 0) {
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errText.setText("没有符合条件的商品");
			} else {
				frame.setVisibility(View.GONE);
			}
		} else {
			SToast.showToast("网络异常，请稍后重试", this);
		}
		isSucc = false;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down starts over with page 1, Maxvalue "1" and an empty map, so products seen
		// before can be listed again.
		PageIndex = 1;
		maxValue = "1";
		storageSpace.clear();
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the PageIndex that the last successful onNetComplete already advanced.
		getData();
	}
}
