/*
 * Binds a list of coupon beans to ListView rows, each showing the amount, type name, description
 * and end time, with ticket images chosen by the used flag. refresh swaps in a new list and
 * redraws, and each row keeps its looked-up child views in a ViewHolder stored in its tag.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.QuanBean;

import java.util.List;

/**
 * 我的优惠券适配器
 */
public class MyCouponListViewAdapter extends BaseAdapter {
	/**
	 * May be null. getCount treats a null or empty list as zero rows.
	 */
	private List<QuanBean> list;
	private Context context;

	/**
	 * Leaves the list null, so no rows appear until refresh supplies one.
	 */
	public MyCouponListViewAdapter(Context context) {
		this.context = context;
	}

	public MyCouponListViewAdapter(Context context, List<QuanBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the caller's list by reference, then notifies so the ListView rebinds every visible
	 * row.
	 */
	public void refresh(List<QuanBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position goes straight to list.get.
		return list == null || list.size() == 0 ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and searched for children. Recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_coupon_item, null);

			holder.price = (TextView) convertView
					.findViewById(R.id.my_coupon_item_price);
			holder.type = (TextView) convertView
					.findViewById(R.id.my_coupon_item_type);
			holder.typeFrom = (TextView) convertView
					.findViewById(R.id.my_coupon_item_type_from);
			holder.time = (TextView) convertView
					.findViewById(R.id.my_coupon_item_time);
			holder.isCanUsed = (RelativeLayout) convertView
					.findViewById(R.id.my_coupon_item_relative);
			holder.isUsed = (ImageView) convertView
					.findViewById(R.id.my_coupon_item_isused);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.price.setText(list.get(position).getQuanmoney());
		holder.type.setText(list.get(position).getQuanTypeName());
		holder.typeFrom.setText(list.get(position).getDescription());
		holder.time.setText(list.get(position).getEndTime());
		// Only the exact string "0" counts as unused. Any other value, null included, gets the
		// used images.
		if ("0".equals(list.get(position).getIsUsed())) {// 是否被使用，0：否
			holder.isUsed.setImageResource(R.drawable.ticket_n);
			holder.isCanUsed.setBackgroundResource(R.drawable.ticket_bj_n);
		} else {
			holder.isUsed.setImageResource(R.drawable.ticket_h);
			holder.isCanUsed.setBackgroundResource(R.drawable.ticket_bj_h);
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public TextView type, price, time, typeFrom;
		public ImageView isUsed;
		public RelativeLayout isCanUsed;
	}

}
