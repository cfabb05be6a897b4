/*
 * Shows one special-topic page as a pull-to-refresh list that loads page by page, and shares the
 * page to Weibo through a share dialog. A pull-down calls onPullDownToRefresh, which resets paging
 * before calling request, while a pull-up calls request without reset. The network controller
 * calls back onNetResult, which parses the items into specialDetailList and stores the outcome in
 * isSuc and msg, and then onNetComplete, which reads those fields, hands the list to the adapter
 * and moves pageIndex on. Items that follow the two-column recommendation section build up in
 * lastedList across pages and are only shown once the last page has loaded.
 */
package com.MIRIVO.sphhd;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.SpecialDetailAdapter;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.ProductBean;
import com.MIRIVO.sphhd.bean.SpecialDetailBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.AccessTokenKeeper;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.util.WeiboUtils;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDetailAct extends BaseTouchBackActivity implements
		View.OnClickListener, WeiboAuthListener,RequestListener,PullToRefreshBase.OnRefreshListener2<ListView>,OnNetResultListenerV170{
	
	private PullToRefreshListView refreshLv;
	
	private ImageButton backBtn;
	private ImageButton shareBtn;
	private TextView titleTv;
	
	//微博验证对象
	private Oauth2AccessToken mAccessToken;
	
	//分享的内容
	private SharedDialog sharedDialog;
	private String shareImgUrl;
	private String shareUrl;
	private String title;
	private String desc;
	
	private SpecialDetailAdapter adapter;
	
	private final int FLAG_PULL_DOWN = 0x123;
	private final int FLAG_PULL_UP = 0x124;
	private int pageIndex=1;
	private NetControllerV170 mNetController;
	private ArrayList<SpecialDetailBean> specialDetailList;
	private String specialTopicId;
	private boolean isSuc=false;
	private String msg=null;
	private boolean isHaveDoubleList=false;
	private int totalPageNumber=1;
	//最新推荐
	private ArrayList<SpecialDetailBean> lastedList;
	
	/**
	 * Removes this activity from the ExitAppUtils registry that setContentView added it to.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}
	@Override
	protected void setContentView() {
		ExitAppUtils.getInstance().addActivity(this);
		if(Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))){
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1",
					getIntent().getStringExtra("key_advertID"), null);
		}
		setContentView(R.layout.activity_special_detail_main);
	}

	@Override
	protected void findView() {
		refreshLv = (PullToRefreshListView)findViewById(R.id.activity_special_detail_refreshLv);
		shareBtn = (ImageButton)findViewById(R.id.activity_special_detail_main_shareBtn);
		backBtn = (ImageButton)findViewById(R.id.activity_special_detail_main_backBtn);
		titleTv = (TextView)findViewById(R.id.activity_special_detail_main_titleTv);
	}

	@Override
	protected void init() {
		// Title, share image, share link and description all come from the launching intent and
		// are reused by the share flow.
		title = getIntent().getStringExtra("key_title");
		shareImgUrl = getIntent().getStringExtra("shareImg");
		shareUrl = getIntent().getStringExtra("shareUrl");
		desc = getIntent().getStringExtra("desc");
		if(title!=null){
			titleTv.setText(title);
		}
		// With no share link there is nothing to share, so the share button is hidden; a null
		// title just leaves the title view's text unchanged.
		if(shareUrl==null || shareUrl.equals("")){
			shareBtn.setVisibility(View.GONE);
		}
		
		backBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		
		specialTopicId = getIntent().getStringExtra("specialTopicId");
		
		lastedList = new ArrayList<SpecialDetailBean>();
		initRefreshLv();
	}
	
	/**
	 * Starts in pull-down-only mode; onNetComplete switches to BOTH once the server reports more
	 * pages than pageIndex.
	 */
	private void initRefreshLv(){
		adapter = new SpecialDetailAdapter();
		refreshLv.setAdapter(adapter);
		refreshLv.setOnRefreshListener(this);
		//滑动时暂停图片加载
		refreshLv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		refreshLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		
		// The controller is created only once and reused by every request.
		if(mNetController==null){
			mNetController = new NetControllerV170();
		}
		refreshLv.setRefreshing(true);
	}
	/**
	 * When the activity comes back to the foreground after a share dialog was created, that dialog
	 * and any loading dialog are closed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(null!=sharedDialog){
			sharedDialog.dismiss();
			ViewUtils.dismissLoadingDialog(SpecialDetailAct.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_special_detail_main_backBtn:
			back();
			break;
		case R.id.activity_special_detail_main_shareBtn:
			// The share image loads off the main thread; the dialog opens without it if it fails.
			ImageLoader.getInstance().loadImage(shareImgUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					sharedDialog = Util.showSharedDialog(SpecialDetailAct.this, loadedImage, title, desc, shareUrl,
							null, SpecialDetailAct.this, SpecialDetailAct.this);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					onLoadingComplete(imageUri, view, null);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called with the response of a finished Weibo share request: clears the loading dialog,
	 * confirms success and closes the share dialog.
	 */
	@Override
	public void onComplete(String response) {
		ViewUtils.dismissLoadingDialog(SpecialDetailAct.this);
		SToast.showToast("分享成功", SpecialDetailAct.this);
		
		if(null!=sharedDialog){
			sharedDialog.dismiss();
		}
	}
	@Override
	public void onCancel() {
		SToast.showToast("取消授权", SpecialDetailAct.this);
	}
	/**
	 * Authorization result: a valid token is saved and the share is sent straight away; an invalid
	 * one passes the "code" value (empty if absent) to WindowUtils.
	 */
	@Override
	public void onComplete(Bundle values) {
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken(SpecialDetailAct.this, mAccessToken);
			SToast.showToast("授权成功", SpecialDetailAct.this);

			// The share text is a fixed Chinese phrase when the title is null or empty, otherwise
			// the title followed directly by the share link with no separator.
			WeiboUtils.share2Weibo((title==null||title.equals(""))?"分享给你，点开看看":title+shareUrl, this, SpecialDetailAct.this,this,this,null);
			if(null!=sharedDialog){
				sharedDialog.showDialog();
			}
		} else {
			String code = values.getString("code", "");
			WindowUtils.setText(code);
			SToast.showToast("授权失败", SpecialDetailAct.this);
		}
	}
	@Override
	public void onWeiboException(WeiboException e) {
		WindowUtils.setText(e.getMessage());
		ViewUtils.dismissLoadingDialog(SpecialDetailAct.this);
		try {
			JSONObject jobj = new JSONObject(e.getMessage());
			if(CommonUtils.checkKey(jobj, "error_code")){
				String error_code = jobj.getString("error_code");
				//系统限制
				if("20019".equals(error_code)){
					SToast.showToast("不要太贪心哦，发一次就够啦", SpecialDetailAct.this);
				}else{
					SToast.showToast("分享失败了", SpecialDetailAct.this);
				}
			}else{
				SToast.showToast("分享失败了", SpecialDetailAct.this);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			SToast.showToast("分享失败了", SpecialDetailAct.this);
		}
		if(null!=sharedDialog){
			sharedDialog.dismiss();
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		//重置数据
		pageIndex=1;
		isHaveDoubleList=false;
		totalPageNumber=1;
		lastedList = new ArrayList<SpecialDetailBean>();
		
		request(FLAG_PULL_DOWN);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP);
	}
	
	/**
	 * Sends pageIndex with requestModel -1 for a pull-down and 1 for a pull-up, and passes the
	 * flag on so both callbacks know which gesture started the request. If building the parameters
	 * throws, the exception is only logged and no request is sent.
	 */
	private void request(int flag){
		String[] keys = mNetController.getStrArr("specialTopicId","pageIndex","requestModel");
		Object[] values = mNetController.getObjArr(specialTopicId,pageIndex,(flag==FLAG_PULL_DOWN?-1:1));
		try {
			String param = mNetController.getParams(keys, values);
			mNetController.requestNet("specialTopic/detail", param, this, false, false, flag,null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadCache(Object obj) {
	}
	@Override
	public void onNetResult(BaseParamBean baseBean, int flag) {
		specialDetailList = new ArrayList<SpecialDetailBean>();
		if(baseBean.getCode()==NetConstant.ERROR_CODE_OK){
			isSuc=true;
			JSONObject dataObj = baseBean.getData(); 
			try {
				if(CommonUtils.checkKey(dataObj, "specialTopicList")){
					JSONArray specialTopicArr = dataObj.getJSONArray("specialTopicList");
					if(null!=specialTopicArr && specialTopicArr.length()>0){
						for(int i=0;i<specialTopicArr.length();i++){
							JSONObject specialObj = specialTopicArr.getJSONObject(i);
							SpecialDetailBean sdBean = new SpecialDetailBean();
							if(CommonUtils.checkKey(specialObj, "type")){
								sdBean.setType(specialObj.getString("type"));
								
								//1、栏目名称解析
								if(sdBean.getType().equals("1")){
									if(CommonUtils.checkKey(specialObj, "ratio")){
										sdBean.setRatio(specialObj.getDouble("ratio"));
									}
									if(CommonUtils.checkKey(specialObj, "imgUrl")){
										sdBean.setImgUrl(specialObj.getString("imgUrl"));
									}
									if(CommonUtils.checkKey(specialObj, "protocalUrl")){
										sdBean.setProtocalUrl(specialObj.getString("protocalUrl"));
									}
								}
								//	2、广告解析
								else if(sdBean.getType().equals("2")){
									if(CommonUtils.checkKey(specialObj, "desc")){
										sdBean.setDesc(specialObj.getString("desc"));
									}
									if(CommonUtils.checkKey(specialObj, "style")){
										sdBean.setStyle(specialObj.getString("style"));
									}
									if(CommonUtils.checkKey(specialObj, "fontColor")){
										sdBean.setFontColor(specialObj.getString("fontColor"));
									}
									if(CommonUtils.checkKey(specialObj, "protocalUrl")){
										sdBean.setProtocalUrl(specialObj.getString("protocalUrl"));
									}
								}
								//	3、商品解析
								else if(sdBean.getType().equals("3")){
									if(CommonUtils.checkKey(specialObj, "imgUrl")){
										sdBean.setImgUrl(specialObj.getString("imgUrl"));
									}
									if(CommonUtils.checkKey(specialObj, "titleName")){
										sdBean.setTitleName(specialObj.getString("titleName"));
									}
									if(CommonUtils.checkKey(specialObj, "degree")){
										sdBean.setDegree(specialObj.getString("degree"));
									}
									if(CommonUtils.checkKey(specialObj, "price")){
										sdBean.setPrice(specialObj.getString("price"));
									}
									if(CommonUtils.checkKey(specialObj, "protocalUrl")){
										sdBean.setProtocalUrl(specialObj.getString("protocalUrl"));
									}
								}
								//	4、分两列解析，亮点在于请求是一列，最新推荐是两列，只解析最新推荐栏目
								else if(sdBean.getType().equals("4")){
									if(CommonUtils.checkKey(specialObj, "totalPageNumber")){
										totalPageNumber=specialObj.getInt("totalPageNumber");
									}
									
									if(CommonUtils.checkKey(specialObj, "productList")){
										JSONArray productArr = specialObj.getJSONArray("productList");
										if(null!=productArr && productArr.length()>0){
											
											//表明当前最新推荐栏目是第一次出现
											if(!isHaveDoubleList){
												isHaveDoubleList = true;
												//加入标题
												specialDetailList.add(sdBean);
											}
											
											//显示成两列
											ArrayList<ProductBean> productList = parseProductList(specialObj);
											if(productList!=null){
												// addAll compiles only because ProductBean is a
												// subtype of SpecialDetailBean, so headers and
												// product rows share one list.
												specialDetailList.addAll(productList);
											}
										}
									}
								}
								//5、品牌解析
								else if(sdBean.getType().equals("5")){
									if(CommonUtils.checkKey(specialObj, "ratio")){
										sdBean.setRatio(specialObj.getDouble("ratio"));
									}
									if(CommonUtils.checkKey(specialObj, "imgUrl")){
										sdBean.setImgUrl(specialObj.getString("imgUrl"));
									}
									if(CommonUtils.checkKey(specialObj, "protocalUrl")){
										sdBean.setProtocalUrl(specialObj.getString("protocalUrl"));
									}
								}
							}
							// Type-4 beans never enter the list here. Other items go to the
							// visible list until the recommendation section has begun, and after
							// that to lastedList. Example: a page of types [1, 3, 4 with 5
							// products, 5] gives a list of item 1, item 3, the header and 3
							// product rows, and lastedList gets item 5.
							if(!sdBean.getType().equals("4")){
								//因为最新推荐要单独成一个list
								if(!isHaveDoubleList){
									specialDetailList.add(sdBean);
								}else{
									lastedList.add(sdBean);
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			isSuc=false;
			msg = baseBean.getMsg();
		}
		
	}
	
	/**
	 * Packs consecutive products into rows of two: an even index starts a new ProductBean and
	 * fills its left fields, and an odd index fills the right fields of the same bean. Returns
	 * null when the array is empty or parsing throws.
	 */
	private ArrayList<ProductBean> parseProductList(JSONObject specialObj){
		try {
			JSONArray productArr = specialObj.getJSONArray("productList");
			if(null!=productArr && productArr.length()>0){
				ArrayList<ProductBean> productList = new ArrayList<ProductBean>();
				ProductBean productBean=null;
				for(int j=0;j<productArr.length();j++){
					JSONObject productObj = productArr.getJSONObject(j);
					if(j%2==0){
						productBean = new ProductBean();
					}
					if(CommonUtils.checkKey(productObj, "productId")){
						if(j%2==0){
							productBean.setLeftProductId(productObj.getString("productId"));
						}else{
							productBean.setRightProductId(productObj.getString("productId"));
						}
					}
					if(CommonUtils.checkKey(productObj, "imgUrl")){
						if(j%2==0){
							productBean.setLeftImgUrl(productObj.getString("imgUrl"));
						}else{
							productBean.setRightImgUrl(productObj.getString("imgUrl"));
						}
					}
					if(CommonUtils.checkKey(productObj, "degree")){
						if(j%2==0){
							productBean.setLeftDegree(productObj.getString("degree"));
						}else{
							productBean.setRightDegree(productObj.getString("degree"));
						}
					}
					if(CommonUtils.checkKey(productObj, "desc")){
						if(j%2==0){
							productBean.setLeftDesc(productObj.getString("desc"));
						}else{
							productBean.setRightDesc(productObj.getString("desc"));
						}
					}
					if(CommonUtils.checkKey(productObj, "brand")){
						if(j%2==0){
							productBean.setLeftBrand(productObj.getString("brand"));
						}else{
							productBean.setRightBrand(productObj.getString("brand"));
						}
					}
					if(CommonUtils.checkKey(productObj, "price")){
						if(j%2==0){
							productBean.setLeftPrice(productObj.getString("price"));
						}else{
							productBean.setRightPrice(productObj.getString("price"));
						}
					}
					if(CommonUtils.checkKey(productObj, "favor")){
						if(j%2==0){
							productBean.setLeftFavor(productObj.getString("favor"));
						}else{
							productBean.setRightFavor(productObj.getString("favor"));
						}
					}
					if(CommonUtils.checkKey(productObj, "stateId")){
						if(j%2==0){
							productBean.setLeftStateId(productObj.getString("stateId"));
						}else{
							productBean.setRightStateId(productObj.getString("stateId"));
						}
					}
					if(CommonUtils.checkKey(productObj, "propertyId")){
						if(j%2==0){
							productBean.setLeftPropertyId(productObj.getString("propertyId"));
						}else{
							productBean.setRightPropertyId(productObj.getString("propertyId"));
						}
					}
					// A row is added after its right half, or at the last element. So 5 products
					// give 3 rows, the third with only left fields set.
					if(j%2!=0||j==productArr.length() - 1){
						productList.add(productBean);
					}
				}
				return productList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void onNetComplete(boolean isNeedSaveCache, int flag) {
		refreshLv.onRefreshComplete();
		if(isSuc){			
			//如果在最后一页，将最新推荐列表加入
			if(pageIndex>=totalPageNumber){
				specialDetailList.addAll(lastedList);
			}
			switch(flag){
			case FLAG_PULL_DOWN:
				// An empty page leaves the adapter untouched, so a pull-down that returns nothing
				// keeps the old rows on screen.
				if(specialDetailList!=null && specialDetailList.size()>0){
					adapter.refreshData(specialDetailList);
				}
				break;
			case FLAG_PULL_UP:
				if(specialDetailList!=null && specialDetailList.size()>0){
					adapter.loadMore(specialDetailList);
				}
				break;
			}
			
			// pageIndex is advanced only while more pages remain. Example: with 3 pages, success
			// at 1 makes it 2 and turns pull-up on; success at 3 keeps 3 and turns pull-up off.
			if(pageIndex>=totalPageNumber){
				refreshLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
				//不需要增加，因为加载最后一页的时候，已经没有下一页了
			}else{
				pageIndex++;
				refreshLv.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}else{
			SToast.showToast(msg, SpecialDetailAct.this);
		}
		isSuc=false;
		msg=null;
	}
}
