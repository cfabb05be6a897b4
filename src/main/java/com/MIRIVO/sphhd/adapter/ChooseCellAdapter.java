/*
 * Shows a grid of local image paths from one album. Each cell loads its file through the shared
 * image loader and shows the tick when the path is a key of ChoosePicAct.SELECT_MAP. A tap passes
 * the path, the current size of ChoosePicAct.imgPathes and this adapter to
 * ChoosePicAct.INSTANCE.bottomLayoutAddView. That method holds the selection logic, and the tick
 * changes only when the grid is redrawn.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.MIRIVO.sphhd.ChoosePicAct;
import com.MIRIVO.sphhd.R;

import java.util.List;

/**
 * 一个相册里的图片网格，已选的图片打勾；点击选中或取消
 */
public class ChooseCellAdapter extends FatherBaseAdapter {
	private List<String> pathes;

	public ChooseCellAdapter(List<String> pathes) {
		this.pathes = pathes;
	}

	@Override
	public int getCount() {
		return pathes == null ? 0 : pathes.size();
	}

	@Override
	public String getItem(int position) {
		return pathes.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_cell_item, parent, false);
			holder = new ViewHolder();
			holder.picIv = (ImageView) convertView.findViewById(R.id.choose_cell_item_picIv);
			holder.selIv = (ImageView) convertView.findViewById(R.id.choose_cell_item_selIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String path = pathes.get(position);
		imageLoader.displayImage("file://" + path, holder.picIv, options);
		holder.selIv.setVisibility(ChoosePicAct.SELECT_MAP.containsKey(path) ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled cell reports the path it shows now,
		// not the one it was inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoosePicAct.INSTANCE.bottomLayoutAddView(null, path, ChoosePicAct.imgPathes.size(), ChooseCellAdapter.this);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView picIv, selIv;
	}
}
