/*
 * Shows a paged, pull-to-refresh list of second-hand goods from the server, with sort buttons
 * (new, popular, price up/down) and a separate filter screen. Launch extras decide whether a
 * header (image and text) or the sort/filter bar is shown, and whether to load at once or first
 * open FilterActivity. Each refresh calls getData or getParameterData, which send a request tagged
 * PUBLISH_FLAG; onNetResult parses that page into tmpGoodsList, and onNetComplete merges it into
 * goodsList, advances PageIndex and sets the pull mode. Filter state lives in three static maps
 * that onDestroy clears, and a broadcast receiver uses storageSpace to update a product's like
 * state in place.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.SecondHandListAdapter;
import com.MIRIVO.sphhd.bean.FilterBean;
import com.MIRIVO.sphhd.bean.FilterCellBean;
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
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondHand_ListAct2 extends BaseTouchBackActivity implements OnClickListener, OnNetResultListener, OnRefreshListener2<ListView> {
	
	private ImageButton backBtn;
	private TextView titleTv;
	private LinearLayout sortPriceBtn;//价格排序
	private ImageView sortPriceIv;//价格升降序
	private Button newBtn, popularBtn, filterBtn;
	private TextView sortpriceText;
	private PullToRefreshListView listView;
	private LinearLayout filterLayout;//筛选
	private RelativeLayout frame;
	private TextView errText;
	private ImageView errImg;
	
	private View headView;
	private ImageView headViewImg;
	private TextView headViewTv;
	
	private String headViewUrl, headViewContent;
	/**
	 * Raw extras from the launch intent; a non-null filter string is parsed into FILTER_V170_MAP
	 * in init.
	 */
	private String imgUrl, content, filter;
	/**
	 * When parameter is non-null, every load goes through getParameterData instead of getData.
	 * maxValue is reset to "1" on pull-down and replaced by the server's Maxvalue only from a
	 * page-1 response.
	 */
	private String parameter, maxValue;
	/**
	 * goodsList is the list shown by the adapter; tmpGoodsList holds only the new items of the
	 * latest response and is emptied before each request.
	 */
	private List<SecondHandListBean> goodsList, tmpGoodsList;
	private SecondHandListBean bean;
	private SecondHandListAdapter adapter;
	
	private boolean isFromHome;
	
	/**
	 * Next page to request; reset to 1 on pull-down and incremented in onNetComplete when more
	 * pages may follow.
	 */
	private int PageIndex = 1;
	private boolean isShowFilterBtn = true;
	private int sort = 0;//0 不排序 1上新 2热卖 3是价格升序排序 4价格降序排序
	/**
	 * perPageCount and pageCount come from the last response and decide whether pull-up stays
	 * enabled; filterCount is the total shown on the filter button after parsing the filter extra.
	 */
	private int perPageCount, pageCount,filterCount=0;
	
	/**
	 * Set by onNetResult only when the response has Success "true" and a data key; read and reset
	 * to false by onNetComplete.
	 */
	private boolean isSucc;
	
	/**
	 * Maps each product ID already listed to its position as a decimal string; it drops duplicate
	 * IDs across pages and lets LikeReceiver find a row.
	 */
	private HashMap<String, String> storageSpace;
	
	private LikeReceiver likeReceiver;
	
	/**
	 * Both maps are used by getData only when each is non-null and non-empty; SORT_KEY_MAP keys
	 * pick the request field name and TYPE_MAP gives each key's selectable cells.
	 */
	public static HashMap<String, String> SORT_KEY_MAP;
	public static HashMap<String, FilterBean> TYPE_MAP;
	//当点击了具体的商品分类时，利用此map进行条件筛选
	public static Map<String, String> FILTER_V170_MAP;
	/**
	 * Tag passed with every list request so onNetResult and onNetComplete can tell these responses
	 * apart.
	 */
	private static final int PUBLISH_FLAG = 0X123;
	
	private NetController mNetController;
	@Override
	protected void setContentView() {
		// The receiver is registered here so like changes are caught for this activity's whole
		// life; onDestroy unregisters it.
		registReceiver();//注册改变关注的广播事件
		setContentView(R.layout.activity_secondhand_list2);
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1",getIntent().getStringExtra("key_advertID"), null);
		}
		if (mNetController == null) {
			mNetController = new NetController();
		}
		// The header view is inflated here, before findView runs, because findView looks up its
		// image and text children.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_secondbrand_list2_head, null);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		sortPriceBtn = (LinearLayout) findViewById(R.id.activity_secondhand_list_sortPriceBtn);
		sortPriceIv = (ImageView) findViewById(R.id.activity_secondhand_list_sortPriceIv);
		newBtn = (Button) findViewById(R.id.activity_secondhand_list_newBtn);
		popularBtn = (Button) findViewById(R.id.activity_secondhand_list_popularBtn);
		filterBtn = (Button) findViewById(R.id.activity_secondhand_list_filterBtn);
		listView = (PullToRefreshListView) findViewById(R.id.activity_secondhand_list_lv);
		filterLayout = (LinearLayout) findViewById(R.id.activity_secondhand_list_filterLayout);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		sortpriceText = (TextView) findViewById(R.id.activity_secondhand_list_sortPriceText);
		
		headViewImg = (ImageView) headView.findViewById(R.id.activity_secondbrand_list2_head_img);
		headViewTv = (TextView) headView.findViewById(R.id.activity_secondbrand_list2_text);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		if (intent != null) {
			imgUrl = intent.getStringExtra("key_img_url");
			content = intent.getStringExtra("key_content");
			filter = intent.getStringExtra("key_filter");
			parameter = intent.getStringExtra("parameters");
			PageIndex = intent.getIntExtra("pageIndex", 1);
			String isShowFilter = intent.getStringExtra("key_is_show_filter");
			if (isShowFilter != null) {
				isShowFilterBtn = CommonUtils.isLike(intent.getStringExtra("key_is_show_filter"));
			}
			// With neither header image nor header text, the sort/filter bar is shown; otherwise
			// the bar is hidden and the header is added as a non-selectable list header.
			if (Util.isEmpty(imgUrl) && Util.isEmpty(content)) {
				filterLayout.setVisibility(View.VISIBLE);
				if (isShowFilterBtn) {
					filterBtn.setVisibility(View.VISIBLE);
				} else {
					filterBtn.setVisibility(View.INVISIBLE);
				}
			} else {
				filterLayout.setVisibility(View.GONE);
				listView.getRefreshableView().addHeaderView(headView,null,false);
				if (!Util.isEmpty(imgUrl)) {
					headViewImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgUrl, headViewImg);
				} else {
					headViewImg.setVisibility(View.GONE);
				}
				
				if (!Util.isEmpty(content)) {
					headViewTv.setVisibility(View.VISIBLE);
					headViewTv.setText(content);
				} else {
					headViewTv.setVisibility(View.GONE);
				}
			}
			// Example: "BrandID:12|15αCategoryID:3" becomes {BrandID=12|15, CategoryID=3}. A piece
			// without ':' is dropped, and for "a:b:c" only "b" is kept. The button label is
			// rewritten on every pass, so it ends showing the total after the last piece.
			if (filter != null) {//当点击了筛选过来的直接解析“ 名称:值α名称:值...” ，存放在FILTER_V170_MAP
				FILTER_V170_MAP = new HashMap<String, String>();
				String fls[] = filter.split("α");
				for (String tmp : fls) {
					String[] kvs = tmp.split(":");
					if (kvs.length > 1) {//不合法的条目不要了
						FILTER_V170_MAP.put(kvs[0], kvs[1]);
						filterCount+=CommonUtils.getFilterCount(kvs[1]);//把筛选条件的个数加起来
					}
					if (filterCount>0) {
						filterBtn.setText("筛选 "+filterCount);
					}else {
						filterBtn.setText("筛选");
					}
				}
			}
		}
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// The maps are static, so clearing them here keeps the next instance from starting with
		// this one's filters.
		TYPE_MAP = null;
		SORT_KEY_MAP = null;
		FILTER_V170_MAP = null;
		unRegistReceiver();
	}
	private void initView() {
		// Defaults to true, so an intent without this extra loads at once. Otherwise the list
		// loads at once only when parameter or filter is set; with neither, FilterActivity is
		// opened with request code 0 and the first load waits for onActivityResult.
		isFromHome = getIntent().getBooleanExtra("isFromHome", true);
		storageSpace = new HashMap<String, String>();
		titleTv.setText("闲置列表");
		backBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		sortPriceIv.setTag("n");
		
		goodsList = new ArrayList<SecondHandListBean>();
		tmpGoodsList = new ArrayList<SecondHandListBean>();
		adapter = new SecondHandListAdapter(goodsList, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		// Only pull-down is allowed until onNetComplete finds that more pages exist and switches
		// to BOTH.
		listView.setMode(Mode.PULL_FROM_START);
		
		if (isFromHome) {
			listView.setRefreshing(true);
		} else {
			if (parameter != null) {
				listView.setRefreshing(true);
			} else if (filter == null) {
				Intent filterIntent = new Intent(SecondHand_ListAct2.this, FilterActivity.class);
				startActivityForResult(filterIntent, 0);
			}else if (filter!=null) {
				listView.setRefreshing(true);
			}
		}
	}
	
	private void getParameterData() {
		// Clearing first ensures onNetComplete appends only the items of this response.
		if (tmpGoodsList.size()>0) {
			tmpGoodsList.clear();
		}
		// Requests by parameter hide the sort/filter bar; results come back through the same
		// PUBLISH_FLAG path as getData.
		filterLayout.setVisibility(View.GONE);
		String []keys=mNetController.getStrArr("PageIndex","Parameter","Maxvalue");
		String []values=mNetController.getStrArr(PageIndex+"",parameter,maxValue);
		try {
			String params=mNetController.getJsonStr(keys,values);
			mNetController.requestNet("ProductSecond/GetSecondAdvertList", params, this, PUBLISH_FLAG);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getData() {
		// Picks one of three request shapes: selections from SORT_KEY_MAP and TYPE_MAP when both
		// are filled, an unfiltered request when FILTER_V170_MAP is also empty, otherwise the
		// entries of FILTER_V170_MAP. All three post to GetSearchSecondListV2 under PUBLISH_FLAG.
		if (tmpGoodsList.size()>0) {
			tmpGoodsList.clear();
		}
		if (SORT_KEY_MAP != null && !SORT_KEY_MAP.isEmpty() && TYPE_MAP != null
				&& !TYPE_MAP.isEmpty()) {
			//筛选条件对应的ID
			Set<String> mapKeys = SORT_KEY_MAP.keySet();
			// One slot per category key plus four fixed fields. Example: keys {"1","3"} give
			// BrandID and CategoryID in slots 0 and 1, in the key set's iteration order, then
			// Sort, PageIndex, Maxvalue and CustomerID in slots 2 to 5.
			String []keys=new String[mapKeys.size()+4];
			String []values=new String[keys.length];
			//位置计数器（无特殊意义）：每增加一个点选的分类 ，就++；
			int coutForKeys = 0;
			String rKey = null;
			Iterator<String> iterator = mapKeys.iterator();
			int sumFilterConditions = 0;
			while (iterator.hasNext()) {
				rKey = iterator.next();
				//下面的代码基本就是在组装和解析后台的一串一串字符串。
				//组装的ID名称
				if (rKey.equals("0")) {
					keys[coutForKeys] = "OtherID";
				} else if (rKey.equals("1")) {
					keys[coutForKeys] = "BrandID";
				} else if (rKey.equals("2")) {
					keys[coutForKeys] = "OldDegreeID";
				} else if (rKey.equals("3")) {
					keys[coutForKeys] = "CategoryID";
				}else {
					// Keys other than "0" to "3" use their SORT_KEY_MAP value plus "ID" as the
					// field name.
					keys[coutForKeys] = SORT_KEY_MAP.get(rKey)+"ID";
				}

				//组装的ID串
				ArrayList<FilterCellBean> tmpBeans = (ArrayList<FilterCellBean>) TYPE_MAP.get(rKey).getDataArr();//拿单个点选项集合
				if (tmpBeans != null && tmpBeans.size() >= 1) {//如果该集合有数据且有1条以上，则进入
					String tmpValue = "";
					boolean isAddLine = false;
					// Selected cell IDs are joined with '|', e.g. selected 5 and 9 give "5|9";
					// with none selected the value stays "", and sumFilterConditions counts
					// selections across all categories.
					for (int i = 0; i < tmpBeans.size(); i++) {
						if (tmpBeans.get(i).isSel()) {//判断如果该点选内容被选中，进入---一个分类中多个数据是”|“相隔
							sumFilterConditions++;
							if (isAddLine == false) {
								isAddLine = true;
								tmpValue = tmpBeans.get(i).getId();
							} else {
								tmpValue += ("|" + tmpBeans.get(i).getId());
							}
						}
						
					}
					values[coutForKeys] = tmpValue;
				} else {
					values[coutForKeys] = "";
				}
				coutForKeys++;
			}
			filterBtn.setText("筛选");
			if (sumFilterConditions>0) {
				filterBtn.setText("筛选 "+sumFilterConditions);
			}
			keys[mapKeys.size()] = "Sort";
			values[mapKeys.size()] = sort + "";
			keys[mapKeys.size()+1] = "PageIndex";
			values[mapKeys.size()+1] = PageIndex+"";
			keys[mapKeys.size()+2] = "Maxvalue";
			values[mapKeys.size()+2] = maxValue;
			keys[mapKeys.size()+3] = "CustomerID";
			// A null or empty stored customer ID is sent as "0"; the same fallback is used in the
			// other two branches.
			values[mapKeys.size()+3] = ((PreferenceUtils.getCustomerID(this)!=null && !PreferenceUtils.getCustomerID(this).equals(""))?PreferenceUtils.getCustomerID(this):"0");
			try {
				String params=mNetController.getJsonStr(keys,values);
				mNetController.requestNet("ProductSecond/GetSearchSecondListV2", params, SecondHand_ListAct2.this, PUBLISH_FLAG);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (FILTER_V170_MAP == null || FILTER_V170_MAP.isEmpty()) {
			
			filterBtn.setText("筛选");
			try {
				String []keys=mNetController.getStrArr("Sort","BrandID","CategoryID","OldDegreeID","OtherID","PageIndex","CustomerID");
				String []values=mNetController.getStrArr(sort+"","","","","",PageIndex+"",((PreferenceUtils.getCustomerID(this)!=null && !PreferenceUtils.getCustomerID(this).equals(""))?PreferenceUtils.getCustomerID(this):"0"));
				String params=mNetController.getJsonStr(keys,values);
				mNetController.requestNet("ProductSecond/GetSearchSecondListV2", params, SecondHand_ListAct2.this, PUBLISH_FLAG);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (FILTER_V170_MAP != null && !FILTER_V170_MAP.isEmpty()) {
			List<String> keyList = new ArrayList<String>();
			List<String> valueList = new ArrayList<String>();
			keyList.add("sort");
			valueList.add(sort+"");
			keyList.add("PageIndex");
			valueList.add(PageIndex+"");
			keyList.add("CustomerID");
			valueList.add(((PreferenceUtils.getCustomerID(this)!=null && !PreferenceUtils.getCustomerID(this).equals(""))?PreferenceUtils.getCustomerID(this):"0"));
			
			Set<Entry<String, String>> set = FILTER_V170_MAP.entrySet();
			Iterator<Entry<String, String>> iterator = set.iterator();
			Entry<String, String> entry = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				keyList.add(entry.getKey());
				valueList.add(entry.getValue());
			}
			String [] keys = keyList.toArray(new String[keyList.size()]);
			String [] values = valueList.toArray(new String[valueList.size()]);
			try {
				String params=mNetController.getJsonStr(keys,values);
				mNetController.requestNet("ProductSecond/GetSearchSecondListV2", params, SecondHand_ListAct2.this, PUBLISH_FLAG);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.activity_secondhand_list_sortPriceBtn:
			MobclickAgent.onEvent(this,"SortByPrice");
			sortpriceText.setTextColor(getResources().getColor(R.color.black));
			newBtn.setTextColor(getResources().getColor(R.color.e));
			popularBtn.setTextColor(getResources().getColor(R.color.e));
			filterBtn.setTextColor(getResources().getColor(R.color.e));
			// The tag tracks the price arrow: "n" goes to ascending (sort 3), then taps toggle
			// between "up" (3) and "down" (4). Each tap reloads from page 1.
			if (((String)sortPriceIv.getTag()).equals("n")) {
				sortPriceIv.setTag("up");
				sortPriceIv.setImageResource(R.drawable.filter_icon_up_h);
				sort = 3;
			} else if (((String)sortPriceIv.getTag()).equals("up")) {
				sortPriceIv.setImageResource(R.drawable.filter_icon_down_h);
				sort = 4;
				sortPriceIv.setTag("down");
			} else if (((String)sortPriceIv.getTag()).equals("down")) {
				sortPriceIv.setImageResource(R.drawable.filter_icon_up_h);
				sort = 3;
				sortPriceIv.setTag("up");
			}
			// The mode is set before refreshing so only pull-down is possible until onNetComplete
			// decides whether another page exists.
			listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			listView.setRefreshing(true);
			break;
		case R.id.activity_secondhand_list_newBtn:
			MobclickAgent.onEvent(this,"SortByNew");
			sortpriceText.setTextColor(getResources().getColor(R.color.e));
			newBtn.setTextColor(getResources().getColor(R.color.black));
			popularBtn.setTextColor(getResources().getColor(R.color.e));
			filterBtn.setTextColor(getResources().getColor(R.color.e));
			// Tapping "new" while it is already the active sort only recolors the buttons and does
			// not reload; "popular" behaves the same for sort 2.
			if (sort == 1) {
			} else {
				sort = 1;
				listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				sortPriceIv.setImageResource(R.drawable.filter_icon_n);
				sortPriceIv.setTag("n");
				listView.setRefreshing(true);
			}
			break;
		case R.id.activity_secondhand_list_popularBtn:
			MobclickAgent.onEvent(this,"SortByPopular");
			sortpriceText.setTextColor(getResources().getColor(R.color.e));
			newBtn.setTextColor(getResources().getColor(R.color.e));
			popularBtn.setTextColor(getResources().getColor(R.color.black));
			filterBtn.setTextColor(getResources().getColor(R.color.e));
			if (sort == 2) {
			} else {
				sort = 2;
				listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				
				listView.setRefreshing(true);
				sortPriceIv.setTag("n");
				sortPriceIv.setImageResource(R.drawable.filter_icon_n);
			}
			break;
		case R.id.activity_secondhand_list_filterBtn:
			MobclickAgent.onEvent(this,"SortByFilter");
			filterBtn.setTextColor(getResources().getColor(R.color.black));
			Intent filterIntent = new Intent(SecondHand_ListAct2.this,FilterActivity.class);
			startActivityForResult(filterIntent, 0);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the FilterActivity result. FILTER_V170_MAP is cleared so the next
		// getData uses the SORT_KEY_MAP and TYPE_MAP selections or loads unfiltered.
		if (requestCode == 0) {
			if (FILTER_V170_MAP != null)
				FILTER_V170_MAP.clear();
			// -1 is Activity.RESULT_OK and always reloads; any other result reloads only when the
			// list is still empty, e.g. when the first filter screen is cancelled.
			if (resultCode == -1) {
				listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				listView.setRefreshing(true);
			} else {
				if (adapter.getCount() <= 0) {
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					listView.setRefreshing(true);
				}
			}
		}
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case PUBLISH_FLAG:
			try {
				JSONObject jobj = new JSONObject(jsonResult);
				if (jobj.has("BrandImage")) {
					headViewUrl = jobj.getString("BrandImage");
				}
				if (jobj.has("BrandDescription")) {
					headViewContent = jobj.getString("BrandDescription");
				}
				// Maxvalue is taken only from a page-1 response, so later pages send the value the
				// first page returned.
				if (CommonUtils.checkKey(jobj, "Maxvalue") && PageIndex == 1) {
					maxValue = jobj.getString("Maxvalue");
				}
				if (CommonUtils.checkKey(jobj, "PerPageCount")) {
					perPageCount = jobj.getInt("PerPageCount");
				}
				if (CommonUtils.checkKey(jobj, "PageCount")) {
					pageCount = jobj.getInt("PageCount");
				}
				// Success must be the string "true"; if it is missing or different, isSucc keeps
				// its value, which onNetComplete reset to false after the last response.
				if (jobj.has("Success") && jobj.getString("Success").equals("true")) {
					isSucc = true;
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
							if (CommonUtils.checkKey(obj, "Discount")) {
								bean.setDiscount(obj.getString("Discount"));
							}
							if (CommonUtils.checkKey(obj, "OriginalPrice")) {
								bean.setOriginalPrice(obj.getString("OriginalPrice"));
							}
							if (CommonUtils.checkKey(obj, "LikeState")) {
								bean.setLikeState(obj.getString("LikeState"));
							}
							// Products already listed are skipped. The stored position is the map
							// size before insertion, so the first new product gets "0" and the
							// next "1", counting across pages until a pull-down clears the map.
							if (!storageSpace.containsKey(bean.getProductID())) {
								tmpGoodsList.add(bean);
								storageSpace.put(bean.getProductID(), storageSpace.size() + "");
							}
						}
					} else {
						isSucc = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case PUBLISH_FLAG:
			// Relies on onNetResult having filled tmpGoodsList and isSucc for this same request.
			listView.onRefreshComplete();
			if (isSucc) {
				if (parameter != null) {
					ImageLoader.getInstance().displayImage(headViewUrl, headViewImg);
					headViewTv.setText(headViewContent);
					headViewTv.setVisibility(View.VISIBLE);
					headViewImg.setVisibility(View.VISIBLE);
				}
				// Sort buttons are disabled on pull-down and only become clickable again, with
				// their listeners attached, after a successful load.
				sortPriceBtn.setClickable(true);
				newBtn.setClickable(true);
				popularBtn.setClickable(true);
				sortPriceBtn.setOnClickListener(this);
				newBtn.setOnClickListener(this);
				popularBtn.setOnClickListener(this);
				// A page-1 result replaces the list; later pages are appended to it.
				if (goodsList.size() >= 0 && PageIndex == 1) {
					goodsList.clear();
				}
				goodsList.addAll(tmpGoodsList);
				adapter.Refresh(goodsList);
				// Example: PerPageCount 20 and PageCount 7 means the last page, so only pull-down
				// remains; PageCount 20 moves PageIndex to the next page and enables pull-up.
				if (pageCount < perPageCount) {
					listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
				} else {
					PageIndex++;
					listView.setMode(Mode.BOTH);
				}
				if (!isFromHome)
					isFromHome = true;
				// An empty result after merging hides the list and shows the error frame with the
				// no-match text.
				if (goodsList.size() == 0) {
					frame.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.VISIBLE);
					errText.setVisibility(View.VISIBLE);
					errText.setText("没有符合条件的商品");
					listView.setVisibility(View.GONE);
				} else {
					frame.setVisibility(View.GONE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			} else {
				SToast.showToast("网络异常，请稍后重试", SecondHand_ListAct2.this);
			}
			// Reset so the next response starts from failure unless onNetResult marks it
			// successful.
			isSucc = false;
			break;
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		sortPriceBtn.setClickable(false);
		newBtn.setClickable(false);
		popularBtn.setClickable(false);
		PageIndex=1;
		maxValue = "1";
		if (storageSpace != null) {
			storageSpace.clear();
		} else {
			storageSpace = new HashMap<String, String>();
		}
		if (parameter == null) {
			getData();
		} else {
			getParameterData();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (parameter == null) {
			getData();
		} else {
			getParameterData();
		}
	}
	
	//注册关注广播
	private void registReceiver() {
		// The null check prevents registering a second receiver instance.
		if (likeReceiver == null) {
			likeReceiver = new LikeReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_like");
			registerReceiver(likeReceiver, filter);
		}
	}
	
	//解除关注广播
	private void unRegistReceiver() {
		if (likeReceiver != null) {
			unregisterReceiver(likeReceiver);
		}
	}
	
	/**
	 * Applies a like change broadcast with the action registered above to the matching row, using
	 * the position recorded in storageSpace, then redraws the list.
	 */
	class LikeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_like")) {
				String likeStatus = intent.getStringExtra("key_like_state");
				String productID = intent.getStringExtra("key_product_id");
				// Products not in the current list, or broadcasts missing either extra, are
				// ignored.
				if (productID != null && likeStatus != null && storageSpace != null && storageSpace.containsKey(productID)) {
					String positionStr = storageSpace.get(productID);
					adapter.getItem(Integer.parseInt(positionStr)).setLikeState(likeStatus);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}

}
