/*
 * Lists categories by name only. Each row has a single text view, so there is no ViewHolder and
 * the view is looked up by id on every bind. Inflating against the parent without attaching it
 * keeps the row's layout parameters from the XML.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.ChooseTypeBean;

import java.util.ArrayList;

/**
 * 选择分类列表
 */
public class ChooseTypeAdapter extends BaseAdapter {
	private ArrayList<ChooseTypeBean> list;

	public ChooseTypeAdapter(ArrayList<ChooseTypeBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they need
		// it non-null.
		return list == null ? 0 : list.size();
	}

	@Override
	public ChooseTypeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new views are inflated. A recycled view keeps its layout and only its text is
			// replaced.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_type_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.choose_type_item_nameTv)).setText(list.get(position).getName());
		return convertView;
	}
}
