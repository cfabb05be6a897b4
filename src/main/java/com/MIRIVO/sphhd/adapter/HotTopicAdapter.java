/*
 * Each row binds a large image, the title, an optional time and optional button text. Refresh
 * swaps the list reference and redraws. The image height is fixed once, at inflation, from the
 * screen width.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.HotTopicBean;
import com.MIRIVO.sphhd.util.Util;

import java.util.List;

/**
 * 热门专题（homeType "4"）/ 热门活动（homeType "3"）列表：大图、标题、时间和按钮文字。
 * 点击由 HotTopicActivity 的 onItemClick 处理。
 */
public class HotTopicAdapter extends FatherBaseAdapter {
	/**
	 * This context is used to inflate rows and to measure the screen width.
	 */
	private Context context;
	private List<HotTopicBean> list;
	/** "4" 热门专题，"3" 热门活动 */
	private String homeType;

	public HotTopicAdapter(Context context, List<HotTopicBean> list, String homeType) {
		this.context = context;
		this.list = list;
		this.homeType = homeType;
	}

	/**
	 * Keeps the new reference as it is. A null list shows an empty list, because getCount then
	 * answers 0.
	 */
	public void Refresh(List<HotTopicBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public HotTopicBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_topic_item, parent, false);
			holder = new ViewHolder();
			holder.imgIv = (ImageView) convertView.findViewById(R.id.hot_topic_item_imgIv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.hot_topic_item_titleTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.hot_topic_item_timeTv);
			holder.btnTv = (TextView) convertView.findViewById(R.id.hot_topic_item_btnTv);
			// 图片宽高比 2:1
			holder.imgIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					Util.getwidth(context) / 2));
			// The image height set above is half the screen width, so a 1080-pixel-wide screen
			// gives a 540-pixel-tall image. Recycled rows keep this height because it is set only
			// at inflation. The LinearLayout parameters assume the image sits in a LinearLayout.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HotTopicBean bean = getItem(position);
		// While the image loads, or when the URL is empty or fails, the shared options show the
		// logo drawable.
		imageLoader.displayImage(bean.getImageUrl(), holder.imgIv, options);
		holder.titleTv.setText(bean.getTitle());
		// A null or empty time hides the view. Both branches run on every bind, so a recycled row
		// never keeps another row's time.
		if (bean.getTime() != null && !bean.getTime().equals("")) {
			holder.timeTv.setVisibility(View.VISIBLE);
			holder.timeTv.setText(bean.getTime());
		} else {
			holder.timeTv.setVisibility(View.GONE);
		}
		// The button text follows the same rule as the time: it is hidden when null or empty, and
		// set again on every bind.
		if (bean.getButtonText() != null && !bean.getButtonText().equals("")) {
			holder.btnTv.setVisibility(View.VISIBLE);
			holder.btnTv.setText(bean.getButtonText());
		} else {
			holder.btnTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgIv;
		TextView titleTv;
		TextView timeTv;
		TextView btnTv;
	}
}
