package com.MIRIVO.sphhd.adapter;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;

import com.MIRIVO.sphhd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the picture pagers: the shared image loader and the options their pages load pictures
 * with (the logo while loading, for an empty URI and on failure). Pages are built by the
 * subclasses.
 */
public abstract class FatherPagerAdapter extends PagerAdapter {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public FatherPagerAdapter() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_ditu)
				.showImageForEmptyUri(R.drawable.logo_ditu)
				.showImageOnFail(R.drawable.logo_ditu)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
}
