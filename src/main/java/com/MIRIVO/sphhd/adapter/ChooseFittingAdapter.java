/*
 * Binds fittings to toggle buttons and stores each row's selection in a SparseBooleanArray keyed
 * by position. On bind, the stored flag is copied to the row holder and sets the background, text
 * colour and tick icon. A tap flips the holder flag, redraws that row directly, writes the flag
 * back and passes the position and new state to the listener.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.FittingBean;
import com.MIRIVO.sphhd.listener.FittingOnCliCkListener;
import com.MIRIVO.sphhd.util.Util;

import java.util.List;

/**
 * A list of selectable fittings. The selected state is not stored on FittingBean; it is kept per
 * position and reported through FittingOnCliCkListener.
 */
public class ChooseFittingAdapter extends BaseAdapter
{
	
	private Context context;
	private List<FittingBean> list;
	/**
	 * Minimum width applied to every button.
	 */
	private int ivWidth;
	private FittingOnCliCkListener listener;
	/**
	 * Positions never tapped read as false. Refresh does not clear this map, so selections stay
	 * tied to positions when the list is replaced.
	 */
	private SparseBooleanArray selected = new SparseBooleanArray();
	
	public ChooseFittingAdapter(List<FittingBean> list,int ivWidth,Context context){
		this.list=list;
		this.ivWidth=ivWidth;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size() ;
	}
	
	public void setFittingOnCliCkListener(FittingOnCliCkListener listener){
		this.listener=listener;
	}
	
	public void Refresh(List<FittingBean> list){
		this.list=list;
		this.notifyDataSetChanged();
	}
	

	@Override
	public Object getItem(int position) {
	    if(list == null){
	        return null;
	    }
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fitting_item, parent, false);
			holder.btn=(LinearLayout) convertView.findViewById(R.id.fitting_item_linear);
			holder.FittingName = (TextView) convertView.findViewById(R.id.fitting_item_text);
			holder.SelectedImg = (ImageView) convertView.findViewById(R.id.fitting_item_img);
			// Captured once per inflated row, in pixels and before any resize, so rows with short
			// names can restore it.
			holder.defaultTextSize = holder.FittingName.getTextSize();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.FittingName.setText(list.get(position).getServiceName());
		holder.btn.setMinimumWidth(ivWidth);
		holder.btn.setMinimumHeight(Util.dip2px(context, 32));
		// Names of three or more characters drop to 10sp: a three-character name gets 10sp, while
		// a two-character one gets the captured size back.
		if(list.get(position).getServiceName().length()>=3){
		holder.FittingName.setTextSize(10);}else{
		// COMPLEX_UNIT_PX is needed because getTextSize returned pixels; the one-argument
		// setTextSize would read the value as sp.
		holder.FittingName.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);}
		
		// Selection is kept per position and copied onto the holder when the row is bound.
		holder.isSelected = selected.get(position);
		holder.btn.setBackgroundResource(holder.isSelected ? R.drawable.fitting_bg_selected : R.drawable.fitting_bg_normal);
		holder.FittingName.setTextColor(context.getResources().getColor(holder.isSelected ? R.color.k : R.color.d));
		holder.SelectedImg.setVisibility(holder.isSelected ? View.VISIBLE : View.INVISIBLE);
		// A final copy lets the click listener reach the holder of the recycled row it is attached
		// to.
		final ViewHolder clickedHolder = holder;
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is redrawn in place without calling notifyDataSetChanged.
				if(!clickedHolder.isSelected){
					clickedHolder.btn.setBackgroundResource(R.drawable.fitting_bg_selected);
					clickedHolder.FittingName.setTextColor(context.getResources().getColor(R.color.k));
					clickedHolder.SelectedImg.setVisibility(View.VISIBLE);
					clickedHolder.isSelected=true;
				}else{
					clickedHolder.btn.setBackgroundResource(R.drawable.fitting_bg_normal);
					clickedHolder.FittingName.setTextColor(context.getResources().getColor(R.color.d));
					clickedHolder.SelectedImg.setVisibility(View.INVISIBLE);
					clickedHolder.isSelected=false;
				}
				// Written back so that a later rebind of this position shows the same state.
				selected.put(position, clickedHolder.isSelected);
				// The listener must be set before the first tap, because nothing checks it for
				// null.
				listener.onFittingOnClick(position, clickedHolder.isSelected);
				
				
			}
		});
		return convertView;
	}
	class ViewHolder {
		 LinearLayout btn;
		 TextView FittingName;
		 boolean isSelected;
		 float defaultTextSize;
		 ImageView SelectedImg;
	}

}
