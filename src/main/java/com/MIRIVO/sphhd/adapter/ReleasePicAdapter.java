/*
 * Shows selected local pictures in a grid, plus an add cell at the end while there are fewer than
 * MAX_COUNT pictures. Decoded thumbnails are cached in bitmapMap by path, so scrolling does not
 * decode a file again. gcBitmap recycles every cached bitmap and empties the cache, so call it
 * only when the grid no longer displays them.
 */
package com.MIRIVO.sphhd.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.util.CompressImgUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布闲置的图片网格：本地图片的缩略图，不满9张时最后一格是添加按钮
 */
public class ReleasePicAdapter extends FatherBaseAdapter {
	private static final int MAX_COUNT = 9;
	private List<String> data;
	private int ivWidth;
	/**
	 * Maps each path to its decoded thumbnail and lives until gcBitmap clears it.
	 */
	private Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

	public ReleasePicAdapter(List<String> data, int ivWidth) {
		this.data = data;
		this.ivWidth = ivWidth;
	}

	public void refresh(List<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/** 已选图片数量 */
	public int getSize() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getCount() {
		// With 3 pictures the grid has 4 cells, the last being the add cell. With 9 or more it has
		// 9 cells and no add cell, and pictures after the ninth are not shown.
		return getSize() < MAX_COUNT ? getSize() + 1 : MAX_COUNT;
	}

	@Override
	public String getItem(int position) {
		// Answers null for the add cell, which has no path.
		return position < getSize() ? data.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.release_pic_item, parent, false);
			// Cells are squares ivWidth on each side. The size is set only at inflation, and
			// recycled cells keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ivWidth, ivWidth));
		}
		// There is no ViewHolder, so the image view is looked up again on every bind.
		iv = (ImageView) convertView.findViewById(R.id.release_pic_item_iv);
		if (position < getSize()) {
			showImage(iv, data.get(position));
		} else {
			iv.setImageResource(R.drawable.pic_item_bg);
		}
		return convertView;
	}

	/**
	 * Decodes a compressed bitmap sized by ivWidth the first time a path is seen and caches it
	 * under that path. Subclasses override this method to change where images come from.
	 */
	protected void showImage(ImageView iv, String path) {
		Bitmap bmp = bitmapMap.get(path);
		if (bmp == null) {
			bmp = CompressImgUtils.getCompressBitmap(path, ivWidth, true);
			bitmapMap.put(path, bmp);
		}
		iv.setImageBitmap(bmp);
	}

	/** 回收解码出的缩略图 */
	public void gcBitmap() {
		// Each bitmap is recycled at most once, and null entries are skipped.
		for (Bitmap bmp : bitmapMap.values()) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		bitmapMap.clear();
	}
}
