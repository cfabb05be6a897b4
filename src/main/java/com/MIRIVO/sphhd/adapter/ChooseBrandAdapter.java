/*
 * Lists brands and shows a letter header only on the first row of each letter group. getView asks
 * getPositionForSection for the first index whose sort letter starts with the same character as
 * this row. If that index is the current position, the row opens its group. Groups read as headed
 * blocks only when the list is sorted by sort letter. Otherwise the header still appears, but only
 * at each letter's first occurrence.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.ChooseBrandBean;

import java.util.List;

/**
 * 选择品牌列表：按首字母分组，每组第一行显示字母
 */
public class ChooseBrandAdapter extends BaseAdapter {
	private List<ChooseBrandBean> list;

	public ChooseBrandAdapter(List<ChooseBrandBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ChooseBrandBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_brand_item, parent, false);
			holder = new ViewHolder();
			holder.letterTv = (TextView) convertView.findViewById(R.id.choose_brand_item_letterTv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.choose_brand_item_nameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bean needs a non-empty sort letter, because both this method and
		// getPositionForSection read charAt(0).
		ChooseBrandBean bean = list.get(position);
		// 该分组第一次出现时显示字母
		if (position == getPositionForSection(bean.getSortLetter().charAt(0))) {
			// Both branches set visibility, so a recycled row that showed a header loses it when
			// it binds a row in the middle of a group.
			holder.letterTv.setVisibility(View.VISIBLE);
			holder.letterTv.setText(bean.getSortLetter());
		} else {
			holder.letterTv.setVisibility(View.GONE);
		}
		holder.nameTv.setText(bean.getName());
		return convertView;
	}

	/**
	 * 该字母第一次出现的位置，没有时为-1
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each bind can cost up to getCount comparisons.
		// The char is compared with the int section by its code value, so 'B' matches section 66.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetter().charAt(0) == section) {
				return i;
			}
		}
		// -1 never equals a row position, so a letter with no match never shows a header.
		return -1;
	}

	static class ViewHolder {
		TextView letterTv, nameTv;
	}
}
