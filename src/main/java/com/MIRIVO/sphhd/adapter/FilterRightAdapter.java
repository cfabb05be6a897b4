/*
 * Lists filter cells, each with a name and a tick that is shown when the cell's tmpSel flag is
 * set. The flag lives on the FilterCellBean objects, so cleanState and changeArrowState change the
 * shared beans and then redraw.
 */
package com.MIRIVO.sphhd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.FilterCellBean;

import java.util.List;

/**
 * 分类二级列表适配器 
 */
public class FilterRightAdapter extends FatherBaseAdapter{
	private List<FilterCellBean> data;

	public FilterRightAdapter(List<FilterCellBean> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	/**
	 * Returns false only for a null list; an empty list still returns true.
	 */
	public boolean cleanState(){
        if(data != null){
            for(FilterCellBean fcb : data){
                fcb.setTmpSel(false);
            }
            this.notifyDataSetChanged();
            return true;
        }
		return false;
	}
	
	/**
	 * Flips the flag of one cell; data must be non-null and the position in range.
	 */
	public void changeArrowState(int position){
		data.get(position).setTmpSel(!data.get(position).isTmpSel());
		this.notifyDataSetChanged();
	}
	
	@Override
	public FilterCellBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_right_item, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.filter_right_item_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.filter_right_item_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(getItem(position).getName());
        // INVISIBLE keeps the tick's space in the row whether or not the cell is selected.
        if(getItem(position).isTmpSel()){
            holder.iv.setVisibility(View.VISIBLE);
        }else{
            holder.iv.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}
	static class ViewHolder{
		ImageView iv;
		TextView tv;
	}
}
