/*
 * Rows are read from typeMap using each position as a string key. changeItemSelect sets the sel
 * flag on exactly the tapped FilterBean, clears it on the others, and then redraws. getView
 * colours each row from that flag.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.FilterBean;

import java.util.HashMap;

/**
 * 筛选一级列表适配器：每行一个筛选分类（类型、品牌、成色、分类…），选中的分类高亮。
 * 分类按 typeMap 的键 "0".."n-1" 排列。
 */
public class FilterLeftAdapter extends FatherBaseAdapter {
	/**
	 * Keys must run from "0" to size-1. With size 3 and keys "0", "2", "3", position 1 gets a null
	 * bean, and getView or changeItemSelect fails on it.
	 */
	private HashMap<String, FilterBean> typeMap;

	public FilterLeftAdapter(HashMap<String, FilterBean> typeMap) {
		this.typeMap = typeMap;
	}

	@Override
	public int getCount() {
		return typeMap != null ? typeMap.size() : 0;
	}

	@Override
	public FilterBean getItem(int position) {
		// Position 2 looks up the key "2". getCount comes from the map size, not from the keys.
		return typeMap.get(position + "");
	}

	/**
	 * 选中点击的分类，其余分类取消选中
	 */
	public void changeItemSelect(int position) {
		for (int i = 0; i < getCount(); i++) {
			// A position outside 0..count-1, such as -1, clears the flag on every row.
			getItem(i).setSel(i == position);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_left_item, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.filter_left_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FilterBean bean = getItem(position);
		holder.tv.setText(bean.getTypeName());
		// Both branches set the background and text colour, so a recycled row never keeps another
		// row's highlight.
		if (bean.isSel()) {
			convertView.setBackgroundResource(R.color.white);
			holder.tv.setTextColor(parent.getResources().getColor(R.color.black));
		} else {
			convertView.setBackgroundResource(R.color.e);
			holder.tv.setTextColor(parent.getResources().getColor(R.color.black_gray));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
	}
}
