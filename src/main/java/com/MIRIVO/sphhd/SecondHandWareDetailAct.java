/*
 * Shows one second-hand product. It reads a product id or a "|"-separated parameter string from
 * the launching intent, posts it to ProductSecond/GetProductSecondInfo, and draws the reply.
 * onNetResult parses the JSON into the shared resultMap and userCV. onNetComplete then reads
 * resultMap to fill the banner, the detail rows, the seller block, the sold items, the policy web
 * views and the similar-products grid, or to show the retry layout. The later click handlers for
 * buying, chatting, liking and sharing read that same resultMap. The Weibo callbacks finish a
 * share started from the share dialog, reusing the thumbnail bitmap kept from the share tap.
 */
package com.MIRIVO.sphhd;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.SecondHandWareDetailAdapter;
import com.MIRIVO.sphhd.adapter.SimilarAdapter;
import com.MIRIVO.sphhd.bean.HomeSecondListBean;
import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.bean.SecondHandGoodsBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.IScrollChangeListener;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.AccessTokenKeeper;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.DbUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.util.WeiboUtils;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.CircleImageView;
import com.MIRIVO.sphhd.widget.NestGridView;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.MIRIVO.sphhd.widget.TopScrollView;
import com.MIRIVO.sphhd.widget.dialog.PropertyEgDialog;
import com.MIRIVO.sphhd.widget.dialog.QualityEgDialog;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手商品详情界面
 */
