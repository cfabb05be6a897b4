/*
 * Shows the signed-in customer's white-glove bookings as a paged pull-to-refresh list, with a
 * top-bar button to chat with an appraiser when the server allows it. A pull down or pull up calls
 * getData, which posts one page request; onNetResult parses the reply into MyGlovesBean items in
 * tmpDataList and sets isSucc and errMsg, then onNetComplete merges the items into dataList,
 * updates paging modes and the error view, and resets those flags. The code relies on onNetResult
 * running before onNetComplete for the same request. refreshItemByPosition re-fetches one booking
 * and swaps it into the adapter, using the same isSucc, errMsg and bean fields.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.MyGlovesAdapter;
import com.MIRIVO.sphhd.bean.MyGlovesBean;
import com.MIRIVO.sphhd.bean.MyGlovesBean.OrderBean;
import com.MIRIVO.sphhd.bean.MyGlovesBean.ProductBean;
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

/**
 * 已预约白手套界面
 */
public class MyGlovesAct extends BaseTouchBackActivity implements OnClickListener , OnNetResultListener , OnRefreshListener2<ListView>{
	
	private Button toChatBtn;
	private ImageButton backBtn;
	private TextView titleT;
	private ImageButton rightBtn;
	private PullToRefreshListView listView;
	
	/**
	 * Same list instance handed to MyGlovesAdapter in init, so clearing or adding here changes
	 * what the adapter holds.
	 */
	private List<MyGlovesBean> dataList;
	/**
	 * Staging list filled by onNetResult for one response and emptied by onNetComplete, or by the
	 * parse-error branch, before the next response.
	 */
	private List<MyGlovesBean> tmpDataList;
	private List<OrderBean> orderData;
	private List<ProductBean> productData;
	/**
	 * These four are overwritten by each parsed item that has the key, so the values from the last
	 * such item in the latest response remain; onNetComplete and toChat read them.
	 */
	private boolean IsShowAppraisers;
	private String NickName;
	private String HeadImage;
	private String EasemobID;
	/**
	 * Last item built by a parser; the single-item refresh reads it after parsing to decide
	 * whether to update the adapter.
	 */
	private MyGlovesBean bean;
	private MyGlovesAdapter adapter;
	/**
	 * Next page number to request; both refresh handlers increment it right after requesting, so
	 * while a reply is pending it is one past the requested page.
	 */
	private int pageIndex = 1;
	/**
	 * Page size from the server; it stays 0 until a reply carries it, and then the size < 0 test
	 * in onNetComplete is never true, so both directions stay enabled.
	 */
	private int PerPageCount;
	private NetController mNetController;
	private boolean isSucc;
	private String errMsg;
	private RelativeLayout errLayout;
	private ImageView errImg;
	private TextView errText;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_gloves);
		//上传历史记录
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"),null);
		}
		// Registered here and removed in onDestroy, so the exit helper only tracks live instances.
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null) {
			// Created before findView and init run, so getData always has a controller.
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		toChatBtn = (Button) findViewById(R.id.top_bar_rightTextBtn);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleT = (TextView) findViewById(R.id.top_bar_titleTv);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		listView = (PullToRefreshListView) findViewById(R.id.activity_mygloves_listView);
		errLayout = (RelativeLayout) findViewById(R.id.net_err);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		titleT.setText("已预约白手套");
		rightBtn.setVisibility(View.INVISIBLE);
		// Both lists must exist before the adapter is built and before setRefreshing starts the
		// first load.
		dataList = new ArrayList<MyGlovesBean>();
		tmpDataList = new ArrayList<MyGlovesBean>();
		adapter = new MyGlovesAdapter(MyGlovesAct.this, dataList);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// BOTH lets the user pull down to reload page 1 and pull up for the next page.
		listView.setMode(Mode.BOTH);
		// The first page is loaded only through this refreshing state; no direct getData call is
		// made during setup.
		listView.setRefreshing(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.top_bar_rightTextBtn:
			toChat();
			break;
		// Tapping the error view hides it and restarts loading from page 1 with pull-up disabled
		// until a reply arrives.
		case R.id.net_err:
			errLayout.setVisibility(View.GONE);
			listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			listView.setRefreshing(true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The chat target comes from the EasemobID, HeadImage and NickName fields, so it reflects the
	 * latest list response; EasemobID is sent both as EasemobID and as userId.
	 */
	private void toChat() {
		Intent toChatIntent = new Intent(this, ChatActivity.class);
		toChatIntent.putExtra("key_is_appraissers", true);
		toChatIntent.putExtra("EasemobID", EasemobID);
		toChatIntent.putExtra("HeadImage", HeadImage);
		toChatIntent.putExtra("nickName", NickName);
		toChatIntent.putExtra("userId", EasemobID);
		startActivity(toChatIntent);
	}
	
	/**
	 * Sends CustomerID from preferences and the page number as a string; flag 291 is passed along
	 * but the result handlers here do not check it.
	 */
	private void getData(int pageIndex) {
		String[] keys = mNetController.getStrArr("CustomerID","PageIndex");
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this), pageIndex+"");
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Gloves/GetCustomerGloves", param, this, 291);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}
	
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj = new JSONObject(jsonResult);
			// A reply counts as successful only when the Success key is present and true; anything
			// else takes the error branch.
			if (CommonUtils.checkKey(jsonobj, "Success") && jsonobj.getBoolean("Success")) {
				isSucc = true;
				if (CommonUtils.checkKey(jsonobj, "PerPageCount")) {
					PerPageCount=jsonobj.getInt("PerPageCount");
				}
				if (CommonUtils.checkKey(jsonobj, "data")) {
					JSONArray jarr = jsonobj.getJSONArray("data");
					// Each element becomes one new MyGlovesBean; each field is set only when its
					// key exists, so missing keys leave the bean's defaults.
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject jobj = jarr.getJSONObject(i);
						bean = new MyGlovesBean();
						if (CommonUtils.checkKey(jobj, "IsShowAppraisers")) {
							IsShowAppraisers = CommonUtils.isLike(jobj.getString("IsShowAppraisers"));
						}
						if (CommonUtils.checkKey(jobj, "NickName")) {
							NickName = jobj.getString("NickName");
						}
						if (CommonUtils.checkKey(jobj, "HeadImage")) {
							HeadImage = jobj.getString("HeadImage");
						}
						if (CommonUtils.checkKey(jobj, "EasemobID")) {
							EasemobID = jobj.getString("EasemobID");
						}
						if (CommonUtils.checkKey(jobj, "BookingsNumber")) {
							bean.setBookingsNumber(jobj.getString("BookingsNumber"));
						}
						if (CommonUtils.checkKey(jobj, "GlovesTime")) {
							bean.setGlovesTime(jobj.getString("GlovesTime"));
						}
						if (CommonUtils.checkKey(jobj, "Consignee")) {
							bean.setConsignee(jobj.getString("Consignee"));
						}
						if (CommonUtils.checkKey(jobj, "Phone")) {
							bean.setPhone(jobj.getString("Phone"));
						}
						if (CommonUtils.checkKey(jobj, "Address")) {
							bean.setAddress(jobj.getString("Address"));
						}
						if (CommonUtils.checkKey(jobj, "GlovesDescription")) {
							bean.setGlovesDescription(jobj.getString("GlovesDescription"));
						}
						if (CommonUtils.checkKey(jobj, "IsShowDetails")) {
							bean.setIsShowDetails(jobj.getBoolean("IsShowDetails"));
						}
						if (CommonUtils.checkKey(jobj, "IsShowExpress")) {
							bean.setIsShowExpress(jobj.getBoolean("IsShowExpress"));
						}
						if (CommonUtils.checkKey(jobj, "WaitPriceNumber")) {
							bean.setWaitPriceNumber(jobj.getString("WaitPriceNumber"));
						}
						if (CommonUtils.checkKey(jobj, "GlovesListStateID")) {
							bean.setGlovesListStateID(jobj.getString("GlovesListStateID"));
						}
						if (CommonUtils.checkKey(jobj, "GlovesListState")) {
							bean.setGlovesListState(jobj.getString("GlovesListState"));
						}
						if (CommonUtils.checkKey(jobj, "BookingsID")) {
							bean.setBookingsID(jobj.getString("BookingsID"));
						}
						if (CommonUtils.checkKey(jobj, "GlovesType")) {
							bean.setGlovesType(jobj.getString("GlovesType"));
						}
						// A fresh order list is built per item, so items never share order data.
						if (CommonUtils.checkKey(jobj, "order")) {
							JSONArray orderJArr = jobj.getJSONArray("order");
							orderData = new ArrayList<MyGlovesBean.OrderBean>();
							for (int j = 0; j < orderJArr.length(); j++) {
								JSONObject orderJobj = orderJArr.getJSONObject(j);
								OrderBean orderBean = new MyGlovesBean.OrderBean();
								if (CommonUtils.checkKey(orderJobj, "ExpressName")) {
									orderBean.setExpressName(orderJobj.getString("ExpressName"));
								}
								if (CommonUtils.checkKey(orderJobj, "ExpressNumber")) {
									orderBean.setExpressNumber(orderJobj.getString("ExpressNumber"));
								}
								if (CommonUtils.checkKey(orderJobj, "ExpressState")) {
									orderBean.setExpressState(orderJobj.getString("ExpressState"));
								}
								if (CommonUtils.checkKey(orderJobj, "ExpressStateID")) {
									orderBean.setExpressStateID(orderJobj.getString("ExpressStateID"));
								}
								orderData.add(orderBean);
							}
							bean.setOrderData(orderData);
						}
						if (CommonUtils.checkKey(jobj, "product")) {
							JSONArray productJArr = jobj.getJSONArray("product");
							productData = new ArrayList<MyGlovesBean.ProductBean>();
							for (int m = 0; m < productJArr.length(); m++) {
								JSONObject proObj = productJArr.getJSONObject(m);
								ProductBean productBean = new MyGlovesBean.ProductBean();
								if (CommonUtils.checkKey(proObj, "Thumbnail")) {
									productBean.setThumbnail(proObj.getString("Thumbnail"));
								}
								if (CommonUtils.checkKey(proObj, "ProductStateName")) {
									// In the list reply the product state text is read from the
									// ProductStateName key.
									productBean.setProductState(proObj.getString("ProductStateName"));
								}
								if (CommonUtils.checkKey(proObj, "ProductStateID")) {
									productBean.setProductStateID(proObj.getString("ProductStateID"));
								}
								productData.add(productBean);
							}
							bean.setProductData(productData);
						}
						// Items are staged rather than added to dataList so onNetComplete can
						// decide whether to replace or append.
						tmpDataList.add(bean);
					}
				} 
			} else {
				isSucc = false;
				if (CommonUtils.checkKey(jsonobj, "ErrorMessage")) {
					errMsg = jsonobj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSucc = false;
			// Clearing on a parse failure drops items already staged from this reply, so a partly
			// parsed page is never shown.
			tmpDataList.clear();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		listView.onRefreshComplete();
		// pageIndex > 2 means the reply was for page 2 or later, e.g. a pull up asked for page 2
		// and pageIndex became 3; an empty later page turns off pull-up.
		if (pageIndex>2 && tmpDataList!=null && tmpDataList.size()==0) {
			listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		} else {
			listView.setMode(Mode.BOTH);
		}
		if(isSucc){
			// The chat button is only ever shown here, never hidden again, so once a reply enables
			// it, it stays visible.
			if(IsShowAppraisers) {
				toChatBtn.setVisibility(View.VISIBLE);
				toChatBtn.setText("联系估价师");
				toChatBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12);
				toChatBtn.setPadding(0, 0, 0, 0);
				toChatBtn.setBackgroundResource(R.drawable.btn_logout_selector);
				toChatBtn.setOnClickListener(this);
				// Fixed 70 x 27 dp size, right-aligned with a 5 dp right margin; -1 is
				// RelativeLayout's TRUE for the vertical centering rule.
				LayoutParams params = new LayoutParams(Util.dip2px(this, 70), Util.dip2px(this, 27));
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				params.rightMargin=Util.dip2px(this, 5);
				toChatBtn.setLayoutParams(params);
			}
			if(tmpDataList!=null && tmpDataList.size()>0){
				// A short page means no more data, e.g. PerPageCount 10 and 7 items returned
				// switches to pull-down only; a full page of 10 keeps pull-up.
				if(tmpDataList.size()<PerPageCount){
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				}else{
					listView.setMode(Mode.BOTH);
				}
				// A first-page response replaces the visible list; later pages are appended.
				// tmpDataList is emptied afterward so the next response starts from nothing.
				if (pageIndex == 2) {
					dataList.clear();
				}
				dataList.addAll(tmpDataList);
				adapter.Refresh(dataList, mNetController, NickName, HeadImage, EasemobID);
				tmpDataList.clear();
			} else if (dataList!=null && dataList.size()==0) {
				errLayout.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				// Falls back to a default no-data text when the server sent no ErrorMessage.
				errText.setText(errMsg==null?"木有数据":errMsg);
				errLayout.setOnClickListener(this);
			}
		} else {
			errLayout.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			// A failed or unparseable reply shows the server's ErrorMessage if it sent one,
			// otherwise a network-error text, and tapping the view retries page 1.
			errText.setText(errMsg==null?"网路连接异常":errMsg);
			errLayout.setOnClickListener(this);
		}
		// Reset so the next reply's outcome starts from failure with no stale message.
		isSucc = false;
		errMsg = null;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Always restarts from page 1; after this pageIndex is 2, which onNetComplete reads as a
		// first-page reply.
		pageIndex=1;
		getData(pageIndex);
		pageIndex++;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the current pageIndex and moves it forward before the reply arrives, e.g. page
		// 2 is requested and pageIndex becomes 3.
		getData(pageIndex);
		pageIndex++;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with data and result code 597 is handled; it logs an analytics event and
		// passes the key_result string to the adapter's dialog.
		if (data != null && resultCode==597) {
			MobclickAgent.onEvent(this, "WhiteGlovesRelease_ScanOrder");
			adapter.showDialog(data.getStringExtra("key_result"));
		}
	}
	
	/**
	 * Fetches one booking by BookingsID and, on success, asks the adapter to replace the row at
	 * position with the freshly parsed bean; a loading dialog covers the request.
	 */
	public void refreshItemByPosition(final int position, String bookingsID) {
		ViewUtils.showLoadingDialog(this, true);
		String[] keys = mNetController.getStrArr("BookingsID");
		String[] values = mNetController.getStrArr(bookingsID);
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Gloves/GetGlovesSingle", param, new OnNetResultListener() {
				@Override
				public void onNetResult(String jsonResult, int flag) {
					try {
						JSONObject jsonobj = new JSONObject(jsonResult);
						if (CommonUtils.checkKey(jsonobj, "Success") && jsonobj.getBoolean("Success")) {
							isSucc = true;
							// Cleared first so an empty data array leaves bean null and no row is
							// replaced; with several elements the last one wins.
							bean = null;
							if (CommonUtils.checkKey(jsonobj, "data")) {
								JSONArray jarr = jsonobj.getJSONArray("data");
								for (int i = 0; i < jarr.length(); i++) {
									JSONObject jobj = jarr.getJSONObject(i);
									bean = new MyGlovesBean();
									if (CommonUtils.checkKey(jobj, "BookingsNumber")) {
										bean.setBookingsNumber(jobj.getString("BookingsNumber"));
									}
									if (CommonUtils.checkKey(jobj, "GlovesTime")) {
										bean.setGlovesTime(jobj.getString("GlovesTime"));
									}
									if (CommonUtils.checkKey(jobj, "Consignee")) {
										bean.setConsignee(jobj.getString("Consignee"));
									}
									if (CommonUtils.checkKey(jobj, "Phone")) {
										bean.setPhone(jobj.getString("Phone"));
									}
									if (CommonUtils.checkKey(jobj, "Address")) {
										bean.setAddress(jobj.getString("Address"));
									}
									if (CommonUtils.checkKey(jobj, "GlovesDescription")) {
										bean.setGlovesDescription(jobj.getString("GlovesDescription"));
									}
									if (CommonUtils.checkKey(jobj, "IsShowDetails")) {
										bean.setIsShowDetails(jobj.getBoolean("IsShowDetails"));
									}
									if (CommonUtils.checkKey(jobj, "IsShowExpress")) {
										bean.setIsShowExpress(jobj.getBoolean("IsShowExpress"));
									}
									if (CommonUtils.checkKey(jobj, "WaitPriceNumber")) {
										bean.setWaitPriceNumber(jobj.getString("WaitPriceNumber"));
									}
									if (CommonUtils.checkKey(jobj, "GlovesListStateID")) {
										bean.setGlovesListStateID(jobj.getString("GlovesListStateID"));
									}
									if (CommonUtils.checkKey(jobj, "GlovesListState")) {
										bean.setGlovesListState(jobj.getString("GlovesListState"));
									}
									if (CommonUtils.checkKey(jobj, "BookingsID")) {
										bean.setBookingsID(jobj.getString("BookingsID"));
									}
									if (CommonUtils.checkKey(jobj, "order")) {
										JSONArray orderJArr = jobj.getJSONArray("order");
										orderData = new ArrayList<MyGlovesBean.OrderBean>();
										for (int j = 0; j < orderJArr.length(); j++) {
											JSONObject orderJobj = orderJArr.getJSONObject(j);
											OrderBean orderBean = new MyGlovesBean.OrderBean();
											if (CommonUtils.checkKey(orderJobj, "ExpressName")) {
												orderBean.setExpressName(orderJobj.getString("ExpressName"));
											}
											if (CommonUtils.checkKey(orderJobj, "ExpressNumber")) {
												orderBean.setExpressNumber(orderJobj.getString("ExpressNumber"));
											}
											if (CommonUtils.checkKey(orderJobj, "ExpressState")) {
												orderBean.setExpressState(orderJobj.getString("ExpressState"));
											}
											if (CommonUtils.checkKey(orderJobj, "ExpressStateID")) {
												orderBean.setExpressStateID(orderJobj.getString("ExpressStateID"));
											}
											orderData.add(orderBean);
										}
										bean.setOrderData(orderData);
									}
									if (CommonUtils.checkKey(jobj, "product")) {
										JSONArray productJArr = jobj.getJSONArray("product");
										productData = new ArrayList<MyGlovesBean.ProductBean>();
										for (int m = 0; m < productJArr.length(); m++) {
											JSONObject proObj = productJArr.getJSONObject(m);
											ProductBean productBean = new MyGlovesBean.ProductBean();
											if (CommonUtils.checkKey(proObj, "Thumbnail")) {
												productBean.setThumbnail(proObj.getString("Thumbnail"));
											}
											// Here the product state text is read from the
											// ProductState key, unlike the list reply.
											if (CommonUtils.checkKey(proObj, "ProductState")) {
												productBean.setProductState(proObj.getString("ProductState"));
											}
											if (CommonUtils.checkKey(proObj, "ProductStateID")) {
												productBean.setProductStateID(proObj.getString("ProductStateID"));
											}
											productData.add(productBean);
										}
										bean.setProductData(productData);
									}
								}
							} 
						} else {
							isSucc = false;
							if (CommonUtils.checkKey(jsonobj, "ErrorMessage")) {
								errMsg = jsonobj.getString("ErrorMessage");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse error bean may already hold a partly filled item, but with
						// isSucc false it is not applied.
						isSucc = false;
					}
				}
				
				@Override
				public void onNetComplete(int flag) {
					// The loading dialog is dismissed whether or not the request succeeded.
					ViewUtils.dismissLoadingDialog(MyGlovesAct.this);
					if(isSucc){
						if (bean != null) {
							adapter.refreshItemByPosition(position,bean);
						}
					} else {
						// Failures show a toast instead of the list's error view, using the server
						// message when it is non-empty, else a network-error text.
						SToast.showToast(errMsg != null && !"".equals(errMsg)?errMsg:"网路连接异常",MyGlovesAct.this);
					}
					// These fields are shared with the list flow, so they are reset here just as
					// onNetComplete resets them for list replies.
					isSucc = false;
					errMsg = null;
				}
			}, 0);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
