/*
 * Binds service beans to rows with a title, price, description, an optional label, and a thumbnail
 * loaded through the inherited imageLoader and options. A zero price replaces the number with a
 * prompt to consult customer service and hides the second price view. Rows are recycled through
 * the ViewHolder tag, so each branch resets the text, size, colour and visibility it changes.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.ServiceListBean;

import java.util.List;

public class CleanListAdapter extends FatherBaseAdapter
{
	private List<ServiceListBean> list;
	private Context	context;

	public CleanListAdapter(Context context, List<ServiceListBean> list)
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root layout params of the item layout are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.clean_list_item, null);
			viewHolder.ImageView = (ImageView) convertView.findViewById(R.id.clean_item_image);
			viewHolder.ServiceDetail = (TextView) convertView.findViewById(R.id.service_detail);
			viewHolder.ServiceName = (TextView) convertView.findViewById(R.id.service_name);
			viewHolder.ServicePrice = (TextView) convertView.findViewById(R.id.clean_list_item_price);
			viewHolder.Preferential = (TextView) convertView.findViewById(R.id.clean_list_item_preferential);
			viewHolder.ServicePrice2 = (TextView) convertView.findViewById(R.id.clean_list_item_price2);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.ServiceName.setText(list.get(position).getProductTitle());

		// The price string is parsed as a double, so it must be numeric or Double.valueOf throws
		// NumberFormatException. "0.00" gives 0 and takes the else branch, while "99" is shown as
		// it is.
		if (Double.valueOf(list.get(position).getProductPrice()) != 0)
		{

			viewHolder.ServicePrice.setText(list.get(position).getProductPrice());
			viewHolder.ServicePrice.setTextColor(context.getResources().getColor(R.color.b));
			viewHolder.ServicePrice.setTextSize(19);
			viewHolder.ServicePrice2.setVisibility(View.VISIBLE);
		} else
		{
			viewHolder.ServicePrice.setText("咨询客服后定价");
			viewHolder.ServicePrice.setTextSize(12);
			viewHolder.ServicePrice.setTextColor(context.getResources().getColor(R.color.d));
			viewHolder.ServicePrice2.setVisibility(View.GONE);
		}

		viewHolder.ServiceDetail.setText(list.get(position).getDescription());
		// A non-empty label is shown and an empty one hides the view. A null label also takes this
		// first branch, because "".equals(null) is false.
		if (!"".equals(list.get(position).getProductLable()))
		{
			viewHolder.Preferential.setText(list.get(position).getProductLable());
			viewHolder.Preferential.setVisibility(View.VISIBLE);
		} else if ("".equals(list.get(position).getProductLable()))
		{
			viewHolder.Preferential.setVisibility(View.GONE);
		}

		imageLoader.displayImage(list.get(position).getThumbnail(), viewHolder.ImageView, options);
		return convertView;
	}

	class ViewHolder
	{
		public TextView ServicePrice2;
		public TextView	 Preferential;
		public TextView	 ServiceDetail;
		public TextView	 ServiceName;
		public ImageView ImageView;
		public TextView	 ServicePrice;
	}

}
