/*
 * Shows a vertical list of advert images from AdvBean items, each stretched to full width with a
 * height worked out from the bean's ratio. refreshData replaces the list but ignores null, and
 * loadMoreData appends a further batch.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.util.Util;

import java.util.ArrayList;

public class SpecialTopicAdapter extends FatherBaseAdapter {
	private ArrayList<AdvBean> advList;

	public SpecialTopicAdapter(ArrayList<AdvBean> advList) {
		this.advList = advList;
	}

	public void refreshData(ArrayList<AdvBean> advList) {
		if (advList != null) {
			this.advList = advList;
			notifyDataSetChanged();
		}
	}

	public void loadMoreData(ArrayList<AdvBean> advList) {
		// Appends in place when the current list has items, so the list object given to the
		// constructor or refreshData grows too; a null or empty current list is simply replaced.
		if (this.advList != null && this.advList.size() > 0) {
			this.advList.addAll(advList);
		} else {
			this.advList = advList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return advList != null ? advList.size() : 0;
	}

	@Override
	public AdvBean getItem(int position) {
		return advList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imageview_special, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.advView = (ImageView) convertView.findViewById(R.id.item_imageView_special);
			// FIT_XY fills the view's bounds exactly, so the picture takes the size set below.
			viewHolder.advView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		int height;
		if (advList.get(position).getRatio() != 0) {// 不等于零是正常情况
			// Height is the width from Util.getwidth divided by the ratio: a width of 1080 and a
			// ratio of 2.0 give 540.
			height = (int) (Util.getwidth(parent.getContext()) / advList.get(position).getRatio());
			viewHolder.advView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		} else {
			// A zero ratio gives no usable height, so a fixed 300 is passed to
			// Util.setLinearHeight instead.
			height = 300;
			Util.setLinearHeight(viewHolder.advView, height, LinearLayout.LayoutParams.MATCH_PARENT, Util.getwidth(parent.getContext()),
					0, 0, 0, 0);
		}
		imageLoader.displayImage(advList.get(position).getImgUrl(), viewHolder.advView, options);
		return convertView;
	}

	class ViewHolder {
		ImageView advView;
	}

}
