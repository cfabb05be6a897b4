package com.MIRIVO.sphhd.adapter;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.MIRIVO.sphhd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the list adapters: the shared image loader and the options its rows load pictures with
 * (the logo while loading, for an empty URI and on failure). Subclasses own their data, so
 * getItem answers null unless they override it, and an item's id is its position.
 */
public abstract class FatherBaseAdapter extends BaseAdapter {

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;

	public FatherBaseAdapter() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_ditu)
				.showImageForEmptyUri(R.drawable.logo_ditu)
				.showImageOnFail(R.drawable.logo_ditu)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
