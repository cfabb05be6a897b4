/*
 * Search-results screen for second-hand goods that runs a paged keyword search, records each
 * searched keyword in a local history table and shows live keyword suggestions while the user
 * types. Search requests go through searchNetController and suggestion requests through
 * vagueNetController; both report back to onNetResult, which parses the response, and then
 * onNetComplete, which updates the views, with the request flag telling the two apart. Parsed
 * search items are staged in tmpGoodsList and merged into goodsList, and a map of product IDs
 * already shown keeps items from repeating across pages. Soft-keyboard state comes from root
 * layout resize events, which switch between the results list and the suggestion list.
 */
package com.MIRIVO.sphhd;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.SecondHandListAdapter;
import com.MIRIVO.sphhd.bean.SecondHandListBean;
import com.MIRIVO.sphhd.db.SearchKeyConn;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.ResizeLayout;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @Description: 搜索结果展示页
 */
public class SearchResultAct extends BaseTouchBackActivity implements
	View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>,OnNetResultListener,AdapterView.OnItemClickListener {
	
	private PullToRefreshListView resultLv;
	private ListView relationLv;
	private ImageButton backBtn;
	private ImageView errImg;
	private TextView errText;
	private RelativeLayout frame;
	private Button searchBtn;
	private EditText inputEt;
	private ImageButton clearBtn;
	private TextView noSearchResultTv;
	private List<SecondHandListBean> goodsList;
	private List<SecondHandListBean> tmpGoodsList;
	private SecondHandListBean bean;
	private SecondHandListAdapter adapter;
	/**
	 * Refilled in place on each suggestion response and shared with vagueAdapter, so a change only
	 * needs notifyDataSetChanged.
	 */
	private Vector<String> vagueVector;//模糊联想关键字集合
	private ArrayAdapter<String> vagueAdapter;
	private NetController searchNetController;
	private NetController vagueNetController;//模糊联想网络控制器
	/**
	 * Keys are product IDs already added since the last refreshRequest; the values are only a
	 * running count and are never read.
	 */
	private HashMap<String, String> storageSpace;
	/**
	 * 1-based page number sent with each search request; reset to 1 by refreshRequest and advanced
	 * after a successful page when more pages may follow.
	 */
	private int PageIndex = 1;
	private int pageCount;
	private int perPageCount;
	private String searchKeywords;//搜索关键词
	private static final int FLAG_SEARCH = 0x123;//搜索网络标识码
	private static final int FLAG_VAGUE = 0x124;//模糊联想网络标识码
	/**
	 * Set while parsing a search response and read then reset in onNetComplete, so each response
	 * is judged on its own.
	 */
	private boolean isSearchSuc;//搜索网络判断标识码
	private boolean isVagueSuc;//模糊联想网络判断标识码
	/**
	 * Remembers that the no-result frame should reappear once the keyboard closes.
	 */
	private boolean isShowFrame = false;//是否显示错误提示
	/**
	 * Tracks keyboard visibility from resize events, because the show and hide helpers toggle the
	 * keyboard and need to know its current state.
	 */
	private boolean isShowSoftInput = false;//是否显示软键盘
	private InputHandler mHandler = new InputHandler();
	private static final int MSG_RESIZE = 1;//输入法事件状态
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	
	@Override
	protected void setContentView() {
		ExitAppUtils.getInstance().addActivity(this);
		setContentView(R.layout.activity_search_result);
		ResizeLayout root = (ResizeLayout) findViewById(R.id.activity_search_result_rootView);
		root.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A shrinking height is read as the keyboard opening, for example h 800 after oldh
				// 1200 gives SMALLER; any other change counts as BIGGER. The result goes through
				// mHandler so the views are switched in handleMessage.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void findView() {
		resultLv = (PullToRefreshListView) findViewById(R.id.activity_search_result_resultLv);
		relationLv = (ListView) findViewById(R.id.activity_search_result_relationLv);
		backBtn = (ImageButton) findViewById(R.id.activity_search_result_backBtn);
		inputEt = (EditText) findViewById(R.id.activity_search_result_inputEt);
		clearBtn = (ImageButton) findViewById(R.id.activity_search_result_clearBtn);
		searchBtn = (Button) findViewById(R.id.activity_search_result_searchBtn);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		noSearchResultTv = (TextView) findViewById(R.id.no_search_result_tv);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		relationLv.setOnItemClickListener(this);
		inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every non-empty edit, including programmatic ones, cancels the pending
				// suggestion request and sends a new one for the full current text.
				if (s != null && s.length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
					if (vagueNetController == null) {
						vagueNetController = new NetController();
					}
					vagueNetController.cancelTask();
					try {
						String jsonStr = vagueNetController.getJsonStr(
								vagueNetController.getStrArr("keyText"), vagueNetController.getStrArr(s.toString()));
						vagueNetController.requestNet("SearchKey/GetVaguekeyKey", jsonStr, SearchResultAct.this, FLAG_VAGUE);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					clearBtn.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Seeds the box and the first search with the "key_words_key" extra, or an empty string
		// when absent; appending also fires the text watcher and thus a suggestion request.
		inputEt.append(getIntent().getStringExtra("key_words_key") == null ?
				"" : getIntent().getStringExtra("key_words_key"));
		searchKeywords = (getIntent().getStringExtra("key_words_key") == null ?
				"" : getIntent().getStringExtra("key_words_key"));
		initResultListView();
	}
	
	private void initResultListView() {
		storageSpace = new HashMap<String, String>();
		goodsList = new ArrayList<SecondHandListBean>();
		tmpGoodsList = new ArrayList<SecondHandListBean>();
		if (searchNetController == null) {
			searchNetController = new NetController();
		}
		adapter = new SecondHandListAdapter(goodsList, SearchResultAct.this);
		resultLv.setAdapter(adapter);
		resultLv.setOnRefreshListener(this);
		// Only pull-up is enabled, so the gesture loads the next page instead of reloading the
		// first.
		resultLv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// Runs the first search as soon as the list is set up.
		refreshRequest();
	}

	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// With the keyboard closed the screen shows either the no-result frame or the
				// results list, as decided by the last search; with it open only the suggestion
				// list is visible.
				if (msg.arg1 == BIGGER) {
					isShowSoftInput = false;
					if (isShowFrame) {
						frame.setVisibility(View.VISIBLE);
						resultLv.setVisibility(View.GONE);
						relationLv.setVisibility(View.GONE);
					} else {
						frame.setVisibility(View.GONE);
						resultLv.setVisibility(View.VISIBLE);
						relationLv.setVisibility(View.GONE);
					}
				} else {
					isShowSoftInput = true;
					frame.setVisibility(View.GONE);
					resultLv.setVisibility(View.GONE);
					relationLv.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled on destroy.
		if (searchNetController != null) {
			searchNetController.cancelTask();
		}
		if (vagueNetController != null) {
			vagueNetController.cancelTask();
		}
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_result_searchBtn:
			MobclickAgent.onEvent(this, "SearchAgain");
			hideSoftInput();
			// The search button reads the current text instead of the intent keyword, so a new
			// search replaces the old results.
			searchKeywords = inputEt.getText().toString();
			refreshRequest();
			break;
		case R.id.activity_search_result_backBtn:
			back();
			break;
		case R.id.activity_search_result_clearBtn:
			// Clearing asks for the keyboard so the user can type again; the empty text then hides
			// the clear button through the watcher.
			showSoftInput();
			inputEt.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput() {
		// toggleSoftInput flips the current state, so it is called only when the tracked state
		// says the keyboard is open; showSoftInput uses the opposite guard.
		if (isShowSoftInput) {
			InputMethodManager imm = (InputMethodManager) SearchResultAct.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftInput() {
		if (!isShowSoftInput) {
			InputMethodManager imm = (InputMethodManager) SearchResultAct.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 刷新查询
	 */
	private void refreshRequest() {
		// Blank or whitespace-only keywords are not stored in history, but the search itself still
		// runs.
		if (searchKeywords != null && !searchKeywords.trim().equals("")) {
			SearchKeyConn skc = new SearchKeyConn(this);
			SQLiteDatabase db = skc.getWritableDatabase();
			// REPLACE writes the keyword under the fixed parent_id "history" and binds it as a
			// parameter; the broadcast then lets history views reload.
			db.execSQL("REPLACE INTO search_key_table " + "( parent_id, keyWords ) VALUES ('"
					+ "history" + "' , ?)", new Object[] { searchKeywords });
			db.close();
			Intent historyIntent = new Intent(
					"com.MIRIVO.sphhd.action_history_refresh");
			sendBroadcast(historyIntent);
		}
		ViewUtils.showLoadingDialog(this, true);
		// A new search starts at page 1 with an empty ID map, so earlier results cannot filter out
		// items of the new search.
		PageIndex = 1;
		if (storageSpace != null) {
			storageSpace.clear();
		} else {
			storageSpace = new HashMap<String, String>();
		}
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The staging list holds one page only, so it is emptied before each request.
		if (tmpGoodsList.size() > 0) {
			tmpGoodsList.clear();
		}
		String[] keyArr = searchNetController.getStrArr("keyText", "PageIndex");
		// The page number goes as text, for example keyword "bike" on page 2 gives values {"bike",
		// "2"} for keys {"keyText", "PageIndex"}.
		String[] valueArr = searchNetController.getStrArr(searchKeywords, PageIndex+"");
		try {
			String jsonStr = searchNetController.getJsonStr(keyArr, valueArr);
			searchNetController.requestNet("SearchKey/SearchKeyProduct", jsonStr,this, FLAG_SEARCH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String result, int flag) {
		switch (flag) {
		case FLAG_SEARCH:
			try {
				JSONArray jarr;
				JSONObject obj;
				JSONObject jobj = new JSONObject(result);
				// Page counts are read before the success check, so they are updated even from a
				// failed response.
				if (CommonUtils.checkKey(jobj, "PerPageCount")) {
					perPageCount = jobj.getInt("PerPageCount");
				}
				if (CommonUtils.checkKey(jobj, "PageCount")) {
					pageCount = jobj.getInt("PageCount");
				}
				// isSearchSuc turns true only when Success is the string "true"; a true response
				// without data resets it to false.
				if (jobj.has("Success") && jobj.getString("Success").equals("true")) {
					isSearchSuc = true;
					if (CommonUtils.checkKey(jobj, "data")) {
						jarr = jobj.getJSONArray("data");
						for (int i = 0; i < jarr.length(); i++) {
							obj = jarr.getJSONObject(i);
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
							// An item whose product ID is already in the map is skipped, so
							// overlapping pages add it once; the first occurrence wins.
							if (!storageSpace.containsKey(bean.getProductID())) {
								tmpGoodsList.add(bean);
								storageSpace.put(bean.getProductID(), storageSpace.size() + "");
							}
						}
					} else {
						isSearchSuc = false;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case FLAG_VAGUE:
			try {
				JSONArray dataArr;
				JSONObject jsonObj = new JSONObject(result);
				if (CommonUtils.checkKey(jsonObj, "data")) {
					dataArr = jsonObj.getJSONArray("data");
					// The existing Vector is cleared and refilled instead of replaced, keeping it
					// the same object that vagueAdapter holds.
					if (dataArr != null) {
						if (vagueVector == null) {
							vagueVector = new Vector<String>();
						}
						vagueVector.clear();
						for (int i = 0; i < dataArr.length(); i++) {
							vagueVector.add(dataArr.getString(i));
						}
					}
					// Set whenever a data key exists, even if the array has no entries, so an
					// empty suggestion list is still shown.
					isVagueSuc = true;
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
		case FLAG_SEARCH:
			ViewUtils.dismissLoadingDialog(this);
			// The loading dialog and refresh spinner are ended before the result is checked, so
			// they also stop after a failure.
			resultLv.onRefreshComplete();
			if (isSearchSuc) {
				// Page 1 replaces the list contents and later pages append to it.
				if (!(goodsList.size() < 0) && PageIndex == 1) {
					goodsList.clear();
				}
				goodsList.addAll(tmpGoodsList);
				adapter.Refresh(goodsList);
				// When pageCount is below perPageCount, pull-up is turned off; otherwise PageIndex
				// is advanced so the next pull fetches the following page, for example 20 against
				// 20 moves page 1 to 2.
				if (pageCount < perPageCount) {
					resultLv.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					PageIndex++;
					resultLv.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
				}
				// An empty merged list shows the frame with only the no-result text and records
				// that in isShowFrame for the keyboard handler.
				if (goodsList.size() == 0) {
					frame.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					noSearchResultTv.setVisibility(View.VISIBLE);
					resultLv.setVisibility(View.GONE);
					isShowFrame = true;
				} else {
					frame.setVisibility(View.GONE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					resultLv.setVisibility(View.VISIBLE);
					isShowFrame = false;
				}
			} else {
				SToast.showToast("网络异常，请稍后重试", SearchResultAct.this);
			}
			// Reset here so a later response that never sets the flag is not taken as a success.
			isSearchSuc = false;
			break;
		case FLAG_VAGUE:
			if (isVagueSuc) {
				// The adapter is created on the first successful suggestion response; later
				// responses only notify it because it wraps the same Vector.
				if (vagueAdapter == null) {
					vagueAdapter = new ArrayAdapter<String>(SearchResultAct.this, R.layout.vague_item_tv,
							vagueVector);
					relationLv.setAdapter(vagueAdapter);
				} else {
					vagueAdapter.notifyDataSetChanged();
				}
			}
			isVagueSuc = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up fetches the next page at the current PageIndex without clearing the ID map, so
		// repeated items are dropped.
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		// The suggestion list adapter holds strings, so the clicked item is the suggested keyword.
		String str = (String) adapter.getItem(position);
		hideSoftInput();
		searchKeywords = str;
		// Setting the text fires the watcher, so the box shows the chosen keyword and a suggestion
		// request for it is sent before the search starts.
		inputEt.setText("");
		inputEt.append(searchKeywords);
		refreshRequest();
	}

}
