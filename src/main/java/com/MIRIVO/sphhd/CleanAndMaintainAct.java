/*
 * Hosts three service pages in a ViewPager, with a sliding indicator under the bag, shoes and
 * clothing tabs. onResume reads the default page from the "parameters" extra and, while
 * autoloading is still set, calls getData, which posts the user's phone through NetController.
 * onNetResult parses the three JSON arrays into serviceList, serviceList2 and serviceList3, and
 * records isSucce. onNetComplete then either builds the three fragments and the pager, or shows an
 * error panel that retries when tapped. The lists are exposed through getters and the static
 * INSTANCE.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.CleanPagerAdapter;
import com.MIRIVO.sphhd.bean.ServiceListBean;
import com.MIRIVO.sphhd.fragment.CleanFragment1;
import com.MIRIVO.sphhd.fragment.CleanFragment2;
import com.MIRIVO.sphhd.fragment.CleanFragment3;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Description:清洁和保养--bag/shoes/clothing的ViewPage宿主界面
 * </p>
 * 
 */
public class CleanAndMaintainAct extends BaseTouchBackActivity implements
		View.OnClickListener, OnNetResultListener {
	/**
	 * Request flag given to requestNet; neither callback here branches on it.
	 */
	private static final int FLAG_SERVICE = 291;
	/**
	 * Set in setContentView; onDestroy clears it only if it still refers to this instance, so an
	 * older instance being destroyed cannot null out a newer one.
	 */
	public static CleanAndMaintainAct INSTANCE;
	private final static String PRODUCTID = "ProductID";
	private final static String PRODUCTTITLE = "ProductTitle";
	private final static String PRODUCTPRICE = "ProductPrice";
	private final static String PRODUCTLABLE = "ProductLable";
	private final static String THUMBNAIL = "Thumbnail";
	private final static String DESCRIPTION = "Description";
	private final static String DATA = "data";
	private final static String MAINTAINDATA = "MaintainData";
	private final static String REPAIRDATA = "RepairData";
	private NetController mNetController;
	private ViewPager viewPager;// 页卡内容
	private List<Fragment> fragments;
	/**
	 * Gap on each side of the indicator image within one third of the screen width, computed in
	 * init.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the indicator currently sits on; startAnimation uses it as the animation start and then
	 * updates it.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Page parsed from "parameters" in onResume, also overwritten by every startAnimation call.
	 */
	private int defaultIndex;
	private List<ServiceListBean> serviceList = new ArrayList<ServiceListBean>();
	private List<ServiceListBean> serviceList2 = new ArrayList<ServiceListBean>();
	private List<ServiceListBean> serviceList3 = new ArrayList<ServiceListBean>();
	private TextView bag;
	private TextView shoes;
	private TextView clothing;
	private RelativeLayout imageView;
	private ServiceListBean bean;
	/**
	 * Written by onNetResult and read by onNetComplete to choose between the pager and the error
	 * panel.
	 */
	private boolean isSucce;// 判断请求是否成功
	private static final int pageSize = 3;// 一次显示项目数
	private TextView textView;
	private ImageView errImg;
	private String errMsg;
	private RelativeLayout framelayout;
	private ImageButton consult;
	private ImageButton back;
	private TextView title;
	/**
	 * 是否需要在onResume时自动加载数据
	 */
	private boolean autoloading = true;
	private ImageButton shareBtn;
	private int bmpW;
	private int onebmpW;
	/**
	 * 选择好的按钮
	 */
	private int selectItemPosition;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_clean_and_maintain);
		INSTANCE = this;
		ExitAppUtils.getInstance().addActivity(
				CleanAndMaintainAct.this);
		// Uploads a browse record only when Util decides that this advert and modular type need
		// one.
		if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
				getIntent().getStringExtra("key_modularType"))) {
			GuestUtil.getInstance().uploadHistory(
					getIntent().getStringExtra("key_modularType"), "1",
					getIntent().getStringExtra("key_advertID"), null);
		}
		// Creates the controller once; getData and onDestroy both depend on it being non-null.
		if (null == mNetController)
			mNetController = new NetController();
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.clean_viewpager);
		bag = (TextView) findViewById(R.id.bag);
		shoes = (TextView) findViewById(R.id.shoes);
		clothing = (TextView) findViewById(R.id.clothing);
		imageView = (RelativeLayout) findViewById(R.id.cursor);
		consult = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		framelayout = (RelativeLayout) findViewById(R.id.net_err);
		textView = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		shareBtn = (ImageButton) findViewById(R.id.top_bar_sharedBtn);
	}

	@Override
	protected void init() {
		try {
			// Integer.valueOf throws NumberFormatException for a null string too, so a missing or
			// non-numeric "tagId" gives 0; values outside 0..2 are not clamped here.
			selectItemPosition = Integer.valueOf(getIntent().getStringExtra("tagId"));
		} catch (NumberFormatException e) {
			selectItemPosition = 0;
		}
		 // The indicator spans one third of the screen, one slot per tab.
		 imageView.setMinimumWidth(Util.getwidth(this)/3);//设置宽度
		back.setOnClickListener(this);
		consult.setOnClickListener(this);
		title.setText("示例-专业养护");
		consult.setImageResource(R.drawable.detaile_talk);

		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.work_bottom).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the image in its third; with a 1080 px screen and a 200 px image, offset = (360
		// - 200) / 2 = 80.
		offset = (screenW / 3 - bmpW) / 2;
		shareBtn.setOnClickListener(this);
	}

	private void getData() {
		// Cleared first, so that onResume does not start a second request while this one is
		// running.
		autoloading = false;
		ViewUtils.showLoadingDialog(CleanAndMaintainAct.this, true);
		// The error container is shown but its image and text are hidden, so it acts as a blank
		// placeholder while loading.
		framelayout.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		// Keys and values are parallel arrays; the only pair sent is "Phone" with the stored phone
		// number.
		String[] keys = mNetController.getStrArr("Phone");
		String[] values = mNetController.getStrArr(PreferenceUtils
				.getPhone(this));
		try {
			String params = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("ProductVirtua/GetServiceVirtuaList", params, this,
					FLAG_SERVICE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bag:
			viewPager.setCurrentItem(0);
			startAnimation(0);
			break;
		case R.id.shoes:
			viewPager.setCurrentItem(1);
			startAnimation(1);
			break;
		case R.id.clothing:
			viewPager.setCurrentItem(2);
			startAnimation(2);
			break;
		// This listener is attached only by onNetComplete after a failure, so a tap here is a
		// retry.
		case R.id.net_err:
			getData();
			break;
		case R.id.top_bar_backBtn:
			this.back();
			break;
		case R.id.top_bar_rightBtn:
			// Logged-in users open a chat, and others are sent to login; both paths log an
			// analytics event tagged with this screen.
			if(PreferenceUtils.isLogin(this)){
				HashMap<String, String> map = new HashMap<String, String>();
			    map.put("from",  "CleanAndMaintain");
			    MobclickAgent.onEvent(this,"chat_online",map);
			Intent intent = new Intent(this,ChatActivity.class);
			intent.putExtra("userId", "400-000-0000");
			startActivity(intent);
			overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}else{
			HashMap<String, String> map = new HashMap<String, String>();
		    map.put("from",  "CleanAndMaintain");
		    MobclickAgent.onEvent(this,"login",map);
			startActivity(new Intent(this,LoginActivity.class));
			overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}
		default:
			break;
		}
	}

	private void startAnimation(int index) {
		defaultIndex = index;
		// One slot width: 80 * 2 + 200 = 360 in the init example, which equals a third of the
		// screen.
		this.onebmpW = offset * 2 + bmpW;
		// Slides from the current slot to the target; going from page 0 to page 2 moves from 0 to
		// 720 px.
		Animation animation = new TranslateAnimation(this.onebmpW * currIndex,
				this.onebmpW * index, 0, 0);

		// Updated before the animation runs, so the next call starts from this target.
		currIndex = index;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);
		imageView.startAnimation(animation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance()
				.delActivity(CleanAndMaintainAct.this);
		if (INSTANCE == this) {
			INSTANCE = null;
		}
		if (null != mNetController) {
			// Stops any pending request, so its callbacks do not reach views of a destroyed
			// activity.
			mNetController.cancelTask();
		}
	}

	/**
	 * Fills serviceList, serviceList2 and serviceList3 from "data", "MaintainData" and
	 * "RepairData". Items are appended, and fields missing in an item stay unset. A parse error
	 * counts as a failure and drops the items read so far.
	 */
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jsonobj = new JSONObject(jsonResult);
			// org.json getString turns a boolean into text, so both true and "true" count as
			// success.
			if (jsonobj.has("Success")
					&& "true".equals(jsonobj.getString("Success"))) {
				isSucce = true;
				if (jsonobj.has(DATA)) {
					JSONArray jsonarr = jsonobj.getJSONArray(DATA);
					for (int i = 0; i < jsonarr.length(); i++) {
						// The shared bean field is replaced for each item; each list receives a
						// distinct object.
						bean = new ServiceListBean();
						JSONObject jobj1 = jsonarr.getJSONObject(i);
						if (jobj1.has(PRODUCTID)) {
							bean.setProductID(jobj1.getString(PRODUCTID));
						}
						if (jobj1.has(PRODUCTTITLE)) {
							bean.setProductTitle(jobj1.getString(PRODUCTTITLE));
						}
						if (jobj1.has(PRODUCTPRICE)) {
							bean.setProductPrice(jobj1.getString(PRODUCTPRICE));
						}
						if (jobj1.has(THUMBNAIL)) {
							bean.setThumbnail(jobj1.getString(THUMBNAIL));
						}
						if (jobj1.has(DESCRIPTION)) {
							bean.setDescription(jobj1.getString(DESCRIPTION));
						}
						if (jobj1.has(PRODUCTLABLE)) {
							bean.setProductLable(jobj1.getString(PRODUCTLABLE));
						}
						serviceList.add(bean);
					}
				}
				if (jsonobj.has(MAINTAINDATA)) {
					JSONArray jsonarr = jsonobj.getJSONArray(MAINTAINDATA);
					for (int i = 0; i < jsonarr.length(); i++) {
						bean = new ServiceListBean();
						JSONObject jobj1 = jsonarr.getJSONObject(i);
						if (jobj1.has(PRODUCTID)) {
							bean.setProductID(jobj1.getString(PRODUCTID));
						}
						if (jobj1.has(PRODUCTTITLE)) {
							bean.setProductTitle(jobj1.getString(PRODUCTTITLE));
						}
						if (jobj1.has(PRODUCTPRICE)) {
							bean.setProductPrice(jobj1.getString(PRODUCTPRICE));
						}
						if (jobj1.has(THUMBNAIL)) {
							bean.setThumbnail(jobj1.getString(THUMBNAIL));
						}
						if (jobj1.has(DESCRIPTION)) {
							bean.setDescription(jobj1.getString(DESCRIPTION));
						}
						if (jobj1.has(PRODUCTLABLE)) {
							bean.setProductLable(jobj1.getString(PRODUCTLABLE));
						}
						serviceList2.add(bean);
					}
				}
				if (jsonobj.has(REPAIRDATA)) {
					JSONArray jsonarr = jsonobj.getJSONArray(REPAIRDATA);
					for (int i = 0; i < jsonarr.length(); i++) {
						bean = new ServiceListBean();
						JSONObject jobj1 = jsonarr.getJSONObject(i);
						if (jobj1.has(PRODUCTID)) {
							bean.setProductID(jobj1.getString(PRODUCTID));
						}
						if (jobj1.has(PRODUCTTITLE)) {
							bean.setProductTitle(jobj1.getString(PRODUCTTITLE));
						}
						if (jobj1.has(PRODUCTPRICE)) {
							bean.setProductPrice(jobj1.getString(PRODUCTPRICE));
						}
						if (jobj1.has(THUMBNAIL)) {
							bean.setThumbnail(jobj1.getString(THUMBNAIL));
						}
						if (jobj1.has(DESCRIPTION)) {
							bean.setDescription(jobj1.getString(DESCRIPTION));
						}
						if (jobj1.has(PRODUCTLABLE)) {
							bean.setProductLable(jobj1.getString(PRODUCTLABLE));
						}
						serviceList3.add(bean);
					}
				}
			} else {
				isSucce = false;
				// If the failure carries no message, errMsg keeps the one from any earlier
				// failure.
				if (jsonobj.has("ErrorMessage")) {
					errMsg = jsonobj.getString("ErrorMessage");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucce = false;
			serviceList.clear();
			serviceList2.clear();
			serviceList3.clear();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(CleanAndMaintainAct.this);
		if (isSucce) {
			// Fresh fragments and a fresh adapter are built on every successful load.
			fragments = new ArrayList<Fragment>();
			fragments.add(new CleanFragment1());
			fragments.add(new CleanFragment2());
			fragments.add(new CleanFragment3());
			viewPager.setAdapter(new CleanPagerAdapter(
					getSupportFragmentManager(), fragments));
			// Set to defaultIndex first, then overridden by selectItemPosition below, which
			// decides the page actually shown.
			viewPager.setCurrentItem(defaultIndex);
			// Swipes move the indicator through onPageSelected.
			viewPager.setOnPageChangeListener(new onPageChangeListener());
			// The tabs become clickable only after a successful load, since pages exist only then.
			bag.setOnClickListener(this);
			shoes.setOnClickListener(this);
			clothing.setOnClickListener(this);
			framelayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(selectItemPosition);
			// Moves the indicator to match the page chosen from "tagId".
			startAnimation(selectItemPosition);
		} else {
			// The error panel becomes the retry button.
			framelayout.setOnClickListener(this);
			textView.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			if (null != errMsg) {
				textView.setText(errMsg);
			}
		}
	}

	/**
	 * 当ViewPager改变时，移动指示条
	 * 
	 */
	class onPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Only a completed page selection moves the indicator; scroll progress is ignored.
			startAnimation(arg0);
		}
	}

	/**
	 * Returns the live list that onNetResult appends to, not a copy.
	 */
	public List<ServiceListBean> getServiceList() {
		return serviceList;
	}

	/**
	 * set方法
	 * 
	 * @param serviceList
	 */
	public void setServiceList(List<ServiceListBean> serviceList) {
		// Replaces the reference, so later parsing appends to the list passed in.
		this.serviceList = serviceList;
	}

	public List<ServiceListBean> getServiceList2() {
		return serviceList2;
	}

	public void setServiceList2(List<ServiceListBean> serviceList2) {
		this.serviceList2 = serviceList2;
	}

	public List<ServiceListBean> getServiceList3() {
		return serviceList3;
	}

	public void setServiceList3(List<ServiceListBean> serviceList3) {
		this.serviceList3 = serviceList3;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, defaultIndex);
		MobclickAgent.onResume(this);
		// Expects a form like "index=2|x=y": the first '|' segment is split on '=' and its second
		// part parsed, giving 2. A missing extra or a malformed value falls into the catch, which
		// gives 0.
		String params = getIntent().getStringExtra("parameters");
		try {
			String tmp = params.split("\\|")[0];
			defaultIndex = Integer.parseInt(tmp.split("=")[1]);
		} catch (Exception e) {
			defaultIndex = 0;
		}
		// Runs after defaultIndex is parsed, so the load sees the index from this resume.
		if (autoloading) {
			getData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

}
