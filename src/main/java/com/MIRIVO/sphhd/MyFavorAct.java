/*
 * Shows the customer's liked products in a pull-to-refresh list backed by Customer/MyLike. Pulling
 * down resets PageIndex and maxValue and clears storageSpace before calling getData; pulling up
 * requests the current PageIndex. onNetResult parses each reply into tmpGoodsList and skips
 * product IDs already in storageSpace. onNetComplete then merges that buffer into goodsList and
 * updates the paging mode and the empty state. A LikeReceiver, registered for the screen's whole
 * lifetime, updates a listed product's like state when a broadcast names it, finding its row
 * through the index stored in storageSpace.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的喜欢界面
 */
public class MyFavorAct extends BaseTouchBackActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, OnNetResultListener {

	// 返回按钮
	private ImageButton backBtn;
	// 标题
	private TextView titleTv;
	// 喜欢列表PullToRefreshListView
	private PullToRefreshListView favorLv;
	// 商品列表适配器
	private SecondHandListAdapter adapter;
	// PageIndex
	private int PageIndex = 1;
	// Maxvalue
	private String maxValue;
	// 网络请求数据
	private NetController mNetController;
	// 清单
	private List<SecondHandListBean> goodsList;
	// cache
	private List<SecondHandListBean> tmpGoodsList;
	// 一个商品
	private SecondHandListBean bean;
	// isSucc
	private boolean isSucc;
	// 网络错误相关
	private ImageView errImg;
	/**
	 * frame wraps errImg and errText; onNetComplete shows it only when the list is empty.
	 */
	private TextView errText;
	private RelativeLayout frame;
	// 一个用来检测是否重复拉取的映射表
	private HashMap<String, String> storageSpace;
	// 每页数据
	private int perPageCount;
	// 总页数
	private int pageCount;
	// 广播接收者
	private LikeReceiver likeReceiver;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_favor);
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
				getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(
					getIntent().getStringExtra("key_modularType"), "1",
					getIntent().getStringExtra("key_advertID"), null);
		}
		// Registered here and unregistered in onDestroy, so like broadcasts are handled as long as
		// this screen exists, even when it is not in front.
		registReceiver();
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		unRegistReceiver();
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		favorLv = (PullToRefreshListView) findViewById(R.id.activity_my_favorLv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		// 网络错误提示
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
	}

	@Override
	protected void init() {
		storageSpace = new HashMap<String, String>();
		titleTv.setText("我的喜欢");
		backBtn.setOnClickListener(this);
		goodsList = new ArrayList<SecondHandListBean>();
		tmpGoodsList = new ArrayList<SecondHandListBean>();
		if (mNetController == null) {
			mNetController = new NetController();
		}
		adapter = new SecondHandListAdapter(goodsList, this);
		favorLv.setAdapter(adapter);
		favorLv.setOnRefreshListener(this);
		// Only pull-down is allowed until a reply shows that more pages may follow.
		favorLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Putting the list into the refreshing state is the only load trigger in init.
		favorLv.setRefreshing(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		default:
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// maxValue "1" is sent with the first page; the reply's Maxvalue replaces it and is reused
		// for later pages.
		PageIndex = 1;
		maxValue = "1";
		// Clearing the seen-ID map lets first-page products be accepted again and restarts the row
		// indexes at 0.
		if (storageSpace != null) {
			storageSpace.clear();
		} else {
			storageSpace = new HashMap<String, String>();
		}
		getData();
	}

	// 加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the PageIndex advanced by the last successful onNetComplete.
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Empties the buffer left from the previous reply, so only this reply's new items get
		// appended.
		if (tmpGoodsList.size() > 0) {
			tmpGoodsList.clear();
		}
		String[] keys = mNetController.getStrArr("PageIndex", "Maxvalue",
				"CustomerID");
		String[] values = mNetController.getStrArr(PageIndex + "", maxValue,
				PreferenceUtils.getCustomerID(this) == null ? "" : PreferenceUtils.getCustomerID(this));
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/MyLike", param, this, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case 0:
			// 喜欢列表数据
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				// 取得Maxvalue
				if (CommonUtils.checkKey(jobj, "Maxvalue")) {
					// Maxvalue is taken only from the first page's reply, so later pages send that
					// same value.
					if (PageIndex == 1) {
						maxValue = jobj.getString("Maxvalue");
					}
				}
				if (CommonUtils.checkKey(jobj, "PerPageCount")) {
					perPageCount = jobj.getInt("PerPageCount");
				}
				if (CommonUtils.checkKey(jobj, "PageCount")) {
					pageCount = jobj.getInt("PageCount");
				}
				// 取得成功标识
				if (jobj.has("Success")) {
					// Only Success "true" fills tmpGoodsList, and a success reply without a data
					// array sets isSucc false. Any other Success value leaves isSucc as the last
					// onNetComplete reset it, which is false.
					if (jobj.getString("Success").equals("true")) {
						isSucc = true;
						if (CommonUtils.checkKey(jobj, "data")) {
							JSONArray jarr = jobj.getJSONArray("data");
							for (int i = 0; i < jarr.length(); i++) {
								JSONObject obj = jarr.getJSONObject(i);
								bean = new SecondHandListBean();
								if (CommonUtils.checkKey(obj, "ProductID")) {
									bean.setProductID(obj
											.getString("ProductID"));
								}
								if (CommonUtils.checkKey(obj, "ProductTitle")) {
									bean.setProductTitle(obj
											.getString("ProductTitle"));
								}
								if (CommonUtils.checkKey(obj, "ProductPrice")) {
									bean.setGoodsPrice(obj
											.getString("ProductPrice"));
								}
								if (CommonUtils.checkKey(obj, "Thumbnail")) {
									bean.setGoodsImg(obj.getString("Thumbnail"));
								}
								if (CommonUtils.checkKey(obj, "OldDegree")) {
									bean.setOldDegree(obj
											.getString("OldDegree"));
								}
								if (CommonUtils.checkKey(obj, "ProductStateID")) {
									bean.setProductStateID(obj
											.getString("ProductStateID"));
								}
								if (CommonUtils.checkKey(obj, "Discount")) {
									bean.setDiscount(obj.getString("Discount"));
								}
								if (CommonUtils
										.checkKey(obj, "OriginalPrice")) {
									bean.setOriginalPrice(obj
											.getString("OriginalPrice"));
								}
								if (CommonUtils.checkKey(obj, "LikeState")) {
									bean.setLikeState(obj
											.getString("LikeState"));
								}
								// 检查先前是都添加过这条数据
								if (!storageSpace.containsKey(bean
										.getProductID())) {
									tmpGoodsList.add(bean);
									storageSpace.put(bean.getProductID(),
											storageSpace.size() + "");
								}
							}
						} else {
							isSucc = false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case 0:
			// 关闭刷新
			favorLv.onRefreshComplete();
			if (isSucc) {
				// 第一页时需要清空原有的数据
				if (goodsList.size() >= 0 && PageIndex == 1) {
					goodsList.clear();
				}
				goodsList.addAll(tmpGoodsList);
				adapter.Refresh(goodsList);

				// 如果此次下载不满页面
				if (pageCount < perPageCount) {
					// 则标志位为下拉刷新
					favorLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				} else {
					// 加载页数久自加，等待下次加载最新数据
					PageIndex++;
					// 标志位设为两端
					favorLv.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// The empty state appears only after a successful reply leaves goodsList empty; a
				// failure keeps the current list and just shows a toast.
				if (goodsList.size() == 0) {
					frame.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.VISIBLE);
					errText.setVisibility(View.VISIBLE);
					errText.setText("您还没有收藏呢～");
					favorLv.setVisibility(View.GONE);
				}else{
					frame.setVisibility(View.GONE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					favorLv.setVisibility(View.VISIBLE);
				}
			}else{
				SToast.showToast("网络异常，请稍后重试", this);
			}
			// Reset so that the next reply counts as a failure unless it proves success.
			isSucc = false;
			break;

		default:
			break;
		}
	}

	// 广播用来更新喜欢状态
	private void registReceiver() {	
		// The null check keeps registration to a single receiver.
		if (likeReceiver == null) {
			likeReceiver = new LikeReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_like");
			registerReceiver(likeReceiver, filter);
		}
	}

	private void unRegistReceiver() {
		if (likeReceiver != null) {
			unregisterReceiver(likeReceiver);
		}
	}

	class LikeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Acts only when both extras are present and the product ID is in storageSpace.
				// The stored index string is parsed to select the adapter item, whose like state
				// is replaced before the list redraws.
				if (intent.getAction().equals("com.MIRIVO.sphhd.action_like")) {
					String likeStatus = intent.getStringExtra("key_like_state");
					String productID = intent.getStringExtra("key_product_id");
					if (productID != null && likeStatus != null && storageSpace != null&&storageSpace.containsKey(productID)) {
						String position = storageSpace.get(productID);
						adapter.getItem(Integer.parseInt(position)).setLikeState(likeStatus);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

}
