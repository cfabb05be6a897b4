/*
 * Shows one seller's space: a header with avatar, nickname, background image, verification badge,
 * chat and report buttons, above a paged list of that seller's goods that loads more on pull-up.
 * setContentView reads the seller id and registers a like broadcast receiver, findView inflates
 * the list and header layouts, and init wires the listeners, builds fresh lists and sends the
 * first request. Each reply is parsed in onNetResult into fields and a temporary list, then
 * onNetComplete pushes them into the views, so the two callbacks share state through success and
 * tmpGoodsList. storageSpace maps product ids to list positions, which both drops duplicates
 * across pages and lets the receiver update like state. Scrolling fades in the top bar using
 * measured row heights.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.PersonalSpaceListAdapter;
import com.MIRIVO.sphhd.bean.SecondHandListBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.CircleImageView;
import com.MIRIVO.sphhd.widget.dialog.ReportDialog;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh, network-result and scroll listener, so every callback below runs
 * on this one instance and shares its fields.
 */
public class PersonalSpaceAct extends BaseTouchBackActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,OnNetResultListener,AbsListView.OnScrollListener{
	/**控件*/
	private LinearLayout containerLayout;
	private View containerView,headerView,topLine;//底布局，列表头view，顶部分割线
	private LinearLayout topLayout,headerBgLayout;//头布局，头部背景layout
	private ImageButton backBtn;//返回按钮
	private PullToRefreshListView lv;//刷新列表
	private CircleImageView headIv;//头像
	private ImageView authImg,errImg;//认证图片
	private TextView nickNameTv,errText;//用户名，异常
	private TableRow chatBtn;//聊天按钮
	private Button reportBtn;//举报按钮
	private RelativeLayout frame;
	ReportDialog reportDialog;
	
	private String headImgUrl,nickName,easemobID,backgroundImgUrl;//头像url，昵称，聊天id,背景图片
	/**
	 * onNetResult sets this true on a successful reply and back to false when that reply has no
	 * data array; onNetComplete reads it and resets it to false at the end.
	 */
	private boolean success = false;
	/**
	 * page is the next page to ask for; a pull-down resets it to 1, and onNetComplete advances it
	 * only when load-more stays enabled.
	 */
	private int page = 1,pageCount = 0,perPageCount = 0;//分页参数
	/**
	 * Sent with every request; reset to "1" on pull-down and replaced from the reply only while
	 * page is 1, so later pages reuse the first page's value.
	 */
	private String maxValue = "1";//最大值
	private String sellerID;//用户ID
	private View footView;//脚布局
	
	/**
	 * goodsList backs the adapter; tmpGoodsList holds items parsed in onNetResult until
	 * onNetComplete appends them, so parsing never touches the list being shown.
	 */
	private List<SecondHandListBean> goodsList,tmpGoodsList;
	private SecondHandListBean bean;//物品javabean
	private PersonalSpaceListAdapter adapter;//适配器
	private NetController  mNetController;//网络控制器
	/**
	 * Zero hides the verification badge; any other value shows it.
	 */
	private int SupplierStateID;
	/**
	 * Maps product id to its position as a string, taken from the map size at insertion, so the
	 * first three unique ids get "0", "1" and "2", matching their indexes in goodsList.
	 */
	private HashMap<String, String> storageSpace;
	
	private LikeReceiver likeReceiver;
	
