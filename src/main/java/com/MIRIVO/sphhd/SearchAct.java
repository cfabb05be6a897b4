/*
 * Search screen that loads two groups of recommended keywords and the search history from
 * SearchKeyProvider and shows them as clickable views. Rows are told apart by parent_id "row1",
 * "row2" or "history". Typing hides that panel, shows a suggestion list, and sends the current
 * text to "SearchKey/GetVaguekeyKey" through NetController. onNetResult fills the shared
 * vagueVector and sets isSuccess; onNetComplete then binds or refreshes the adapter and resets the
 * flag, so the two callbacks must come in that order. Keyword, history, suggestion and
 * search-button clicks all end in go2SearchResult, and a broadcast receiver rebuilds the history
 * list when it is told to refresh.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.MIRIVO.sphhd.db.SearchKeyProvider;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.widget.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索首页
 * 
 * @function
 * 
 *           1.展示热词（点击跳转搜索结果）
 *           2.输入框监听输入结果并请求服务器（EditText.addTextChangeListener-->netWork-->adapter）
 *           3.携带数据跳转到搜索决结果Act
 */
public class SearchAct extends BaseTouchBackActivity implements
		View.OnClickListener, OnNetResultListener,AdapterView.OnItemClickListener {
	/** 返回按钮 */
	private ImageButton backBtn;
	/** 搜索输入编辑框 */
	private EditText inputEt;
	/** 清空按钮 */
	private ImageButton clearBtn;
	/** 搜索按钮 */
	private Button searchBtn;
	/** 历史记录容器----动态添加历史记录 */
	private LinearLayout containerLayout;
	/** 热词标题icon */
	private ImageView titleIconIv1, titleIconIv2;
	/** 热词标题 */
	private TextView titleTv1, titleTv2;
	/**
	 * Containers that receive one inflated TextView per keyword row from the "row1" and "row2"
	 * queries; their margins come from the layout params built in initRow1Data and initRow2Data.
	 */
	private FlowLayout flowLayout1, flowLayout2;
	/** 列表----实现联想输入 */
	private ListView relationLv;

	/** 联想标记位 */
	private static final int FLAG_VAGUE = 0x0123;
	/** 联想adapter */
	private ArrayAdapter<String> vagueAdapter;
	/** 联想----数据 */
	private Vector<String> vagueVector;

	/** 热词标题行与历史标题行----控制可视 */
	private TableRow row1, row2, historyRow;
	/** 历史分割线 */
	private View historyLine;
	/** 联想是否请求成功标志位 */
	private boolean isSuccess;

	/** 数据请求类 */
	private NetController mNetController;
	/** 历史记录刷新时的广播接收器 */
	private HistoryRefreshReceiver historyReceiver;
	/**
	 * Scroll view holding the keyword and history panels; it and relationLv are always toggled as
	 * a pair, so exactly one of them is visible at a time.
	 */
	private ScrollView tagLayout;

	/**
	 * Registers the activity with ExitAppUtils and the history receiver before inflating the
	 * layout; onDestroy undoes both registrations.
	 */
	@Override
	protected void setContentView() {
		ExitAppUtils.getInstance().addActivity(this);
		// The null check inside registHistoryReceiver means a repeated call registers the receiver
		// only once.
		registHistoryReceiver();
		setContentView(R.layout.activity_search);
	}

	/**
	 * init dereferences every field assigned here, so these lookups must run before init.
	 */
	@Override
	protected void findView() {
		inputEt = (EditText) findViewById(R.id.activity_search_inputEt);
		clearBtn = (ImageButton) findViewById(R.id.activity_search_clearBtn);
		searchBtn = (Button) findViewById(R.id.activity_search_searchBtn);
		containerLayout = (LinearLayout) findViewById(R.id.activity_search_containerLayout);

		titleIconIv1 = (ImageView) findViewById(R.id.activity_search_icon1Iv);
		titleIconIv2 = (ImageView) findViewById(R.id.activity_search_icon2Iv);
		titleTv1 = (TextView) findViewById(R.id.activity_search_titleTv1);
		titleTv2 = (TextView) findViewById(R.id.activity_search_titleTv2);

		flowLayout1 = (FlowLayout) findViewById(R.id.activity_search_flowLayout1);
		flowLayout2 = (FlowLayout) findViewById(R.id.activity_search_flowLayout2);

		historyRow = (TableRow) findViewById(R.id.activity_search_historyRow);
		row1 = (TableRow) findViewById(R.id.activity_search_row1);
		row2 = (TableRow) findViewById(R.id.activity_search_row2);
		historyLine = findViewById(R.id.activity_search_history_line);

		backBtn = (ImageButton) findViewById(R.id.activity_search_backBtn);

		relationLv = (ListView) findViewById(R.id.activity_search_relationLv);

		tagLayout = (ScrollView) findViewById(R.id.activity_search_tagLayout);

	}

	/**
	 * Wires the click listeners, starts in keyword mode with suggestions hidden, loads keywords
	 * and history, and only then attaches the text watcher.
	 */
	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		relationLv.setVisibility(View.GONE);
		tagLayout.setVisibility(View.VISIBLE);
		relationLv.setOnItemClickListener(this);
		inputEt.setFocusable(true);

		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		initData();
		// The input starts empty, so the clear button starts hidden; the watcher shows it as soon
		// as text exists.
		clearBtn.setVisibility(View.GONE);
		
		// 输入框实现输入监听
		inputEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text switches to suggestion mode and sends a request. Empty text
				// returns to the keyword panel without any request, and this also happens when the
				// clear button or go2SearchResult sets the text to "".
				if (s != null && s.length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
					relationLv.setVisibility(View.VISIBLE);
					tagLayout.setVisibility(View.GONE);
					if(mNetController == null) {
						mNetController = new NetController();
					}
					// Cancels the previous request before starting one for the current text. For
					// example, after typing "a" then "b", the request for "a" is cancelled when
					// "ab" is sent.
					mNetController.cancelTask();
					try {
						// Builds the request body from parallel key and value arrays, pairing the
						// key "keyText" with the whole current text.
						String param = mNetController.getJsonStr(mNetController.getStrArr("keyText"),
								mNetController.getStrArr(s.toString()));
						// The reply arrives through onNetResult and then onNetComplete, both
						// tagged with FLAG_VAGUE so those methods can tell this request apart.
						mNetController.requestNet("SearchKey/GetVaguekeyKey", param, SearchAct.this, FLAG_VAGUE);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					clearBtn.setVisibility(View.GONE);
					relationLv.setVisibility(View.GONE);
					tagLayout.setVisibility(View.VISIBLE);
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
	}

	/**
	 * Unregisters the history receiver, cancels any pending suggestion request and removes the
	 * activity from ExitAppUtils.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregistHistoryReceiver();
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_searchBtn:
			go2SearchResult(inputEt.getText().toString());
			break;
		case R.id.activity_search_backBtn:
			back();
			break;
		case R.id.activity_search_clearBtn:
			// Setting "" fires onTextChanged with an empty string, which hides the clear button
			// and the suggestion list.
			inputEt.setText("");
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化热词+历史记录
	 */
	private void initData() {
		// 初始化热词
		initRow1Data();
		initRow2Data();
		// 初始化历史记录
		initHistoryData();
	}

	/**
	 * 初始化热词1
	 */
	private void initRow1Data() {
		// Reads every row whose parent_id is "row1". The first row also supplies the group's
		// header title and icon URL.
		Cursor row1Cursor = getContentResolver().query(SearchKeyProvider.URI,
				null, "parent_id = ?", new String[] { "row1" }, null);
		// Makes sure the header is set from the first row only; every row, the first included,
		// still adds a keyword view.
		boolean isFirst = true;
		// One params object is shared by every keyword view in this group. Its height comes from a
		// dimension resource, and its margins are raw pixels: 10 left, 10 right and 20 top.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.flowlayout_item_tv));
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 20;
		// The header row is hidden up front, so an empty cursor leaves it hidden; otherwise the
		// first row decides.
		row1.setVisibility(View.GONE);
		while (row1Cursor.moveToNext()) {
			if (isFirst) {
				isFirst = false;
				String title = row1Cursor.getString(row1Cursor
						.getColumnIndex("SearchTitle"));
				String imgUrl = row1Cursor.getString(row1Cursor
						.getColumnIndex("SearchImg"));
				if (title == null || title.equals("")) {
					titleTv1.setVisibility(View.GONE);
				} else {
					titleTv1.setVisibility(View.VISIBLE);
					titleTv1.setText(title);
				}
				if (imgUrl == null || imgUrl.equals("")) {
					titleIconIv1.setVisibility(View.GONE);
				} else {
					titleIconIv1.setVisibility(View.VISIBLE);
					// Loads the icon asynchronously. Failure, cancellation or a null bitmap all
					// fall back to search_good_icon.
					ImageLoader.getInstance().loadImage(imgUrl,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							titleIconIv1.setImageResource(R.drawable.search_good_icon);
						}
						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							if(loadedImage != null) {
								titleIconIv1.setImageBitmap(loadedImage);
							} else {
								titleIconIv1.setImageResource(R.drawable.search_good_icon);
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri,View view) {
							titleIconIv1.setImageResource(R.drawable.search_good_icon);
						}
					});
				}
				// The header shows if either the title or the icon exists. For example, an empty
				// title with a non-empty URL shows the row with only the icon.
				if ((title == null || title.equals("")) && (imgUrl == null || imgUrl.equals(""))) {
					row1.setVisibility(View.GONE);
				} else {
					row1.setVisibility(View.VISIBLE);
				}
			}
			String keyWords = row1Cursor.getString(row1Cursor.getColumnIndex("keyWords"));
			final TextView keyWordsView = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_item_tv, null);
			keyWordsView.setText(keyWords);
			keyWordsView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(SearchAct.this,"RecommendWords_Click");
					// Reads the view's text at click time and passes it to go2SearchResult, after
					// logging the analytics event.
					go2SearchResult(keyWordsView.getText().toString());
				}
			});
			flowLayout1.addView(keyWordsView,lp);
		}
		// The cursor is closed only after the loop has finished reading every row.
		row1Cursor.close();
	}

	/**
	 * 初始化热词2
	 */
	private void initRow2Data() {
		// Same flow as initRow1Data, but for "row2" rows feeding flowLayout2, titleTv2 and
		// titleIconIv2, with search_star_icon as the fallback icon.
		Cursor row2Cursor = getContentResolver().query(SearchKeyProvider.URI,null, "parent_id = ?", new String[] { "row2" }, null);
		boolean isFirst = true;
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				getResources().getDimensionPixelSize(R.dimen.flowlayout_item_tv));
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 20;
		row2.setVisibility(View.GONE);
		while (row2Cursor.moveToNext()) {
			if (isFirst) {
				isFirst = false;
				String title = row2Cursor.getString(row2Cursor.getColumnIndex("SearchTitle"));
				String imgUrl = row2Cursor.getString(row2Cursor.getColumnIndex("SearchImg"));
				if (title == null || title.equals("")) {
					titleTv2.setVisibility(View.GONE);
				} else {
					titleTv2.setVisibility(View.VISIBLE);
					titleTv2.setText(title);
				}
				if (imgUrl == null || imgUrl.equals("")) {
					titleIconIv2.setVisibility(View.GONE);
				} else {
					titleIconIv2.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							titleIconIv2.setImageResource(R.drawable.search_star_icon);
						}
						@Override
						public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							if(loadedImage != null) {
								titleIconIv2.setImageBitmap(loadedImage);
							} else {
								titleIconIv2.setImageResource(R.drawable.search_star_icon);
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri,View view) {
							titleIconIv2.setImageResource(R.drawable.search_star_icon);
						}
					});
				}
				if ((title == null || title.equals("")) && (imgUrl == null||imgUrl.equals(""))) {
					row2.setVisibility(View.GONE);
				} else {
					row2.setVisibility(View.VISIBLE);
				}
			}
			String keyWords = row2Cursor.getString(row2Cursor.getColumnIndex("keyWords"));
			final TextView keyWordsView = (TextView) LayoutInflater.from(SearchAct.this).inflate(R.layout.flow_item_tv, null);
			keyWordsView.setText(keyWords);
			keyWordsView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(SearchAct.this,"RecommendWords_Click");
					go2SearchResult(keyWordsView.getText().toString());
				}
			});
			flowLayout2.addView(keyWordsView,lp);
		}
		row2Cursor.close();
	}

	/**
	 * 历史记录初始化
	 */
	private void initHistoryData() {
		// Removes existing items first, so later calls from HistoryRefreshReceiver rebuild the
		// list instead of appending duplicates.
		containerLayout.removeAllViews();
		// Sorted by _id DESC so the newest entries come first.
		Cursor historyCursor = getContentResolver().query(SearchKeyProvider.URI,null, "parent_id = ?", new String[] { "history" }, "_id DESC");
		// The history header and divider show only when at least one history row exists.
		handleHistoryTitle(historyCursor.getCount() > 0);
		while (historyCursor.moveToNext()) {
			String keyWords = historyCursor.getString(historyCursor.getColumnIndex("keyWords"));
			View historyItemView = LayoutInflater.from(SearchAct.this).inflate(R.layout.history_item, null);
			TableRow historyFatherRow = (TableRow) historyItemView.findViewById(R.id.history_item_fatherLayout);
			final TextView historyItemTv = (TextView) historyItemView.findViewById(R.id.history_item_titleTv);
			LinearLayout historyClearLayout = (LinearLayout) historyItemView.findViewById(R.id.history_item_clearLayout);
			historyItemTv.setText(keyWords);
			historyFatherRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(SearchAct.this,"HistoryWords_Click");
					go2SearchResult(historyItemTv.getText().toString());
				}
			});
			// Only the last item gets the clear-all control. With three history rows, only the
			// third shows it.
			if (historyCursor.isLast()) {
				historyClearLayout.setVisibility(View.VISIBLE);
				historyClearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the header, deletes every history row from the provider and
						// removes the item views directly, without querying again.
						handleHistoryTitle(false);
						getContentResolver().delete(SearchKeyProvider.URI,"parent_id = ?", new String[] { "history" });
						containerLayout.removeAllViews();
					}
				});
			} else {
				historyClearLayout.setVisibility(View.GONE);
			}
			containerLayout.addView(historyItemView);
		}
		historyCursor.close();
	}

	/**
	 * Shows or hides the history header row and its divider together.
	 */
	private void handleHistoryTitle(boolean isVisible) {
		historyLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		historyRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Parses the suggestion reply. Only when CommonUtils.checkKey accepts the "data" key is
	 * vagueVector cleared, refilled in array order, and isSuccess set. Otherwise the old
	 * suggestions stay and the adapter is not touched.
	 */
	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case FLAG_VAGUE:
			try {
				JSONObject jsonObj = new JSONObject(jsonResult);
				if (CommonUtils.checkKey(jsonObj, "data")) {
					JSONArray dataArr = jsonObj.getJSONArray("data");
					if (dataArr != null) {
						if (vagueVector == null) {
							vagueVector = new Vector<String>();
						}
						// The vector is refilled in place because the ArrayAdapter built in
						// onNetComplete keeps a reference to this same list, so
						// notifyDataSetChanged shows the new contents.
						vagueVector.clear();
						for (int i = 0; i < dataArr.length(); i++) {
							vagueVector.add(dataArr.getString(i));
						}
					}
					isSuccess = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after onNetResult for the same request and reads the isSuccess flag it left.
	 */
	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG_VAGUE:
			if (isSuccess) {
				if (vagueAdapter == null) {
					// The adapter is created on the first successful reply. vagueVector is
					// non-null here because onNetResult creates it before setting isSuccess.
					vagueAdapter = new ArrayAdapter<String>(this,R.layout.vague_item_tv,vagueVector);
					relationLv.setAdapter(vagueAdapter);
				} else {
					vagueAdapter.notifyDataSetChanged();
				}
			}
			// Reset on every completion, so a later failed reply cannot re-render stale
			// suggestions.
			isSuccess = false;
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Suggestion items come from the ArrayAdapter of strings, so the cast holds.
		String keywords = (String)parent.getAdapter().getItem(position);
		go2SearchResult(keywords);
		
	}
	
	/**
	 * 热词/搜索历史选择后 跳转搜索结果页
	 * @param keyWords
	 */
	private void go2SearchResult(String keyWords) {
		// The keyword goes to SearchResultAct under the extra key "key_words_key".
		Intent mIntent = new Intent(this, SearchResultAct.class);
		mIntent.putExtra("key_words_key", keyWords);
		startActivity(mIntent);
		// Clearing the input fires the text watcher with empty text, which returns this screen to
		// keyword mode for when the user comes back.
		inputEt.setText("");
	}

	/**
	 * Listens for the history-refresh action so initHistoryData can rebuild the list when a
	 * broadcast arrives.
	 */
	private void registHistoryReceiver() {
		if (historyReceiver == null) {
			historyReceiver = new HistoryRefreshReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_history_refresh");
			registerReceiver(historyReceiver, filter);
		}
	}

	/**
	 * Unregisters only when a receiver was registered, so this is skipped if registration never
	 * ran.
	 */
	private void unregistHistoryReceiver() {
		if (historyReceiver != null) {
			unregisterReceiver(historyReceiver);
		}
	}

	/**
	 * Description:历史记录刷新时的广播接收器
	 */
	class HistoryRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the history only for the refresh action that the filter in
			// registHistoryReceiver registered.
			if(intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_history_refresh")) {
				//刷新历史记录
				initHistoryData();
			}
			
		}
		
	}
}
