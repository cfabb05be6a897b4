/*
 * Shows address records as rows of consignee, phone, and city plus detail address, reusing
 * recycled rows through a ViewHolder stored in the row's tag. setArrow only changes a flag. Rows
 * read that flag the next time getView binds them, so visible rows change only after the list is
 * redrawn, for example through notifyDataSetChanged.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.ChooseAddressBean;

import java.util.List;

/**
 * 选择地址列表适配器
 */
public class ChooseAddressAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference, so edits the caller makes to it appear after the next redraw.
	 */
	private List<ChooseAddressBean> list;
	private Context context;
	// 编辑状态时显示箭头
	private boolean isShowArrow = false;

	public ChooseAddressAdapter(List<ChooseAddressBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setArrow(boolean show) {
		isShowArrow = show;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they need a
		// non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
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
			holder = new ViewHolder();
			// Inflating with a null parent drops the root layout parameters from the XML, and the
			// list view gives the row default ones.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_address_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.choose_address_item_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.choose_address_item_phone);
			holder.address = (TextView) convertView
					.findViewById(R.id.choose_address_item_address);
			holder.arrow = (TextView) convertView
					.findViewById(R.id.choose_address_item_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChooseAddressBean bean = list.get(position);
		holder.name.setText(bean.getConsignee());
		holder.phone.setText(bean.getPhone());
		// City and detail address are joined with no separator. For example, "City" and "Road 1"
		// give "CityRoad 1", and a null part is printed as "null".
		holder.address.setText(bean.getCity() + bean.getDetailAddress());
		// Visibility is set on every bind, because a recycled row still carries the arrow state of
		// the row it showed before.
		holder.arrow.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		public TextView name, phone, address, arrow;
	}
}
