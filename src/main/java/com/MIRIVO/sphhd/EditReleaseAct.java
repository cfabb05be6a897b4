/*
 * Shows one second-hand product's details, price-change history and photos, and lets the user
 * submit a new price for it. init reads ProductID from the launching intent and sends a fetch
 * request; onNetResult parses each JSON reply into the shared fields success, errorMsg and
 * resultMap, and onNetComplete then reads those fields to fill or hide the views. Both callbacks
 * get the same flag, so the two requests (fetch and commit) are handled in separate switch
 * branches. Photo cell width is computed once, before the first frame, and the grid adapter is
 * created at that point. A successful price commit returns the entered price to the caller and
 * closes the screen.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.EditReleasePicAdapter;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.NestGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, grid-item and network listener, so the view ids and the request
 * flags decide which branch of each callback runs.
 */
public class EditReleaseAct extends BaseTouchBackActivity implements
		View.OnClickListener, OnNetResultListener, AdapterView.OnItemClickListener {
	/**
	 * Request tags passed to NetController and handed back in onNetResult and onNetComplete, so
	 * each reply can be matched to the fetch or the commit request.
	 */
	private final int FLAG_GET = 291, FLAG_COMMIT = 292;
	private ImageButton backBtn;
	private TextView topTitleTv;
	private NetController mNetController;
	/**
	 * Parsed fetch reply: only keys present in the JSON are put here, and onNetComplete hides each
	 * row whose key is absent. onItemClick also reads the image list from it.
	 */
	private HashMap<String, Object> resultMap;
	/**
	 * Written in onNetResult and read in onNetComplete for the same flag, so these two fields
	 * carry the outcome between the two callbacks.
	 */
	private boolean success = false;
	private String errorMsg = null;
	private String productID;
	private NestGridView picGv;
	private EditReleasePicAdapter picAdapter;
	/**
	 * Image URLs shared between the fetch reply and the adapter built in the pre-draw listener;
	 * whichever of the two runs second supplies the list to the adapter.
	 */
	private List<String> imgList;

	/**
	 * Three table rows for the price history; onNetComplete shows one to three of them depending
	 * on how many entries were returned.
	 */
	private TableRow firstPriceLayout, secondPriceLayout, thirdPriceLayout;
	private TextView firstPriceTimeTv, firstPricePriceTv, secondPriceTimeTv,
			secondPricePriceTv, thirdPriceTimeTv, thirdPricePriceTv;
	private EditText priceEditEt;

	private LinearLayout soldPriceLayout;

	private TextView warmTv;
	private LinearLayout titleLayout;
	private TextView titleKeyTv, titleValueTv;
	private LinearLayout publishTimeLayout;
	private TextView publishTimeKeyTv, publishTimeValueTv;
	private LinearLayout brandLayout;
	private TextView brandKeyTv, brandValueTv;
	private LinearLayout typeLayout;
	private TextView typeKeyTv, typeValueTv;
	private LinearLayout colorLayout;
	private TextView colorKeyTv, colorValueTv;
	private LinearLayout buyTimeLayout;
	private TextView buyTimeKeyTv, buyTimeValueTv;
	private LinearLayout taxFreeLayout;
	private TextView taxFreeKeyTv, taxFreeValueTv;
	private LinearLayout salePriceLayout;
	private TextView salePriceKeyTv, salePriceValueTv;

	private TextView sallerSayTv;
	private TextView expertSayTv;

	private Button commitBtn;

	/**
	 * Registers the activity with ExitAppUtils (removed again in onDestroy) and creates the
	 * controller only if none exists yet.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_edit_release);
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// Cancels whatever task the controller still holds, so that a reply is not handled after
		// the activity is gone.
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	/**
	 * Resolves every view once. The detail rows reuse one item layout, so each row's key and value
	 * TextViews are looked up inside that row's layout. A plain findViewById would return the
	 * first match for the shared child ids.
	 */
	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		topTitleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		picGv = (NestGridView) findViewById(R.id.activity_edit_release_picGv);

		firstPriceLayout = (TableRow) findViewById(R.id.edit_release_firstPriceLayout);
		firstPriceTimeTv = (TextView) findViewById(R.id.edit_release_firstPriceTimeTv);
		firstPricePriceTv = (TextView) findViewById(R.id.edit_release_firstPricePriceTv);

		secondPriceLayout = (TableRow) findViewById(R.id.edit_release_secondPriceLayout);
		secondPriceTimeTv = (TextView) findViewById(R.id.edit_release_secondPriceTimeTv);
		secondPricePriceTv = (TextView) findViewById(R.id.edit_release_secondPricePriceTv);

		thirdPriceLayout = (TableRow) findViewById(R.id.edit_release_thirdPriceLayout);
		thirdPriceTimeTv = (TextView) findViewById(R.id.edit_release_thirdPriceTimeTv);
		thirdPricePriceTv = (TextView) findViewById(R.id.edit_release_thirdPricePriceTv);

		priceEditEt = (EditText) findViewById(R.id.edit_release_editPriceEt);

		warmTv = (TextView) findViewById(R.id.edit_release_warmTv);

		titleLayout = (LinearLayout) findViewById(R.id.activity_edit_release_titleItem);
		titleKeyTv = (TextView) titleLayout
				.findViewById(R.id.edit_release_item_leftTv);
		titleValueTv = (TextView) titleLayout
				.findViewById(R.id.edit_release_item_rightTv);
		publishTimeLayout = (LinearLayout) findViewById(R.id.activity_edit_release_publishTimeItem);
		publishTimeKeyTv = (TextView) publishTimeLayout
				.findViewById(R.id.edit_release_item_leftTv);
		publishTimeValueTv = (TextView) publishTimeLayout
				.findViewById(R.id.edit_release_item_rightTv);
		brandLayout = (LinearLayout) findViewById(R.id.activity_edit_release_brandItem);
		brandKeyTv = (TextView) brandLayout
				.findViewById(R.id.edit_release_item_leftTv);
		brandValueTv = (TextView) brandLayout
				.findViewById(R.id.edit_release_item_rightTv);
		typeLayout = (LinearLayout) findViewById(R.id.activity_edit_release_typeItem);
		typeKeyTv = (TextView) typeLayout
				.findViewById(R.id.edit_release_item_leftTv);
		typeValueTv = (TextView) typeLayout
				.findViewById(R.id.edit_release_item_rightTv);
		colorLayout = (LinearLayout) findViewById(R.id.activity_edit_release_colorItem);
		colorKeyTv = (TextView) colorLayout
				.findViewById(R.id.edit_release_item_leftTv);
		colorValueTv = (TextView) colorLayout
				.findViewById(R.id.edit_release_item_rightTv);
		buyTimeLayout = (LinearLayout) findViewById(R.id.activity_edit_release_buyTimeItem);
		buyTimeKeyTv = (TextView) buyTimeLayout
				.findViewById(R.id.edit_release_item_leftTv);
		buyTimeValueTv = (TextView) buyTimeLayout
				.findViewById(R.id.edit_release_item_rightTv);
		taxFreeLayout = (LinearLayout) findViewById(R.id.activity_edit_release_taxFreePriceItem);
		taxFreeKeyTv = (TextView) taxFreeLayout
				.findViewById(R.id.edit_release_item_leftTv);
		taxFreeValueTv = (TextView) taxFreeLayout
				.findViewById(R.id.edit_release_item_rightTv);
		salePriceLayout = (LinearLayout) findViewById(R.id.activity_edit_release_topPriceItem);
		salePriceKeyTv = (TextView) salePriceLayout
				.findViewById(R.id.edit_release_item_leftTv);
		salePriceValueTv = (TextView) salePriceLayout
				.findViewById(R.id.edit_release_item_rightTv);

		sallerSayTv = (TextView) findViewById(R.id.activity_edit_release_sallerSayTv);
		expertSayTv = (TextView) findViewById(R.id.activity_edit_release_expertSayTv);

		commitBtn = (Button) findViewById(R.id.activity_edit_release_commitBtn);

		soldPriceLayout = (LinearLayout) findViewById(R.id.activity_edit_release_soldPriceLayout);
	}

	/**
	 * A missing or empty ProductID shows a toast and sends no fetch, but the pre-draw listener is
	 * still installed, so the photo grid is set up either way.
	 */
	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		topTitleTv.setText("编辑");
		commitBtn.setOnClickListener(this);
		productID = getIntent().getStringExtra("ProductID");

		if (productID == null || productID.equals("")) {
			SToast.showToast("网络连接失败，请重试", this);
		} else {
			request(FLAG_GET);
		}

		getLayoutWidHei();

		picGv.setOnItemClickListener(this);// 图片点击事件

	}

	/**
	 * Builds a JSON body holding only ProductID and posts it to the detail endpoint. The flag is
	 * passed through unchanged, so the reply reaches the matching branch. If building the body
	 * throws, only the stack trace is printed and no request is sent.
	 */
	private void request(int flag) {
		String[] keys = mNetController.getStrArr("ProductID");
		String[] values = mNetController.getStrArr(productID);

		try {
			String param = mNetController.getJsonStr(keys, values);

			mNetController.requestNet("ProductSecond/GetEditSecondDetails",
					param, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the loading dialog before posting, and onNetComplete's FLAG_COMMIT branch dismisses
	 * it. The price is sent as the string the user typed, not the parsed number.
	 */
	private void submitPriceRequest(int flag, String price) {
		ViewUtils.showLoadingDialog(this, true);

		String[] keys = mNetController.getStrArr("ProductID", "EditPrice");
		String[] values = mNetController.getStrArr(productID, price);

		try {
			String param = mNetController.getJsonStr(keys, values);

			mNetController.requestNet("ProductSecond/SubmitEditPrice", param,
					this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An empty field gives one toast. Text that does not parse, or that parses to zero or
		// less, gives another toast. Only a positive number is submitted.
		case R.id.activity_edit_release_commitBtn:
			if (TextUtils.isEmpty(priceEditEt.getText().toString())) {
				SToast.showToast("请填写新价格后再提交", this);
			} else {
				try {
					// For example, "0" and "-3" fail this check, "abc" throws and lands in the
					// catch, and "12.5" passes and is sent as "12.5".
					if (Double.valueOf(priceEditEt.getText().toString()) <= 0) {
						SToast.showToast("价格输入有误，请重新输入", this);
						// The break leaves the switch, so submitPriceRequest below is skipped for
						// rejected input.
						break;
					}
				} catch (Exception e) {
					SToast.showToast("价格输入有误，请重新输入", this);
					break;
				}

				submitPriceRequest(FLAG_COMMIT, priceEditEt.getText()
						.toString()); // 提交新的价格
			}
			break;
		case R.id.top_bar_backBtn:
			this.back();
			break;
		}
	}

	/**
	 * Parsing only: views are not touched here. Results go into success, errorMsg and resultMap
	 * for onNetComplete. A reply without a Success key leaves success unchanged.
	 */
	@Override
	public void onNetResult(String result, int flag) {
		switch (flag) {
		case FLAG_GET:
			try {
				JSONObject getObj = new JSONObject(result);
				if (CommonUtils.checkKey(getObj, "Success")) {
					success = getObj.getBoolean("Success");
					if (success) {
						// A fresh map is made on each successful fetch, so keys left over from an
						// earlier reply cannot leak into this one.
						resultMap = new HashMap<String, Object>();

						if (CommonUtils.checkKey(getObj, "ImageData")) {
							JSONArray imgDataArr = getObj
									.getJSONArray("ImageData");
							if (imgDataArr != null) {
								List<String> imgUrlList = new ArrayList<String>();

								// Array entries without ImageUrl are skipped, so the list can be
								// shorter than the JSON array, and the position passed to the
								// viewer counts only kept entries.
								for (int i = 0; i < imgDataArr.length(); i++) {
									JSONObject imgDataObj = imgDataArr
											.getJSONObject(i);
									if (CommonUtils.checkKey(imgDataObj,
											"ImageUrl")) {
										imgUrlList.add(imgDataObj
												.getString("ImageUrl"));
									}
								}
								resultMap.put("ImageData", imgUrlList);
							}
						}

						if (CommonUtils.checkKey(getObj, "EditData")) {
							JSONArray editDataArr = getObj
									.getJSONArray("EditData");
							if (editDataArr != null) {
								List<String> editTimeList = new ArrayList<String>();
								List<String> editPriceList = new ArrayList<String>();
								for (int i = 0; i < editDataArr.length(); i++) {
									JSONObject editDataObj = editDataArr
											.getJSONObject(i);

									// An entry is kept only if it has both EditTime and EditPrice,
									// so the two lists grow together and index i in one matches
									// index i in the other.
									if (CommonUtils.checkKey(editDataObj,
											"EditTime")
											&& CommonUtils.checkKey(
													editDataObj, "EditPrice")) {
										editTimeList.add(editDataObj
												.getString("EditTime"));
										editPriceList.add(editDataObj
												.getString("EditPrice"));
									}
								}

								resultMap.put("EditDataTime", editTimeList);
								resultMap.put("EditDataPrice", editPriceList);
							}
						}

						if (CommonUtils.checkKey(getObj, "ProductTitle")) {
							resultMap.put("ProductTitle",
									getObj.getString("ProductTitle"));
						}
						if (CommonUtils.checkKey(getObj, "PublishTime")) {
							resultMap.put("PublishTime",
									getObj.getString("PublishTime"));
						}
						if (CommonUtils.checkKey(getObj, "BrandName")) {
							resultMap.put("BrandName",
									getObj.getString("BrandName"));
						}
						if (CommonUtils.checkKey(getObj, "CategoryName")) {
							resultMap.put("CategoryName",
									getObj.getString("CategoryName"));
						}
						if (CommonUtils.checkKey(getObj, "Color")) {
							resultMap.put("Color", getObj.getString("Color"));
						}
						if (CommonUtils.checkKey(getObj, "OriginalTime")) {
							resultMap.put("OriginalTime",
									getObj.getString("OriginalTime"));
						}
						if (CommonUtils.checkKey(getObj, "ReferencePrice")) {
							resultMap.put("ReferencePrice",
									getObj.getString("ReferencePrice"));
						}
						if (CommonUtils.checkKey(getObj, "AgreementPrice")) {
							resultMap.put("AgreementPrice",
									getObj.getString("AgreementPrice"));
						}
						if (CommonUtils.checkKey(getObj, "SellerDescription")) {
							resultMap.put("SellerDescription",
									getObj.getString("SellerDescription"));
						}
						if (CommonUtils.checkKey(getObj, "ExpertDescription")) {
							resultMap.put("ExpertDescription",
									getObj.getString("ExpertDescription"));
						}
						if (CommonUtils.checkKey(getObj, "EditPrompt")) {
							resultMap.put("EditPrompt",
									getObj.getString("EditPrompt"));
						}

					} else if (CommonUtils.checkKey(getObj, "ErrorMessage")) {
						errorMsg = getObj.getString("ErrorMessage");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The commit reply carries only Success and, on failure, ErrorMessage. The entered price
		// is read from the EditText later, not from the reply.
		case FLAG_COMMIT:
			try {
				JSONObject commitOBJ = new JSONObject(result);
				if (CommonUtils.checkKey(commitOBJ, "Success")) {
					success = commitOBJ.getBoolean("Success");

					if (!success) {
						if (CommonUtils.checkKey(commitOBJ, "ErrorMessage")) {
							errorMsg = commitOBJ.getString("ErrorMessage");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Runs after onNetResult for the same flag and turns the shared fields into UI. Each detail
	 * row is made visible with its label when its key exists in resultMap, and hidden otherwise.
	 */
	@Override
	public void onNetComplete(int flag) {
		switch (flag) {
		case FLAG_GET:
			// success is reset right away, so a later reply that lacks a Success key is not
			// mistaken for another success.
			if (success) {
				success = false;

				if (resultMap.get("ProductTitle") != null) {
					titleLayout.setVisibility(View.VISIBLE);
					titleKeyTv.setText("商 品 标 题 ：");
					titleValueTv.setText((String) resultMap.get("ProductTitle"));
				} else {
					titleLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("PublishTime") != null) {
					publishTimeLayout.setVisibility(View.VISIBLE);
					publishTimeKeyTv.setText("发 布 时 间 ：");
					publishTimeValueTv.setText((String) resultMap
							.get("PublishTime"));
				} else {
					publishTimeLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("BrandName") != null) {
					brandLayout.setVisibility(View.VISIBLE);
					brandKeyTv.setText("品            牌：");
					brandValueTv.setText((String) resultMap.get("BrandName"));
				} else {
					brandLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("CategoryName") != null) {
					typeLayout.setVisibility(View.VISIBLE);
					typeKeyTv.setText("品            类：");
					typeValueTv.setText((String) resultMap.get("CategoryName"));
				} else {
					typeLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("Color") != null) {
					colorLayout.setVisibility(View.VISIBLE);
					colorKeyTv.setText("颜            色：");
					colorValueTv.setText((String) resultMap.get("Color"));
				} else {
					colorLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("OriginalTime") != null) {
					buyTimeLayout.setVisibility(View.VISIBLE);
					buyTimeKeyTv.setText("购 入 时 间 ：");
					buyTimeValueTv.setText((String) resultMap
							.get("OriginalTime"));
				} else {
					buyTimeLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("ReferencePrice") != null) {
					taxFreeLayout.setVisibility(View.VISIBLE);
					taxFreeKeyTv.setText("免税参考价：");
					taxFreeValueTv.setText((String) resultMap
							.get("ReferencePrice"));
				} else {
					taxFreeLayout.setVisibility(View.GONE);
				}

				if (resultMap.get("AgreementPrice") != null) {
					salePriceLayout.setVisibility(View.VISIBLE);
					salePriceKeyTv.setText("协定寄卖价：");
					salePriceValueTv.setText((String) resultMap
							.get("AgreementPrice"));
				} else {
					salePriceLayout.setVisibility(View.GONE);
				}

				// Only the label span is colored black. The seller text appended after it is
				// outside the span range and keeps the view's own text color.
				if (resultMap.get("SellerDescription") != null) {
					sallerSayTv.setVisibility(View.VISIBLE);
					SpannableStringBuilder sallerBuilder = new SpannableStringBuilder(
							"卖家寄语：");
					ForegroundColorSpan sallerSpan = new ForegroundColorSpan(
							Color.parseColor("#000000"));
					sallerBuilder.setSpan(sallerSpan, 0, "卖家寄语：".length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sallerSayTv.setText(sallerBuilder);
					sallerSayTv.append((String) resultMap
							.get("SellerDescription"));
				} else {
					sallerSayTv.setVisibility(View.GONE);
				}

				if (resultMap.get("ExpertDescription") != null) {
					expertSayTv.setVisibility(View.VISIBLE);
					SpannableStringBuilder expertBuilder = new SpannableStringBuilder(
							"专家点评：");
					ForegroundColorSpan expertSpan = new ForegroundColorSpan(
							Color.parseColor("#000000"));
					expertBuilder.setSpan(expertSpan, 0, "专家点评：".length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					expertSayTv.setText(expertBuilder);
					expertSayTv.append((String) resultMap
							.get("ExpertDescription"));
				} else {
					expertSayTv.setVisibility(View.GONE);
				}

				if (resultMap.get("EditPrompt") != null) {
					warmTv.setVisibility(View.VISIBLE);
					warmTv.setText((String) resultMap.get("EditPrompt"));
				} else {
					warmTv.setVisibility(View.GONE);
				}

				// The history is used only when both lists exist and have equal length, and
				// otherwise the whole sold-price block is hidden. Equal length is already ensured
				// by the parse loop, which adds to both lists together.
				if (resultMap.get("EditDataTime") != null
						&& resultMap.get("EditDataPrice") != null) {
					if (((ArrayList<String>) resultMap.get("EditDataTime"))
							.size() == ((ArrayList<String>) resultMap
							.get("EditDataPrice")).size()) {
						ArrayList<String> editDataTime = (ArrayList<String>) resultMap
								.get("EditDataTime");
						ArrayList<String> editDataPrice = (ArrayList<String>) resultMap
								.get("EditDataPrice");

						// Rows fill from the bottom: the last entry always goes in the third row.
						// For example, two entries show the first row with entry 0 and the third
						// row with entry 1, and the middle row stays hidden. For more than three
						// entries, none of these branches runs.
						if (editDataPrice.size() == 0) {
							firstPriceLayout.setVisibility(View.GONE);
							secondPriceLayout.setVisibility(View.GONE);
							thirdPriceLayout.setVisibility(View.GONE);
						} else if (editDataPrice.size() == 1) {
							firstPriceLayout.setVisibility(View.GONE);
							secondPriceLayout.setVisibility(View.GONE);
							thirdPriceLayout.setVisibility(View.VISIBLE);
							thirdPricePriceTv.setText(editDataPrice.get(0));
							thirdPriceTimeTv.setText(editDataTime.get(0));
						} else if (editDataPrice.size() == 2) {
							firstPriceLayout.setVisibility(View.VISIBLE);
							secondPriceLayout.setVisibility(View.GONE);
							thirdPriceLayout.setVisibility(View.VISIBLE);
							thirdPricePriceTv.setText(editDataPrice.get(1));
							thirdPriceTimeTv.setText(editDataTime.get(1));
							firstPricePriceTv.setText(editDataPrice.get(0));
							firstPriceTimeTv.setText(editDataTime.get(0));
						} else if (editDataPrice.size() == 3) {
							firstPriceLayout.setVisibility(View.VISIBLE);
							secondPriceLayout.setVisibility(View.VISIBLE);
							thirdPriceLayout.setVisibility(View.VISIBLE);
							thirdPricePriceTv.setText(editDataPrice.get(2));
							thirdPriceTimeTv.setText(editDataTime.get(2));
							secondPricePriceTv.setText(editDataPrice.get(1));
							secondPriceTimeTv.setText(editDataTime.get(1));
							firstPricePriceTv.setText(editDataPrice.get(0));
							firstPriceTimeTv.setText(editDataTime.get(0));
						}
					} else {
						soldPriceLayout.setVisibility(View.GONE);
					}
				} else {
					soldPriceLayout.setVisibility(View.GONE);
				}

				// The image list is kept in resultMap as well, because onItemClick reads it from
				// there to open the viewer. Before the first frame there is no picAdapter yet; the
				// pre-draw listener then makes it with imgList.
				if (resultMap.get("ImageData") != null) {
					imgList = (ArrayList<String>) resultMap.get("ImageData");
					if (picAdapter != null) {
						picAdapter.refresh(imgList);
					}
				}
			} else {
				// With no server message a generic network-error string is shown. A server message
				// is shown once and then cleared, so it does not appear again on a later failure.
				if (errorMsg == null) {
					SToast.showToast(R.string.net_err, this);
				} else {
					SToast.showToast(errorMsg, this);
					errorMsg = null;
				}
			}
			break;
		// The dialog is dismissed whether the commit succeeded or not. On success the caller
		// receives the price from the EditText as the extra "price", along with RESULT_OK.
		case FLAG_COMMIT:
			ViewUtils.dismissLoadingDialog(this);
			if (success) {
				SToast.showToast("价格修改成功", this);
				Intent intent = new Intent();
				intent.putExtra("price", priceEditEt.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (errorMsg != null) {
					SToast.showToast(errorMsg, this);
					errorMsg = null;
				} else {
					SToast.showToast(R.string.net_err, this);
				}
			}
			break;
		}
	}

	/**
	 * Opens the image viewer with the full URL list from resultMap and the tapped position, so it
	 * can start on that photo. isEdit false is passed to ScanNetPicAct as well.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent scanPicIntent = new Intent(this, ScanNetPicAct.class);
		scanPicIntent.putStringArrayListExtra("KEY_IMGLIST",
				(ArrayList<String>) resultMap.get("ImageData"));
		scanPicIntent.putExtra("position", arg2);
		scanPicIntent.putExtra("isEdit", false);
		startActivity(scanPicIntent);
		overridePendingTransition(R.anim.activity_start_int_anim,
				R.anim.activity_start_out_anim);
	}

	/**
	 * State for the one-time measurement in getLayoutWidHei. After the first pre-draw, fatherWidth
	 * holds the measured width of the seller text view and subWidth the spacing subtracted from
	 * it.
	 */
	private boolean hasFatherMeasured = false; // 只计算一次
	private int fatherWidth = 0;
	private int subWidth = 0;

	/**
	 * The pre-draw listener runs before every frame, but the flag lets the body run only the first
	 * time, once sallerSayTv has a measured width. Returning true lets each frame draw normally.
	 * The listener is never removed, so later frames only check the flag.
	 */
	private void getLayoutWidHei() {

		final ViewTreeObserver vto = sallerSayTv.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasFatherMeasured) {
					hasFatherMeasured = true;
					fatherWidth = sallerSayTv.getMeasuredWidth();
					// subWidth is two 10dp margins plus three 5dp gaps. For example, at a density
					// where 1dp is 3px on a 1080px-wide view: 60 + 45 = 105, and (1080 - 105) / 3
					// = 325px per image, with integer division dropping any remainder.
					subWidth = CommonUtils.dp2px(EditReleaseAct.this, 10) * 2;
					subWidth = subWidth
							+ CommonUtils.dp2px(EditReleaseAct.this, 5) * 3;
					if (hasFatherMeasured) {

						// 每行三张图片，计算单张图片的宽度
						int ivWidth = (fatherWidth - subWidth) / 3;
						// The computed width is also saved through PreferenceUtils, and the
						// adapter gets the same value for its cells.
						PreferenceUtils.setIvWidth(EditReleaseAct.this,
								ivWidth);
						// imgList is still null here if the fetch has not completed yet. In that
						// case onNetComplete later calls refresh on this adapter with the list.
						picAdapter = new EditReleasePicAdapter(imgList, ivWidth);

						picGv.setAdapter(picAdapter);
					}
				}

				return true;
			}
		});

	}

	/**
	 * onResume and onPause each report to the analytics agent after calling the superclass method.
	 */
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
}
