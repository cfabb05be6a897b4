/*
 * Backs a list of plain text messages. refresh swaps in a new list, addAll appends a page, and
 * clear empties the list; each of them then asks the view to redraw. getView reuses a recycled row
 * when it is given one.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表，每行一条消息内容
 */
public class SysMsgAdapter extends FatherBaseAdapter {
	private List<String> data;

	public SysMsgAdapter(List<String> data) {
		// The adapter keeps the given list itself, not a copy, so a later addAll or clear changes
		// the caller's list too.
		this.data = data;
	}

	/** 刷新：替换为新一页的数据 */
	public void refresh(List<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/** 加载更多：追加到列表末尾 */
	public void addAll(List<String> data) {
		if (this.data == null) {
			this.data = new ArrayList<String>();
		}
		if (data != null) {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		if (data != null) {
			data.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row's root must be a TextView, because the row is cast to one before setText.
			// Passing parent with attach set to false gives the row layout params, and the list
			// then adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sys_msg, parent, false);
		}
		((TextView) convertView).setText(data.get(position));
		return convertView;
	}
}
