/*
 * Supplies the pages of a banner ViewPager. Each page is an inflated image layout showing a
 * SecondHandBannerBean's image URL. Tapping a page logs analytics and browse history, then opens a
 * screen chosen by the bean's advert type. Page positions map onto the list by position modulo its
 * size, so the near-endless count from getCount loops round the banners. Refresh swaps the list
 * and the single-image flag, and because getItemPosition returns POSITION_NONE, the pager then
 * rebuilds every page.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.MIRIVO.sphhd.CleanAndMaintainAct;
import com.MIRIVO.sphhd.HotTopicActivity;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ReleaseSecondHandAct;
import com.MIRIVO.sphhd.ScanNetPicAct;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.WareDetailActivity;
import com.MIRIVO.sphhd.WebViewClientAct;
import com.MIRIVO.sphhd.WebViewClientAct;
import com.MIRIVO.sphhd.bean.SecondHandBannerBean;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SecondViewPagerAdapter extends PagerAdapter {
	/**
	 * Banner list, replaced wholesale by Refresh; click handlers read it at tap time, so a tap
	 * uses whatever list is current then.
	 */
	private List<SecondHandBannerBean> viewList;
	/**
	 * Shows the same placeholder drawable while loading, for an empty URI and on failure, caches
	 * in memory and on disk, and decodes to RGB_565, which uses two bytes per pixel instead of
	 * four.
	 */
	private DisplayImageOptions options;
	/**
	 * Starts the target screens and is cast to Activity for the transition animation, so it has to
	 * be an Activity.
	 */
	private Context context;
	/**
	 * When true the pager shows exactly one page instead of looping.
	 */
	private boolean isOneImg;

	public SecondViewPagerAdapter(Context context, List<SecondHandBannerBean> viewList) {
		this.viewList = viewList;
		this.context = context;
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_ditu_big)
					.showImageForEmptyUri(R.drawable.logo_ditu_big).showImageOnFail(R.drawable.logo_ditu_big).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
					.build();
		}
	}

	public SecondViewPagerAdapter(Context context, List<SecondHandBannerBean> viewList, boolean isOneImg) {
		this.viewList = viewList;
		this.context = context;
		this.isOneImg = isOneImg;
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.logo_ditu_big)
					.showImageForEmptyUri(R.drawable.logo_ditu_big).showImageOnFail(R.drawable.logo_ditu_big).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
					.build();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// No page keeps its place, so every notifyDataSetChanged, including the one from Refresh,
		// destroys and re-creates the pages on screen.
		return POSITION_NONE;
	}

	public void Refresh(List<SecondHandBannerBean> list, boolean isOneImg) {
		this.viewList = list;
		this.isOneImg = isOneImg;
		notifyDataSetChanged();
	}

	// 单张图片时只显示一页，否则用极大页数实现循环轮播
	@Override
	public int getCount() {
		// A null or empty list gives zero pages, so instantiateItem, which takes a modulo by the
		// list size, never runs on an empty list.
		return viewList == null || viewList.size() == 0 ? 0 : isOneImg ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		View imageLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.secondhand_item_page, container, false);
		assert imageLayout != null;
		final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.secondhand_item_page_image);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Banner numbers are 1-based: with three banners, position 7 maps to index 7 % 3 =
				// 1, so the event and history IDs end in 2.
				MobclickAgent.onEvent(container.getContext(), "secondhandbanner_" + (position % viewList.size() + 1));
				SecondHandBannerBean bean = viewList.get(position % viewList.size());
				// Type 0002 with a missing or empty description records a fixed detail-page label
				// as the history title; every other case records the description as it is.
				if (bean.getAdvertType().equals("0002")
						&& (bean.getHomeDescription() == null || bean.getHomeDescription().equals(""))) {
					GuestUtil.getInstance().uploadHistory("secondhome_" + (position % viewList.size() + 1), "1",
							bean.getAdvertID(), "商品详情");
				} else {
					GuestUtil.getInstance().uploadHistory("secondhome_" + (position % viewList.size() + 1), "1",
							bean.getAdvertID(), bean.getHomeDescription());
				}
				// Stays null for types not handled below and for type 1001, which starts its own
				// activity, so the final check launches at most one screen and unknown types do
				// nothing.
				Intent intent = null;
				// 0001：商品详情页
				// 0002：二手商品详情页
				// 0003：洗护商品详情页
				// 0004：品牌详细页-商品列表
				// 0005：品牌列表
				// 0006：H5页面
				// 0007：热门专题
				// 0008：大图片
				String adverType = bean.getAdvertType();
				if (adverType.equals("0001")) {
					MobclickAgent.onEvent(context, "maintain_total_count");
					intent = new Intent(context, WareDetailActivity.class);
					// 商品详情来自于哪里
					intent.putExtra("from", 0);
					// 商品的id
					intent.putExtra("parameters", bean.getParameter());
				} else if (adverType.equals("0002")) {
					MobclickAgent.onEvent(context, "secondhand_ware_detail_total_count");
					intent = new Intent(context, SecondHandWareDetailAct.class);
					// 二手商品详情来自于哪里
					intent.putExtra("from", 0);
					// 商品的id
					intent.putExtra("parameters", bean.getParameter());
				} else if (adverType.equals("0003")) {
					intent = new Intent(context, CleanAndMaintainAct.class);
					// 洗护商品详情来自于哪里
					intent.putExtra("from", 0);
					// 商品的id
					intent.putExtra("parameters", bean.getParameter());
				} else if (adverType.equals("0004")) {
					intent = new Intent(context, SecondBrandListAct2.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());
					// Only 0004 adds the browse entry ID and advert ID; 0005 opens the same screen
					// with just from and parameters.
					intent.putExtra("key_BrowseEntryID", "secondhome_" + (position % viewList.size() + 1));
					intent.putExtra("key_advertID", bean.getAdvertID());
				} else if (adverType.equals("0005")) {
					intent = new Intent(context, SecondBrandListAct2.class);
					intent.putExtra("from", 0);
					intent.putExtra("parameters", bean.getParameter());

				} else if (adverType.equals("0006")) {
					intent = new Intent(context, WebViewClientAct.class);
					intent.putExtra("key_title", bean.getHomeDescription());
					intent.putExtra("key_url", bean.getParameter());
					intent.putExtra("shareUrl", bean.getShareUrl());
					intent.putExtra("shareImg", bean.getImgUrl());
					intent.putExtra("key_advertID", bean.getAdvertID());
				} else if (adverType.equals("0007")) {
					intent = new Intent(context, HotTopicActivity.class);
					intent.putExtra("From", 0);
				} else if (adverType.equals("0008")) {
					intent = new Intent(context, ScanNetPicAct.class);
					// 图片url地址
					List<String> picList = new ArrayList<String>();
					picList.add(bean.getImgUrl());
					// The cast holds because picList is built as an ArrayList just above; the
					// viewer gets a one-item list holding the banner image itself.
					intent.putStringArrayListExtra("KEY_IMGLIST", (ArrayList<String>) picList);
					intent.putExtra("showTitle", false);
				} else if (adverType.equals("0009")) {
					// Type 0009 needs a signed-in user; otherwise a login event tagged with the
					// banner number is logged and the login screen opens instead.
					if (PreferenceUtils.isLogin(context)) {
						intent = new Intent(context, ReleaseSecondHandAct.class);
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("from", "secondhandbanner_" + (position % viewList.size() + 1));
						MobclickAgent.onEvent(container.getContext(), "login", map);
						intent = new Intent(context, LoginActivity.class);
					}
				}else if ("1001".equals(bean.getAdvertType())) {
					// Carries the same extras as type 0006 but starts the activity here, leaving
					// intent null.
					Intent webViewClientIntent = new Intent(context, WebViewClientAct.class);
					webViewClientIntent.putExtra("key_title", bean.getHomeDescription());
					webViewClientIntent.putExtra("key_url", bean.getParameter());
					webViewClientIntent.putExtra("shareUrl", bean.getShareUrl());
					webViewClientIntent.putExtra("shareImg", bean.getImgUrl());
					webViewClientIntent.putExtra("key_advertID", bean.getAdvertID());
					
					context.startActivity(webViewClientIntent);
					((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				}
				if(intent != null){
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				}
			}
		});
		// The URL is stored on the view under a dedicated tag key, and a load starts only when
		// that tag is missing or differs from the URL.
		final String loadUri = viewList.get(position % viewList.size()).getImgUrl();
		if (imageView.getTag(R.id.home_imageview_tag9) == null
				|| !loadUri.equals(imageView.getTag(R.id.home_imageview_tag9))) {
			imageView.setTag(R.id.home_imageview_tag9, loadUri);
			ImageLoader.getInstance().displayImage(loadUri, imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// Sets the finished bitmap directly; the other callbacks do nothing, so the
					// placeholders from options cover the loading and failure cases.
					imageView.setImageBitmap(arg2);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});
		}

		// The layout is added before being returned because destroyItem later removes this same
		// view object.
		container.addView(imageLayout);
		return imageLayout;
	}

}
