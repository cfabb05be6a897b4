/*
 * Lists quality grades, one string per row. An entry of the form "name|description" is shown with
 * the name in black, and the row at selPos gets the highlight icon. selPos is fixed at
 * construction, and -1 matches no row.
 */
package com.MIRIVO.sphhd.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

import java.util.List;

/*****
 * 新旧程度
 */
public class QualityAdapter extends BaseAdapter {
	private List<String> objects;
	private int selPos = -1;
	
	public QualityAdapter(List<String> objects,int selPos){
		this.objects = objects;
		this.selPos = selPos;
	}

	@Override
	public int getCount() {
		return objects == null?0:objects.size();
	}

	@Override
	public String getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent,false);
			holder = new ViewHolder();
			holder.tv = (TextView)convertView.findViewById(R.id.item_quality_tv);
			holder.flagIv = (ImageView) convertView.findViewById(R.id.item_quality_flagIv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// entries are "name|description"
		String[] bean = objects.get(position).split("\\|");
		// Entries with exactly two parts are formatted, others are shown as is. The name is coloured black, while the
		// separator and description keep the TextView's own text colour.
		if(bean != null && bean.length == 2){
			 SpannableStringBuilder starWithBuilder = new SpannableStringBuilder(bean[0]);
 			 ForegroundColorSpan starWithSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
 			 starWithBuilder.setSpan(starWithSpan, 0, bean[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  			  
 			 holder.tv.setText(starWithBuilder);
			 // The span is exclusive at both ends, so appended text stays out of the black colour;
			 // "New|unused" shows as "New------unused".
			 holder.tv.append("------");
			 holder.tv.append(bean[1]);
		}else {
			 holder.tv.setText(objects.get(position));
		}
		
		// The icon is set on every bind, so a recycled row never keeps another row's highlight.
		if(selPos == position){
			holder.flagIv.setImageResource(R.drawable.icon_highlight);
		}else {
			holder.flagIv.setImageResource(R.drawable.icon_normal);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView tv;
		ImageView flagIv;
	}

}
