/*
 * Shows a list of second-hand products two to a row, so row r pairs the items at flat indexes 2r
 * and 2r+1, and getCount halves the list size, rounding up. getView fills a cached ViewHolder for
 * both cells. Before each bind it resets every view that a branch may change, so a recycled row
 * keeps nothing from an earlier item. It hides the right cell when the row has only one item.
 * Tapping a cell opens the detail screen for that item; tapping a heart runs handleFavor, which
 * sends a like or unlike request, flips the bean's like state, redraws the icon and broadcasts the
 * change.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.bean.SecondHandListBean;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;

public class PersonalSpaceListAdapter extends FatherBaseAdapter{
	
	/**
	 * Flat product list stored as given; Refresh replaces it and every row reads from it by 2r and
	 * 2r+1.
	 */
	private List<SecondHandListBean> data;
	/**
	 * Used for inflating, resources and starting activities; onClickListener casts it to Activity,
	 * so it must be an Activity when a cell is tapped.
	 */
	private Context context; 

	public PersonalSpaceListAdapter(List<SecondHandListBean> data,Context context){
		 this.data=data;
		 this.context=context;
	}
	
	@Override
	public int getCount() {
		// two items per row
		if(data!=null&&data.size()%2==0){
            // An even size fills every row: 6 items give 3 rows.
            return data.size()/2;
        }else if(data!=null){
            // An odd size adds a last row with only a left item: 7 items give 3 + 1 = 4 rows.
            return data.size()/2+1;
        }else {
            // A null list shows no rows, and getView is then never called.
            return 0;
        }
	}
	
	/**
	 * 刷新数据
	 * @param data
	 */
	public void Refresh(List<SecondHandListBean> data){   
		this.data=data;
		// The row count and row contents are recomputed from the new list on the redraw this
		// triggers.
		this.notifyDataSetChanged();
	}

	@Override
	public SecondHandListBean getItem(int position) {
		// This indexes the flat list, not rows: for row 2 it returns item 2, not items 4 and 5.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ViewHolder holder;
		if(convertView==null){
			// Inflation, view lookups and image sizing happen once per row view; later binds reuse
			// them through the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.secondhand_fragment_child_fragment_item3,root,false); 
							
			holder = new ViewHolder();
			
			holder.goodsIvLeft = (ImageView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LpicIv);
			holder.goodsIvRight = (ImageView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RpicIv);
            holder.OldDegreeLeft=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LqualityTv);
            holder.OldDegreeRight=(TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RqualityTv);
            holder.PriceLeft=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LpriceTv);
            holder.PriceRight=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RpriceTv);
            holder.TitleLeft=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LdescTv);
            holder.TitleRight=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RdescTv);
            holder.leftLinear =(LinearLayout)convertView.findViewById(R.id.secondhand_fragment_child_item3_Llayout);
            holder.rightLinear=(LinearLayout)convertView.findViewById(R.id.secondhand_fragment_child_item3_Rlayout);
            holder.ProductStateLeft=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LSoldStateIv);
            holder.ProductStateRight=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RSoldStateIv);
            holder.isShandianLeft=(ImageView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LStateIv);
            holder.isShandianRight=(ImageView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RStateIv);
			
            holder.LfavorBtn = (ImageButton)convertView.findViewById(R.id.secondhand_fragment_child_item3_LfavorBtn);
            holder.LoldPriceTv = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LoldPriceTv);
            // The default colour and pixel size are saved so each bind can restore them after a
            // state "08" item restyled this view.
            holder.LoldPriceColors = holder.LoldPriceTv.getTextColors();
            holder.LoldPriceSize = holder.LoldPriceTv.getTextSize();
            holder.LsalesOffTv = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LsalesOffTv);
            // Strike-through marks the old price as crossed out; binds set it again because the
            // "08" branch clears it.
            holder.LoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  
            
            holder.RfavorBtn = (ImageButton)convertView.findViewById(R.id.secondhand_fragment_child_item3_RfavorBtn);
            holder.RoldPriceTv = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RoldPriceTv);
            holder.RoldPriceColors = holder.RoldPriceTv.getTextColors();
            holder.RoldPriceSize = holder.RoldPriceTv.getTextSize();
            holder.RsalesOffTv = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RsalesOffTv);
            holder.RoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  
            
			// Each image is a square of side (phone width - 100) / 2 passed through dip2px; if
			// getPhoneWidth returns 360, the side is dip2px(context, 130). One params object is
			// shared by both images.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.dip2px(context,(Util.getPhoneWidth(context)-100)/2),
					Util.dip2px(context,(Util.getPhoneWidth(context)-100)/2));
            holder.goodsIvLeft.setLayoutParams(layoutParams);
            holder.goodsIvRight.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		

        // The left item always exists, because getCount only counts rows holding at least one
        // item.
        final SecondHandListBean bean=data.get(position*2);
        // The right cell is bound only when item 2r+1 exists: with 7 items, row 3 holds only index
        // 6.
        if(data.size() > position*2+1) {
            holder.rightLinear.setVisibility(View.VISIBLE);
            final SecondHandListBean finalrightBean = data.get(position*2+1);
            holder.OldDegreeRight.setText( finalrightBean.getOldDegree());
            holder.PriceRight.setText("¥ "+ finalrightBean.getGoodsPrice());
            holder.TitleRight.setText( finalrightBean.getProductTitle());
            // The image view's tag holds the last requested URL, so a rebind with the same URL
            // does not load the image again.
            if (holder.goodsIvRight.getTag() == null || !holder.goodsIvRight.getTag().equals(finalrightBean.getGoodsImg())) {
                holder.goodsIvRight.setTag(finalrightBean.getGoodsImg());
                imageLoader.displayImage(finalrightBean.getGoodsImg(), holder.goodsIvRight, options);
            }
            // The heart and discount are reset here, so a recycled row doesn't keep the previous
            // item's discount or hidden heart.
            holder.RfavorBtn.setVisibility(View.VISIBLE);
            holder.RsalesOffTv.setVisibility(View.GONE);
            if (finalrightBean.getDiscount() != null && finalrightBean.getDiscount().equals("") == false) {
                holder.RsalesOffTv.setVisibility(View.VISIBLE);
                holder.RsalesOffTv.setText(finalrightBean.getDiscount());
            }
            // The old price is hidden and its saved colour and pixel size restored before the
            // branches below may restyle it.
            holder.RoldPriceTv.setVisibility(View.GONE);
            holder.RoldPriceTv.setTextColor(holder.RoldPriceColors);
            holder.RoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.RoldPriceSize);

            // State "10" shows the isShandianRight icon and the price. State "08" hides the price
            // and reuses the old-price view for the 已售罄 label, drawn in a 12sp colour without
            // strike-through, and also hides the discount. Any other state shows only the price.
            if ("10".equals(finalrightBean.getProductStateID())) {
                holder.isShandianRight.setVisibility(View.VISIBLE);
                holder.ProductStateRight.setVisibility(View.INVISIBLE);
                holder.PriceRight.setVisibility(View.VISIBLE);
                holder.PriceRight.setText("¥ " + finalrightBean.getGoodsPrice());
                holder.RoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else if ("08".equals(finalrightBean.getProductStateID())) {
                holder.isShandianRight.setVisibility(View.INVISIBLE);
                holder.ProductStateRight.setVisibility(View.VISIBLE);
                holder.PriceRight.setVisibility(View.GONE);
                holder.RoldPriceTv.setVisibility(View.VISIBLE);
                holder.RoldPriceTv.setText("已售罄");
                holder.RoldPriceTv.setTextColor(context.getResources().getColor(R.color.d));
                holder.RoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                holder.RoldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                holder.RsalesOffTv.setVisibility(View.GONE);
            } else {
                holder.isShandianRight.setVisibility(View.INVISIBLE);
                holder.ProductStateRight.setVisibility(View.INVISIBLE);
                holder.PriceRight.setVisibility(View.VISIBLE);

                holder.PriceRight.setText("¥ " + finalrightBean.getGoodsPrice());
                holder.RoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            // The original price appears in old-price style except for state "08", where that view
            // already holds the label; an original price of "99" shows as "¥ 99".
            if (finalrightBean.getOriginalPrice() != null && finalrightBean.getOriginalPrice().equals("") == false
                    && !"08".equals(finalrightBean.getProductStateID())) {
                holder.RoldPriceTv.setVisibility(View.VISIBLE);
                holder.RoldPriceTv.setText("¥ " + finalrightBean.getOriginalPrice());
            }

            // The heart icon follows the bean's like state as read by CommonUtils.isLike.
            if (CommonUtils.isLike(finalrightBean.getLikeState())) {
                holder.RfavorBtn.setImageResource(R.drawable.list_icon_like_h);
            } else {
                holder.RfavorBtn.setImageResource(R.drawable.list_icon_like_n);
            }
            // The listener is replaced on every bind, so it always acts on this row's current
            // right bean and holder.
            final ViewHolder rightHolder = holder;
            holder.RfavorBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    handleFavor(rightHolder, context, finalrightBean, false);
                }

            });

        }
        else {
            // On a one-item row the right cell is INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            holder.rightLinear.setVisibility(View.INVISIBLE);
            holder.RfavorBtn.setVisibility(View.INVISIBLE);
        }
            holder.OldDegreeLeft.setText(bean.getOldDegree());
            holder.PriceLeft.setText("¥ "+bean.getGoodsPrice());
            holder.TitleLeft.setText(bean.getProductTitle());


            // Both cells share one listener that holds the row index and tells the cells apart by
            // view id. The hidden right cell of a one-item row still gets it, but an INVISIBLE
            // view receives no taps.
            holder.leftLinear.setOnClickListener(new onClickListener(position));
            holder.rightLinear.setOnClickListener(new onClickListener(position));

        if (holder.goodsIvLeft.getTag()==null||!holder.goodsIvLeft.getTag().equals(bean.getGoodsImg())) {
            holder.goodsIvLeft.setTag(bean.getGoodsImg());
            imageLoader.displayImage(bean.getGoodsImg(),holder.goodsIvLeft,options);
        }

            // The left cell repeats the right cell's pattern: reset first, then apply the bean's
            // values.
            holder.LsalesOffTv.setVisibility(View.GONE);
            if (bean.getDiscount() != null && bean.getDiscount().equals("") == false) {
                holder.LsalesOffTv.setVisibility(View.VISIBLE);
                holder.LsalesOffTv.setText(bean.getDiscount());
            }
            holder.LoldPriceTv.setVisibility(View.GONE);
            holder.LoldPriceTv.setTextColor(holder.LoldPriceColors);
            holder.LoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.LoldPriceSize);
            // Unlike the right cell, the original price is applied before the state check, so for
            // state "08" the branch below overwrites it with the label.
            if (bean.getOriginalPrice() != null && bean.getOriginalPrice().equals("") == false) {
                holder.LoldPriceTv.setVisibility(View.VISIBLE);
                holder.LoldPriceTv.setText("¥ " + bean.getOriginalPrice());
                holder.LoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

            if ("10".equals(bean.getProductStateID())) {
                holder.isShandianLeft.setVisibility(View.VISIBLE);
                holder.ProductStateLeft.setVisibility(View.INVISIBLE);
                holder.PriceLeft.setVisibility(View.VISIBLE);
                holder.PriceLeft.setText("¥ " + bean.getGoodsPrice());
            } else if ("08".equals(bean.getProductStateID())) {
                holder.isShandianLeft.setVisibility(View.INVISIBLE);
                holder.ProductStateLeft.setVisibility(View.VISIBLE);
                holder.PriceLeft.setVisibility(View.GONE);
                holder.LoldPriceTv.setVisibility(View.VISIBLE);
                holder.LoldPriceTv.setText("已售罄");
                holder.LoldPriceTv.setTextColor(context.getResources().getColor(R.color.d));
                holder.LoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Setting only anti-aliasing clears the strike-through that was set just above.
                holder.LoldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                holder.LsalesOffTv.setVisibility(View.GONE);
            } else {
                holder.isShandianLeft.setVisibility(View.INVISIBLE);
                holder.ProductStateLeft.setVisibility(View.INVISIBLE);
                holder.PriceLeft.setVisibility(View.VISIBLE);
                holder.PriceLeft.setText("¥ " + bean.getGoodsPrice());
            }

            if (CommonUtils.isLike(bean.getLikeState())) {
                holder.LfavorBtn.setImageResource(R.drawable.list_icon_like_h);
            } else {
                holder.LfavorBtn.setImageResource(R.drawable.list_icon_like_n);
            }

            // As on the right side, the listener is rebound on each bind, so it targets this row's
            // current left bean.
            final ViewHolder leftHolder = holder;
            holder.LfavorBtn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                handleFavor(leftHolder, context, bean, true);


               }
        });

		
		return convertView;
	}

	/**
	 * Without a login it only opens LoginActivity, and without a network it only shows a toast.
	 * Otherwise it sends Customer/CustomerLikeNotLike with LikeType "0" when the bean is liked and
	 * "1" when it is not. Right after the requestNet call it flips the bean's state, redraws the
	 * heart of the cell named by isleft, and plays the heartbeat only when the item becomes liked.
	 * Finally it broadcasts the new state.
	 */
	private void handleFavor(final ViewHolder holder, final Context context, final SecondHandListBean bean, final boolean isleft) {
        if (!PreferenceUtils.isLogin(context)) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        else {
            if (CommonUtils.isNetWorkConnected(context)) {
                NetController nc = new NetController();
                // Keys and values are listed in the same order: CustomerID, LikeType, ProductID.
                String[] keys = nc.getStrArr("CustomerID", "LikeType", "ProductID");
                String[] values = nc.getStrArr(PreferenceUtils.getCustomerID(context),
                        CommonUtils.isLike(bean.getLikeState()) ? "0" : "1", bean.getProductID());

                try {
                    String param = nc.getJsonStr(keys, values);
                    nc.requestNet("Customer/CustomerLikeNotLike", param, null, 0);
                    // The bean is changed in place, so the list keeps the new state when this row
                    // is rebound or redrawn.
                    bean.setLikeState(CommonUtils.isLike(bean.getLikeState()) ? "0" : "1");
                    if (isleft) {
                        holder.LfavorBtn.setImageResource(!CommonUtils.isLike(bean.getLikeState()) ? R.drawable.list_icon_like_n
                                : R.drawable.list_icon_like_h);
                        if (CommonUtils.isLike(bean.getLikeState())) {
                            ViewUtils.playHeartbeatAnimation(holder.LfavorBtn);
                        }
                    }
                    else{
                        holder.RfavorBtn.setImageResource(!CommonUtils.isLike(bean.getLikeState()) ? R.drawable.list_icon_like_n
                                : R.drawable.list_icon_like_h);
                        if (CommonUtils.isLike(bean.getLikeState())) {
                            ViewUtils.playHeartbeatAnimation(holder.RfavorBtn);
                        }
                    }

                    // The intent carries the product id and the already flipped like state.
                    Intent likeIntent = new Intent("com.MIRIVO.sphhd.action_like");
                    likeIntent.putExtra("key_product_id", bean.getProductID());
                    likeIntent.putExtra("key_like_state", bean.getLikeState());
                    context.sendBroadcast(likeIntent);

                } catch (UnsupportedEncodingException e) {
                    // If getJsonStr or requestNet throws either exception, the steps after it are
                    // skipped, so the bean, the icon and the broadcast stay unchanged.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                SToast.showToast(R.string.net_err, context);
            }
        }
    }

    /**
     * Caches the views of both cells, plus the default style of each old-price text captured at
     * inflation, so binds skip lookups and can undo restyling.
     */
    static class ViewHolder{
		public LinearLayout leftLinear;		
		public LinearLayout rightLinear;
        public ImageView goodsIvLeft;  		
        public ImageView goodsIvRight;	
        public ImageView isShandianLeft;//左侧闪电
        public ImageView isShandianRight;//右侧闪电
        public TextView OldDegreeLeft;		
        public TextView OldDegreeRight;
        public TextView PriceLeft;
        public TextView PriceRight;
        public TextView TitleLeft;
        public TextView TitleRight;
        public ImageButton LfavorBtn;
        public TextView LoldPriceTv;
        public TextView LsalesOffTv;

        public ImageButton RfavorBtn;
        public TextView RoldPriceTv;
        public TextView RsalesOffTv;
        public ColorStateList LoldPriceColors;
        public float LoldPriceSize;
        public ColorStateList RoldPriceColors;
        public float RoldPriceSize;
		public TextView ProductStateLeft;
		public TextView ProductStateRight;
	}
	
	
	/**
	 * Opens the detail screen for the tapped cell of row position: the left cell is item 2p and
	 * the right cell is item 2p+1. The Home20_ event numbers are 1-based item positions, so row 2
	 * logs 5 for the left cell and 6 for the right.
	 */
	class onClickListener implements View.OnClickListener{
		private int position;
		
		public onClickListener(int position){
			this.position = position;
		}
		
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.secondhand_fragment_child_item3_Llayout:
                MobclickAgent.onEvent(context,"Home20_"+((position+1)*2-1));
                MobclickAgent.onEvent(context,"secondhand_ware_detail_total_count");//闲置物品主页点击商品
                Intent intent = new Intent();
                intent.setClass(context, SecondHandWareDetailAct.class);
                intent.putExtra("key_product_id",data.get(position*2).getProductID());
                // The transition is set after startActivity; the cast fails if context is not an
                // Activity.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
				break;
            case R.id.secondhand_fragment_child_item3_Rlayout:
                MobclickAgent.onEvent(context,"Home20_"+(position+1)*2);
                MobclickAgent.onEvent(context,"secondhand_ware_detail_total_count");//闲置物品主页点击商品
                Intent newintent = new Intent();
                newintent.setClass(context, SecondHandWareDetailAct.class);
                newintent.putExtra("key_product_id",data.get(position*2+1).getProductID());
                context.startActivity(newintent);
                ((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
                break;

			default:
				break;
			}
			
			
			
		}
	}


}
