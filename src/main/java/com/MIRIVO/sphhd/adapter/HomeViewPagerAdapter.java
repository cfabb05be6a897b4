/*
 * Feeds banner adverts into a ViewPager, one image per page, with endless wraparound unless the
 * adapter is limited to a single image. Each page inflates item_banner_view, sizes its
 * GifMovieView to the screen width and to either the height from setHeight or two thirds of that
 * width, and opens the advert's protocol URL through AdsUtil when tapped. GIF URLs are played from
 * the image loader's disk cache, downloading first when the file is missing, while other URLs go
 * straight to ImageLoader. refresh replaces the list and the single-image flag together.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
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

public class HomeViewPagerAdapter extends PagerAdapter {

	private List<AdvBean> resourseList;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * When true, getCount reports one page even for a longer list, so only the first advert is
	 * shown.
	 */
	private boolean isOneImg;
	/**
	 * Page height in pixels; 0 means two thirds of the screen width.
	 */
	private int height = 0;

	public HomeViewPagerAdapter(List<AdvBean> resourseList, Context context) {
		this.resourseList = resourseList;
		this.context = context;
		if (options == null) {
			// These options are used only by the GIF download fallback; the non-GIF path calls
			// displayImage without them.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu_big)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.logo_ditu_big)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.logo_ditu_big).cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
					.build();
		}
	}

	public HomeViewPagerAdapter(List<AdvBean> resourceList, Context context,
			boolean isOneImg) {
		this.resourseList = resourceList;
		this.context = context;
		this.isOneImg = isOneImg;
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.logo_ditu_big)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.logo_ditu_big)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.logo_ditu_big).cacheInMemory(true)
					// 设置下载的图片是否缓存在SD卡中
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false)
					.build();
		}
	}

	/**
	 * Same rule as the other adapter: every refresh rebuilds the pages, so they show the new
	 * list's images even when its size is unchanged.
	 */
	public void refresh(List<AdvBean> list, boolean isOneImg) {
		this.resourseList = list;
		this.isOneImg = isOneImg;
		notifyDataSetChanged();
	}
    
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Read only in instantiateItem, so it affects pages created after the call; with height 0 on a
	 * 1080-pixel-wide screen the default is 720.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v;
		if (getCount() == 0) {
			v = null;
		} else {
			v = LayoutInflater.from(container.getContext()).inflate(
					R.layout.item_banner_view, container, false);
			assert v != null;
			final GifMovieView imageView = (GifMovieView) v
					.findViewById(R.id.item_banner_view_img);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The index is computed at tap time from the current list, and an empty list
					// ignores the tap.
					if(resourseList.size() != 0){
						int index = position % resourseList.size();
						if (resourseList.get(index).getProtocalUrl() != null) {// 点击
							// A null intent from AdsUtil.go2NextAct means the tap leads nowhere.
							Intent intent = AdsUtil.go2NextAct(context, Uri
									.parse(resourseList.get(index).getProtocalUrl()));

							if (intent != null) {
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(
										R.anim.activity_start_int_anim,
										R.anim.activity_start_out_anim);
							}
						}
					}
					
				}
			});
			imageView.setWidth(Util.getwidth(context));
			imageView.setHeight(height != 0 ? height : Util.getwidth(context) * 2 / 3);
			final String loadUri = resourseList.get(position % resourseList.size())
					.getImgUrl();
			// home_imageview_tag8 holds the URL last assigned to this view, and loading is skipped
			// when it already matches.
			if (imageView.getTag(R.id.home_imageview_tag8) == null
					|| !loadUri.equals(imageView.getTag(R.id.home_imageview_tag8))) {
				imageView.setTag(R.id.home_imageview_tag8, loadUri);
				// The suffix check is case-sensitive, so only URLs ending in lowercase ".gif" take
				// the movie path.
				if (loadUri.endsWith(".gif")) {
					if (ImageLoader.getInstance().getDiscCache().get(loadUri)
							.getPath() != null) {
						try {
							// Plays the cached file as a movie; a FileNotFoundException means the
							// file is not on disk yet, so the image is downloaded first.
							imageView.setMoviebyte(readGifFromCache(loadUri));
						} catch (FileNotFoundException e) {// 图片不在缓存中,先显示logo
							ImageLoader.getInstance().displayImage(loadUri,
									imageView, options, new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri,
												View view) {

										}

										@Override
										public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(String imageUri,
												View view, Bitmap loadedImage) {
											// After the download the cached file is read again; if
											// Util.getTagWithImageView passes, the movie is set
											// and the URL recorded under home_imageview_tag1. If
											// the file still can't be opened, the decoded bitmap
											// becomes the view background instead.
											try {
												if (Util.getTagWithImageView(imageView,
														loadUri)) {
													imageView
															.setMoviebyte(readGifFromCache(loadUri));
													imageView.setTag(R.id.home_imageview_tag1,
															loadUri);
												}
											} catch (FileNotFoundException e) {
												imageView.setBackground(new BitmapDrawable(
														loadedImage));// 将图片通过异步下载下来，显示图片
												e.printStackTrace();
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri,
												View view) {
										}
									});
						}
					}

				} else {
					ImageLoader.getInstance().displayImage(loadUri, imageView);
				}
			}

			container.addView(v);
		}
		return v;
	}

	@Override
	public int getCount() {
		if (resourseList == null || resourseList.size() == 0) {
			return 0;
		} else {
			// A non-empty list gives one page with isOneImg, otherwise Integer.MAX_VALUE pages
			// that fold into the list by position modulo size, so page 7 of a 3-item list shows
			// item 1.
			if (isOneImg) {
				return 1;
			} else {
				return Integer.MAX_VALUE;
			}

		}
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private InputStream readGifFromCache(String uri)
			throws FileNotFoundException {

		// Returns an open stream on the cached file; nothing here closes it, so the receiver owns
		// it.
		InputStream is = new BufferedInputStream(new FileInputStream(new File(
				ImageLoader.getInstance().getDiscCache().get(uri).getPath())));

		return is;
	}
}
