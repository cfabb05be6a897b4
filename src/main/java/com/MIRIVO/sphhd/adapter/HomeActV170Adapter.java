/*
 * Feeds ad images to a Gallery as a looping strip. When there is more than one image, the count is
 * Integer.MAX_VALUE, and each position wraps back to a real image by taking it modulo the list
 * size. Rows are reused through a ViewHolder, and the URL passed to the image loader is stored on
 * the view under a tag.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeActV170Adapter extends FatherBaseAdapter {

	private List<AdvBean> imgList;
	private Context context;

	public HomeActV170Adapter(List<AdvBean> imgList, Context context) {
		super();
		this.imgList = imgList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// more than one image: effectively endless, for looping scroll
		return (imgList == null || imgList.size() == 0) ? 0 : (imgList.size() == 1 ? 1 : (Integer.MAX_VALUE));
	}

	/**
	 * Replaces the list reference and redraws; the looping count is derived again from the new
	 * size.
	 */
	public void onRefresh(List<AdvBean> imgList) {
		this.imgList = imgList;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// With 3 images, position 7 maps to 7 % 3 = 1, the second image.
		return imgList == null ? null : (imgList.size() == 1 ? imgList.get(0) : imgList.get(position % imgList.size()));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder = null;
		if (getCount() == 0)
			return null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.gallery_item_img);
			// Sizes come from the screen width: on a 1080-wide screen, a cell is 1080/2 - 20 = 520
			// wide and 1080*4/15 = 288 high.
			holder.img.setMaxWidth(Util.getwidth(context) / 2);
			Gallery.LayoutParams lp = new Gallery.LayoutParams(Util.getwidth(context) / 2 - 20, Util.getwidth(context) * 4 / 15);
			convertView.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image loader runs only when the Util helper returns true for this view and URL. The
		// URL is then stored under home_imageview_tag1, and options is a field this class
		// inherits.
		if (Util.getTagWithImageView(holder.img, imgList.get(position % imgList.size()).getImgUrl())) {
			ImageLoader.getInstance().displayImage(imgList.get(position % imgList.size()).getImgUrl(), holder.img, options);
			holder.img.setTag(R.id.home_imageview_tag1, imgList.get(position % imgList.size()).getImgUrl());
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
	}

}
