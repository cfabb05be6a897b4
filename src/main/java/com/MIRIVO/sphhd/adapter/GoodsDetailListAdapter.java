/*
 * Lists money records in rows that show the amount, date and type label, reusing each row's views
 * through a ViewHolder kept as the view tag. refresh swaps in a whole new list and redraws it.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.GoodsDetailBean;

import java.util.List;

public class GoodsDetailListAdapter extends BaseAdapter{

	private Context context;
	private List<GoodsDetailBean> list;
	
	public GoodsDetailListAdapter(Context context,List<GoodsDetailBean> list)
	{
		this.context=context;
		this.list=list;
	}
	
	
	
	/**
	 * 替换数据并刷新
	 * @param data
	 */
	public void refresh(List<GoodsDetailBean> data) {
        this.list = data;
        notifyDataSetChanged();
		
	}



	@Override
	public int getCount() {
		return (list==null||list.size()==0)?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Any list that is not empty is indexed directly, so position must be within its size.
		return (list==null||list.size()==0)?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A new row is inflated and its three TextViews are looked up once, then kept in the tag
		// for reuse.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.goods_detail_item, null);
			holder=new ViewHolder();
			holder.money=(TextView) convertView.findViewById(R.id.goods_detail_item_money);
			holder.time=(TextView) convertView.findViewById(R.id.goods_detail_item_time);
			holder.type=(TextView) convertView.findViewById(R.id.goods_detail_item_type);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Sets the amount with a plus sign first, so a record whose type is neither "1" nor "2"
		// still shows its current amount on a reused row.
		holder.money.setText("+ ¥ " + list.get(position).getFinancialMoney());
		holder.time.setText(list.get(position).getOperateDate());
		// Type "1" gets the income label and a plus sign; type "2" gets the withdrawal label, a
		// minus sign and the other colour.
		if ("1".equals(list.get(position).getFinancialType())) {
			holder.type.setText("收入");
			holder.money.setText("+ ¥ " + list.get(position).getFinancialMoney());
			holder.money.setTextColor(context.getResources().getColor(R.color.b));
		}else if("2".equals(list.get(position).getFinancialType())){
			holder.type.setText("提现");
			holder.money.setText("- ¥ " + list.get(position).getFinancialMoney());
			holder.money.setTextColor(context.getResources().getColor(R.color.z));
		}
		return convertView;
	}
	
	
	class ViewHolder{
		public TextView money;
		public TextView time;
		public TextView type;
	}

}
