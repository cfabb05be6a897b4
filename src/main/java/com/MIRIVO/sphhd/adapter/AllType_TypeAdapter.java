/*
 * Shows a flat list of ad beans as rows of two images, so row n binds items 2n and 2n+1. Each
 * image loads through the inherited imageLoader and options. A tap turns the bean's protocol URL
 * into an Intent via AdsUtil.go2NextAct and starts it only when one comes back.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.Util;

import java.util.ArrayList;

/**
 * 上门、到店、上门到店
 */
public class AllType_TypeAdapter extends FatherBaseAdapter{
	private ArrayList<AdvBean> advList;
	public AllType_TypeAdapter(ArrayList<AdvBean> advList) {
		this.advList = advList;
	}
	
	@Override
	public int getCount() {
		// Row count is size/2 rounded up, and zero for a null or empty list: 4 items give 2 rows,
		// and 5 give 5/2+1 = 3.
		return advList!=null&&advList.size()%2==0?advList.size()/2:(advList!=null&&advList.size()>=1?advList.size()/2+1:0);
	}
	/**
	 * A null or empty list is ignored, so the rows already shown stay in place.
	 */
	public void refreshData(ArrayList<AdvBean> advList){
		if(advList!=null&&advList.size()>0){
			this.advList = advList;
			this.notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_type, parent, false);
			holder = new ViewHolder();
			holder.leftIv = (ImageView) convertView.findViewById(R.id.item_all_type_leftIv);
			holder.rightIv = (ImageView) convertView.findViewById(R.id.item_all_type_rightIv);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.leftIv.getLayoutParams();
			// Height is half of the screen width less 10dp, divided by 1.86. With a width of 1080
			// and 10dp at 30px, (1080-30)/2/1.86 ≈ 282px. It is set only when a row is inflated,
			// because recycled rows keep it.
			double height = (Util.getwidth(parent.getContext()) - Util.dip2px(parent.getContext(), 10))/2.0/1.86f;
			lp.height = (int)height;
			holder.leftIv.setLayoutParams(lp);
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.rightIv.getLayoutParams();
			lp1.height = (int)height;
			holder.rightIv.setLayoutParams(lp1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final AdvBean leftBean = advList.get(position*2);
		// On an odd-sized list the last row has no right item: with 5 items, row 2 reads only
		// index 4.
		if(advList.size()>position*2+1){
			final AdvBean rightBean = advList.get(position*2+1);
			holder.rightIv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(rightBean.getImgUrl(), holder.rightIv, options);
			holder.rightIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = AdsUtil.go2NextAct(parent.getContext(), Uri.parse(rightBean.getProtocalUrl()));
					if(intent!=null){
						parent.getContext().startActivity(intent);
					}
				}
			});
		}else{
			// INVISIBLE rather than GONE keeps the right slot's space in the row.
			holder.rightIv.setVisibility(View.INVISIBLE);
		}


		imageLoader.displayImage(leftBean.getImgUrl(), holder.leftIv, options);
		// The listener is set again on every bind, because a recycled row would otherwise open the
		// bean of an earlier position.
		holder.leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = AdsUtil.go2NextAct(parent.getContext(), Uri.parse(leftBean.getProtocalUrl()));
				if(intent!=null){
					parent.getContext().startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	class ViewHolder{
		ImageView leftIv;
		ImageView rightIv;
	}

}
