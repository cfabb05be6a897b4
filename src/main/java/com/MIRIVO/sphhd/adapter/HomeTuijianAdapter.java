/*
 * Binds a list of recommended home items to an endless ViewPager in which each page shows three
 * items side by side, and sends a tap on any item to a screen chosen by its advert type. getCount
 * reports Integer.MAX_VALUE for a non-empty list, and instantiateItem maps page n to list indices
 * 3n, 3n+1 and 3n+2 modulo the list size, so the items wrap around without end. reRresh swaps in a
 * new list and sets the isRefreshing flag that getItemPosition reads to decide whether the pager
 * must rebuild pages it has already created. Each slot gets an ItemOnClickListener that holds its
 * bean and list index, logs an analytics event for its slot, uploads a browse record and then
 * starts the target activity.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.CleanAndMaintainAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ReleaseSecondHandAct;
import com.MIRIVO.sphhd.ScanNetPicAct;
import com.MIRIVO.sphhd.SecondBrandListAct2;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.WareDetailActivity;
import com.MIRIVO.sphhd.WebViewClientAct;
import com.MIRIVO.sphhd.WebViewClientAct;
import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeTuijianAdapter extends FatherPagerAdapter {
	private Context context;
	private List<HomeListHeadBean> list;
	/**
	 * Set by reRresh and read by getItemPosition; true only when the last refresh replaced a null
	 * list or changed the item count.
	 */
	private boolean isRefreshing;

	public HomeTuijianAdapter(List<HomeListHeadBean> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A non-empty list reports Integer.MAX_VALUE pages so the user can keep swiping, and
		// instantiateItem folds each position back into the list by modulo; a null or empty list
		// gives no pages.
		if (list != null && list.size() != 0) {
			return Integer.MAX_VALUE;
		} else {
			return 0;
		}
	}

	/**
	 * Expects a non-null argument, since its size is compared. If the old list exists and has the
	 * same size, isRefreshing stays false and getItemPosition defers to the superclass instead of
	 * forcing a rebuild, so replacing 6 items with 6 others differs from going from 6 to 7, which
	 * always yields POSITION_NONE.
	 */
	public void reRresh(List<HomeListHeadBean> list) {
		if (this.list == null || this.list.size() != list.size()) {
			isRefreshing = true;
		} else {
			isRefreshing = false;
		}
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and re-instantiate its pages after
		// notifyDataSetChanged.
		return isRefreshing ? POSITION_NONE : super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v;
		// With no pages, nothing is inflated or added and null is returned as the key.
		if (getCount() == 0) {
			v = null;
		} else {
			// A fresh layout is inflated for every page without a parent; it is attached to the
			// container at the end of this branch.
			v = LayoutInflater.from(context).inflate(
					R.layout.home_list_head_tuijian_viewpager_item, null);
			// The holder only gathers the three slots' views for the binding below and is not
			// attached to the page view.
			ViewHolder holder = new ViewHolder();
			holder.layout1 = (RelativeLayout) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item1);
			holder.layout2 = (RelativeLayout) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item2);
			holder.layout3 = (RelativeLayout) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item3);

			holder.img1 = (ImageView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item1_img);
			holder.img2 = (ImageView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item2_img);
			holder.img3 = (ImageView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item3_img);

			holder.price1 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item1_price);
			holder.price2 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item2_price);
			holder.price3 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item3_price);

			holder.title1 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item1_title);
			holder.title2 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item2_title);
			holder.title3 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item3_title);

			holder.isSaled1 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item1_isSaled);
			holder.isSaled2 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item2_isSaled);
			holder.isSaled3 = (TextView) v
					.findViewById(R.id.home_list_head_tuijian_viewpager_item3_isSaled);

			holder.isShandian1 = (ImageView) v.findViewById(R.id.home_list_head_tuijian_viewpager_item1_isShandian);
			holder.isShandian2 = (ImageView) v.findViewById(R.id.home_list_head_tuijian_viewpager_item2_isShandian);
			holder.isShandian3 = (ImageView) v.findViewById(R.id.home_list_head_tuijian_viewpager_item3_isShandian);

			// Page n uses indices 3n, 3n+1 and 3n+2 modulo the list size: with 5 items, page 1
			// shows items 3, 4 and 0, and page 2 shows 1, 2 and 3; with fewer than three items one
			// item can fill several slots. An image loads only when Util.getTagWithImageView
			// passes for the view and URL, and the URL is then recorded under home_imageview_tag1.
			if (Util.getTagWithImageView(
					holder.img1,
					list.get(position * 3 % list.size()).getImageurl())) {
				ImageLoader.getInstance().displayImage(
						list.get(position * 3 % list.size()).getImageurl(),
						holder.img1, options);
				holder.img1.setTag(R.id.home_imageview_tag1, list.get(position
						* 3 % list.size()).getImageurl());
			}
			if (Util.getTagWithImageView(
					holder.img2,
					list.get((position * 3 + 1) % list.size()).getImageurl())) {
				ImageLoader.getInstance().displayImage(
						list.get((position * 3 + 1) % list.size())
								.getImageurl(), holder.img2, options);
				holder.img2.setTag(R.id.home_imageview_tag1, list
						.get((position * 3 + 1) % list.size()).getImageurl());
			}
			if (Util.getTagWithImageView(
					holder.img3,
					list.get((position * 3 + 2) % list.size()).getImageurl())) {
				ImageLoader.getInstance().displayImage(
						list.get((position * 3 + 2) % list.size())
								.getImageurl(), holder.img3, options);
				holder.img3.setTag(R.id.home_imageview_tag1, list
						.get((position * 3 + 2) % list.size()).getImageurl());
			}

			holder.title1.setText(list.get(position * 3 % list.size())
					.getProductBrand());
			holder.title2.setText(list.get((position * 3 + 1) % list.size())
					.getProductBrand());
			holder.title3.setText(list.get((position * 3 + 2) % list.size())
					.getProductBrand());

			// The state checks below can overwrite this price text, so they must run after it.
			holder.price1.setText("¥"
					+ list.get(position * 3 % list.size()).getProductPrice());
			holder.price2.setText("¥"
					+ list.get((position * 3 + 1) % list.size())
							.getProductPrice());
			holder.price3.setText("¥"
					+ list.get((position * 3 + 2) % list.size())
							.getProductPrice());

			// Product state "08" shows the isSaled label and replaces the price with the fixed
			// text "已售罄"; state "10" shows the isShandian icon instead; any other state hides
			// both. The middle and right slots follow the same rules.
			if ("08".equals(list.get(position * 3 % list.size())
					.getProductStateID())) {
				holder.isSaled1.setVisibility(View.VISIBLE);
				holder.isShandian1.setVisibility(View.GONE);
				holder.price1.setText("已售罄");
			} else if ("10".equals(list.get(position * 3 % list.size())
					.getProductStateID())) {
				holder.isSaled1.setVisibility(View.GONE);
				holder.isShandian1.setVisibility(View.VISIBLE);
			} else {
				holder.isSaled1.setVisibility(View.GONE);
				holder.isShandian1.setVisibility(View.GONE);
			}
			if ("08".equals(list.get((position * 3 + 1) % list.size())
					.getProductStateID())) {
				holder.isSaled2.setVisibility(View.VISIBLE);
				holder.isShandian2.setVisibility(View.GONE);
				holder.price2.setText("已售罄");
			} else if ("10".equals(list.get((position * 3 + 1) % list.size())
					.getProductStateID())) {
				holder.isSaled2.setVisibility(View.GONE);
				holder.isShandian2.setVisibility(View.VISIBLE);
			} else {
				holder.isSaled2.setVisibility(View.GONE);
				holder.isShandian2.setVisibility(View.GONE);
			}
			if ("08".equals(list.get((position * 3 + 2) % list.size())
					.getProductStateID())) {
				holder.isSaled3.setVisibility(View.VISIBLE);
				holder.isShandian3.setVisibility(View.GONE);
				holder.price3.setText("已售罄");
			} else if ("10".equals(list.get((position * 3 + 2) % list.size())
					.getProductStateID())) {
				holder.isSaled3.setVisibility(View.GONE);
				holder.isShandian3.setVisibility(View.VISIBLE);
			} else {
				holder.isSaled3.setVisibility(View.GONE);
				holder.isShandian3.setVisibility(View.GONE);
			}

			// Each image is sized through Util.setRelativeHeight against the screen width returned
			// by Util.getwidth.
			Util.setRelativeHeight(holder.img1, 150, -1, Util.getwidth(context),
					0, 0, 0, 0);
			Util.setRelativeHeight(holder.img2, 150, -1, Util.getwidth(context),
					0, 0, 0, 0);
			Util.setRelativeHeight(holder.img3, 150, -1, Util.getwidth(context),
					0, 0, 0, 0);

			// Listeners get the list index, not the page position, so the browse entry ID names
			// the actual item; for page 2 of a 5-item list the left slot gets index 1.
			holder.layout1.setOnClickListener(new ItemOnClickListener(list.get(position
					* 3 % list.size()), Position.LEFT, position * 3
					% list.size()));
			holder.layout2.setOnClickListener(new ItemOnClickListener(list
					.get((position * 3 + 1) % list.size()), Position.MIDDLE,
					(position * 3 + 1) % list.size()));
			holder.layout3.setOnClickListener(new ItemOnClickListener(list
					.get((position * 3 + 2) % list.size()), Position.RIGHT,
					(position * 3 + 2) % list.size()));

			// The page is added here because inflation was done without a parent.
			container.addView(v);
		}
		return v;
	}
	/**
	 * Slot of the tapped item within a page; it only selects the analytics event name, with slot 1
	 * as LEFT, 2 as MIDDLE and 3 as RIGHT.
	 */
	enum Position {
		LEFT, RIGHT ,MIDDLE
	}
	/**
	 * Click handler for one slot, built in instantiateItem; it fires the analytics event for its
	 * slot and then navigates according to the bean's advert type.
	 */
	class ItemOnClickListener implements View.OnClickListener {

		private HomeListHeadBean bean;
		private Position position;
		/**
		 * List index at binding time, used to build the browse entry ID.
		 */
		private int positionAtList;

		public ItemOnClickListener(HomeListHeadBean bean ,Position postion, int positionAtList) {
			this.bean = bean;
			this.position = postion;
			this.positionAtList = positionAtList;
		}
		@Override
		public void onClick(View v) {
			switch (position) {
			case LEFT:
				MobclickAgent.onEvent(context, "tuijian_left");
				break;
			case RIGHT:
				MobclickAgent.onEvent(context, "tuijian_right");
				break;
			case MIDDLE:
				MobclickAgent.onEvent(context, "tuijian_middle");
				break;

			default:
				break;
			}
			// Browse entry IDs take the form home3_<index>, for example home3_4 for the fifth list
			// item.
			toNextAct(bean, "home3" + "_" + positionAtList);
		}

		/**
		 * Does nothing for a null bean. Otherwise it first uploads a browse record and then builds
		 * an Intent for the advert type; "0007" and any type without a branch leave the intent
		 * null, so only the record is sent.
		 */
		private void toNextAct(HomeListHeadBean bean, String BrowseEntryID) {
			if (bean != null) {
				// For type "0002" with a null or empty description the record falls back to the
				// fixed label "商品详情"; in every other case the description is sent as is, even when
				// it is empty.
				if ("0002".equals(bean.getAdvertType()) && (bean.getHomeDescription() == null|| "".equals(bean.getHomeDescription()))) {
					GuestUtil.getInstance().uploadHistory(BrowseEntryID, "1",
							bean.getAdvertID(), "商品详情");
				} else {
					GuestUtil.getInstance().uploadHistory(BrowseEntryID, "1",
							bean.getAdvertID(), bean.getHomeDescription());
				}
				Intent intent = null;
				// Intents are built against MainActivity.INSTANCE but started from context, and
				// the transition call at the end casts context to Activity.
				if ("0001".equals(bean.getAdvertType())) {// 0001 新首饰
					intent = new Intent(MainActivity.INSTANCE,
							WareDetailActivity.class);
					intent.putExtra("parameters", bean.getParameter());
					intent.putExtra("from", 0);
				}
				else if ("0002".equals(bean.getAdvertType())) {// 0002二手首饰
					intent = new Intent(MainActivity.INSTANCE,
							SecondHandWareDetailAct.class);
					intent.putExtra("parameters", bean.getParameter());
					intent.putExtra("from", 0);
				}
				else if ("0003".equals(bean.getAdvertType())) {// 0003首饰保养
					intent = new Intent(MainActivity.INSTANCE,
							CleanAndMaintainAct.class);
					intent.putExtra("parameters", bean.getParameter());
				}
				else if ("0004".equals(bean.getAdvertType())) {// 0004品牌二手首饰
					// Type "0004" also forwards the description, the browse entry ID and the
					// advert ID, while "0005" opens the same activity with the parameter only.
					intent = new Intent(MainActivity.INSTANCE,
							SecondBrandListAct2.class);
					intent.putExtra("parameters", bean.getParameter());
					intent.putExtra("HomeDescription",
							bean.getHomeDescription());
					intent.putExtra("key_BrowseEntryID", BrowseEntryID);
					intent.putExtra("key_advertID", bean.getAdvertID());
				}
				else if ("0005".equals(bean.getAdvertType())) {// 0005品牌新首饰
					intent = new Intent(MainActivity.INSTANCE,
							SecondBrandListAct2.class);
					intent.putExtra("parameters", bean.getParameter());
				}  else if ("0006".equals(bean.getAdvertType())) {// 0006html文本
						// Types "0006" and "1001" build the same WebViewClientAct intent with
						// title, URL, share data and advert ID.
						intent = new Intent(MainActivity.INSTANCE,
								WebViewClientAct.class);
						intent.putExtra("key_title", bean.getHomeDescription());
						intent.putExtra("key_url", bean.getParameter());
						intent.putExtra("shareUrl", bean.getShareUrl());
						intent.putExtra("shareImg", bean.getImageurl());
						intent.putExtra("key_advertID", bean.getAdvertID());
				} else if ("0007".equals(bean.getAdvertType())) {// 0007 不跳转

				} else if ("0008".equals(bean.getAdvertType())) {// 0008图片 跳转至大图页
					// Opens the image viewer with a one-element list holding this bean's image and
					// the title hidden.
					intent = new Intent(MainActivity.INSTANCE,
							ScanNetPicAct.class);
					intent.putExtra("showTitle", false);
					ArrayList<String> list = new ArrayList<String>();
					list.add(bean.getImageurl());
					intent.putStringArrayListExtra("KEY_IMGLIST", list);
				}   else if("0009".equals(bean.getAdvertType())){//0009 我要闲置
						// Type "0009" starts its target directly, ReleaseSecondHandAct when logged
						// in and LoginActivity otherwise, with its own opening animation, then
						// nulls intent so the shared start block below is skipped.
						if(PreferenceUtils.isLogin(MainActivity.INSTANCE)){
							intent = new Intent(MainActivity.INSTANCE, ReleaseSecondHandAct.class);
							context.startActivity(intent);
							MainActivity.INSTANCE.overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
							intent = null;
						}else{
							intent = new Intent(MainActivity.INSTANCE, LoginActivity.class);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
							intent = null;
						}
				} else if("1001".equals(bean.getAdvertType())){//1001web客户端
	               	intent = new Intent(MainActivity.INSTANCE, WebViewClientAct.class);
	   				intent.putExtra("key_title", bean.getHomeDescription());
	   				intent.putExtra("key_url", bean.getParameter());
	   				intent.putExtra("shareUrl", bean.getShareUrl());
	   				intent.putExtra("shareImg", bean.getImageurl());
	   				intent.putExtra("key_advertID", bean.getAdvertID());
				}

				// Shared start for every type that left an intent set; it needs context to be an
				// Activity for the cast.
				if (intent != null) {
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.activity_start_int_anim,
							R.anim.activity_start_out_anim);
				}
			}

		}

	}

	class ViewHolder {

		public RelativeLayout layout1;
		public RelativeLayout layout2;
		public RelativeLayout layout3;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;

		public TextView title1;
		public TextView title2;
		public TextView title3;

		public TextView price1;
		public TextView price2;
		public TextView price3;

		public TextView isSaled1;
		public TextView isSaled2;
		public TextView isSaled3;

		public ImageView isShandian1;
		public ImageView isShandian2;
		public ImageView isShandian3;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem added to the container.
		container.removeView((View) object);
	}

}
