/*
 * When isOneImg is false, the count is Integer.MAX_VALUE and each page shows the image at its
 * position modulo the list size, so paging never reaches an end. The sold-out label takes priority
 * over the off-shelf label. Tapping a page opens ScanNetPicAct with a copy of the image list and
 * the index of the tapped image.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ScanNetPicAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手商品详情的图片轮播：多张图时无限循环（页码对图片数取余），售罄或下架时在图片上盖一层标签，点击图片全屏查看
 */
public class SecondHandWareDetailAdapter extends FatherPagerAdapter {

	private List<String> imgList;
	private Context context;
	private boolean isSoldOut;// 已售罄
	private boolean isOffShelf;// 已下架
	/**
	 * This comes from the caller and is not derived from the list size. With it true and 3 images,
	 * the pager has one page showing the first image.
	 */
	private boolean isOneImg;

	public SecondHandWareDetailAdapter(List<String> imgList, Context context, boolean isSoldOut, boolean isOffShelf,
			boolean isOneImg) {
		this.imgList = imgList;
		this.context = context;
		this.isSoldOut = isSoldOut;
		this.isOffShelf = isOffShelf;
		this.isOneImg = isOneImg;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 pages. instantiateItem is then never called, so its modulo
		// never divides by zero.
		if (imgList == null || imgList.size() == 0) {
			return 0;
		}
		return isOneImg ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, page 4 gives index 1 and page 2 gives index 2.
		final int index = position % imgList.size();
		View view = LayoutInflater.from(context).inflate(R.layout.secondhand_ware_detail_vp_item, container, false);
		ImageView imgIv = (ImageView) view.findViewById(R.id.secondhand_ware_detail_vp_item_imgIv);
		TextView stateTv = (TextView) view.findViewById(R.id.secondhand_ware_detail_vp_item_stateTv);
		imageLoader.displayImage(imgList.get(index), imgIv, options);
		// Sold-out is checked first, so when both flags are true the page shows "已售罄".
		if (isSoldOut) {
			stateTv.setText("已售罄");
			stateTv.setVisibility(View.VISIBLE);
		} else if (isOffShelf) {
			stateTv.setText("已下架");
			stateTv.setVisibility(View.VISIBLE);
		} else {
			stateTv.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScanNetPicAct.class);
				// The list is copied into an ArrayList because putStringArrayListExtra needs one.
				intent.putStringArrayListExtra("KEY_IMGLIST", new ArrayList<String>(imgList));
				// The image index is sent instead of the page position, so the full-screen viewer
				// opens on the same image.
				intent.putExtra("position", index);
				intent.putExtra("isEdit", false);
				// The context must be an Activity, because it is cast to one to set the
				// transition.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, so it can be removed directly.
		container.removeView((View) object);
	}
}
