/*
 * Pages over views that were built in advance. Each page is the view at its position: it is added
 * to the container when created and removed when destroyed. The view itself is the page key, so
 * isViewFromObject compares by identity.
 */
package com.MIRIVO.sphhd.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页适配器
 */
public class GuideAdapter extends PagerAdapter {
	private List<View> data;

	public GuideAdapter(List<View> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list must be non-null here, because size is read directly.
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(data.get(position));
		return data.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(data.get(position));
	}
}
