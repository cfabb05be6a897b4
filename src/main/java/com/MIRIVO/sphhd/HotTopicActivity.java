/*
 * Shows a paged, pull-to-refresh list of adverts of one type, chosen by the "From" extra, and
 * loaded from HomePage/GetAdvertList through NetController. getData sends the type, the page index
 * and maxValue. onNetResult parses the response into tmpList and records success and paging
 * numbers. onNetComplete then moves those rows into list, updates pageIndex and the pull mode, and
 * clears the buffer. Tapping a row uploads a browse record through GuestUtil and opens a screen
 * chosen by the row's AdvertType code.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.HotTopicAdapter;
import com.MIRIVO.sphhd.bean.HotTopicBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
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
 * 热门活动  热门专题
 *
 */
public class HotTopicActivity extends BaseTouchBackActivity implements View.OnClickListener,OnNetResultListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener{

	private ImageButton back,rightBtn;
	private TextView titleT;
	private PullToRefreshListView listView ;
	/**
	 * Carries the parse outcome from onNetResult to onNetComplete, which resets it to false after
	 * each response.
	 */
	private boolean isSucc;
	private HotTopicAdapter adapter;
	/**
	 * list is what the adapter shows; tmpList only buffers rows from one response until
	 * onNetComplete merges them.
	 */
	private List<HotTopicBean> list,tmpList;
	private int intentAction;
	private static final int DATA_FLAG = 0x123;
	private String homeType;
	/**
	 * pageIndex is the next page to request; perPageCount and pageCount start at 20 and 0 and are
	 * overwritten by the server when it sends them.
	 */
	private int perPageCount = 20,pageCount=0,pageIndex = 1;
	/**
	 * Sent with every request; a pull-down resets it to "1", and the first-page response may
	 * replace it.
	 */
	private String maxValue;
	private NetController mNetController;

