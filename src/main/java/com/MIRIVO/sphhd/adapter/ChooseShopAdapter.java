/*
 * Shows shops as rows of name, address and phone, using a ViewHolder kept in the row's tag. The
 * no-argument constructor leaves both list and context null. That works only while getCount
 * answers 0, because getView needs both fields to inflate and bind a row.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.ChooseShopBean;

import java.util.List;

/**
 * 门店列表适配器
 */
public class ChooseShopAdapter extends BaseAdapter {
	/**
	 * No method replaces this reference, so new data means changing this list and redrawing, or
	 * building a new adapter.
	 */
	private List<ChooseShopBean> list;
	private Context context;

	/**
	 * 数据加载前的空列表
	 */
	public ChooseShopAdapter() {
	}

	public ChooseShopAdapter(Context context, List<ChooseShopBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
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
					R.layout.choose_shop_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.choose_shop_item_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.choose_shop_item_address);
			holder.phone = (TextView) convertView
					.findViewById(R.id.choose_shop_item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three text views are set on every bind, so a recycled row never shows another shop's
		// fields.
		ChooseShopBean bean = list.get(position);
		holder.name.setText(bean.getShopName());
		holder.address.setText(bean.getAddress());
		holder.phone.setText(bean.getPhone());
		return convertView;
	}

	class ViewHolder {
		public TextView name, address, phone;
	}
}
