/*
 * Splits a flat ad list into pages of eight GifMovieView buttons for a pager. result holds the
 * page count and remainder the number of items on a partial last page; the constructor and refresh
 * set both, and instantiateItem and the click listeners read them together with dataList. With
 * more than one page, getCount reports Integer.MAX_VALUE and each position is reduced with
 * position % result, so paging wraps around. GIF URLs are read from the image loader's disk cache,
 * other URLs load as bitmaps, and a tap resolves the bean's protocol URL into an Activity launch.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.widget.GifMovieView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class CategoryAdapter extends FatherPagerAdapter {

	/**
	 * Buttons per page; all of the page and index arithmetic below uses it.
	 */
	private static final int ITEM_NUM = 8;

	private Context context;
	private List<AdvBean> dataList;
	/**
	 * Page count rounded up: 19 items give 19/8 = 2 with remainder 3, so result becomes 3 pages.
	 */
	private int result;
	/**
	 * Number of items on the last page when it is not full; it is 0 when the list size is a
	 * multiple of eight.
	 */
	private int remainder;
	
	private DisplayImageOptions imageOptions;

	/**
	 * Kept true, so getItemPosition returns POSITION_NONE and notifyDataSetChanged rebuilds every
	 * page instead of keeping the old ones.
	 */
	private boolean isRefreshing = true;

	/**
	 * dataList must be non-null, because its size is read at once.
	 */
	public CategoryAdapter(Context context,List<AdvBean> dataList ) {
		this.context = context;
		this.dataList = dataList;
		result = dataList.size() / ITEM_NUM;
		remainder = dataList.size() % ITEM_NUM;
		if (remainder != 0) {
			result++;
		}
		
		// These options apply only to non-GIF images. They show a placeholder drawable while
		// loading, for an empty URL and on failure, with memory and disk caching.
		if(imageOptions == null){
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_ditu)
				.showImageForEmptyUri(R.drawable.logo_ditu)
				.showImageOnFail(R.drawable.logo_ditu)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		}
		
	}
	/**
	 * Does the same page computation as the constructor, notifies the pager and returns the new
	 * page count; the list must be non-null.
	 */
	public int refresh(List<AdvBean> dataList ){
		if(imageOptions == null){
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_ditu)
				.showImageForEmptyUri(R.drawable.logo_ditu)
				.showImageOnFail(R.drawable.logo_ditu)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		}
		this.dataList = dataList;
		result = dataList.size() / ITEM_NUM;
		remainder = dataList.size() % ITEM_NUM;
		if (remainder != 0) {
			result++;
		}
		notifyDataSetChanged();
		return result;
	}
	
	@Override
	public int getCount() {
		if (dataList == null || dataList.size() == 0) {
			return 0;
		}
		// A single page returns 1 so it cannot be swiped. Otherwise the huge count lets positions
		// keep running and % result maps them back: with 3 pages, position 7 shows page 1.
		return result == 1 ? result : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ViewHolder holder = new ViewHolder();
		// A fresh view is inflated for every page and nothing is recycled; destroyItem only
		// detaches it.
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_category, null);
		holder.btn1 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn1);
		holder.btn2 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn2);
		holder.btn3 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn3);
		holder.btn4 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn4);
		holder.btn5 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn5);
		holder.btn6 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn6);
		holder.btn7 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn7);
		holder.btn8 = (GifMovieView) convertView
				.findViewById(R.id.item_category_btn8);
		
		
		// Each button is a square of (screen width - 126dp)/4 with integer division: a width of
		// 1080 with 126dp at 378px gives 702/4 = 175px.
		holder.btn8.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn8.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn7.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn7.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn6.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn6.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn5.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn5.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn4.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn4.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn3.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn3.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn2.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn2.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		
		holder.btn1.setWidth((Util.getwidth(context)-Util.dip2px(context, 126))/4);
		holder.btn1.setHeight((Util.getwidth(context)-Util.dip2px(context, 126))/4);

		// Each button's data index is page*8 + slot, fixed when the page is built: position 7 with
		// 3 pages gives indices 8 to 15.
		holder.btn1.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM));
		holder.btn2.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 1));
		holder.btn3.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 2));
		holder.btn4.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 3));
		holder.btn5.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 4));
		holder.btn6.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 5));
		holder.btn7.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 6));
		holder.btn8.setOnClickListener(new BtnClickListener(position % result
				* ITEM_NUM + 7));

		// 1.result为0时 不添加此项, 返回null
		// 2.当(position%result+1)*8<=dataList.size()时,说明有数据，全部添加
		// 3.当(position%result+1)*8>dataList.size()时,说明最后一组没组满，此时要判断 remainder(余数)
		if (result == 0) {
			convertView = null;
		} else {
			// Full-page test: with 19 items, page 1 needs (1+1)*8 = 16 ≤ 19 and fills all eight
			// buttons, while page 2 needs 24 and takes the partial branch.
			if ((position % result + 1) * ITEM_NUM <= dataList.size()) {
				setButtonDrawable(holder.btn1,
						dataList.get(position % result * ITEM_NUM).getImgUrl());
				setButtonDrawable(holder.btn2,
						dataList.get(position % result * ITEM_NUM + 1).getImgUrl());
				setButtonDrawable(holder.btn3,
						dataList.get(position % result * ITEM_NUM + 2).getImgUrl());
				setButtonDrawable(holder.btn4,
						dataList.get(position % result * ITEM_NUM + 3).getImgUrl());
				setButtonDrawable(holder.btn5,
						dataList.get(position % result * ITEM_NUM + 4).getImgUrl());
				setButtonDrawable(holder.btn6,
						dataList.get(position % result * ITEM_NUM + 5).getImgUrl());
				setButtonDrawable(holder.btn7,
						dataList.get(position % result * ITEM_NUM + 6).getImgUrl());
				setButtonDrawable(holder.btn8,
						dataList.get(position % result * ITEM_NUM + 7).getImgUrl());

				setBtnVisibility(View.VISIBLE, holder.btn1, holder.btn2, holder.btn3,
						holder.btn4, holder.btn5, holder.btn6, holder.btn7,
						holder.btn8);
			} else {
				// All buttons are hidden first and then shown one by one up to remainder, so a
				// last page of 3 items shows btn1 to btn3. btn1 is always shown, because a partial
				// page holds at least one item.
				setBtnVisibility(View.INVISIBLE, holder.btn1, holder.btn2,
						holder.btn3, holder.btn4, holder.btn5, holder.btn6,
						holder.btn7, holder.btn8);
				setButtonDrawable(holder.btn1,
						dataList.get(position % result * ITEM_NUM).getImgUrl());
				setBtnVisibility(View.VISIBLE, holder.btn1);
				// remainder is at most 7, so a partial page never needs btn8.
				if (remainder > 1) {
					setButtonDrawable(holder.btn2,
							dataList.get(position % result * ITEM_NUM + 1).getImgUrl());
					setBtnVisibility(View.VISIBLE, holder.btn2);
				}
				if (remainder > 2) {
					setButtonDrawable(holder.btn3,
							dataList.get(position % result * ITEM_NUM + 2).getImgUrl());
					setBtnVisibility(View.VISIBLE, holder.btn3);
				}
				if (remainder > 3) {
					setButtonDrawable(holder.btn4,
							dataList.get(position % result * ITEM_NUM + 3).getImgUrl());
					setBtnVisibility(View.VISIBLE, holder.btn4);
				}
				if (remainder > 4) {
					setButtonDrawable(holder.btn5,
							dataList.get(position % result * ITEM_NUM + 4).getImgUrl());
					setBtnVisibility(View.VISIBLE, holder.btn5);
				}
				if (remainder > 5) {
					setButtonDrawable(holder.btn6,
							dataList.get(position % result * ITEM_NUM + 5).getImgUrl());
					setBtnVisibility(View.VISIBLE, holder.btn6);
				}
				if (remainder > 6) {
					setButtonDrawable(holder.btn7,
							dataList.get(position % result * ITEM_NUM + 6).getImgUrl());
					setBtnVisibility(View.VISIBLE, holder.btn7);
				}
			}
			// Only a non-null view is attached. That same view is the key object that
			// isViewFromObject compares against.
			container.addView(convertView);
		}
		return convertView;
	}

	@Override
	public int getItemPosition(Object object) {
		return isRefreshing ? POSITION_NONE : super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaches the view made in instantiateItem, which comes back here as the key object.
		container.removeView((View) object);

	}

	/**
	 * 根据URL (xx.gif或者网络图片) 设置btn
	 */
	private void setButtonDrawable(final GifMovieView btn, final String imgUrl) {
		//强制读取磁盘cache
		if(imgUrl.endsWith(".gif")){
			// GIF URLs skip the normal display path: the cached file is opened and its stream is
			// handed to setMoviebyte. A missing file raises FileNotFoundException, which is
			// handled below.
			if(imageLoader.getDiscCache().get(imgUrl).getPath()!=null)
				try {
					btn.setMoviebyte(readGifFromCache(imgUrl));
					//重点:分类(无缓存)情况下，要重新载入一次图片再加载.
				} catch (FileNotFoundException e) {
					// With no cached file, the image is fetched through the loader with the
					// inherited options. Once loading completes, the cache file is read again and
					// passed to the same button.
					imageLoader.displayImage(imgUrl, btn, options, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							try {
								btn.setMoviebyte(readGifFromCache(imgUrl));
							} catch (FileNotFoundException e) {
								// A second miss is only logged, and the button is left without a
								// movie.
								e.printStackTrace();
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
					e.printStackTrace();
				}
		}else{
			// Non-GIF URLs display as a bitmap with the placeholder options built in the
			// constructor.
			imageLoader.displayImage(imgUrl, btn, imageOptions);
		}

	}
	/**
	 * Varargs form that sets the visibility of several buttons at once.
	 */
	private void setBtnVisibility(int visibility, GifMovieView... btns) {

		for (GifMovieView button : btns) {
			button.setVisibility(visibility);
		}
	}
	/**
	 * A call with a single button resolves to this overload, because Java prefers a fixed-arity
	 * match over varargs.
	 */
	private void setBtnVisibility(int visibility, GifMovieView btns) {
		btns.setVisibility(visibility);
	}
	/**
	 * Holds one data index, and the bean is looked up only when the button is clicked. After a
	 * refresh with a new list, the same index points into the new list.
	 */
	class BtnClickListener implements View.OnClickListener {

		int index;

		public BtnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			toNextAct(dataList.get(index).getProtocalUrl());
		}

	}

	class ViewHolder {

		GifMovieView btn1;
		GifMovieView btn2;
		GifMovieView btn3;
		GifMovieView btn4;
		GifMovieView btn5;
		GifMovieView btn6;
		GifMovieView btn7;
		GifMovieView btn8;
	}

	/**
	 * A null URL, or a null Intent from AdsUtil.go2NextAct, ends the tap without any action.
	 */
	private void toNextAct(String uriStr) {
		if (uriStr == null) {
			return;
		}
		Uri uri = Uri.parse(uriStr);

		Intent intent = AdsUtil.go2NextAct(context, uri);

		if (intent == null) {
			return;
		}

		// After the start, the context is cast to Activity to apply the transition animations, so
		// the adapter must be given an Activity.
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}
	/**
	 * Opens a buffered stream on the disk-cache file for the URI. It throws FileNotFoundException
	 * when that file does not exist yet.
	 */
	private InputStream readGifFromCache(String uri) throws FileNotFoundException{		  
		InputStream input = new BufferedInputStream(new FileInputStream(new 
				File(ImageLoader.getInstance().getDiscCache().get(uri).getPath())));
		return input;
	}
}