	@Override
	protected void setContentView() {
		setContentView(R.layout.act_hot_topic);

		//广告页上报
		if(Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),getIntent().getStringExtra("key_modularType")))
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1",getIntent().getStringExtra("key_advertID"),null);

		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		titleT = (TextView) findViewById(R.id.top_bar_titleTv);
		listView = (PullToRefreshListView) findViewById(R.id.act_hot_topic_listview);
	}

	@Override
	protected void init() {
		intentAction = getIntent().getIntExtra("From", 0);
		// A missing "From" extra defaults to 0 (hot topics, type "4"); 1 means hot events, type
		// "3"; any other value leaves the title and homeType unset.
		if(intentAction == 0){
			titleT.setText("热门专题");
			homeType = "4";
		}else if(intentAction == 1){
			titleT.setText("热门活动");
			homeType = "3";
		}
		back.setOnClickListener(this);
		list = new ArrayList<HotTopicBean>();
		tmpList = new ArrayList<HotTopicBean>();
		rightBtn.setVisibility(View.INVISIBLE);
		adapter = new HotTopicAdapter(this, list,homeType);
		listView.setAdapter(adapter);
		// BOTH allows a pull-down reload and a pull-up for the next page; onNetComplete narrows
		// this once paging says no more pages follow.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setRefreshing(true);
	}

	private void getData(){
		// keys and values are matched by position, so the two argument lists must stay in the same
		// order.
		String [] keys = mNetController.getStrArr("AdvertType","PageIndex","Maxvalue");
		String [] values = mNetController.getStrArr(homeType,String.valueOf(pageIndex),maxValue);
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("HomePage/GetAdvertList", param, this, DATA_FLAG);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		back();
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
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			// Success is compared as the string "true", so any other value or a missing key takes
			// the error branch.
			if (jobj.has("Success")&&jobj.getString("Success").equals("true")) {
				isSucc = true;

				// Maxvalue is taken only from the first page, so later pages send back the value
				// page 1 returned.
				if (CommonUtils.checkKey(jobj, "Maxvalue")&&pageIndex == 1) {
					maxValue = jobj.getString("Maxvalue");
				}
				if(CommonUtils.checkKey(jobj, "PerPageCount"))perPageCount = jobj.getInt("PerPageCount");
				if(CommonUtils.checkKey(jobj, "PageCount"))pageCount = jobj.getInt("PageCount");

				if (jobj.has("data")) {
					JSONArray jarr = jobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						HotTopicBean bean = new HotTopicBean();
						JSONObject obj = jarr.getJSONObject(i);
						if (obj.has("ImageUrl")) {
							bean.setImageUrl(obj.getString("ImageUrl"));
						}
						if (obj.has("HomeDescription")) {
							bean.setTitle(obj.getString("HomeDescription"));
						}
						if (obj.has("AdvertTime")) {
							bean.setTime(obj.getString("AdvertTime"));
						}
						if (obj.has("AdvertType")) {
							bean.setAdvertType(obj.getString("AdvertType"));
						}
						if (obj.has("Parameter")) {
							bean.setParameter(obj.getString("Parameter"));
						}
						if (obj.has("AdvertCategory")) {//按钮文字
							bean.setButtonText(obj.getString("AdvertCategory"));
						}
						if (obj.has("ShareUrl")) {
							bean.setShareUrl(obj.getString("ShareUrl"));
						}
						if (obj.has("AdvertID")) {//广告id，统计用
							bean.setAdvertID(obj.getString("AdvertID"));
						}
						// HomeDescription is stored twice, as the title and as homeDescription;
						// onItemClick and the launched screens read both.
						if (obj.has("HomeDescription")) {//广告标题，对应bean中的getTitle()
							bean.setHomeDescription(obj.getString("HomeDescription"));
						}
						// Rows collect in tmpList and reach list only in onNetComplete, and only
						// when isSucc is true.
						tmpList.add(bean);
					}
				}
			} else {
				isSucc = false;
				if (jobj.has("ErrorMessage")) {
					SToast.showToast(jobj.getString("ErrorMessage"), this);
				}else {
					SToast.showToast(R.string.net_err, this);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		listView.onRefreshComplete();
		if (isSucc) {
			// Page 1 replaces the rows, later pages add to them.
			if(pageIndex==1)list.clear();
			list.addAll(tmpList);
			// With perPageCount 20, a PageCount of 5 switches to pull-down only; a PageCount of 20
			// raises pageIndex to 2 and keeps pull-up enabled.
			if(pageCount<perPageCount){
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}else{
				pageIndex++;
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			adapter.Refresh(list);

			// The item click listener is attached only after a successful load.
			listView.setOnItemClickListener(this);
			// Clearing the buffer stops the next page from adding these rows again.
			if(tmpList!=null&&tmpList.size()>0)tmpList.clear();//清空临时list

		}else {
			// The list stays visible after a failed load so the user can pull to retry.
			listView.setVisibility(View.VISIBLE);
		}
		// Reset so the next response starts from a failed state until it proves success.
		isSucc = false;
	}


	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Restarts paging from page 1 with maxValue "1"; the response then replaces the whole
		// list.
		pageIndex = 1;
		maxValue = "1";
		getData();
	}


	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the pageIndex that onNetComplete already advanced after the last full page.
		getData();
	}

	//跳转
	private void toNextAct(HotTopicBean bean,String BrowseEntryID){
		if(bean!=null){

			Intent intent = null;



			// Codes 0001 to 0006 build an intent that the block at the end starts; 0007 and 0008
			// do nothing; 0009 and 1001 start their own activities.
			if (bean.getAdvertType().equals("0001")) {
				intent = new Intent(this, WareDetailActivity.class);
				intent.putExtra("parameters", bean.getParameter());
				intent.putExtra("from", 0);
			}
			else if (bean.getAdvertType().equals("0002")) {
				intent = new Intent(this, SecondHandWareDetailAct.class);
				intent.putExtra("parameters", bean.getParameter());
				intent.putExtra("from", 0);
			}
			else if (bean.getAdvertType().equals("0003")) {
				intent = new Intent(this, CleanAndMaintainAct.class);
				intent.putExtra("parameters", bean.getParameter());
			}
			else if (bean.getAdvertType().equals("0004")) {
				// Only type 0004 passes the browse entry ID and the advert ID on to the brand
				// list.
				intent = new Intent(this, SecondBrandListAct2.class);
				intent.putExtra("parameters", bean.getParameter());
				intent.putExtra("HomeDescription", bean.getTitle());
				intent.putExtra("key_BrowseEntryID", BrowseEntryID);
				intent.putExtra("key_advertID", bean.getAdvertID());
			}

			else if (bean.getAdvertType().equals("0005")) {
				intent = new Intent(this, SecondBrandListAct2.class);
				intent.putExtra("parameters", bean.getParameter());
				intent.putExtra("HomeDescription", bean.getTitle());
			}
			else if (bean.getAdvertType().equals("0006")) {
				intent = new Intent(this, WebViewClientAct.class);
				intent.putExtra("key_url", bean.getParameter());//url
				intent.putExtra("key_title", bean.getTitle());//标题
				intent.putExtra("shareUrl", bean.getShareUrl());//分享
				intent.putExtra("shareImg", bean.getImageUrl());//分享图片
				intent.putExtra("key_advertID", bean.getAdvertID());//统计
			}
			else if (bean.getAdvertType().equals("0007")) {
				// 0007 不跳转
			}
			else if (bean.getAdvertType().equals("0008")) {
				// 0008 不跳转
			}
			else if (bean.getAdvertType().equals("0009")) {// 0009，则进入 发布闲置

				// When the user is logged in, the release screen opens; otherwise the login screen
				// opens instead.
				if (PreferenceUtils.isLogin(this)) {
					intent = new Intent(this, ReleaseSecondHandAct.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
					// Set to null so the shared block below does not start a second activity.
					intent = null;
				} else {
					intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
					intent = null;
				}

			}

			else if("1001".equals(bean.getAdvertType())){   //如果type是1001跳转到WebViewClientAct
				Intent webViewClientIntent = new Intent(this, WebViewClientAct.class);
				webViewClientIntent.putExtra("key_title", bean.getTitle());//标题
				webViewClientIntent.putExtra("key_url", bean.getParameter());//url
				webViewClientIntent.putExtra("key_advertID", bean.getAdvertID());//统计
				webViewClientIntent.putExtra("shareUrl", bean.getShareUrl());//分享
				webViewClientIntent.putExtra("shareImg", bean.getImageUrl());//分享图片
				startActivity(webViewClientIntent);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);

			}

			// Runs only for types that left an intent built; unknown codes fall through with no
			// navigation.
			if (intent != null) {
				startActivity(intent);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//点击事件统计
		GuestUtil.getInstance().uploadHistory(homeType.equals("3")?"home4more_"+position:"home6more_"+position, "1",list.get(position-1).getAdvertID() ,list.get(position-1).getHomeDescription().equals("")&&list.get(position-1).getAdvertType().equals("0002")?"商品详情":list.get(position-1).getHomeDescription());

		//跳转
		toNextAct(list.get(position-1), homeType.equals("3")?"home4more_"+position:"home6more_"+position);
	}

}
