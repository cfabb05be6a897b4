/*
 * Fills a list of similar products from HomeSecondListBean items; each cell shows a square
 * thumbnail of side ivWidth, a title and a price. refresh replaces the list and redraws it, and
 * images load through the inherited imageLoader and options fields.
 */
package com.MIRIVO.sphhd.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.HomeSecondListBean;

import java.util.List;

public class SimilarAdapter extends FatherBaseAdapter {

	private List<HomeSecondListBean> data = null;
	/**
	 * Side of each square thumbnail in pixels, fixed for the adapter's life.
	 */
	private int ivWidth;

	public SimilarAdapter(int ivWidth) {
		this.ivWidth = ivWidth;
	}

	public void refresh(final List<HomeSecondListBean> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first refresh, gives zero rows, so getView and getItem are
		// not reached while data is null.
		return data != null ? data.size() : 0;
	}

	@Override
	public HomeSecondListBean getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Sizing and styling run only when a new cell is inflated; a recycled cell keeps its
		// square size and gets only new content below.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_item_cell, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.picIv = (ImageView) convertView.findViewById(R.id.similar_item_cell_picIv);
			mViewHolder.priceTv = (TextView) convertView.findViewById(R.id.similar_item_cell_priceTv);
			mViewHolder.titleTv = (TextView) convertView.findViewById(R.id.similar_item_cell_titleTv);
			
			mViewHolder.picIv.setLayoutParams(new LinearLayout.LayoutParams(ivWidth, ivWidth));
			mViewHolder.picIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mViewHolder.picIv.setBackgroundResource(R.drawable.pic_item_bg);
			mViewHolder.picIv.setBackgroundColor(Color.parseColor("#ffffff"));
			mViewHolder.picIv.setMaxHeight(ivWidth);
			mViewHolder.picIv.setMaxWidth(ivWidth);
					
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(data.get(position).getThumbnail(), mViewHolder.picIv, options);
		mViewHolder.titleTv.setText(data.get(position).getProductTitle());
		// The price follows a yuan sign, so a price of 120 shows as ¥120.
		mViewHolder.priceTv.setText("¥" + data.get(position).getProductPrice());
		
		return convertView;
	}

	class ViewHolder {
		ImageView picIv;
		TextView priceTv, titleTv;
	}

}