public class SecondHandWareDetailAct extends BaseTouchBackActivity implements OnClickListener,
		OnPageChangeListener, OnNetResultListener, OnItemClickListener, WeiboAuthListener, RequestListener {

	/**
	 * Reports its scroll offset through IScrollChangeListener. onNetComplete uses that offset to
	 * move the banner at half the scroll speed.
	 */
	private TopScrollView scrollView;

	/* 中间布局 */
	// 商品图片区域
	private RelativeLayout vpRelative;// 包裹图片轮播控件的相对布局，为了处理滑动监听
	/**
	 * Banner pager. onNetComplete starts it at imgViewList.size() × 1000, so page positions run
	 * far past the image count, and onPageSelected folds them back with a modulo.
	 */
	private ViewPager imgVp;
	private LinearLayout pointLayout;
	/**
	 * Shows OldDegree on the banner. The same value also fills the quality row further down.
	 */
	private TextView flagTv;// 成色的小标签

	// 下边的底部布局
	private ImageButton backBtn, helpBtn, propertyHelpBtn, SharedBtn;// 返回按钮;帮助按钮;
	private TextView titleTv, oldPriceTv, oldPriceKeyTv,nowmoneyT, retryBtn;// 标题;原先价格和右上角的原先价格;重试按钮(点击重试时，让我们重新加载一边)
	private TextView nowPriceTv, DiscountTv;// 左下角的现价
	private LinearLayout lastLine;
	/**
	 * Made unclickable in onNetComplete for the "08" and "05" states. mInit sets its listener
	 * first, and that order matters because setOnClickListener makes a view clickable again.
	 */
	private Button payBtn;// 立即购买按钮
	private LinearLayout chatBtn;// 按钮，联系商家(下驳线)
	private LinearLayout favorLayout;
	private ImageView favorIv;

	/**
	 * Sized in mInit to 72/750 of the screen width. onNetComplete shows it when ProductStateID is
	 * "10" or ProductType is "1"; nothing in this class hides it again.
	 */
	private ImageView fastSendIv;// 闪发

    // 图片布局
	private ImageView introImg;

	/**
	 * Usually switched opposite to netErrLayout. The missing-parameter paths in init and the retry
	 * handler hide both, leaving an empty screen with only the toast.
	 */
	private RelativeLayout fatherLayout;// 初始化，为了异步请求时，界面的显示(逻辑：在网络请求成功之后，我们再改变按钮的点击状态)

	// 服务政策
	private TextView policyLeftTv, policyRightTv;// 两大类
    private ImageView policyLeftIv, policyRightIv;
	/**
	 * Switch which of the two policy panels is visible. Their labels come from the first two
	 * ruleData titles.
	 */
	private  RadioButton policyLeftBtn, policyRightBtn;// 左右平台
	private LinearLayout policyLeftLayout, policyRightLayout;
	/**
	 * Load the ruleData WebUrl values. Their layout height is swapped between a saved value and
	 * WRAP_CONTENT by the expand and collapse taps on policyLeftTv and policyRightTv.
	 */
	private WebView policyLeftWv, policyRightWv;
	private View similarLayout ;// 相似商品布局
    /**
     * Gets its SimilarAdapter only from getLayoutWidHei, either at once from the cached width or
     * on the first pre-draw pass.
     */
    private NestGridView similarGv; // 相似
    private SimilarAdapter similarAdapter;

	/**
	 * Created on the first tap of the quality help button with the ChengSeUrl value, then reused,
	 * so later taps show the same dialog.
	 */
	private QualityEgDialog egDialog;
	/**
	 * Built from PropertyPrompt on the first property help tap and reused afterwards.
	 */
	private PropertyEgDialog propertyDialog;

	/**
	 * Shared by both request overloads and cancelled in onDestroy. handleFavor builds its own
	 * separate controller instead of using this one.
	 */
	private NetController mNetController;// 网络引擎
	/**
	 * Shared by every image load here: seller avatars, sold items and the share thumbnail all get
	 * the same placeholder, caching and fade-in.
	 */
	private DisplayImageOptions options;// 图像加载配置

	private SecondHandWareDetailAdapter imgVpAdapter;// 图片轮播器的适配器
	/**
	 * Rebuilt on each successful load from bannerImgs. Its size sets the adapter's image count and
	 * the starting pager position.
	 */
	private List<String> imgViewList;// 图片轮播控件的数据源
	/**
	 * Null until the first reply parses, then replaced by a fresh map on each parsed reply. Other
	 * keys appear only when the server sent them, so readers test containsKey first. Success is
	 * set on every parsed reply and LikeState on every successful one. onNetComplete treats null
	 * as a network failure.
	 */
	private HashMap<String, Object> resultMap;// 网络交互的错误码,是否成功，错误信息的方便状态判断的集合
	/**
	 * Created once and reused across loads, so seller values from an earlier reply stay in it if a
	 * later reply leaves them out. onNetComplete passes it to DbUtils.handleUserDb on success.
	 */
	private ContentValues userCV;

	private LinearLayout priceLayout;
	private TextView priceTv;
	private TextView priceValueTv;
	private LinearLayout qualityLayout;
	private TextView qualityTv;
	private TextView qualityValueTv;
	private LinearLayout fittingLayout;
	private TextView fittingTv;
	private TextView fittingValueTv;
	private LinearLayout saledLayout;
	private LinearLayout saledFatherLayout;
	private LinearLayout brandLayout;
	private TextView brandTv;
	private TextView brandValueTv;
	private LinearLayout SizeLayout;
	private TextView SizeTv;
	private TextView SizeValueTv;
	private LinearLayout typeLayout;
	private TextView typeTv;
	private TextView typeValueTv;
	private LinearLayout colorLayout;
	private TextView colorTv;
	private TextView colorValueTv;
	private LinearLayout placeLayout;
	private TextView placeTv;
	private TextView placeValueTv;
	private LinearLayout timeLayout;
	private TextView timeTv;
	private TextView timeValueTv;
	/**
	 * The only detail row that onNetComplete sets back to VISIBLE when its field is present. The
	 * other detail rows are only ever hidden there.
	 */
	private LinearLayout propertyLayout;
	private TextView propertyTv;
	private TextView propertyValueTv;

	private CircleImageView avatarIv;
	/**
	 * Tapping it opens PersonalSpaceAct with the seller's EasemobID as key_seller_id.
	 */
	private RelativeLayout avatarIvLayout;
	private TextView sellerNameTv;
	private TextView sellerCommentTv;
	/**
	 * Comment view in the expert block. mInit hides that block's avatar and nickname, so only this
	 * text shows.
	 */
	private TextView exportCommentTv;

	private TextView wareTitleTv;
	private TextView taxFreePriceKeyTv;
	private TextView taxFreePriceTv;
	private TextView nameTv;
	private TextView serviceTv1;
	private TextView serviceTv2;
	private TextView serviceTv3;
    private TextView serviceTitleTv;
    private TextView serviceWarmTv;

	/**
	 * Holds serviceTv1 to serviceTv3. handleService hides the whole row for an empty
	 * characteristic or for more than three pieces.
	 */
	private LinearLayout serviceLayout;
	/**
	 * Shown only when PromotionServiceName is a non-empty string other than "null". Tapping it
	 * opens WareDetailActivity for PromotionProductID.
	 */
	private LinearLayout serviceLayout2;// 平台维护期内服务

	// 加载网络失败和当前网络状况不佳的布局和imageview
	private RelativeLayout netErrLayout;
	/**
	 * Hidden while a retry runs and shown again by onNetComplete when a load fails.
	 */
	private ImageView netErrIv;

	/**
	 * Gets the same SellerHead image as avatarIv, or the same default icon when SellerHead is
	 * absent.
	 */
	private CircleImageView chatHeadImgIv;// 底部的圆形头像，即卖家的头像


	/**
	 * Visible only when SupplierStateID equals "1".
	 */
	private ImageView authBg;// 认证商家的Iv
	// 分享的dialog
	private SharedDialog Shareddialog;
	// 获取到缩略图的bitmap
	Bitmap thumbnail;

    // 小白点的圆点
	private ImageView[] pointIvs;

	// 轮播图是否只有一张
	private boolean isOneImg = false;

	// 相似商品图片宽度的测量
	private boolean hasFatherMeasured = false;
	/**
	 * Screen width in pixels, read on the first pre-draw pass. Together with subWidth it gives
	 * ivWidth.
	 */
	private int fatherWidth = 0;
	/**
	 * Total horizontal spacing of one grid row: two 10dp margins plus three 5dp gaps.
	 */
	private int subWidth = 0;

	/**
	 * Width of one similar-product image, (fatherWidth - subWidth) / 3. It is also cached in
	 * preferences, so later screens skip the measurement.
	 */
	private int ivWidth;

	// 服务政策中的WebView的初始高度
	private int leftWvHeight;
	/**
	 * Saved when the right web view expands and restored when it collapses; leftWvHeight does the
	 * same for the left one. Each expand takes a fresh copy, and each collapse first puts the
	 * saved height back.
	 */
	private int rightWvHeight;

	/**
	 * Both flags start false, so the first tap on each policy text expands its panel; every later
	 * tap flips the flag.
	 */
	private boolean isLeftOpen = false;// 左边布局状态
	private boolean isRightOpen = false;// 右边布局状态

	/**
	 * Set from the Weibo authorisation bundle in onComplete(Bundle), and saved through
	 * AccessTokenKeeper when the session is valid.
	 */
	private Oauth2AccessToken mAccessToken;

	/**
	 * Loads the layout, then registers the screen with ExitAppUtils; onDestroy removes it again.
	 * It uploads an open record with code "1" when Util.isNeedUpHistory allows it, and builds the
	 * network controller and the image options only while they are still null.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_secondhand_waredetail);
		ExitAppUtils.getInstance().addActivity(this);
		userCV = new ContentValues();
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
		}
		if (mNetController == null) {
			mNetController = new NetController();
		}
		if (options == null) {
			// 图像加载配置
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_ditu)// 图片加载过程中图片
					.showImageForEmptyUri(R.drawable.logo_ditu)// 当加载的uri 为“”时显示的图片
					.showImageOnFail(R.drawable.logo_ditu)// 加载失败将显示的图片
					.resetViewBeforeLoading(true)// 加载前重置ImageView
					.cacheInMemory(true)// 开启内存缓存
					.cacheOnDisk(true)// 开启硬盘缓存
					.displayer(new FadeInBitmapDisplayer(300))// 设置图片显示渐入动画效果
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 缩放类型
					.considerExifParams(true)// 勾选后，会根据图片旋转的角度，把图片转回原来的方向，比如头像。
					.bitmapConfig(Bitmap.Config.RGB_565).build();// 图片内存消耗配置
		}
	}

	/**
	 * mFindView runs first, then the lookups below. init and mInit dereference these fields, so
	 * both lookups must finish before init runs.
	 */
	@Override
	protected void findView() {
		mFindView();

		scrollView = (TopScrollView) findViewById(R.id.activity_secondhand_waredetail_scrollView);

		wareTitleTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_titleTv);// 商品标题
		taxFreePriceKeyTv=(TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_taxFreePriceKeyTv);
		taxFreePriceTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_taxFreePriceTv);
		DiscountTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_discountTv);

		// 服务政策
		policyLeftBtn = (RadioButton) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
				R.id.secondhand_ware_detail_policy_layout_leftBtn);
		policyRightBtn = (RadioButton) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
				R.id.secondhand_ware_detail_policy_layout_rightBtn);
		policyLeftLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
				R.id.secondhand_ware_detail_policy_layout_leftLayout);
        policyLeftTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
                R.id.secondhand_ware_detail_policy_layout_leftTv);
        policyLeftIv = (ImageView) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
                R.id.secondhand_ware_detail_policy_layout_leftArrowIv);
		policyLeftWv = (WebView) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
				R.id.secondhand_ware_detail_policy_layout_leftWv);

		policyRightLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
				R.id.secondhand_ware_detail_policy_layout_rightLayout);
        policyRightTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
                R.id.secondhand_ware_detail_policy_layout_rightTv);
        policyRightIv = (ImageView) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
                R.id.secondhand_ware_detail_policy_layout_rightArrowIv);
		policyRightWv = (WebView) findViewById(R.id.activity_secondhand_waredetail_midlayout_policyLayout).findViewById(
				R.id.secondhand_ware_detail_policy_layout_rightWv);

        // 相似
        similarLayout = findViewById(R.id.activity_secondhand_waredetail_milayout_similayLayout);
        similarGv = (NestGridView) findViewById(R.id.activity_secondhand_waredetail_milayout_similayLayout).findViewById(
				R.id.secondhand_ware_detail_similar_layout_gv);
    }

	/**
	 * Chooses how to load. When from is 0, the "parameters" string is parsed into keys and values;
	 * otherwise key_product_id is used, falling back to the ProductID query parameter of an
	 * ACTION_VIEW URI. Any missing input shows a toast and hides both the content and the error
	 * layout, leaving nothing to tap for a retry. It then sets up the policy panels, left panel
	 * first, and the similar-products adapter.
	 */
	@Override
	protected void init() {
		mInit();

		// 进入页面后从网络获取数据
		if (getIntent().getIntExtra("from", 1) == 0) {
			// Reached only when from is 0. A caller that omits from gets the default 1 and takes
			// the product-id path below.
			if (getIntent().getStringExtra("parameters") == null) {
				SToast.showToast("缺少参数，请重试", this);
				fatherLayout.setVisibility(View.GONE);
				netErrLayout.setVisibility(View.GONE);
			} else {
				String param = getIntent().getStringExtra("parameters");
				// split takes a regex, so the "|" separator has to be escaped.
				String[] params = param.split("\\|");
				if (params != null && params.length > 0) {
					// Two extra slots: the loop fills index params.length with Phone, and Customer
					// fills the last index after the loop. For "ProductID=77|Src=ad" the keys
					// become ProductID, Src, Phone, Customer.
					String[] keys = new String[params.length + 2];
					String[] values = new String[params.length + 2];
					for (int i = 0; i < params.length + 1; i++) {
						if (i >= params.length) {
							keys[i] = "Phone";
							// A missing phone is sent as "", while a missing customer id is sent
							// as "0" below, matching request(String).
							values[i] = PreferenceUtils.getPhone(this) == null ? "" : PreferenceUtils.getPhone(this);
						} else {
							// A piece with nothing after "=", or with no "=", sends "". Only the
							// text between the first and second "=" becomes the value, so "A=1=2"
							// sends 1.
							String[] kv = params[i].split("=");
							keys[i] = kv[0];
							values[i] = kv.length > 1 ? kv[1] : "";
						}
					}
					// Unlike request(String), this path sends the customer id under the key
					// Customer, not CustomerID.
					keys[params.length + 1] = "Customer";
					values[params.length + 1] = PreferenceUtils.getCustomerID(this) == null ? "0"
							: PreferenceUtils.getCustomerID(this);
					request(keys, values);
				}
			}
		} else {
			// A non-empty extra always wins over any URI data. An empty or absent one falls
			// through to the URI branch.
			String ProductID = getIntent().getStringExtra("key_product_id");
			if (ProductID == null || ProductID.equals("")) {
				String action = getIntent().getAction();
				// Only ACTION_VIEW launches read the data URI. Other launches without an id go
				// straight to the missing-parameter toast.
				if (Intent.ACTION_VIEW.equals(action)) {// uri启动
					Uri uri = getIntent().getData();
					if (uri != null) {
						ProductID = uri.getQueryParameter("ProductID");
						if (ProductID != null && !ProductID.equals("")) {
							request(ProductID);
						} else {
							SToast.showToast("缺少参数，请重试", this);
							fatherLayout.setVisibility(View.GONE);
							netErrLayout.setVisibility(View.GONE);
						}
					} else {
						SToast.showToast("缺少参数，请重试", this);
						fatherLayout.setVisibility(View.GONE);
						netErrLayout.setVisibility(View.GONE);
					}
				} else {
					SToast.showToast("缺少参数，请重试", this);
					fatherLayout.setVisibility(View.GONE);
					netErrLayout.setVisibility(View.GONE);
				}
			} else {// 常规方式启动
				request(ProductID);
			}
		}
		// Scroll bars are turned off; the panel height is changed by the expand and collapse taps
		// instead.
		policyLeftWv.setVerticalScrollBarEnabled(false);
		policyRightWv.setVerticalScrollBarEnabled(false);
		policyLeftLayout.setVisibility(View.VISIBLE);
		policyRightLayout.setVisibility(View.GONE);
		policyLeftBtn.setOnClickListener(this);
		policyRightBtn.setOnClickListener(this);
		policyLeftTv.setOnClickListener(this);
		policyRightTv.setOnClickListener(this);
		// Taps go to onItemClick. The listener can be set before the adapter exists because the
		// adapter is read only when an item is tapped.
		similarGv.setOnItemClickListener(this);
		// Must follow the lookup of similarGv, because the cached-width branch sets the adapter at
		// once.
		getLayoutWidHei();
	}

    /**
     * Single dispatcher for the top bar, the retry layout, the bottom bar, the help button, the
     * service row and the policy panels. Every handler except back, retry and the policy taps
     * reads resultMap directly, so it relies on an earlier reply having filled it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                // ExitAppUtils counts the registered screens. With no MainActivity alive and fewer
                // than two registered, back starts SplashActivity before finishing, so leaving
                // this screen does not close the app outright.
                if (MainActivity.INSTANCE == null && ExitAppUtils.getInstance().getList().size() < 2) {
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                    finish();
                } else {
                    finish();
                    overridePendingTransition(R.anim.activity_exit_in_anim,
                            R.anim.activity_exit_out_anim);
                }
                break;
            // Reachable only after onNetComplete made netErrLayout clickable on a failed load. It
            // repeats init's choice of how to load.
            case R.id.net_err:
			if (getIntent().getIntExtra("from", 1) == 0) {
				if (getIntent().getStringExtra("parameters") == null) {
					SToast.showToast("缺少参数，请重试", this);
					fatherLayout.setVisibility(View.GONE);
					netErrLayout.setVisibility(View.GONE);
				} else {
					String param = getIntent().getStringExtra("parameters");
					String[] params = param.split("\\|");
					if (params != null && params.length > 0) {
						// Holds the parsed pairs plus the Phone and Customer entries, as on the
						// first load.
						String[] keys = new String[params.length + 2];
						String[] values = new String[params.length + 2];
						for (int i = 0; i < params.length + 1; i++) {
							if (i >= params.length) {
								keys[i] = "Phone";
								values[i] = PreferenceUtils.getPhone(this) == null ? "" : PreferenceUtils
										.getPhone(this);
							} else {
								String[] kv = params[i].split("=");
								keys[i] = kv[0];
								values[i] = kv.length > 1 ? kv[1] : "";
							}
						}
						keys[params.length + 1] = "Customer";
						values[params.length + 1] = PreferenceUtils.getCustomerID(this) == null ? "0"
								: PreferenceUtils.getCustomerID(this);
						request(keys, values);
					}
				}
			} else {
				String ProductID = getIntent().getStringExtra("key_product_id");
				// Shorter form of init's URI branch. The query parameter is read only for an
				// ACTION_VIEW launch that has data, and every way of finding no id ends in the
				// same toast.
				if ((ProductID == null || ProductID.equals("")) && Intent.ACTION_VIEW.equals(getIntent().getAction())
						&& getIntent().getData() != null) {
					ProductID = getIntent().getData().getQueryParameter("ProductID");
				}
				if (ProductID != null && !ProductID.equals("")) {
					request(ProductID);
				} else {
					SToast.showToast("缺少参数，请重试", this);
					fatherLayout.setVisibility(View.GONE);
					netErrLayout.setVisibility(View.GONE);
				}
			}
			// Hides the retry text and image while the new request runs; onNetComplete shows them
			// again if it fails. netErrLayout keeps its listener, so another tap can start a
			// second request.
			retryBtn.setVisibility(View.GONE);
			netErrIv.setVisibility(View.GONE);
			break;
		case R.id.activity_secondhand_waredetail_chatBtn:// 联系商家
			MobclickAgent.onEvent(SecondHandWareDetailAct.this, "secondhand_ware_detail_connect_seller");
			if (PreferenceUtils.isLogin(this)) {
				// Compares the seller's chat id with the signed-in user's, to stop users chatting
				// with themselves. The chat screen gets the seller's name and id, plus a
				// ProductDetailBean whose price slot holds the sold-out label instead of the price
				// when ProductStateID is "08".
				if (((String) resultMap.get("EasemobID")).equals(PreferenceUtils.getEasemobID(this))) {
					SToast.showToast("您不能联系自己呀!", this);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("from", "SecondHandWareDetailAct");
					MobclickAgent.onEvent(this, "chat_online", map);
					// 启动环信聊天窗口
					Intent chatIntent = new Intent(this, ChatActivity.class);
					chatIntent.putExtra("nickName", (String) resultMap.get("SellerName"));// 卖家昵称
					chatIntent.putExtra("userId", (String) resultMap.get("EasemobID"));// 卖家环信id
					// 将商品信息传入
					ProductDetailBean productDetailBean = new ProductDetailBean((String) resultMap.get("BrandName"),
							(String) resultMap.get("ProductID"), (resultMap.get("ProductStateID") != null && ((String) resultMap
									.get("ProductStateID")).equals("08")) ? "已售罄" : (String) resultMap.get("ProductPrice"),
							(String) resultMap.get("ProductTitle"), (String) resultMap.get("Thumbnail"),
							(String) resultMap.get("OldDegree"), "1");
					chatIntent.putExtra("productDetailBean", productDetailBean);
					startActivity(chatIntent);
					overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				}

			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "SecondHandWareDetailAct");
				MobclickAgent.onEvent(this, "login", map);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}
			break;
		case R.id.activity_secondhand_waredetail_payBtn:// 立即购买
			MobclickAgent.onEvent(SecondHandWareDetailAct.this, "secondhand_ware_detail_buy");
			if (PreferenceUtils.isLogin(this)) {

				// Checks the five required keys in this order and reports only the first one
				// missing. A reply missing both price and title shows only the price toast.
				if (!resultMap.containsKey("ProductID")) {
					SToast.showToast("缺少产品id", this);
				} else if (!resultMap.containsKey("ProductPrice")) {
					SToast.showToast("缺少单价", this);
				} else if (!resultMap.containsKey("ProductServicerID")) {
					SToast.showToast("缺少产品服务id", this);
				} else if (!resultMap.containsKey("ProductTitle")) {
					SToast.showToast("缺少标题", this);
				} else if (!resultMap.containsKey("Thumbnail")) {
					SToast.showToast("缺少缩略图", this);
				} else {
					// order_info is a plain positional list: product id, the literal "1", price,
					// servicer id, title, thumbnail, then PromotionProductID only when present.
					// That gives six or seven entries. The list carries no keys, so the add order
					// must not change.
					Intent intent = new Intent(this, UpdateOrderAct.class);
					List<String> list = new ArrayList<String>();
					list.add((String) resultMap.get("ProductID"));
					list.add("1");
					list.add((String) resultMap.get("ProductPrice"));
					list.add((String) resultMap.get("ProductServicerID"));
					list.add((String) resultMap.get("ProductTitle"));
					list.add((String) resultMap.get("Thumbnail"));
					if (resultMap.containsKey("PromotionProductID")) {
						list.add((String) resultMap.get("PromotionProductID"));
					}
					intent.putStringArrayListExtra("order_info", (ArrayList<String>) list);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				}
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "SecondHandWareDetailAct");
				MobclickAgent.onEvent(this, "login", map);
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}
			break;
		case R.id.activity_secondhand_waredetail_midlayout_itemlayout_helpBtn:// 成色帮助按钮
			MobclickAgent.onEvent(SecondHandWareDetailAct.this, "secondhand_ware_detail_eg");
			// The dialog is built on first use with ChengSeUrl and reused afterwards. showDialog
			// is called when it is created, and plain show on later taps.
			if (egDialog == null) {
				egDialog = new QualityEgDialog(this, R.style.Theme_LoginWarmDialog, resultMap.get("ChengSeUrl")
						.toString());
				egDialog.showDialog();

			} else {
				egDialog.show();
			}
			break;
		case R.id.top_bar_rightBtn:// 分享按钮
			// Acts only after a load that returned a Thumbnail; otherwise the tap does nothing.
			if (resultMap != null) {
				if (resultMap.containsKey("Thumbnail")) {
					String thumbnailUrl = (String) resultMap.get("Thumbnail");
					// Loads the thumbnail off the main thread. The share dialog is built once it
					// has loaded, or without it when the load fails.
					ImageLoader.getInstance().loadImage(thumbnailUrl, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Kept in a field so onComplete(Bundle) can reuse it for the Weibo
							// share. A failed load leaves it null.
							thumbnail = loadedImage;
							// The dialog is created once, with the price, brand and product id of
							// this load; later taps only show it again.
							if (Shareddialog == null) {
								Shareddialog = Util.showSharedDialog(SecondHandWareDetailAct.this, thumbnail,
										"在心上找到最优质的奢品，仅售¥" + (String) resultMap.get("ProductPrice") + " "
												+ (String) resultMap.get("BrandName"), "心上专家团队鉴定，100%正品保证", 0,
												(String) resultMap.get("ProductID"), SecondHandWareDetailAct.this,
												SecondHandWareDetailAct.this);
							} else {
								Shareddialog.showDialog();
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// A failed thumbnail load still opens the dialog, with a null bitmap.
							onLoadingComplete(imageUri, view, null);
						}
					});
					 // Uploads the share record with code "3" as soon as the tap is handled,
					 // before the thumbnail finishes loading and whether or not the share
					 // completes.
					 if(Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))){
							GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "3", getIntent().getStringExtra("key_advertID"), null);
					 }
				}
			}
			break;

		case R.id.activity_secondhand_waredetail_midlayout_service2Layout:// 跳转到服务详情
			MobclickAgent.onEvent(SecondHandWareDetailAct.this, "maintain_total_count");
			Intent intent1 = new Intent(this, WareDetailActivity.class);
			// Opens the promotion product in the regular detail screen, by its PromotionProductID.
			intent1.putExtra("key_product_id", (String) resultMap.get("PromotionProductID"));
			startActivity(intent1);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			break;

		case R.id.activity_secondhand_waredetail_favorLayout:
			// 点赞布局
			handleFavor();// 点赞处理
			break;
		case R.id.secondhand_ware_detail_policy_layout_leftBtn:// 服务政策--第一个btn
			// Only one policy panel is visible at a time. Switching panels does not reset either
			// panel's expanded state.
			policyRightLayout.setVisibility(View.GONE);
			policyLeftLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.secondhand_ware_detail_policy_layout_rightBtn:// 服务政策--第二个btn
			policyLeftLayout.setVisibility(View.GONE);
			policyRightLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.secondhand_ware_detail_policy_layout_leftTv:// 服务政策，展开或收起左侧内容

                // Expanding saves the current layout height before switching to WRAP_CONTENT;
                // collapsing restores the saved value. With a fixed 300px height, expanding stores
                // 300 and grows the view to fit the page, and collapsing sets it back to 300.
                if (isLeftOpen) {
                    isLeftOpen = false;
                    LinearLayout.LayoutParams policyLeftWvLpClose =
                            (LinearLayout.LayoutParams)policyLeftWv.getLayoutParams();
                    policyLeftWvLpClose.height = leftWvHeight;
                    policyLeftWv.setLayoutParams(policyLeftWvLpClose);
                    policyLeftTv.setText("查看更多");
                    policyLeftIv.setImageResource(R.drawable.policy_to_down_arrow);
                }else{
                    isLeftOpen = true;
                    LinearLayout.LayoutParams policyLeftWvLpShow =
                            (LinearLayout.LayoutParams)policyLeftWv.getLayoutParams();
                    leftWvHeight = policyLeftWvLpShow.height;
                    policyLeftWvLpShow.height = WebView.LayoutParams.WRAP_CONTENT;
                    policyLeftWv.setLayoutParams(policyLeftWvLpShow);
                    policyLeftTv.setText("点击收起");
                    policyLeftIv.setImageResource(R.drawable.policy_to_up_arrow);
                }

			break;
		case R.id.secondhand_ware_detail_policy_layout_rightTv:// 服务政策，展开或收起右侧内容
            // Same save and restore cycle as the left panel, using its own flag and its own saved
            // height.
            if (isRightOpen) {
                isRightOpen = false;
                LinearLayout.LayoutParams policyRightWvLpClose =
                        (LinearLayout.LayoutParams)policyRightWv.getLayoutParams();
                policyRightWvLpClose.height = rightWvHeight;
                policyRightWv.setLayoutParams(policyRightWvLpClose);
                policyRightTv.setText("查看更多");
                policyRightIv.setImageResource(R.drawable.policy_to_down_arrow);
            }else {
                isRightOpen = true;
                LinearLayout.LayoutParams policyRightWvLpShow =
                        (LinearLayout.LayoutParams)policyRightWv.getLayoutParams();
                rightWvHeight = policyRightWvLpShow.height;
                policyRightWvLpShow.height = WebView.LayoutParams.WRAP_CONTENT;
                policyRightWv.setLayoutParams(policyRightWvLpShow);
                policyRightTv.setText("点击收起");
                policyRightIv.setImageResource(R.drawable.policy_to_up_arrow);
            }
			break;
		default:
			break;
		}
	}

	/**
	 * 计算相似商品图片的宽度并设置适配器
	 */
	private void getLayoutWidHei() {
        // A width cached by an earlier run skips measurement and sets the adapter at once.
        // Otherwise the adapter is set on the first pre-draw of the window's view tree.
        if (PreferenceUtils.getIvWidth(this)!= 0) {
            similarAdapter = new SimilarAdapter(PreferenceUtils.getIvWidth(this));
            similarGv.setAdapter(similarAdapter);
        }else{
            // The width comes from the display, not from backBtn; backBtn only supplies the tree
            // observer.
            ViewTreeObserver vto = backBtn.getViewTreeObserver();
            vto.addOnPreDrawListener(new OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener stays registered and runs on every pre-draw, so this flag keeps
                    // the calculation to one run. Returning true lets every frame draw.
                    if (!hasFatherMeasured) {
                        hasFatherMeasured = true;
                        // 父布局的宽度
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        // getDefaultDisplay().getWidth() gives the full display width in pixels.
                        fatherWidth = (wm.getDefaultDisplay().getWidth());
                        // 子布局的宽度，父布局除以3
                        // 子布局总宽度减去间距总宽度
                        subWidth = CommonUtils.dp2px(SecondHandWareDetailAct.this, 10) * 2;
                        subWidth = subWidth + CommonUtils.dp2px(SecondHandWareDetailAct.this, 5) * 3;
                        if (hasFatherMeasured) {
                            // Take a 1080px screen where 10dp is 30px and 5dp is 15px: subWidth =
                            // 60 + 45 = 105, so ivWidth = (1080 - 105) / 3 = 325. Integer division
                            // drops any remainder.
                            ivWidth = (fatherWidth - subWidth) / 3;
                            // Cached so that getLayoutWidHei takes its first branch from now on.
                            PreferenceUtils.setIvWidth(SecondHandWareDetailAct.this, ivWidth);
                            similarAdapter = new SimilarAdapter(ivWidth);
                            similarGv.setAdapter(similarAdapter);
                        }
                    }
                    return true;
                }
            });
        }


	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Highlights the dot at arg0 % pointIvs.length and clears the others. With three images the
	 * pager starts at 3000, giving dot 0; page 3001 gives dot 1 and page 2999 gives dot 2.
	 * onNetComplete builds pointIvs before it attaches this listener.
	 */
	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < pointIvs.length; i++) {
			if (arg0 % pointIvs.length == i) {
				pointIvs[i].setImageResource(R.drawable.banner_glide_h);
			} else {
				pointIvs[i].setImageResource(R.drawable.banner_glide_n);
			}
		}
	}

	/**
	 * Looks up the top bar, the price area, the bottom bar, the banner, the seller and expert
	 * blocks and every detail row. It hides the top bar's shared button, which leaves
	 * top_bar_rightBtn as the share target.
	 */
	private void mFindView() {
		fastSendIv = (ImageView) findViewById(R.id.activity_secondhand_waredetail_midlayout_fastSendIv);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_sharedBtn).setVisibility(View.GONE);

		oldPriceTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_wareOldPriceTv);
		oldPriceKeyTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_wareOldPriceKeyTv);

		// 成色布局中的最后一条分割线
		lastLine = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_line);

		payBtn = (Button) findViewById(R.id.activity_secondhand_waredetail_payBtn);

		chatBtn = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_chatBtn);

		imgVp = (ViewPager) findViewById(R.id.activity_secondhand_waredetail_midlayout_vp);
		pointLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_pointLayout);

		flagTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_flagTv);

		nameTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_wareNameTv);

		// The seller block and the expert block use the same comment-layout ids, so each lookup is
		// scoped to its own block.
		avatarIv = (CircleImageView) findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_commentlayout_avatarIv);
		avatarIvLayout = (RelativeLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_commentlayout_avatarIvLayout);
		sellerNameTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv);
		sellerCommentTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_commentlayout_commentTv);

		exportCommentTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_expertLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_commentlayout_commentTv);

        serviceTv1 = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_service1Tv);
        serviceTv2 = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_service2Tv);
        serviceTv3 = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_service3Tv);
        serviceLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_service1Layout);

        serviceTitleTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_serviceTitleTv);
        serviceWarmTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_serviceWarmTv);

        serviceLayout2 = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_service2Layout);
        saledLayout = (LinearLayout) findViewById(R.id.secondhand_ware_detail_saled_layout_saledLayout);
		saledFatherLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_saledLayout);
		// Every detail row includes the same item layout, so the typeTv, typeValueTv and helpBtn
		// ids repeat. Looking each one up through its row's parent keeps the rows apart.
		brandTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_brandLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		brandValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_brandLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		brandLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_brandLayout);

		SizeTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_sizeLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		SizeValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_sizeLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		SizeLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_sizeLayout);

		typeTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_typeLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		typeValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_typeLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		typeLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_typeLayout);

		colorTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_colorLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		colorValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_colorLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		colorLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_colorLayout);

		placeTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_publishPlaceLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		placeValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_publishPlaceLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		placeLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_publishPlaceLayout);

		timeTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_timeLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		timeValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_timeLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		timeLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_timeLayout);

		priceTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_priceLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		priceValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_priceLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		priceLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_priceLayout);

		qualityTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		qualityValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		qualityLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout);

		fittingTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_fittingLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		fittingValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_fittingLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		fittingLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_fittingLayout);

		propertyTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_propertyLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeTv);
		propertyValueTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_propertyLayout)
				.findViewById(R.id.activity_secondhand_waredetail_midlayout_itemlayout_typeValueTv);
		propertyLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_propertyLayout);
		// The property and quality rows each have their own help button, found through their own
		// row. onNetComplete wires the quality button to this class and gives the property button
		// its own inline listener.
		propertyHelpBtn = (ImageButton) findViewById(R.id.activity_secondhand_waredetail_midlayout_propertyLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_helpBtn);

		helpBtn = (ImageButton) findViewById(R.id.activity_secondhand_waredetail_midlayout_qualityLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_itemlayout_helpBtn);

		// 网络错误加载
		fatherLayout = (RelativeLayout) findViewById(R.id.activity_secondhand_waredetail_fatherLayout);
		// A TextView despite its name. onNetComplete sets it to the server's ErrorMessage or to
		// the no-network string.
		retryBtn = (TextView) findViewById(R.id.net_err_textview);
		netErrLayout = (RelativeLayout) findViewById(R.id.net_err);
		netErrIv = (ImageView) findViewById(R.id.net_err_imageView);

		nowPriceTv = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_warePriceTv); // 现在的价格
		nowmoneyT = (TextView) findViewById(R.id.activity_secondhand_waredetail_midlayout_waremoneyT);  // 需要处理的货币符号

		chatHeadImgIv = (CircleImageView) findViewById(R.id.activity_secondhand_waredetail_avatarIv);

		vpRelative = (RelativeLayout) findViewById(R.id.activity_secondhand_waredetail_midlayout_vpRela);
		SharedBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);// 第三方分享按钮

		favorLayout = (LinearLayout) findViewById(R.id.activity_secondhand_waredetail_favorLayout);
		favorIv = (ImageView) findViewById(R.id.activity_secondhand_waredetail_favorIv);

		authBg = (ImageView) findViewById(R.id.activity_secondhand_waredetail_midlayout_sellerLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_commentlayout_auth_bg);

		// 图片
		introImg = (ImageView) findViewById(R.id.secondhand_ware_detail_intro_layout_img);

    }

	/**
	 * Starts with the error layout visible and the content hidden, so the placeholder shows until
	 * onNetComplete swaps them. It wires the fixed click targets here; helpBtn, propertyHelpBtn
	 * and netErrLayout are wired only after a reply.
	 */
	private void mInit() {
		netErrLayout.setVisibility(View.VISIBLE);
		fatherLayout.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		serviceLayout2.setOnClickListener(this);
		// SharedBtn starts INVISIBLE and gets its listener and image here; CommonUtils.regWxApi is
		// also handed the button.
		SharedBtn.setVisibility(View.INVISIBLE);
		CommonUtils.regWxApi(this,SharedBtn);
		SharedBtn.setOnClickListener(this);

		titleTv.setText("商品详情");
		lastLine.setVisibility(View.GONE);
		findViewById(R.id.activity_secondhand_waredetail_midlayout_expertLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_commentlayout_avatarIvLayout).setVisibility(View.GONE);
		findViewById(R.id.activity_secondhand_waredetail_midlayout_expertLayout).findViewById(
				R.id.activity_secondhand_waredetail_midlayout_commentlayout_nickNameTv).setVisibility(View.GONE);

		// Draws the original price and the reference price struck through.
		oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		taxFreePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 屏幕适配
			// 图片的宽高
			Util.setLinearHeight(vpRelative, 750, -1, Util.getwidth(SecondHandWareDetailAct.this), 0, 0, 0, 0);
        	Util.setLinearHeight(introImg, 440, -1, Util.getwidth(SecondHandWareDetailAct.this), 0, 0, 0, 0);


		// 处理闪发图标的大小，按屏幕宽度比例
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(Util.getwidth(SecondHandWareDetailAct.this) * 72 / 750,
				Util.getwidth(SecondHandWareDetailAct.this) * 72 / 750);
		// The icon side is screen width × 72 / 750, multiplied first to keep integer precision. A
		// 1080px screen gives 77760 / 750 = 103px.
		flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		flp.bottomMargin = Util.dip2px(SecondHandWareDetailAct.this, 15); // dp -> px
		flp.leftMargin = Util.dip2px(SecondHandWareDetailAct.this, 15);
		fastSendIv.setLayoutParams(flp);

		 SharedBtn.setImageResource(R.drawable.detaile_share);
		// Opens the seller's space, keyed by EasemobID, which serves as the seller id here as well
		// as the chat id.
		avatarIvLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecondHandWareDetailAct.this, PersonalSpaceAct.class);
				intent.putExtra("key_seller_id", (String) resultMap.get("EasemobID"));
				startActivity(intent);
			}
		});
		favorLayout.setOnClickListener(this);
		
	}

	/**
	 * 处理点赞
	 */
	private void handleFavor() {
		// 需要先判断是否登录
		if (!PreferenceUtils.isLogin(this)) {
			// 如果没有登录，我们需要直接进入登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			// Sign-in comes first. Without it the tap opens LoginActivity and leaves the like
			// state unchanged.
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			return;
		}

		// 先判断之前有没有点赞，有点赞是0，否是1,CustomerID,LikeType,ProductID
		if (CommonUtils.isNetWorkConnected(this)) {
			// A separate NetController with a null listener sends the request and ignores the
			// reply. The local state below therefore flips at once and is not rolled back if the
			// server call fails.
			NetController nc = new NetController();
			// LikeType is the opposite of the current state: "0" when CommonUtils.isLike reports a
			// like, else "1". LikeState takes that same value below, so the request and the local
			// state agree. An absent LikeState was stored as "" by onNetResult.
			String[] keys = nc.getStrArr("CustomerID", "LikeType", "ProductID");
			String[] values = nc.getStrArr(PreferenceUtils.getCustomerID(this),
					CommonUtils.isLike((String) resultMap.get("LikeState")) ? "0" : "1",
					(String) resultMap.get("ProductID"));
			// The state flip, the icon change and the broadcast all happen only if building the
			// JSON succeeds. An encoding or JSON error skips all three and only prints the trace.
			try {
				String param = nc.getJsonStr(keys, values);
				nc.requestNet("Customer/CustomerLikeNotLike", param, null, 0);

				// 切换本地的点赞状态
				resultMap.put("LikeState", CommonUtils.isLike((String) resultMap.get("LikeState")) ? "0" : "1");
				// 根据新的点赞状态显示对应的图标
				favorIv.setImageResource(CommonUtils.isLike((String) resultMap.get("LikeState")) ? R.drawable.commodity2_like_h
						: R.drawable.commodity2_like_n);

				// The heartbeat animation plays only when the new state counts as a like.
				if (CommonUtils.isLike((String) resultMap.get("LikeState"))) {
					ViewUtils.playHeartbeatAnimation(favorIv);
				}

				// 同步到上一个页面
				Intent likeIntent = new Intent("com.MIRIVO.sphhd.action_like");
				likeIntent.putExtra("key_product_id", (String) resultMap.get("ProductID"));
				likeIntent.putExtra("key_like_state", (String) resultMap.get("LikeState"));
				sendBroadcast(likeIntent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			SToast.showToast(R.string.net_err, this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Once a share dialog exists, each return to the screen closes it and also closes any loading
	 * dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		if (Shareddialog != null) {
			Shareddialog.dismiss();
			ViewUtils.dismissLoadingDialog(this);
		}
	}

	/**
	 * Unregisters from ExitAppUtils, matching the call in setContentView, cancels the pending
	 * detail request and closes the share dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}

		if (Shareddialog != null) {
			WindowUtils.setText(Shareddialog + "_" + Shareddialog.isShowing() + "_");
			Shareddialog.dismiss();
		}
	}
	
	 
    /**
     * 网络请求封装，易读
     * @param ProductID
     */
	private void request(String ProductID){
		// onNetComplete closes this loading dialog. The keys are ProductID, Phone and CustomerID;
		// a missing phone is sent as "" and a missing customer id as "0".
		ViewUtils.showLoadingDialog(SecondHandWareDetailAct.this,true);
		String[] keys = mNetController.getStrArr("ProductID", "Phone", "CustomerID");
		String[] values = mNetController.getStrArr(ProductID,
				PreferenceUtils.getPhone(this) == null ? "" : PreferenceUtils.getPhone(this),PreferenceUtils.getCustomerID(this)==null?"0":PreferenceUtils.getCustomerID(this));
		 try {
			 String param = mNetController.getJsonStr(keys, values);
			 // This activity is passed as the listener, so onNetResult and onNetComplete handle
			 // the reply. Both ignore the flag.
			 mNetController.requestNet("ProductSecond/GetProductSecondInfo", param, SecondHandWareDetailAct.this, 0);
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	}
	
	/**
	 * 网络请求封装，易读
	 * @param keys
	 * @param values
	 */
	private void request(String[] keys ,String[] values){
		// Sends the caller's keys and values unchanged. init and the retry handler build them from
		// the "parameters" extra.
		ViewUtils.showLoadingDialog(SecondHandWareDetailAct.this,true);
		 try {
			 String param = mNetController.getJsonStr(keys, values);
			 mNetController.requestNet("ProductSecond/GetProductSecondInfo", param, SecondHandWareDetailAct.this, 0);
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
	}

	/**
	 * Turns the reply into resultMap. A reply counts as a success only when Success is true. Each
	 * known field is then copied if CommonUtils.checkKey accepts it, nested arrays become beans or
	 * string arrays, and seller data is also copied into userCV. Any other reply records Success
	 * false plus any ErrorMessage. If the text is not JSON at all, resultMap keeps its earlier
	 * value, which is null on the first load.
	 */
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonObj = new JSONObject(jsonResult);
			// A fresh map for each reply, so fields from an earlier product never carry over into
			// this one.
			resultMap = new HashMap<String, Object>();
			if (jsonObj.has("Success") && jsonObj.getBoolean("Success")) {
				resultMap.put("Success", jsonObj.getBoolean("Success"));
				if (CommonUtils.checkKey(jsonObj, "SupplierStateID")) {
					resultMap.put("SupplierStateID", jsonObj.getString("SupplierStateID"));
				}
				if (CommonUtils.checkKey(jsonObj, "ChengSeUrl")) {
					resultMap.put("ChengSeUrl", jsonObj.getString("ChengSeUrl"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductID")) {
					resultMap.put("ProductID", jsonObj.getString("ProductID"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductStateID")) {
					resultMap.put("ProductStateID", jsonObj.getString("ProductStateID"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductTitle")) {
					resultMap.put("ProductTitle", jsonObj.getString("ProductTitle"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductPrice")) {
					resultMap.put("ProductPrice", jsonObj.getString("ProductPrice"));
				}
				if (CommonUtils.checkKey(jsonObj, "OldDegree")) {
					resultMap.put("OldDegree", jsonObj.getString("OldDegree"));
				}
				if (CommonUtils.checkKey(jsonObj, "OriginalPrice")) {
					resultMap.put("OriginalPrice", jsonObj.getString("OriginalPrice"));
				}
				if (CommonUtils.checkKey(jsonObj, "BrandName")) {
					resultMap.put("BrandName", jsonObj.getString("BrandName"));
				}
				// LikeState is the only field given a default. It is stored as "" when absent, so
				// handleFavor and onNetComplete always find a String.
				if (CommonUtils.checkKey(jsonObj, "LikeState")) {
					resultMap.put("LikeState", jsonObj.getString("LikeState"));
				} else {
					resultMap.put("LikeState", "");
				}

				if (CommonUtils.checkKey(jsonObj, "CategoryName")) {
					resultMap.put("CategoryName", jsonObj.getString("CategoryName"));
				}
				if (CommonUtils.checkKey(jsonObj, "Property")) {
					resultMap.put("Property", jsonObj.getString("Property"));
				}
				if (CommonUtils.checkKey(jsonObj, "PropertyPrompt")) {
					resultMap.put("PropertyPrompt", jsonObj.getString("PropertyPrompt"));
				}
				if (CommonUtils.checkKey(jsonObj, "Color")) {
					resultMap.put("Color", jsonObj.getString("Color"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductOrigin")) {
					resultMap.put("ProductOrigin", jsonObj.getString("ProductOrigin"));
				}
				if (CommonUtils.checkKey(jsonObj, "OriginalTime")) {
					resultMap.put("OriginalTime", jsonObj.getString("OriginalTime"));
				}
				if (CommonUtils.checkKey(jsonObj, "NumberOf")) {
					resultMap.put("NumberOf", jsonObj.getString("NumberOf"));
				}
				if (CommonUtils.checkKey(jsonObj, "Characteristic")) {
					resultMap.put("Characteristic", jsonObj.getString("Characteristic"));
				}
				if (CommonUtils.checkKey(jsonObj, "SellerDescription")) {
					resultMap.put("SellerDescription", jsonObj.getString("SellerDescription"));
				}
				if (CommonUtils.checkKey(jsonObj, "ExpertDescription")) {
					resultMap.put("ExpertDescription", jsonObj.getString("ExpertDescription"));
				}
				if (CommonUtils.checkKey(jsonObj, "Accessories")) {
					resultMap.put("Accessories", jsonObj.getString("Accessories"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductSize")) {
					resultMap.put("ProductSize", jsonObj.getString("ProductSize"));
				}
				// data is tested with has() rather than checkKey, and every element must carry
				// ImageUrl. A missing ImageUrl throws and ends the parse. An empty array stores no
				// bannerImgs.
				if (jsonObj.has("data")) {
					// 图片
					JSONArray dataArr = jsonObj.getJSONArray("data");
					if (dataArr != null && dataArr.length() >= 1) {
						String[] bannerImgs = new String[dataArr.length()];
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject dataObj = dataArr.getJSONObject(i);
							String imageUrl = dataObj.getString("ImageUrl");
							bannerImgs[i] = imageUrl;
						}
						resultMap.put("bannerImgs", bannerImgs);
					}
				}
				if (CommonUtils.checkKey(jsonObj, "ProductServicerID")) {
					resultMap.put("ProductServicerID", jsonObj.getString("ProductServicerID"));
				}
				if (CommonUtils.checkKey(jsonObj, "Thumbnail")) {
					resultMap.put("Thumbnail", jsonObj.getString("Thumbnail"));
				}
				// 折扣
				if (CommonUtils.checkKey(jsonObj, "Discount")) {
					resultMap.put("Discount", jsonObj.getString("Discount"));
				}
				if (CommonUtils.checkKey(jsonObj, "ProductType")) {
					resultMap.put("ProductType", jsonObj.getString("ProductType"));
				}
				if (CommonUtils.checkKey(jsonObj, "EasemobID")) {
					resultMap.put("EasemobID", jsonObj.getString("EasemobID"));
					// The chat id also goes into userCV as hxid. SellerHead goes in as imgurl,
					// SellerName as nickname and SoldCustomerID as userid below.
					userCV.put("hxid", jsonObj.getString("EasemobID"));
				}
				if (CommonUtils.checkKey(jsonObj, "SoldBrandData")) {
					JSONArray soldBrandData = jsonObj.getJSONArray("SoldBrandData");
					if (soldBrandData != null && soldBrandData.length() > 0) {
						List<SecondHandGoodsBean> soldBrandList = new ArrayList<SecondHandGoodsBean>();
						for (int i = 0; i < soldBrandData.length(); i++) {
							JSONObject soldObj = soldBrandData.getJSONObject(i);
							// Sold entries keep only id, price and thumbnail. A missing field
							// stays unset on the bean, and onNetComplete shows a null price as
							// empty text.
							SecondHandGoodsBean soldBean = new SecondHandGoodsBean();
							if (CommonUtils.checkKey(soldObj, "ProductID")) {
								soldBean.setProductID(soldObj.getString("ProductID"));
							}
							if (CommonUtils.checkKey(soldObj, "ProductPrice")) {
								soldBean.setGoodsPrices(soldObj.getString("ProductPrice"));
							}
							if (CommonUtils.checkKey(soldObj, "Thumbnail")) {
								soldBean.setBrandImgUrl(soldObj.getString("Thumbnail"));
							}
							soldBrandList.add(soldBean);
						}
						resultMap.put("SoldBrandData", soldBrandList);
					}
				}
				if (CommonUtils.checkKey(jsonObj, "SellerHead")) {
					resultMap.put("SellerHead", jsonObj.getString("SellerHead"));
					userCV.put("imgurl", jsonObj.getString("SellerHead"));
				}
				if (CommonUtils.checkKey(jsonObj, "SellerName")) {
					// The name is trimmed for display, while userCV receives it untrimmed.
					resultMap.put("SellerName", jsonObj.getString("SellerName").trim());
					userCV.put("nickname", jsonObj.getString("SellerName"));
				}
				if (CommonUtils.checkKey(jsonObj, "SoldCustomerID")) {
					resultMap.put("SoldCustomerID", jsonObj.getString("SoldCustomerID"));
					userCV.put("userid", jsonObj.getString("SoldCustomerID"));
				}
				if (CommonUtils.checkKey(jsonObj, "PromotionServiceName")) {
					resultMap.put("PromotionServiceName", jsonObj.getString("PromotionServiceName"));
				}
				if (CommonUtils.checkKey(jsonObj, "PromotionProductID")) {
					resultMap.put("PromotionProductID", jsonObj.getString("PromotionProductID"));
				}
				if (CommonUtils.checkKey(jsonObj, "ReferencePrice")) {
					resultMap.put("ReferencePrice", jsonObj.getString("ReferencePrice"));
				}
				if (CommonUtils.checkKey(jsonObj, "ruleData")) {
					JSONArray ruleDataArr = jsonObj.getJSONArray("ruleData");
					if (ruleDataArr != null && ruleDataArr.length() > 0) {
						// Each rule becomes a {title, url} pair. A missing Title becomes the
						// default label, and a missing WebUrl stays null. onNetComplete uses only
						// the first two pairs.
						String[][] ruleData = new String[ruleDataArr.length()][2];
						for (int i = 0; i < ruleDataArr.length(); i++) {
							JSONObject ruleDataObj = ruleDataArr.getJSONObject(i);
							String[] ruleDataValue = new String[2];
							if (CommonUtils.checkKey(ruleDataObj, "Title")) {
								ruleDataValue[0] = ruleDataObj.getString("Title");
							} else {
								ruleDataValue[0] = "平台优势";
							}
							if (CommonUtils.checkKey(ruleDataObj, "WebUrl")) {
								ruleDataValue[1] = ruleDataObj.getString("WebUrl");
							}
							ruleData[i] = ruleDataValue;
						}
						resultMap.put("ruleData", ruleData);
					}
				}
				if (CommonUtils.checkKey(jsonObj, "similarData")) {
					JSONArray similarDataArr = jsonObj.getJSONArray("similarData");
					if (similarDataArr != null && similarDataArr.length() > 0) {
						// Similar items are kept as beans for SimilarAdapter.refresh. An empty
						// array leaves similarData absent, so the section is hidden.
						List<HomeSecondListBean> similarData = new ArrayList<HomeSecondListBean>();
						for (int i = 0; i < similarDataArr.length(); i++) {
							JSONObject similarObj = similarDataArr.getJSONObject(i);
							HomeSecondListBean bean = new HomeSecondListBean();
							if (CommonUtils.checkKey(similarObj, "ProductID")) {
								bean.setProductID(similarObj.getString("ProductID"));
							}
							if (CommonUtils.checkKey(similarObj, "ProductTitle")) {
								bean.setProductTitle(similarObj.getString("ProductTitle"));
							}
							if (CommonUtils.checkKey(similarObj, "ProductPrice")) {
								bean.setProductPrice(similarObj.getString("ProductPrice"));
							}
							if (CommonUtils.checkKey(similarObj, "Thumbnail")) {
								bean.setThumbnail(similarObj.getString("Thumbnail"));
							}
							similarData.add(bean);
						}
						resultMap.put("similarData", similarData);
					}
				}
			} else {
				// Reached when Success is missing or false.
				resultMap.put("Success", false);
				if (jsonObj.has("ErrorMessage")) {
					resultMap.put("ErrorMessage", jsonObj.getString("ErrorMessage"));
				}
			}
		} catch (JSONException e) {
			// An exception after the map was created leaves it partly filled. In the success path
			// Success is already true, so the page would be drawn from the fields read before the
			// error.
			e.printStackTrace();
		}
	}

	/**
	 * Closes the loading dialog and draws one of three states. A null resultMap means no usable
	 * reply and shows the no-network message. Success false shows the error layout with
	 * ErrorMessage or the default text. Otherwise the page is filled from resultMap. Both failure
	 * states make netErrLayout a retry target, and success removes that listener.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if (resultMap == null) {
			SToast.showToast("网络连接失败，请检查网络设置", this);
			fatherLayout.setVisibility(View.GONE);
			netErrLayout.setVisibility(View.VISIBLE);
			retryBtn.setVisibility(View.VISIBLE);
			netErrIv.setVisibility(View.VISIBLE);
			retryBtn.setText(R.string.no_wlan_text);
			netErrLayout.setOnClickListener(this);
		} else {
			if ((Boolean) resultMap.get("Success") == false) {
				fatherLayout.setVisibility(View.GONE);
				netErrLayout.setVisibility(View.VISIBLE);
				retryBtn.setVisibility(View.VISIBLE);
				netErrIv.setVisibility(View.VISIBLE);
				netErrLayout.setOnClickListener(this);
				if (resultMap.get("ErrorMessage") != null && !((String) resultMap.get("ErrorMessage")).equals("")) {
					SToast.showToast((String) resultMap.get("ErrorMessage"), this);
					retryBtn.setText((String) resultMap.get("ErrorMessage"));
				} else {
					SToast.showToast("网络连接失败，请检查网络设置", this);
					retryBtn.setText(R.string.no_wlan_text);
				}
			} else {
				netErrLayout.setOnClickListener(null);
				// Stores the seller data gathered in userCV.
				DbUtils.handleUserDb(this, userCV);
				//利用topscrollview实现banner图的滚动视差
				scrollView.setIScrollChangeListener(new IScrollChangeListener() {
					
					@Override
					public void ScrollChanged(int y) {
						// Parallax: while the scroll offset is less than the banner's height, the
						// pager moves down by half of it, so a 200px scroll shifts the image by
						// 100px. At or past the banner height it resets to 0. Integer division
						// drops the half pixel of odd offsets.
						if(y < vpRelative.getHeight())
							ViewHelper.setTranslationY(imgVp, y/2);
						else
							ViewHelper.setTranslationY(imgVp, 0);
					}
				});				
				// 根据商品状态设置购买按钮
				if (resultMap.containsKey("ProductStateID") && ((String) resultMap.get("ProductStateID")).equals("08")) {
					// States "08" and "05" recolour and disable the buy button with the sold-out
					// or off-shelf label; "10" shows the fast-send icon instead. The ProductType
					// "1" check below is separate, so it can show the icon in any state.
					payBtn.setBackgroundColor(getResources().getColor(R.color.e));
					payBtn.setText("已售罄");
					payBtn.setClickable(false);
				} else if (resultMap.containsKey("ProductStateID") && ((String) resultMap.get("ProductStateID")).equals("05")) {
					payBtn.setBackgroundColor(getResources().getColor(R.color.e));
					payBtn.setText("已下架");
					payBtn.setClickable(false);
				}else if("10".equals(resultMap.get("ProductStateID"))){
					fastSendIv.setVisibility(View.VISIBLE);
				}
				if (resultMap.containsKey("ProductType")
						&& "1".equals((String) resultMap.get("ProductType"))) {

					fastSendIv.setVisibility(View.VISIBLE);
				}
				wareTitleTv.setText((String) resultMap.get("ProductTitle"));// 标题
				// The reference price shows only when ReferencePrice exists, and INVISIBLE keeps
				// its space in the layout. The sold-out block near the end can hide it again.
				if (resultMap.containsKey("ReferencePrice")) {
					taxFreePriceKeyTv.setVisibility(View.VISIBLE);
					taxFreePriceTv.setVisibility(View.VISIBLE);
					taxFreePriceTv.setText((String) resultMap.get("ReferencePrice"));
				} else {
					taxFreePriceKeyTv.setVisibility(View.INVISIBLE);
					taxFreePriceTv.setVisibility(View.INVISIBLE);
				}
				flagTv.setText((String) resultMap.get("OldDegree"));// 成色
				if (resultMap.containsKey("OriginalPrice")) {
					oldPriceTv.setVisibility(View.VISIBLE);
					oldPriceKeyTv.setVisibility(View.VISIBLE);
					oldPriceTv.setText((String) resultMap.get("OriginalPrice"));// 原价
				} else {
					oldPriceTv.setVisibility(View.INVISIBLE);
					oldPriceKeyTv.setVisibility(View.INVISIBLE);
				}

				if (resultMap.containsKey("Discount")) {
					// An empty Discount is skipped. DiscountTv is only ever made visible here, so
					// otherwise it keeps the visibility the layout gives it.
					if (!resultMap.get("Discount").toString().equals("")) {
						DiscountTv.setVisibility(View.VISIBLE);
						DiscountTv.setText(resultMap.get("Discount").toString());// 折扣
					}
				}

				// 商品特点
				handleService((String) resultMap.get("Characteristic"));
				// avatarIv is made visible before its image loads. A missing SellerHead falls back
				// to the default icon for both avatars.
				avatarIv.setVisibility(View.VISIBLE);
				if (resultMap.containsKey("SellerHead")) {
					ImageLoader.getInstance().displayImage((String) resultMap.get("SellerHead"), avatarIv, options);
					ImageLoader.getInstance().displayImage((String) resultMap.get("SellerHead"), chatHeadImgIv, options);
				} else {
					avatarIv.setImageResource(R.drawable.default_profile_icon);
					chatHeadImgIv.setImageResource(R.drawable.default_profile_icon);
				}
				sellerNameTv.setText((String) resultMap.get("SellerName")); // 卖家昵称
				// A missing seller or expert note hides that text view rather than showing a bare
				// label.
				if (resultMap.containsKey("SellerDescription")) {
					sellerCommentTv.setText("卖家寄语：" + (String) resultMap.get("SellerDescription"));// 卖家寄语
				} else {
					sellerCommentTv.setVisibility(View.GONE);
				}
				if (resultMap.containsKey("ExpertDescription")) {// 专家点评
					exportCommentTv.setText("专家点评：" + (String) resultMap.get("ExpertDescription"));
				} else {
					exportCommentTv.setVisibility(View.GONE);
				}

				// 平台优势--平台维护期内服务
				if (resultMap.containsKey("PromotionServiceName")
						&& resultMap.get("PromotionServiceName") != null
						&& !((String)resultMap.get("PromotionServiceName")).equals("")
						&& !((String)resultMap.get("PromotionServiceName")).equals("null")) {
					// The text "null" is treated like an empty name, so a serialised null is never
					// shown as a service title.
					serviceLayout2.setVisibility(View.VISIBLE);
					serviceTitleTv.setText((String) resultMap.get("PromotionServiceName"));
					serviceWarmTv.setText("买家在交易完成后将获得此优惠券。");
				} else {
					serviceLayout2.setVisibility(View.GONE);
				}

				// 品牌
				if (resultMap.containsKey("BrandName")) {
					// From here on, each row gets its fixed label and value when the field exists
					// and is hidden otherwise. The brand also fills nameTv.
					brandTv.setText("品牌");
					brandValueTv.setText((String) resultMap.get("BrandName"));
					nameTv.setText((String) resultMap.get("BrandName"));
				} else {
					brandLayout.setVisibility(View.GONE);
				}

				// 品类
				if (resultMap.containsKey("CategoryName")) {
					typeTv.setText("品类");
					typeValueTv.setText((String) resultMap.get("CategoryName"));
				} else {
					typeLayout.setVisibility(View.GONE);
				}

				// 尺寸
				if (resultMap.containsKey("ProductSize")) {
					SizeTv.setText("尺寸");
					SizeValueTv.setText((String) resultMap.get("ProductSize"));
				} else {
					SizeLayout.setVisibility(View.GONE);
				}

				// 颜色
				if (resultMap.containsKey("Color")) {
					colorTv.setText("颜色");
					colorValueTv.setText((String) resultMap.get("Color"));
				} else {
					colorLayout.setVisibility(View.GONE);
				}

				// 产地
				if (resultMap.containsKey("ProductOrigin")) {
					placeTv.setText("产地");
					placeValueTv.setText((String) resultMap.get("ProductOrigin"));
				} else {
					placeLayout.setVisibility(View.GONE);
				}

				// 购入时间
				if (resultMap.containsKey("OriginalTime")) {
					timeTv.setText("购入时间");
					timeValueTv.setText((String) resultMap.get("OriginalTime"));
				} else {
					timeLayout.setVisibility(View.GONE);
				}

				// 商品购入价
				if (resultMap.containsKey("OriginalPrice")) {
					// OriginalPrice feeds both this row and the struck-through old price near the
					// top.
					priceTv.setText("商品购入价");
					priceValueTv.setText((String) resultMap.get("OriginalPrice"));
				} else {
					priceLayout.setVisibility(View.GONE);
				}

				// 成色
				if (resultMap.containsKey("OldDegree")) {
					qualityTv.setText("成色");
					qualityValueTv.setText((String) resultMap.get("OldDegree"));
					// The help button is wired only when OldDegree exists; before that, taps on it
					// reach no listener from this class.
					helpBtn.setVisibility(View.VISIBLE);
					helpBtn.setOnClickListener(this);
				} else {
					qualityLayout.setVisibility(View.GONE);
				}

				// 持有配件
				if (resultMap.containsKey("Accessories")) {
					fittingTv.setText("持有配件");
					fittingValueTv.setText(resultMap.get("Accessories").toString());
				} else {
					fittingLayout.setVisibility(View.GONE);
				}

				// 属性
				if (resultMap.containsKey("Property")) {
					propertyLayout.setVisibility(View.VISIBLE);
					propertyTv.setText("属性");
					propertyValueTv.setText((String) resultMap.get("Property"));
				} else {
					propertyLayout.setVisibility(View.GONE);
				}
				if (resultMap.containsKey("PropertyPrompt")) {
					propertyHelpBtn.setVisibility(View.VISIBLE);
					propertyHelpBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (propertyDialog == null) {
								// PropertyPrompt is split on "|" into entries, and each entry is
								// split on "-". Only entries with at least two parts are kept, so
								// "A-x|B-y|C" yields [A, x] and [B, y]. If every entry is dropped,
								// an empty list still builds the dialog.
								String[] propertyPrompts = ((String) resultMap.get("PropertyPrompt")).split("\\|");
								if (propertyPrompts != null && propertyPrompts.length > 0) {
									List<String[]> propertyPrompt = new ArrayList<String[]>();
									String[] lastResult;
									for (String string : propertyPrompts) {
										if (string != null) {
											lastResult = string.split("-");
											if (lastResult != null && lastResult.length >= 2) {
												propertyPrompt.add(lastResult);
											}
										}

									}
									propertyDialog = new PropertyEgDialog(SecondHandWareDetailAct.this,
											R.style.Theme_LoginWarmDialog, propertyPrompt,
											(String) resultMap.get("Property"));
									propertyDialog.showDialog();
								}
							} else {
								propertyDialog.show();
							}

						}
					});

				} else {
					propertyHelpBtn.setVisibility(View.INVISIBLE);
				}

				// 卖过的品牌
				if (resultMap.containsKey("SoldBrandData")) {
					final List<SecondHandGoodsBean> soldBrandList = (List<SecondHandGoodsBean>) resultMap
							.get("SoldBrandData");

					// Inflates one saled_layout_item1 view per sold entry and appends it to
					// saledLayout, with the image loaded, the price text set and a tap handler
					// attached.
					for (int i = 0; i < soldBrandList.size(); i++) {
						final SecondHandGoodsBean shgBean = soldBrandList.get(i);
						View saledView = LayoutInflater.from(this).inflate(R.layout.saled_layout_item1, null);
						final ImageView imgIv = (ImageView) saledView.findViewById(R.id.saled_layout_item_imgIv);
						final TextView priceTv = (TextView) saledView.findViewById(R.id.saled_layout_item_priceTv);
						ImageLoader.getInstance().displayImage(shgBean.getBrandImgUrl(), imgIv, options,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// Scales the width to keep the image's aspect ratio at a
										// 95dp height, multiplying before dividing to keep integer
										// precision. A 400×300 image at density 2 gives 400 × 190
										// / 300 = 253px. An entry without a picture has no bitmap.
										if (loadedImage != null)
											imgIv.setMaxWidth(loadedImage.getWidth()
													* Util.dip2px(SecondHandWareDetailAct.this, 95) / loadedImage.getHeight());
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
									}
								});

						String soldPrice = shgBean.getGoodsPrices();
						// Adds the currency sign only when the server did not include it, so
						// "1200" shows as "¥1200". An entry without a price shows none.
						if (soldPrice == null || soldPrice.contains("¥")) {
							priceTv.setText(soldPrice);
						} else {
							priceTv.setText("¥" + soldPrice);
						}

						saledView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								MobclickAgent.onEvent(SecondHandWareDetailAct.this, "secondhand_ware_same_type");
								// 点击某个卖过的同款商品
								Intent soldIntent = new Intent(SecondHandWareDetailAct.this,
										SecondHandWareDetailAct.class);
								soldIntent.putExtra("key_product_id", shgBean.getProductID());
								startActivity(soldIntent);
								overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
								// Finishing this screen after opening the sold item keeps the back
								// stack from growing with each hop between sold items.
								finish();
							}
						});
						saledLayout.addView(saledView);
					}
				} else {
					saledFatherLayout.setVisibility(View.GONE);
				}

				if (resultMap.containsKey("bannerImgs")) {
					String[] bannerImgs = (String[]) resultMap.get("bannerImgs");
					if (bannerImgs != null && bannerImgs.length > 0) {
						// Rebuilds the dot row from scratch. removeAllViews clears dots from any
						// earlier load, and the first dot starts highlighted to match the start
						// page, which is a multiple of the image count.
						imgViewList = new ArrayList<String>();
						pointIvs = new ImageView[bannerImgs.length];
						pointLayout.removeAllViews();
						for (int i = 0; i < bannerImgs.length; i++) {
							imgViewList.add(bannerImgs[i]);
							pointIvs[i] = new ImageView(this);
							LinearLayout.LayoutParams pointLP = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// These margins are raw pixels, 15 on each side, not dp.
							pointLP.leftMargin = 15;
							pointLP.rightMargin = 15;
							pointIvs[i].setLayoutParams(pointLP);
							pointIvs[i].setImageResource(i == 0 ? R.drawable.banner_glide_h
									: R.drawable.banner_glide_n);
							pointLayout.addView(pointIvs[i]);
						}
						// A single image hides the dots. isOneImg is passed to the adapter along
						// with the sold-out ("08") and off-shelf ("05") flags.
						if (bannerImgs.length == 1) {
							isOneImg = true;
							pointLayout.setVisibility(View.GONE);
						} else {
							isOneImg = false;
							pointLayout.setVisibility(View.VISIBLE);
						}
						imgVpAdapter = new SecondHandWareDetailAdapter(imgViewList, this, "08".equals(resultMap
								.get("ProductStateID")), "05".equals(resultMap.get("ProductStateID")), isOneImg);
						imgVp.setAdapter(imgVpAdapter);
						imgVp.setOnPageChangeListener(this);
						// Starting at size × 1000 leaves room to swipe backwards, and position %
						// size is then 0, the first image. false skips the scroll animation.
						imgVp.setCurrentItem(imgViewList.size() * 1000, false);
					}
				}

				// The content becomes visible only here, after every section above has been
				// filled.
				fatherLayout.setVisibility(View.VISIBLE);
				netErrLayout.setVisibility(View.GONE);

				// 点赞
				if (CommonUtils.isLike((String) resultMap.get("LikeState"))) {
					favorIv.setImageResource(R.drawable.commodity2_like_h);

				} else {
					favorIv.setImageResource(R.drawable.commodity2_like_n);
				}

				// 服务政策赋值
				if (resultMap.containsKey("ruleData")) {
					String[][] ruleData = (String[][]) resultMap.get("ruleData");
					// Only rows 0 and 1 are used, for the left and right panels. Extra rows are
					// ignored, and a single row leaves the right panel with its layout text.
					for (int i = 0; i < ruleData.length; i++) {
						String[] ruleDataValue = ruleData[i];
						if (i == 0) {
							policyLeftBtn.setText(ruleDataValue[0]);
							policyLeftWv.loadUrl(ruleDataValue[1]);
							 policyLeftWv.setWebViewClient(new WebViewClient() {
								 @Override
								 public boolean shouldOverrideUrlLoading(WebView view, String url) {
									 // Links with the app's own scheme prefix go to the system as
									 // ACTION_VIEW intents, and a failure to start one is only
									 // logged. Every other link loads in this same WebView.
									 // Returning true tells the WebView the URL was handled here.
									 if(url.startsWith("sph://xinShangApp")){
								           try {
								                Uri uri = Uri.parse(url);
								                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								                SecondHandWareDetailAct.this.startActivity(intent);
								            }catch(Exception e){
								            	e.printStackTrace();
								            }
								     }else{
								    	 view.loadUrl(url);
								     }
									return true;
								}
							});
						} else if (i == 1) {
							policyRightBtn.setText(ruleDataValue[0]);
							policyRightWv.loadUrl(ruleDataValue[1]);
							policyRightWv.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									// Same link handling as the left panel.
									if(url.startsWith("sph://xinShangApp")){
								           try {
								                Uri uri = Uri.parse(url);
								                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								                SecondHandWareDetailAct.this.startActivity(intent);
								            }catch(Exception e){
								            	e.printStackTrace();
								            }
								     }else{
								    	 view.loadUrl(url);
								     }
									return true;
								}
							});
						}
					}
				}

				if (resultMap.containsKey("similarData")) {
					similarLayout.setVisibility(View.VISIBLE);
					List<HomeSecondListBean> similarData = (List<HomeSecondListBean>) resultMap.get("similarData");
					// Relies on the adapter created in getLayoutWidHei.
					similarAdapter.refresh(similarData);
				} else {
					similarLayout.setVisibility(View.GONE);
				}


				// 显示现价
				if (resultMap.containsKey("ProductStateID") && "08".equals((String) resultMap.get("ProductStateID"))) {
					// Runs after the price rows were set up, so for "08" its hiding of the old and
					// reference prices takes effect. The current price slot shows the sold-out
					// label at a smaller 15sp, and the currency sign is hidden.
					nowPriceTv.setText("已售罄");
					// 字体要缩小,文件颜色要改变
					nowPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					nowPriceTv.setTextColor(getResources().getColor(R.color.d));
                    nowmoneyT.setVisibility(View.GONE);
                    oldPriceTv.setVisibility(View.INVISIBLE);
					oldPriceKeyTv.setVisibility(View.INVISIBLE);
					taxFreePriceKeyTv.setVisibility(View.INVISIBLE);
					taxFreePriceTv.setVisibility(View.INVISIBLE);
				} else {
					// Otherwise the raw ProductPrice string is shown, and nowmoneyT keeps its
					// visibility.
					nowPriceTv.setText((String) resultMap.get("ProductPrice"));// 现价
				}

				if (resultMap.containsKey("SupplierStateID") && "1".equals(resultMap.get("SupplierStateID"))) {
					authBg.setVisibility(View.VISIBLE);
				} else {
					authBg.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 处理商品特点，以“|”分隔，最多显示三项
	 *
	 * @param characteristic
	 */
	private void handleService(String characteristic) {
		// Splits on "|" and fills one to three service labels, hiding the unused ones; "A|B" shows
		// two. A null or empty string, or four or more pieces, hides the whole serviceLayout.
		if (characteristic == null || characteristic.equals("")) {
            serviceLayout.setVisibility(View.GONE);
		} else {
			String[] characteristicS = characteristic.split("\\|");
			if (characteristicS != null && characteristicS.length > 0) {
				if (characteristicS.length == 1) {
					serviceTv1.setText(characteristicS[0]);
					serviceTv1.setVisibility(View.VISIBLE);
					serviceTv2.setVisibility(View.GONE);
					serviceTv3.setVisibility(View.GONE);
				} else if (characteristicS.length == 2) {
					serviceTv1.setText(characteristicS[0]);
					serviceTv2.setText(characteristicS[1]);
					serviceTv1.setVisibility(View.VISIBLE);
					serviceTv2.setVisibility(View.VISIBLE);
					serviceTv3.setVisibility(View.GONE);
				} else if (characteristicS.length == 3) {
					serviceTv1.setText(characteristicS[0]);
					serviceTv2.setText(characteristicS[1]);
					serviceTv3.setText(characteristicS[2]);
					serviceTv1.setVisibility(View.VISIBLE);
					serviceTv2.setVisibility(View.VISIBLE);
					serviceTv3.setVisibility(View.VISIBLE);
				} else {
					serviceLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Opens the tapped similar product in a new detail screen on top of this one. Unlike the
	 * sold-item taps, this screen stays open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HomeSecondListBean bean = (HomeSecondListBean) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, SecondHandWareDetailAct.class);
		intent.putExtra("key_product_id", bean.getProductID());
		startActivity(intent);
	}

	/**
	 * Weibo authorisation was cancelled; only a toast is shown.
	 */
	@Override
	public void onCancel() {
		SToast.showToast("取消授权", this);
	}

	// 微博sso授权回调
	@Override
	public void onComplete(Bundle values) {
		// A valid session is stored, and the share goes out at once with the same text the share
		// dialog uses. A missing or already recycled thumbnail is passed as null. An invalid
		// session reads the code entry, with "" as its default, and reports failure.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {

			AccessTokenKeeper.writeAccessToken(this, mAccessToken);
			WeiboUtils.share2Weibo("在心上找到最优质的奢品，仅售¥" + (String) resultMap.get("ProductPrice") + " "
					+ (String) resultMap.get("BrandName"), this, this, 0, (String) resultMap.get("ProductID"), this,
					(thumbnail == null || thumbnail.isRecycled()) ? null : thumbnail);
		} else {
			String code = values.getString("code", "");
			WindowUtils.setText(code);
			SToast.showToast("授权失败", this);
		}
	}

	/**
	 * Closes the loading dialog, then tries to read the exception message as JSON. An error_code
	 * of "20019" gets its own toast. Any other code, a message without error_code, or a message
	 * that is not JSON gets the generic failure toast. The share dialog is closed in every case.
	 */
	@Override
	public void onWeiboException(WeiboException exception) {
		WindowUtils.setText(exception.getMessage());
		ViewUtils.dismissLoadingDialog(this);
		try {
			JSONObject jobj = new JSONObject(exception.getMessage());
			if (CommonUtils.checkKey(jobj, "error_code")) {
				String error_code = jobj.getString("error_code");
				if ("20019".equals(error_code)) {
					SToast.showToast("不要太贪心哦，发一次就够啦", this);
				} else {
					SToast.showToast("分享失败了", this);
				}
			} else {
				SToast.showToast("分享失败了", this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SToast.showToast("分享失败了", this);
		}
		if (Shareddialog != null) {
			Shareddialog.dismiss();
		}
	}

	/**
	 * 调用分享之后的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the SSO handler held in WeiboUtils so the authorisation can
		// finish. With no handler, the result is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (WeiboUtils.mSsoHandler != null) {
			WeiboUtils.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Weibo request callback for a finished share. It clears the loading dialog, shows the success
	 * toast and closes the share dialog.
	 */
	@Override
	public void onComplete(String message) {
		WindowUtils.setText(message);
		ViewUtils.dismissLoadingDialog(this);
		SToast.showToast("分享成功", this);
		if (Shareddialog != null) {
			Shareddialog.dismiss();
		}

	}

}
