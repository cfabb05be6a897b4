/*
 * Supplies image pages for a ViewPager from HomeListHeadBean image URLs. It loops like a banner,
 * with a near-endless count and positions taken modulo the list size, or shows a single page when
 * isOneImg is set. refresh swaps the list and compares list sizes to decide whether
 * getItemPosition forces pages to be rebuilt. Display options come from the parent adapter.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WareDetailViewPageAdapter extends FatherPagerAdapter {
	private List<HomeListHeadBean> resourseList;
	/**
	 * Set by refresh when the new list's size differs from the old one, and kept until the next
	 * refresh, so later notifyDataSetChanged calls also rebuild pages.
	 */
	private boolean isRefreshing;
	private boolean isOneImg;

	public WareDetailViewPageAdapter(List<HomeListHeadBean> resourseList, Context context) {
		this.resourseList = resourseList;
	}

	public WareDetailViewPageAdapter(List<HomeListHeadBean> resourceList, Context context, boolean isOneImg) {
		this.resourseList = resourceList;
		this.isOneImg = isOneImg;
	}

	public void refresh(List<HomeListHeadBean> list, boolean isOneImg) {
		// Only sizes are compared, so a same-length list with different URLs leaves the flag false
		// and page handling goes to the parent class.
		if (resourseList.size() == list.size()) {
			isRefreshing = false;
		} else {
			isRefreshing = true;
		}
		resourseList = list;
		this.isOneImg = isOneImg;
		this.notifyDataSetChanged();
	}

	// 数据条数变化时让所有页面重建
	@Override
	public int getItemPosition(Object object) {
		return isRefreshing ? POSITION_NONE : super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = null;
		// With no images, nothing is inflated or added and null is returned as the page object.
		if (getCount() != 0) {
			imageLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.secondhand_item_page, container, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.secondhand_item_page_image);
			// With four images, position 10 shows index 10 % 4 = 2.
			final String loadUri = resourseList.get(position % resourseList.size()).getImageurl();
			if (imageView.getTag(R.id.home_imageview_tag8) == null
					|| !loadUri.equals(imageView.getTag(R.id.home_imageview_tag8))) {
				imageView.setTag(R.id.home_imageview_tag8, loadUri);
				ImageLoader.getInstance().displayImage(loadUri, imageView, options);
			}
			container.addView(imageLayout);
		}
		return imageLayout;
	}

	@Override
	public int getCount() {
		return resourseList == null || resourseList.size() == 0 ? 0 : isOneImg ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
