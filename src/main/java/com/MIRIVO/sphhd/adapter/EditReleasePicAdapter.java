/*
 * Reuses the release picture grid for pictures already uploaded. getCount leaves out the add cell,
 * and showImage loads URLs through the image loader instead of decoding local files.
 */
package com.MIRIVO.sphhd.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 编辑页的图片网格：网络图片，没有添加按钮
 */
public class EditReleasePicAdapter extends ReleasePicAdapter {

	public EditReleasePicAdapter(List<String> data, int ivWidth) {
		super(data, ivWidth);
	}

	@Override
	public int getCount() {
		return getSize();
	}

	@Override
	protected void showImage(ImageView iv, String url) {
		imageLoader.displayImage(url, iv, options);
	}
}