	/**
	 * Passed to requestNet and back to the callbacks; pull-down restarts from page one, pull-up
	 * loads the next page.
	 */
	private final int FLAG_PULL_DOWN = 0X123;
	private final int FLAG_PULL_UP = FLAG_PULL_DOWN + 1;
	/**
	 * Receives the header height in arg1 and adds the no-goods layout as a non-selectable footer
	 * sized to the rest of the screen height.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			footView = LayoutInflater.from(PersonalSpaceAct.this).inflate(
					R.layout.no_goods_hint, null);
			// For example, a screen height of 1920 and a header of 800 give a 1120 px footer.
			int height = Util.getHeight(PersonalSpaceAct.this) - msg.arg1;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					height);
			footView.setLayoutParams(params);
			lv.getRefreshableView().addFooterView(footView,null,false);
		};
	};

	@Override
	protected void setContentView() {
		// Registered before the layout is set; the null check in registReceiver prevents a second
		// registration.
		registReceiver();
		ExitAppUtils.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_personal_space_root);
		
		// Uploads a history record only when Util judges the advert and module extras need one.
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))) {
		GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
		}
		

		containerLayout = (LinearLayout) findViewById(R.id.activity_personal_space_container);
		// Read here so that the first request sent from init already has the seller id.
		sellerID = getIntent().getStringExtra("key_seller_id");

	}

	@Override
	protected void findView() {
		// Inflated but not attached; onNetComplete adds it to containerLayout only after a
		// successful reply, so the screen stays empty until then.
		containerView = LayoutInflater.from(this).inflate(R.layout.activity_personal_space, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.personal_space_header, null);
		
		topLayout = (LinearLayout) containerView.findViewById(R.id.activity_personal_space_topLayout);
		topLine = containerView.findViewById(R.id.activity_personal_space_topLine);
		backBtn = (ImageButton) containerView.findViewById(R.id.activity_personal_space_backBtn);
		lv = (PullToRefreshListView) containerView.findViewById(R.id.activity_personal_spaceLv);
		
		headIv = (CircleImageView) headerView.findViewById(R.id.personal_space_header_headIv);
		nickNameTv = (TextView) headerView.findViewById(R.id.personal_space_header_nickNameTv);
		chatBtn = (TableRow) headerView.findViewById(R.id.personal_space_header_chatLayout);
		headerBgLayout = (LinearLayout) headerView.findViewById(R.id.personal_space_header_bgLayout);
		reportBtn = (Button) headerView.findViewById(R.id.personal_space_header_reportBtn);
		authImg = (ImageView) headerView.findViewById(R.id.personal_space_header_auth_bg);
		
		frame = (RelativeLayout) containerView.findViewById(R.id.net_err);
		errText = (TextView) containerView.findViewById(R.id.net_err_textview);
		errImg = (ImageView) containerView.findViewById(R.id.net_err_imageView);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A new intent takes the seller id from the "CustomerID" extra, then re-inflates and
		// re-inits, which builds new lists and requests page one again.
		sellerID = intent.getStringExtra("CustomerID");
		findView();
		init();
	}
	
	@Override
	protected void init() {
		// Removes content left from an earlier seller when re-initialised from onNewIntent.
		containerLayout.removeAllViews();
		backBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
		//设置图标
		Drawable reportDrawable =  getResources().getDrawable(R.drawable.space_report_icon1);
		reportDrawable.setBounds(0, 0, Util.dip2px(this, 16), Util.dip2px(this, 16));
		reportBtn.setCompoundDrawables(reportDrawable, null, null, null);
		//图片文字间距
		reportBtn.setCompoundDrawablePadding(Util.dip2px(this, 3));
		// The controller is kept across re-inits; only the lists and adapter are rebuilt.
		if (mNetController == null) {
			mNetController = new NetController();
		}
		goodsList = new ArrayList<SecondHandListBean>();
		tmpGoodsList = new ArrayList<SecondHandListBean>();
		adapter = new PersonalSpaceListAdapter(goodsList, this);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(this);
		// Only pulling from the end is enabled, so a pull triggers load-more; onNetComplete later
		// toggles between this and DISABLED.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv.setOnScrollListener(this);
		lv.getRefreshableView().addHeaderView(headerView,null,false);//设置头布局
		storageSpace = new HashMap<String, String>();
		//头部背景高度根据屏幕宽度缩放
		AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Util.getwidth(this)*480/750);
		headerBgLayout.setLayoutParams(alp);
		// First load shows the loading dialog; later pull-ups do not.
		request(FLAG_PULL_DOWN,true);
	}

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		
		// Releases the receiver registered in setContentView.
		unRegistReceiver();
		if(lv != null){
			lv.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_personal_space_backBtn:
			this.back();
			break;
		case R.id.personal_space_header_reportBtn:
			showReportDialog();
			break;
		case R.id.personal_space_header_chatLayout:
			// Chat opens only when logged in and the reply supplied a non-empty chat id; a
			// logged-in user with no chat id gets no response, and a guest is sent to the login
			// screen.
			if (PreferenceUtils.isLogin(this)) {
				if (easemobID != null && !easemobID.equals("")) {
					Intent intent = new Intent(this,ChatActivity.class);
					intent.putExtra("userId", easemobID);
					intent.putExtra("nickName", nickName);
					startActivity(intent);
				}
			} else {
				Intent loginIntent = new Intent(this,LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		default:
			break;
		}
	}

	private void request(int flag,boolean isShowloading) {
		// A pull-down resets page, maxValue and the id map, so duplicate checks and positions
		// restart from zero.
		if (flag == FLAG_PULL_DOWN) {
			page = 1;
			maxValue = "1";
			if (storageSpace != null) {
				storageSpace.clear();
			}else {
				storageSpace = new HashMap<String, String>();
			}
		}
		if (isShowloading) {
			ViewUtils.showLoadingDialog(this,false);
		}
		String[] keys = mNetController.getStrArr("SellerID","CustomerID", "PageIndex","Maxvalue");
		// The customer id falls back to "0" when none is stored or it is empty.
		String[] values = mNetController.getStrArr(sellerID,PreferenceUtils.getCustomerID(this) != null && !PreferenceUtils.getCustomerID(this).equals("") ? PreferenceUtils.getCustomerID(this):"0",page + "",maxValue);
		try {
			String params = mNetController.getJsonStr(keys, values);
			// The reply reaches onNetResult and then onNetComplete with the same flag; if building
			// the params throws, nothing is sent and only a stack trace is printed.
			mNetController.requestNet("Customer/CustomerSpace", params, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**** 上拉加载更多 ****/
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Runs on pull-up, since the mode is PULL_FROM_END, and shows no loading dialog.
		request(FLAG_PULL_UP,false);
	}

	/**** 网络请求 ****/
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			// Only the first page's reply may change maxValue.
			if (CommonUtils.checkKey(jobj, "Maxvalue")&& page == 1) {
				maxValue = jobj.getString("Maxvalue");
			}
			if (CommonUtils.checkKey(jobj, "PerPageCount")) {
				perPageCount = jobj.getInt("PerPageCount");
			}
			if (CommonUtils.checkKey(jobj, "PageCount")) {
				pageCount = jobj.getInt("PageCount");
			}
			// Success is compared as the string "true".
			if (jobj.has("Success")&&jobj.getString("Success").equals("true")) {
				success = true;
				
				if (CommonUtils.checkKey(jobj, "HeadImage")) {
					headImgUrl = jobj.getString("HeadImage");
				}
				if (CommonUtils.checkKey(jobj, "NickName")) {
					nickName = jobj.getString("NickName");
				}
				if (CommonUtils.checkKey(jobj, "EasemobID")) {
					easemobID = jobj.getString("EasemobID");
				}
				if (CommonUtils.checkKey(jobj, "BackgroundImg")) {
					backgroundImgUrl = jobj.getString("BackgroundImg");
				}
				if (CommonUtils.checkKey(jobj, "SupplierStateID")) {
					SupplierStateID = jobj.getInt("SupplierStateID");
				}
				// Each bean is filled only from keys present; a missing LikeState becomes an empty
				// string.
				if (CommonUtils.checkKey(jobj, "data")) {
					JSONArray jarr = jobj.getJSONArray("data");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject obj = jarr.getJSONObject(i);
						bean = new SecondHandListBean();
						if (CommonUtils.checkKey(obj, "ProductID")) {
							bean.setProductID(obj.getString("ProductID"));
						}
						if (CommonUtils.checkKey(obj, "ProductTitle")) {
							bean.setProductTitle(obj.getString("ProductTitle"));
						}
						if (CommonUtils.checkKey(obj, "ProductPrice")) {
							bean.setGoodsPrice(obj.getString("ProductPrice"));
						}
						if (CommonUtils.checkKey(obj, "Thumbnail")) {
							bean.setGoodsImg(obj.getString("Thumbnail"));
						}
						if (CommonUtils.checkKey(obj, "OldDegree")) {
							bean.setOldDegree(obj.getString("OldDegree"));
						}
						if (CommonUtils.checkKey(obj, "ProductStateID")) {
							bean.setProductStateID(obj.getString("ProductStateID"));
						}
						if (CommonUtils.checkKey(obj, "LikeState")) {
							bean.setLikeState(obj.getString("LikeState"));
						}else {
							bean.setLikeState("");
						}
						if (CommonUtils.checkKey(obj, "Discount")) {
							bean.setDiscount(obj.getString("Discount"));
						}
						if (CommonUtils.checkKey(obj, "OriginalPrice")) {
							bean.setOriginalPrice(obj.getString("OriginalPrice"));
						}
						
						// A product id already seen is skipped; otherwise its position is the size
						// before insertion, e.g. after 20 unique ids the next one gets "20", its
						// index once appended to goodsList.
						if (!storageSpace.containsKey(bean.getProductID())) {
							tmpGoodsList.add(bean);
							storageSpace.put(bean.getProductID(),storageSpace.size()+"");
						}
					}
					// Returns with success still true; a successful reply without a data array
					// falls through and clears it, so onNetComplete shows the error toast.
					return;
				}
				success = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**** 网络请求停止 ****/
	@Override
	public void onNetComplete(int flag) {
		// Stops the refresh indicator whether or not the reply succeeded.
		lv.onRefreshComplete();
		if (success) {
			// Drops the no-goods footer before refreshing; it is re-added below if the list is
			// still empty.
			if (footView != null) {
				lv.getRefreshableView().removeFooterView(footView);
			}
			//加载头像
			ImageLoader.getInstance().displayImage(headImgUrl, headIv);
			
			//加载背景
			ImageLoader.getInstance().loadImage(backgroundImgUrl,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					headerBgLayout.setBackgroundResource(R.drawable.space_bj);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					if (loadedImage != null) {
						headerBgLayout.setBackground(new BitmapDrawable(loadedImage));
					}else {
						headerBgLayout.setBackgroundResource(R.drawable.space_bj);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			//设置昵称
			nickNameTv.setText(nickName != null ? nickName : "");
			
			// Appends the parsed page and empties the buffer so the next page starts clean.
			goodsList.addAll(tmpGoodsList);
			tmpGoodsList.clear();
			adapter.Refresh(goodsList);
			ViewUtils.dismissLoadingDialog(this);
			// A view can have only one parent, so it is detached before being added again on later
			// replies.
			if (containerView.getParent() != null) {
				((LinearLayout) containerView.getParent()).removeView(containerView);
			}
			containerLayout.addView(containerView);
			// Load-more is turned off when PageCount is below PerPageCount, e.g. 5 against 10;
			// with 10 against 10 the page number advances and pull-up stays enabled.
			if (pageCount < perPageCount) {
				lv.setMode(PullToRefreshBase.Mode.DISABLED);
			}else {
				page ++;
				lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
			if (goodsList.size() == 0) {
				frame.setVisibility(View.GONE);
				errImg.setVisibility(View.GONE);
				errText.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				// Header height is known only after layout, so it is read in a posted runnable and
				// passed on through mHandler.
				if (footView == null) {
					headerView.post(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.arg1 = headerView.getHeight();
							mHandler.sendMessage(msg);
						}
					});
				}
			} else {
				frame.setVisibility(View.GONE);
				errImg.setVisibility(View.GONE);
				errText.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
			
			if (SupplierStateID == 0) {
				authImg.setVisibility(View.GONE);
			}else {
				authImg.setVisibility(View.VISIBLE);
			}
		} else {
			ViewUtils.dismissLoadingDialog(this);
			SToast.showToast("网络异常，请稍后重试", this);
		}
		// Cleared so the next reply starts from a failed state until onNetResult proves otherwise.
		success = false;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Per-position height and top of the first visible child, filled in as the list scrolls.
	 */
	private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>(0);
	private int mCurrentfirstVisibleItem = 0;

	//透明度变化
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mCurrentfirstVisibleItem = firstVisibleItem;
		View firstView = view.getChildAt(0);
		if (firstView != null) {
			ItemRecod itemRecord = recordSp.get(firstVisibleItem);
			if (itemRecord == null) {
				itemRecord = new ItemRecod();
			}
			itemRecord.height = firstView.getHeight();
			itemRecord.top = firstView.getTop();
			recordSp.append(firstVisibleItem, itemRecord);
		}
		int scrollY = getScrollY();
		// Alpha tracks the scroll distance and caps at 255, e.g. 100 px gives alpha 100 and 300 px
		// gives a fully opaque bar.
		topLayout.setBackgroundColor(Color.argb(scrollY >= 255 ? 255 : scrollY, 255, 255, 255));
		topLine.setBackgroundColor(Color.argb(scrollY < 255 ? scrollY : 255, 215, 214, 214));
	}

	/**
	 * Adds the heights of recorded rows above the first visible one, stopping at the first gap,
	 * then subtracts that row's top; row 0 at 691 px with row 1's top at -50 gives 741.
	 */
	private int getScrollY() {
		int height = 0;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			if (recordSp.get(i) != null) {
				ItemRecod itemRecod = recordSp.get(i);
				height += itemRecod.height;
			} else {
				break;
			}
		}
		ItemRecod itemRecod = recordSp.get(mCurrentfirstVisibleItem);
		if (itemRecod == null) {
			itemRecod = new ItemRecod();
		}
		return height - itemRecod.top;
	}
	
	/**
	 * Holds measurements for one position; unrecorded positions read as zero height and top.
	 */
	class ItemRecod {
		private int height;
		private int top;
	}
	
	private void registReceiver(){
		if (likeReceiver == null) {
			likeReceiver = new LikeReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_like");
			registerReceiver(likeReceiver, filter);
		}
	}
	
	private void unRegistReceiver(){
		if (likeReceiver != null) {
			unregisterReceiver(likeReceiver);
		}
	}
	
	class LikeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only acts on the like action, and only for products already in storageSpace.
			if (intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_like")) {
				String likeStatus = intent.getStringExtra("key_like_state");
				String productID = intent.getStringExtra("key_product_id");
				if (productID != null && likeStatus != null) {
					if (storageSpace != null && storageSpace.containsKey(productID)) {
						String positionStr = storageSpace.get(productID);
						// Parses the stored position back to an int, updates that item's like
						// state and redraws the list.
						adapter.getItem(Integer.parseInt(positionStr)).setLikeState(likeStatus);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	
	/**
	 * 举报
	 */
	private void showReportDialog(){
		// The dialog is built once and reused, so the reason list is set only on first use.
		if (reportDialog == null) {
			reportDialog = new ReportDialog(this);
			reportDialog.setReason("1.xxx|2.xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx|3.12345678909876532|4.23456789345678|5.abcdefghijklmnopq");
		}
		reportDialog.showDialog();
	}
}
