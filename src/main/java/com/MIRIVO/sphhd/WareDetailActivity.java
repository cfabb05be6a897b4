/*
 * Shows a product's detail page: it requests the product by id or by a "|"-separated parameter
 * string, parses the JSON reply into a WareDetailBean and a list of pager images, and then fills
 * in prices, labels, the image pager and a tall detail image. Control runs from init through
 * getData to NetController.requestNet; onNetResult parses the reply and sets isSucce, beanList and
 * errMsg, and onNetComplete renders from that state, so the parse has to come before the render. A
 * background thread downloads and caches the detail image, then signals the handler, which decodes
 * the image in four strips on the main thread. The quantity widget's callbacks recompute the order
 * total. The buttons lead to chat, ordering, login or sharing, and the Weibo callbacks report how
 * authorization and sharing ended.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.WareDetailViewPageAdapter;
import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.bean.WareDetailBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.IEditNumListener;
import com.MIRIVO.sphhd.listener.IScrollChangeListener;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.AccessTokenKeeper;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.util.WeiboUtils;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.MIRIVO.sphhd.widget.SphEditNumber;
import com.MIRIVO.sphhd.widget.TopScrollView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, pager changes, network results, Weibo authorization
 * and requests, and the quantity widget, so every callback reads and writes the same fields.
 */
