/*
 * Each row shows one logistics record's description and creation time. Only position 0 is drawn in
 * red and the rest in black_gray, so the list must arrive newest first for the red row to be the
 * latest record.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.OrderMaintainBean;

import java.util.List;

/**
 * 物流信息列表：每行一条物流记录（描述和时间），第一行是最新的一条
 */
public class OrderMaintainListAdapter extends FatherBaseAdapter {

	/**
	 * This context inflates rows and resolves colours, and Refresh may replace it.
	 */
	private Context context;
	private List<OrderMaintainBean> list;

	public OrderMaintainListAdapter(Context context, List<OrderMaintainBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 刷新数据
	 */
	public void Refresh(Context context, List<OrderMaintainBean> list) {
		// Context and list are replaced together before the redraw. A null list shows nothing,
		// because getCount answers 0.
		this.context = context;
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public OrderMaintainBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_maintain_list_item, parent, false);
			holder = new ViewHolder();
			holder.descTv = (TextView) convertView.findViewById(R.id.order_maintain_list_item_desc);
			holder.timeTv = (TextView) convertView.findViewById(R.id.order_maintain_list_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind, so a recycled row shows the record at its new position.
		holder.descTv.setText(list.get(position).getDescription());
		holder.timeTv.setText(list.get(position).getCreateTime());
		// 最新的一条物流信息高亮显示
		int color = context.getResources().getColor(position == 0 ? R.color.red : R.color.black_gray);
		// The colour is set on every bind. Otherwise a recycled row that once held position 0
		// would stay red.
		holder.descTv.setTextColor(color);
		holder.timeTv.setTextColor(color);
		return convertView;
	}

	class ViewHolder {
		TextView descTv;
		TextView timeTv;
	}
}
