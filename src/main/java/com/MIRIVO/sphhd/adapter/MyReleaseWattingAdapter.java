/*
 * Binds release records under review to rows showing a description, picture, price and status
 * icon. The codes "03", "01" and "02" each pick an icon, and any other status hides it. The reason
 * line appears for "02" with a fixed note, or whenever the bean has a non-empty reason. refresh
 * replaces the list and addAll appends to it. Pictures load through the inherited imageLoader and
 * options, and are skipped when the view's tag already holds the same URL.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.MyReleaseBean;

import java.util.List;

/**
 * 我的拍卖-审核中listview使用的adapter
 * 
 * 
 */
public class MyReleaseWattingAdapter extends FatherBaseAdapter {
	private List<MyReleaseBean> data;

	public MyReleaseWattingAdapter(List<MyReleaseBean> data) {
		this.data = data;
	}

	public void refresh(List<MyReleaseBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the list already held, which may be the caller's own list. When none is held,
	 * it adopts the given list by reference.
	 */
	public void addAll(List<MyReleaseBean> data) {
		if (this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public MyReleaseBean getItem(int position) {
		// No null check is needed here, because getCount reports zero rows for a null list.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing root with attach false gives the row layout params from the parent without
			// adding it.
			convertView = LayoutInflater.from(root.getContext()).inflate(
					R.layout.watting_check_item, root, false);
			holder = new ViewHolder();
			holder.descTv = (TextView) convertView.findViewById(R.id.watting_check_item_descTv);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.watting_check_item_statusIv);
			holder.picIv = (ImageView) convertView.findViewById(R.id.watting_check_item_picIv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.watting_check_item_priceTv);
			holder.reasonLayout = (LinearLayout) convertView.findViewById(R.id.watting_check_item_reasonLayout);
			holder.reasonTv = (TextView) convertView.findViewById(R.id.watting_check_item_reasonTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyReleaseBean bean = data.get(position);
		holder.descTv.setText(bean.getDesc());
		// Visibility is reset on every bind so that a recycled row does not keep the previous
		// bean's state.
		holder.statusIv.setVisibility(View.VISIBLE);
		holder.reasonLayout.setVisibility(View.INVISIBLE);
		if ("03".equals(bean.getStatus())) {
			holder.statusIv.setImageResource(R.drawable.check_fail_icon);
		} else if ("01".equals(bean.getStatus())) {
			holder.statusIv.setImageResource(R.drawable.watting_check_icon);
		} else if ("02".equals(bean.getStatus())) {
			holder.statusIv.setImageResource(R.drawable.check_pass_icon);
			holder.reasonLayout.setVisibility(View.VISIBLE);
			holder.reasonTv.setText("请耐心等待小编为您上新！");
		} else {
			holder.statusIv.setVisibility(View.INVISIBLE);
		}

		// A URL stored under a tag key skips the reload when the view already shows this picture.
		// For example, rebinding the same row keeps the loaded image, while a new URL replaces the
		// tag and loads.
		if (holder.picIv.getTag(R.id.home_imageview_tag1) == null
				|| !bean.getImg().equals(holder.picIv.getTag(R
						.id.home_imageview_tag1))) {
			holder.picIv.setTag(R.id.home_imageview_tag1,bean.getImg());
			imageLoader.displayImage(bean.getImg(), holder.picIv, options);
		}
		holder.priceTv.setText(bean.getPrice());
		// Checked after the status branch, so a non-empty reason replaces the "02" note and shows
		// the line for any status.
		if (bean.getReason() != null && !bean.getReason().equals("")) {
			holder.reasonLayout.setVisibility(View.VISIBLE);
			holder.reasonTv.setText("不通过原因：" + bean.getReason());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView descTv, priceTv, reasonTv;
		ImageView picIv, statusIv;
		LinearLayout reasonLayout;
	}

}