public class WareDetailActivity extends BaseTouchBackActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, OnNetResultListener,
		WeiboAuthListener, RequestListener, IEditNumListener {
	private ViewPager viewPager;
	/**
	 * Filled with one view per picture, or with two when there is one picture. Only its size is
	 * read, to pick the pager's starting position; it is not handed to the adapter.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	/**
	 * Holds one entry per item in the reply's "data" array. It is rebuilt on each result, and its
	 * size sets the dot count, the one-image mode and the adapter's content.
	 */
	private List<HomeListHeadBean> beanList;
	/**
	 * Holds the dot indicators under the pager. A pager position maps to a dot through position
	 * modulo this list's size.
	 */
	private List<ImageView> images;
	private TextView servicePriceT, servicePricedT, wareTitle, wareDetail,
			cardDetail, serviceMoneyT, serviceMoney2T, servicePriceAllT,
			service_moneyAT, titleTv, Characteristic1Right,
			Characteristic2Right, Characteristic3Right, Characteristic4Right,
			ProductLableT;
	private TopScrollView scrollView;
	private ImageView bottomImageView, bottomImageView2, bottomImageView3,
			bottomImageView4, errImg;
	private RelativeLayout frame, succ;
	private LinearLayout pointGroup, CharacteristicLayout;
	private RelativeLayout viewpagerRelative;
	private Intent intent;
	private ArrayList<String> intentList;
	private Button placeOrder;
	private ImageButton rightBtn, backBtn, sharedBtn;
	private SharedDialog dialog;
	private Oauth2AccessToken mAccessToken;
	private String shareTitle, shareDesc;
	private Bitmap thumbnail;
	/**
	 * Index of the dot that is currently highlighted. It starts at 0, which matches the first dot
	 * being drawn highlighted when the dots are built.
	 */
	private int index;
	private WareDetailBean bean;
	private WareDetailViewPageAdapter adapter;
	private SphEditNumber editNumber;
	/**
	 * The order quantity. It starts at 1 and is refreshed from the widget in onAdd and onDel
	 * before each total is computed.
	 */
	private int orderNum = 1;
	private int viewpagerSize = 0;
	/**
	 * Request flag that is passed to requestNet and checked again in onNetResult, so the reply can
	 * be matched to the detail request.
	 */
	private final int FLAG_INF = 0x123;

	/**
	 * Set to true only when the parsed price is above zero. It decides whether totals are computed
	 * and which order screen the buy button opens.
	 */
	private boolean isCanclick = false;
	private Bitmap bitmap, bitmap2, bitmap3, bitmap4;
	private BitmapRegionDecoder bitmapRegionDecoder;
	private String errMsg;
	/**
	 * Shared decode options for the strip decoding. The worker thread sets RGB_565 on them before
	 * it signals the handler that reads them.
	 */
	private BitmapFactory.Options option = new BitmapFactory.Options();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The download streams are kept as fields so that the worker's finally block can close
	 * whichever of them got opened.
	 */
	private InputStream is;
	private FileInputStream fis;
	private BufferedOutputStream bos;
	private NetController mNetController;
	private AnimationDrawable animDrawable;
	// 微信
	private IWXAPI wechatAPI;
	private int height;
	private int width;
	/**
	 * True when the reply carries exactly one picture. It hides the dots and is passed to the
	 * adapter.
	 */
	private boolean isOneImg;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_ware__detail);
		// Registers the activity with ExitAppUtils. onDestroy removes it again with delActivity.
		ExitAppUtils.getInstance().addActivity(this);
		// A browsing record of type "1" is uploaded only when Util.isNeedUpHistory accepts the
		// advert id and module type from the launch intent. Sharing uploads type "3" instead.
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
				getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(
					getIntent().getStringExtra("key_modularType"), "1",
					getIntent().getStringExtra("key_advertID"), null);
		}

		// The controller is created once and is cancelled in onDestroy.
		if (mNetController == null) {
			mNetController = new NetController();
		}

	}

	@Override
	protected void findView() {
		placeOrder = (Button) findViewById(R.id.place_order);
		viewPager = (ViewPager) findViewById(R.id.ware_detail_viewpager);
		servicePriceT = (TextView) findViewById(R.id.ware_detail_price);
		servicePricedT = (TextView) findViewById(R.id.ware_detail_priced);
		serviceMoneyT = (TextView) findViewById(R.id.ware_detail_money);
		serviceMoney2T = (TextView) findViewById(R.id.ware_detail_money2);
		service_moneyAT = (TextView) findViewById(R.id.ware_detail_rmb);
		servicePriceAllT = (TextView) findViewById(R.id.ware_detail_allprice);
		wareTitle = (TextView) findViewById(R.id.ware_detail_title);
		wareDetail = (TextView) findViewById(R.id.waredetail);
		ProductLableT = (TextView) findViewById(R.id.ware_detail_ProductLable);
		pointGroup = (LinearLayout) findViewById(R.id.ware_detail_pointGroup);
		bottomImageView = (ImageView) findViewById(R.id.ware_detail_bottomimage);
		bottomImageView2 = (ImageView) findViewById(R.id.ware_detail_bottomimage2);
		bottomImageView3 = (ImageView) findViewById(R.id.ware_detail_bottomimage3);
		bottomImageView4 = (ImageView) findViewById(R.id.ware_detail_bottomimage4);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		cardDetail = (TextView) findViewById(R.id.ware_detail_card);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
		succ = (RelativeLayout) findViewById(R.id.ware_detail_succ);
		Characteristic1Right = (TextView) findViewById(R.id.ware_detail_Characteristic1_right);
		Characteristic2Right = (TextView) findViewById(R.id.ware_detail_Characteristic2_right);
		Characteristic3Right = (TextView) findViewById(R.id.ware_detail_Characteristic3_right);
		Characteristic4Right = (TextView) findViewById(R.id.ware_detail_Characteristic4_right);
		CharacteristicLayout = (LinearLayout) findViewById(R.id.ware_detail_layout);
		viewpagerRelative = (RelativeLayout) findViewById(R.id.ware_detail_relative);
		editNumber = (SphEditNumber) findViewById(R.id.ware_detail_editnum);
		sharedBtn = (ImageButton) findViewById(R.id.top_bar_sharedBtn);
		scrollView = (TopScrollView) findViewById(R.id.ware_detail_scroll);
	}

	@Override
	protected void init() {
		bean = new WareDetailBean();
		// These image-loader options are used only to load the share thumbnail. The placeholder
		// covers loading, an empty URI and failure alike.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu)
					.showImageForEmptyUri(R.drawable.logo_ditu)
					.showImageOnFail(R.drawable.logo_ditu).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.NONE)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		String action = getIntent().getAction();
		// When the activity is opened from a VIEW link, the ProductID query parameter supplies the
		// id. Otherwise, or when that parameter is empty, the "key_product_id" extra is used.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				bean.setProductId(uri.getQueryParameter("ProductID"));
			}
		}
		intent = getIntent();
		if (bean.getProductId() == null || "".equals(bean.getProductId())) {
			bean.setProductId(intent.getStringExtra("key_product_id"));
		}
		placeOrder.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		sharedBtn.setOnClickListener(this);
		titleTv.setText("商品详情");
		rightBtn.setImageResource(R.drawable.detaile_talk);
		// The chat button stays invisible until a load succeeds, and onNetComplete reveals it
		// then.
		rightBtn.setVisibility(View.INVISIBLE);

		Util.setRelativeHeight(viewpagerRelative, 750, -1, Util.getwidth(this),
				0, 0, 0, 0);
		// The "from" extra defaults to 1, which selects the id-based request. Only 0 selects the
		// parameter-string request, and the retry tap repeats the same choice.
		bean.setFrom(getIntent().getIntExtra("from", 1));
		bean.setParameter(getIntent().getStringExtra("parameters"));
		if (bean.getFrom() == 0) {
			getData(bean.getParameter());
		} else {
			getData();
		}
		editNumber.setIEditNumListener(this);
		editNumber.setMaxNum(6);
	}

	/**
	 * Requests the detail by product id and phone. The content is hidden and the frame shows
	 * nothing while loading; without an id, no request is sent and the error text asks the user to
	 * retry.
	 */
	private void getData() {
		succ.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errText.setVisibility(View.GONE);
		errImg.setVisibility(View.GONE);
		if (bean.getProductId() != null && !"".equals(bean.getProductId())) {
			ViewUtils.showLoadingDialog(this, true);
			String[] keys = mNetController.getStrArr("Phone", "ProductID");
			String[] values = mNetController.getStrArr(
					PreferenceUtils.getPhone(this), bean.getProductId());
			try {
				String param;
				param = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("ProductVirtua/GetProductVirtuaDetails",
						param, this, FLAG_INF);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			errText.setText("缺少参数，请重试");
		}
	}

	/**
	 * Builds the request from the "parameters" string instead of a single id. An empty or null
	 * string shows the same missing-parameter error as the other getData.
	 */
	private void getData(String Parameter) {
		succ.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errText.setVisibility(View.GONE);
		errImg.setVisibility(View.GONE);
		if (Parameter != null && !"".equals(Parameter)) {
			ViewUtils.showLoadingDialog(this, false);
			String[] params = Parameter.split("\\|");
			if (params != null && params.length > 0) {
				// The arrays get one extra slot so that the Phone pair always sits last, after all
				// the parsed pairs.
				String[] keys = new String[params.length + 1];
				String[] values = new String[params.length + 1];

				// "key=value" pairs separated by "|", plus the user's phone
				for (int i = 0; i < params.length + 1; i++) {
					if (i >= params.length) {
						keys[i] = "Phone";
						// A missing stored phone is sent as an empty string, so the key is always
						// present.
						values[i] = PreferenceUtils.getPhone(this) == null ? ""
								: PreferenceUtils.getPhone(this);
					} else {
						// A part with nothing after '=', or with no '=', sends "", and a value
						// containing '=' is cut at the second '='. For example
						// "ProductID=12|Type=3" gives keys ProductID, Type, Phone.
						String[] kv = params[i].split("=");
						keys[i] = kv[0];
						values[i] = kv.length > 1 ? kv[1] : "";
					}
				}
				try {
					String param = mNetController
							.getJsonStr(keys, values);
					mNetController.requestNet("ProductVirtua/GetProductVirtuaDetails",
							param, this, FLAG_INF);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			errText.setText("缺少参数，请重试");
		}

	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (isSucce) {
			regWxApi();
			frame.setVisibility(View.GONE);
			succ.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
			wareTitle.setText(bean.getProductTtitle());
			wareDetail.setText(bean.getDescription());

			// A price string such as "199.00" parses to 199.0 and is shown, enabling totals and
			// the direct order. A value of "0" hides every price view and routes the buy button to
			// UploadOrder instead.
			if (Double.valueOf(bean.getProductPrice()) > 0) {
				servicePriceT.setText(bean.getProductPrice());
				isCanclick = true;

			} else {
				isCanclick = false;
				servicePricedT.setVisibility(View.GONE);
				servicePriceT.setVisibility(View.GONE);
				serviceMoneyT.setText("");
				serviceMoney2T.setVisibility(View.GONE);
				servicePriceAllT.setVisibility(View.GONE);
				service_moneyAT.setText("");

			}

			// The characteristic text is split on "|" and needs at least four parts. "a|b|c|d|e"
			// shows a to d, while "a|b|c" hides the whole block.
			String[] characteristic = bean.getCharacteristic().split("\\|");

			if (characteristic != null && characteristic.length > 3) {
				Characteristic1Right.setText(characteristic[0]);
				Characteristic2Right.setText(characteristic[1]);
				Characteristic3Right.setText(characteristic[2]);
				Characteristic4Right.setText(characteristic[3]);
			} else
				CharacteristicLayout.setVisibility(View.GONE);

			// A non-empty original price is shown struck through, along with its currency view; an
			// empty one hides both.
			if (!"".equals(bean.getOriginalPrice())) {
				servicePricedT.setText(bean.getOriginalPrice());
				servicePricedT.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				serviceMoney2T.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else if ("".equals(bean.getOriginalPrice())) {
				servicePricedT.setVisibility(View.GONE);
				serviceMoney2T.setVisibility(View.GONE);
			}
			if (!"".equals(bean.getProductLable())) {
				ProductLableT.setText(bean.getProductLable());
			} else if ("".equals(bean.getProductLable())) {
				ProductLableT.setVisibility(View.GONE);
			}
			cardDetail.setText(bean.getProductPromotion());
			images = new ArrayList<ImageView>();
			viewpagerSize = beanList.size();
			if (images != null)
				images.clear();
			// Builds one dot per picture. The first dot starts highlighted, which matches index
			// being 0.
			for (int i = 0; i < viewpagerSize; i++) {
				ImageView imageView = new ImageView(this);
				if (i == 0)
					imageView.setImageResource(R.drawable.banner_glide_h);
				else
					imageView.setImageResource(R.drawable.banner_glide_n);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 5, 5, 5);
				imageView.setLayoutParams(lp);
				pointGroup.addView(imageView);
				images.add(imageView);
			}
			// With one picture, two views are still added, so the starting position below becomes
			// 2000 rather than 1000.
			if (viewpagerSize > 1)
				for (int i = 0; i < viewpagerSize; i++) {
					ImageView imageView = new ImageView(this);
					ViewGroup.LayoutParams vl = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(vl);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					list.add(imageView);
				}
			else if (viewpagerSize == 1)
				for (int i = 0; i < 2; i++) {
					ImageView imageView = new ImageView(this);
					ViewGroup.LayoutParams vl = new ViewGroup.MarginLayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(vl);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					list.add(imageView);
				}
			if (beanList.size() == 1) {
				isOneImg = true;
			} else {
				isOneImg = false;
			}
			if (isOneImg) {
				pointGroup.setVisibility(View.GONE);
			} else {
				pointGroup.setVisibility(View.VISIBLE);
			}
			// The adapter receives beanList and the one-image flag, not the views in list.
			adapter = new WareDetailViewPageAdapter(beanList,
					WareDetailActivity.this, isOneImg);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);
			// Starts the pager far from position 0 at a multiple of the list size. With 3 pictures
			// the start is 3000, and 3000 % 3 = 0 selects the first dot.
			viewPager.setCurrentItem(list.size() * 1000);

			// Keeps the unit price for the total math in onAdd and onDel and for the chat product
			// card. It is set even when the price is zero.
			servicePrice = Double.valueOf(bean.getProductPrice());
			if (isCanclick) {
				servicePriceAllT.setText(bean.getProductPrice());
			}
			scrollView.setIScrollChangeListener(new IScrollChangeListener() {

				@Override
				public void ScrollChanged(int y) {
					// Moves the pager down by half the scroll while the header is still on screen,
					// so y = 300 gives 150. Past the header's height the offset resets to 0.
					if (y < viewpagerRelative.getHeight()) {
						ViewHelper.setTranslationY(viewPager, y / 2);
					} else
						ViewHelper.setTranslationY(viewPager, 0);
				}
			});

			// Download the product image into the cache once, then decode it in strips
			new Thread() {
				public void run() {
					try {
						BitmapFactory.Options boundsOption = new BitmapFactory.Options();

						boundsOption.inJustDecodeBounds = true;
						// The cache file name is the filtered image URL plus ".data". A hit skips
						// the download entirely.
						fis = FileUtils.getPic("tempdata/"
								+ CommonUtils.filterStr(bean
										.getProductImage()) + ".data");
						if (null == fis) {
							// On a miss, the image is fetched over a plain URLConnection and
							// copied in 8 KB chunks into a ".tmp" file.
							URL url = new URL(bean.getProductImage());
							URLConnection conn = url.openConnection();
							is = conn.getInputStream();
							String fileName = FileUtils.getDir("tempdata");
							if (null != fileName) {
								bos = new BufferedOutputStream(
										new FileOutputStream(new File(
												fileName
														+ "/"
														+ CommonUtils
																.filterStr(bean
																		.getProductImage())
														+ ".data.tmp")));
								byte[] buf = new byte[8192];
								int len = -1;
								while ((len = is.read(buf)) != -1) {
									bos.write(buf, 0, len);
								}
								bos.flush();
								bos.close();
								// The rename happens only after a complete write and flush, so the
								// ".data" name that the lookup reads never points at a
								// half-written file.
								new File(fileName + "/" + CommonUtils.filterStr(bean.getProductImage()) + ".data.tmp")
										.renameTo(new File(fileName + "/" + CommonUtils.filterStr(bean.getProductImage()) + ".data"));
							}
							// The file is reopened through the same lookup. If the cache directory
							// is unavailable, nothing was written and this lookup can still return
							// null.
							fis = FileUtils.getPic("tempdata/"
									+ CommonUtils.filterStr(bean
											.getProductImage()) + ".data");

						}
						// The decoder only reads the image size here. The actual pixel decoding
						// happens in the handler after the message arrives.
						bitmapRegionDecoder = BitmapRegionDecoder
								.newInstance(fis, false);

						height = bitmapRegionDecoder.getHeight();
						width = bitmapRegionDecoder.getWidth();

						option.inPreferredConfig = Bitmap.Config.RGB_565;
						// Signals the main thread only after the decoder, height and width fields
						// are set. Any exception skips the message, and the strip views stay
						// empty.
						handler.sendEmptyMessage(0);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Closes whichever streams were opened, whether the work succeeded or
						// failed.
						try {
							if (is != null) {
								is.close();
							}
							if (fis != null) {
								fis.close();
							}
							if (bos != null) {
								bos.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				};
			}.start();
		} else {
			sharedBtn.setVisibility(View.GONE);
			rightBtn.setVisibility(View.INVISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			if (errMsg != null)
				errText.setText(errMsg);
			// Tapping the error frame repeats the same request path that init chose.
			frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean.getFrom() == 0) {
						getData(bean.getParameter());
					} else {
						getData();
					}
				}
			});

		}
	}

	/**
	 * The WeChat API is created once. The share button is hidden when the WeChat app is not
	 * installed.
	 */
	private void regWxApi() {
		if (wechatAPI == null) {
			wechatAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		}
		if (!wechatAPI.isWXAppInstalled()) {
			sharedBtn.setVisibility(View.GONE);
		}
	}

	// Shows the detail image split into four horizontal strips
	public Handler handler = new Handler() {
		// Decodes four strips of equal integer height; the last strip ends at the full height and
		// takes any remainder. With height 1999 the strips are 0–499, 499–999, 999–1499 and
		// 1499–1999.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			bitmap = bitmapRegionDecoder
					.decodeRegion(new Rect(0, 0, width, height / 4), option);
			bottomImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			bitmap2 = bitmapRegionDecoder.decodeRegion(new Rect(0, height / 4,
					width, height / 2), option);
			bottomImageView2.setBackgroundDrawable(new BitmapDrawable(bitmap2));
			bitmap3 = bitmapRegionDecoder.decodeRegion(new Rect(0, height / 2,
					width, height * 3 / 4), option);
			bottomImageView3.setBackgroundDrawable(new BitmapDrawable(bitmap3));
			bitmap4 = bitmapRegionDecoder.decodeRegion(new Rect(0,
					height * 3 / 4, width, height), option);
			bottomImageView4.setBackgroundDrawable(new BitmapDrawable(bitmap4));
			// Scales one strip's height to the screen width. For a 750×2000 image on a 1080-wide
			// screen, 500 × 1080 / 750 = 720.
			int minheight = (height / 4) * Util.getwidth(WareDetailActivity.this)
					/ width;
			bottomImageView.setMinimumHeight(minheight);
			bottomImageView2.setMinimumHeight(minheight);
			bottomImageView3.setMinimumHeight(minheight);
			bottomImageView4.setMinimumHeight(minheight);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When the activity returns with a share dialog already created, that dialog is hidden and
		// the loading dialog is dismissed.
		if (dialog != null) {
			dialog.hide();
			ViewUtils.dismissLoadingDialog(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_rightBtn:
			// Chat requires login; a logged-out user is logged as a "login" event and sent to
			// LoginActivity instead.
			if (PreferenceUtils.isLogin(this)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "Ware_DetailActivity");
				MobclickAgent.onEvent(this, "chat_online", map);
				Intent chatIntent = new Intent(this, ChatActivity.class);
				chatIntent.putExtra("userId", "400-000-0000");
				// The product card takes the unit price as double text, so 199 becomes "199.0".
				// The title is read from the title view, not from the bean.
				ProductDetailBean productDetailBean = new ProductDetailBean(
						"", bean.getProductId(), servicePrice + "",
						wareTitle.getText().toString(), bean.getThumbnail(),
						"", "2");
				chatIntent.putExtra("productDetailBean", productDetailBean);
				startActivity(chatIntent);
				overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "Ware_DetailActivity");
				MobclickAgent.onEvent(this, "login", map);
				Intent LoginIntent = new Intent(this, LoginActivity.class);
				startActivity(LoginIntent);
				overridePendingTransition(R.anim.activity_open_in_anim,
						android.R.anim.fade_out);
			}
			break;
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.place_order:
			MobclickAgent.onEvent(this, "maintain_buy_right_now");
			if (PreferenceUtils.isLogin(this)) {
				// A priced product opens UpdateOrderAct with a positional list. The list's order —
				// id, quantity, price, service id, title, thumbnail — is the only thing that
				// labels its entries.
				if (bean != null && isCanclick) {
					intentList = new ArrayList<String>();
					intentList.add(bean.getProductId()); // 商品服务码
					intentList.add(orderNum + "");// 购买数量
					intentList.add(bean.getProductPrice()); // 物品价格
					intentList.add(bean.getProductServiceId()); // 服务商品ID
					intentList.add(bean.getProductTtitle()); // 物品标题
					intentList.add(bean.getThumbnail());
					Intent intent = new Intent(WareDetailActivity.this,
							UpdateOrderAct.class);
					intent.putStringArrayListExtra("order_info",
							intentList);
					intent.putExtra("type", 1);// 养护订单：下单页可选配送方式
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				} else if (!isCanclick && bean != null) {
					Intent intent = new Intent(WareDetailActivity.this,
							UploadOrder.class);
					intent.putExtra("ProductID", bean.getProductId());
					intent.putExtra("Thumbnail", bean.getThumbnail());
					intent.putExtra("title", bean.getProductTtitle());
					intent.putExtra("serviceid", bean.getProductServiceId());
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				}

			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "Ware_DetailActivity");
				MobclickAgent.onEvent(this, "login", map);
				// This reuses the intent field, replacing the launch intent that init stored
				// there. The rest of the class reads launch data through getIntent().
				intent = new Intent(WareDetailActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_in_anim,
						android.R.anim.fade_out);
			}
			break;
		case R.id.top_bar_sharedBtn:
			ShowSharedDialog();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if (images.size() != 0) {
			images.get(position % images.size()).setImageResource(
					R.drawable.banner_glide_h);
			images.get(index).setImageResource(R.drawable.banner_glide_n);
			index = position % images.size();
		}

	}

	private void ShowSharedDialog() {

		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
				getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(
					getIntent().getStringExtra("key_modularType"), "3",
					getIntent().getStringExtra("key_advertID"), null);
		}
		// The thumbnail loads off the main thread and is kept for the Weibo share in onComplete,
		// which drops it if it has been recycled by then. It stays null if the load fails.
		imageLoader.loadImage(bean.getThumbnail(), options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				thumbnail = loadedImage;
				// The title, description and thumbnail are captured only when the dialog is first
				// built. Later calls only reopen it.
				if (dialog == null) {
					dialog = Util.showSharedDialog(WareDetailActivity.this, thumbnail,
							"［最专业的奢品养护］" + shareTitle, shareDesc,
							1, bean.getProductId(), WareDetailActivity.this, WareDetailActivity.this);
				} else {
					dialog.showDialog();

				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed thumbnail load still opens the dialog, passing a null image.
				onLoadingComplete(imageUri, view, null);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the share dialog, removes the activity from ExitAppUtils, cancels any pending
		// request and recycles the four strip views.
		if (dialog != null) {
			dialog.dismiss();
		}
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null)
			mNetController.cancelTask();
		if (animDrawable != null && animDrawable.isRunning()) {
			animDrawable.stop();
			animDrawable = null;
		}
		Util.recycleImageView(bottomImageView);
		Util.recycleImageView(bottomImageView2);
		Util.recycleImageView(bottomImageView3);
		Util.recycleImageView(bottomImageView4);
	}

	/**
	 * These are JSON keys of the detail reply. The service-id key is spelled "ProductServerID".
	 */
	private static final String DATA = "data";
	private static final String THUMBNAIL = "Thumbnail";
	private static final String PRODUCTTYPEID = "ProductTypeID";
	private static final String PRODUCTTITLE = "ProductTitle";
	private static final String PRODUCTPRICE = "ProductPrice";
	private static final String PRODUCTLABLE = "ProductLable";
	private static final String PRODUCTID = "ProductID";
	private static final String PRODUCTIMAGE = "ProductImage";
	private static final String PRODUCTSERVICEID = "ProductServerID";
	private static final String PRODUCTPROMOTION = "ProductPromotion";
	private static final String ORIGINALPRICE = "OriginalPrice";
	private static final String CHARACTERISTIC = "Characteristic";
	private static final String DESCRIPTION = "Description";
	private static final String IMAGEURL = "ImageUrl";
	/**
	 * Written by onNetResult and read by onNetComplete. It keeps its previous value if the reply
	 * cannot be parsed at all.
	 */
	private boolean isSucce;
	private TextView errText;

	@Override
	public void onNetResult(String jsonResult, int flag) {
		switch (flag) {
		case FLAG_INF:
			try {
				JSONObject jsonobj = new JSONObject(jsonResult);
				// beanList is replaced before parsing, so a failed or partial parse leaves it
				// empty or short rather than null.
				beanList = new ArrayList<HomeListHeadBean>();
				if (jsonobj.has("Success")
						&& "true".equals(jsonobj.getString("Success"))) {
					isSucce = true;
					if (jsonobj.has(PRODUCTID)) {
						bean.setProductId(jsonobj.getString(PRODUCTID));
					}
					if (jsonobj.has(PRODUCTSERVICEID)) {
						bean.setProductServiceId(jsonobj
								.getString(PRODUCTSERVICEID));
					}
					if (jsonobj.has(PRODUCTTYPEID)) {
						bean.setProductTypeId(jsonobj.getString(PRODUCTTYPEID));
					}
					if (jsonobj.has(PRODUCTTITLE)) {
						bean.setProductTtitle(jsonobj.getString(PRODUCTTITLE));
						shareTitle = jsonobj.getString(PRODUCTTITLE);
					}
					if (jsonobj.has(PRODUCTPRICE)) {
						bean.setProductPrice(jsonobj.getString(PRODUCTPRICE));
					}
					if (jsonobj.has(DESCRIPTION)) {
						bean.setDescription(jsonobj.getString(DESCRIPTION));
						shareDesc = jsonobj.getString(DESCRIPTION);
					}
					if (jsonobj.has(CHARACTERISTIC)) {
						bean.setCharacteristic(jsonobj.getString(CHARACTERISTIC));
					}
					if (jsonobj.has(ORIGINALPRICE)) {
						bean.setOriginalPrice(jsonobj.getString(ORIGINALPRICE));
					}
					if (jsonobj.has(PRODUCTLABLE)) {
						bean.setProductLable(jsonobj.getString(PRODUCTLABLE));
					}
					if (jsonobj.has(THUMBNAIL)) {
						bean.setThumbnail(jsonobj.getString(THUMBNAIL));
					}
					if (jsonobj.has(PRODUCTIMAGE)) {
						bean.setProductImage(jsonobj.getString(PRODUCTIMAGE));
					}
					if (jsonobj.has(PRODUCTPROMOTION)) {
						bean.setProductPromotion(jsonobj
								.getString(PRODUCTPROMOTION));
					}
					if (jsonobj.has(DATA)) {
						JSONArray jsonarr = jsonobj.getJSONArray(DATA);
						for (int i = 0; i < jsonarr.length(); i++) {
							HomeListHeadBean Hbean = new HomeListHeadBean();
							JSONObject jobj = jsonarr.getJSONObject(i);
							// An item without ImageUrl is still added, so the picture count
							// follows the array length.
							if (jobj.has(IMAGEURL)) {
								Hbean.setImageurl(jobj.getString(IMAGEURL));
							}
							beanList.add(Hbean);
						}
					}
				} else {
					isSucce = false;
					if (jsonobj.has("ErrorMessage")) {
						errMsg = jsonobj.getString("ErrorMessage");
					}
				}

			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void onCancel() {
		SToast.showToast("取消授权", this);
	}

	@Override
	public void onComplete(Bundle values) {
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken(this, mAccessToken);
			SToast.showToast("授权成功", this);
			WeiboUtils.share2Weibo("［最专业的奢品养护］" + shareTitle + shareDesc,
					this, this, 1, bean.getProductId(), this,
					thumbnail != null && !thumbnail.isRecycled() ? thumbnail
							: null);
		} else {
			String code = values.getString("code", "");
			WindowUtils.setText(code);
			SToast.showToast("授权失败", this);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (WeiboUtils.mSsoHandler != null) {
			WeiboUtils.mSsoHandler.authorizeCallBack(requestCode, resultCode,
					data);
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		WindowUtils.setText(e.getMessage());
		ViewUtils.dismissLoadingDialog(this);
		try {
			JSONObject jobj = new JSONObject(e.getMessage());
			if (CommonUtils.checkKey(jobj, "error_code")) {
				String error_code = jobj.getString("error_code");
				if ("20019".equals(error_code)) {
					SToast.showToast("不要太贪心哦，发一次就够啦", this);
				} else
					SToast.showToast("分享失败了", this);
			} else
				SToast.showToast("分享失败了", this);
		} catch (JSONException e1) {
			e1.printStackTrace();
			SToast.showToast("分享失败了", this);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onComplete(String message) {
		WindowUtils.setText(message);
		ViewUtils.dismissLoadingDialog(this);
		SToast.showToast("分享成功", this);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private double servicePrice;
	/**
	 * The last computed total. onAdd reads it to choose the text size before recomputing it.
	 */
	private double servicePriceAll;

	@Override
	public void onAdd() {
		if (isCanclick) {
			// The text size is chosen from the total before this press is counted. A total already
			// at or above 100000 switches to size 17.
			if (servicePriceAll >= 100000)
				servicePriceAllT.setTextSize(17);
			else
				servicePriceAllT.setTextSize(22);
			orderNum = editNumber.getNum();
			servicePriceAll = servicePrice * orderNum;
			servicePriceAllT
					.setText(Util.subZeroAndDot(Double.valueOf(servicePriceAll)));
		}

	}

	@Override
	public void onDel() {
		if (isCanclick) {
			orderNum = editNumber.getNum();
			servicePriceAll = servicePrice * orderNum;
			servicePriceAllT
					.setText(Util.subZeroAndDot(Double.valueOf(servicePriceAll)));
		}

	}
}
