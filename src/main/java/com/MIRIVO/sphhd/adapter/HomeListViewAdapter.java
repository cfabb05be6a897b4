/*
 * Feeds a home-page list that shows second-hand products two per row, or a single error row when a
 * load fails. Callers push data through the refresh and addItem methods; getCount and getView then
 * read the shared list, isSucc, errText and typeId fields to decide how many rows to show and
 * which layout to inflate. Each product row binds a left bean at index position*2 and, if present,
 * a right bean at position*2+1. Clicks on a half open the product detail screen, and the heart
 * button toggles the like state through a network request and a broadcast.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.AllTypeAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.bean.HomeSecondHandListBean;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 新首页
 */
public class HomeListViewAdapter extends FatherBaseAdapter {
	/**
	 * Flat list of products, read in pairs per row. It may be null: then no product rows are
	 * shown, or a single error row if isSucc is false.
	 */
	private List<HomeSecondHandListBean> list;
	private Context context;
	/**
	 * Adapter-wide switch between the product layout and the error layout. It applies to every row
	 * at once, not per position.
	 */
	private boolean isSucc = true;
	/**
	 * Message shown in the error row. Only read when isSucc is false.
	 */
	private String errText;
	/**
	 * Selects the error row variant; "2" adds an action button. Only the four-argument refresh
	 * that takes a String sets it, so other refresh calls keep the last value.
	 */
	private String typeId;
	
	public HomeListViewAdapter(Context context, List<HomeSecondHandListBean> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// With a null list, a failed load still yields one row so the error layout can be drawn,
		// while a successful empty load yields none.
		if (list == null) {
			if (isSucc)
				return 0;
			else
				return 1;
		}
		
		// 每行显示两个商品
		return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
	}
    /**
    *
    * 刷新原数据清除错误标志
    */
	public void refresh(List<HomeSecondHandListBean> list)
	{
		// Only the error flag is reset here; errText and typeId keep their earlier values, but
		// they are not shown while isSucc is true.
		isSucc = true;
		this.list = list;
		this.notifyDataSetChanged();
	}
	/**
	 * 刷新原数据，并增加错误标志
	 * @param list
	 * @param isSucc
	 * @param errText
	 */
	public void refresh(List<HomeSecondHandListBean> list,boolean isSucc,String errText)
	{
		this.list = list;
		this.isSucc = isSucc;
		this.errText = errText;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 跳转按钮请求
	 * 刷新原数据，并增加错误标志、及跳转按钮
	 * @param list
	 * @param isSucc
	 * @param errText
	 */
	public void refresh(List<HomeSecondHandListBean> list,boolean isSucc,String errText,String typeId)
	{
		// typeId is stored before delegating so that the notifyDataSetChanged inside the delegate
		// already sees the new value.
		this.typeId = typeId;
		refresh(list, isSucc, errText, true);
	}
	
	/**
	 * 刷新原数据，并增加错误标志、及是否需要点击按钮
	 * @param list
	 * @param isSucc
	 * @param errText
	 */
	public void refresh(List<HomeSecondHandListBean> list,boolean isSucc,String errText,boolean isNeedClick)
	{
		// The isNeedClick argument is not read; this does the same as the three-argument refresh.
		this.list = list;
		this.isSucc = isSucc;
		this.errText = errText;
		this.notifyDataSetChanged();
	}
	
	public void addItem(List<HomeSecondHandListBean> list){
		// Creates the backing list lazily so that appending works after a refresh with null.
		// Appended items fill any half-empty last row first, since rows are recomputed from the
		// flat list.
		if(this.list==null){
			this.list = new ArrayList<HomeSecondHandListBean>();
		}
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount(){
		// Must exceed every value getItemViewType returns (1 or 2); ListView requires types below
		// this count.
		return 5;
	}
		
	@Override
	public int getItemViewType(int position){
		// A distinct type per layout keeps ListView from handing an error-row view to a product
		// row (or the reverse), which would break the ViewHolder cast and lookups in getView.
		return isSucc ? 1 : 2;
	}
	
	@Override
	public HomeSecondHandListBean getItem(int position) {
		if (list == null) {
			return null;
		}

		// Indexes the flat list directly by position, unlike getView, which maps row position to
		// position*2 and position*2+1.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new view is inflated only when none is recycled; the holder stored in its tag then
		// caches every child lookup for later reuse.
		if (convertView == null) {
			if(isSucc){
				convertView = LayoutInflater.from(context).inflate(R.layout.secondhand_fragment_child_fragment_item3, parent, false);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_err, parent, false);
			}
			viewHolder = new ViewHolder();
			if(isSucc)
			{
				viewHolder.goodsIvLeft = (ImageView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LpicIv);
				viewHolder.goodsIvRight= (ImageView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RpicIv);
				viewHolder.OldDegreeLeft = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LqualityTv);
				viewHolder.OldDegreeRight=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RqualityTv);
				viewHolder.PriceLeft = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LpriceTv);
				viewHolder.PriceRight=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RpriceTv);
				viewHolder.TitleLeft = (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LdescTv);
				viewHolder.TitleRight= (TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RdescTv);
				viewHolder.leftLinear = (LinearLayout)convertView.findViewById(R.id.secondhand_fragment_child_item3_Llayout);
				viewHolder.rightLinear = (LinearLayout)convertView.findViewById(R.id.secondhand_fragment_child_item3_Rlayout);
				viewHolder.ProductStateLeft=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LSoldStateIv);
				viewHolder.ProductStateRight=(TextView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RSoldStateIv);
				viewHolder.isShandianLeft=(ImageView)convertView.findViewById(R.id.secondhand_fragment_child_item3_LStateIv);
				viewHolder.isShandianRight=(ImageView)convertView.findViewById(R.id.secondhand_fragment_child_item3_RStateIv);
				// The badge size scales with the value Util.getwidth returns. For example, 1080
				// gives 1080*72/750 = 103 px with integer division. One params object is shared by
				// both badges.
				android.widget.FrameLayout.LayoutParams flp = new android.widget.FrameLayout.LayoutParams((Util.getwidth(context)*72)/750, (Util.getwidth(context)*72)/750);
				viewHolder.isShandianLeft.setLayoutParams(flp);
				viewHolder.isShandianRight.setLayoutParams(flp);
				viewHolder.LfavorBtn = (ImageButton) convertView.findViewById(R.id.secondhand_fragment_child_item3_LfavorBtn);
				viewHolder.LoldPriceTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LoldPriceTv);
				// The layout's default color and size are captured once per inflated view.
				// Sold-out rows overwrite them, and the normal branch restores them later when the
				// view is recycled.
				viewHolder.LoldPriceColors = viewHolder.LoldPriceTv.getTextColors();
				viewHolder.LoldPriceSize = viewHolder.LoldPriceTv.getTextSize();
				viewHolder.LsalesOffTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LsalesOffTv);
				
				viewHolder.RfavorBtn = (ImageButton) convertView.findViewById(R.id.secondhand_fragment_child_item3_RfavorBtn);
				viewHolder.RoldPriceTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RoldPriceTv);
				viewHolder.RoldPriceColors = viewHolder.RoldPriceTv.getTextColors();
				viewHolder.RoldPriceSize = viewHolder.RoldPriceTv.getTextSize();
				viewHolder.RsalesOffTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RsalesOffTv);
				
				// Both product images get the same square size, computed once from the phone
				// width.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Util.dip2px(context, (Util.getPhoneWidth(context)-100)/2), Util.dip2px(context, (Util.getPhoneWidth(context)-100)/2));
				viewHolder.goodsIvLeft.setLayoutParams(layoutParams);
				viewHolder.goodsIvRight.setLayoutParams(layoutParams);

			}else
			{
				int height = Util.getHeight(context);
				// Stretches the error row to at least the height Util.getHeight returns, so the
				// single row fills the list area.
				convertView.setMinimumHeight(height);
				viewHolder.errImg = (ImageView)convertView.findViewById(R.id.item_err_img);
				viewHolder.errText = (TextView)convertView.findViewById(R.id.item_err_text);
				viewHolder.errButton = (Button)convertView.findViewById(R.id.item_err_btn);
				viewHolder.errText.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// From here every view is set on each bind, including ones hidden earlier, because
		// recycled views keep whatever state the last row left on them.
		if(isSucc)
		{
			// The row at position p shows items 2p and 2p+1. For 5 items, getCount gives 3 rows,
			// and row 2 shows only item 4 with the right half hidden.
			final HomeSecondHandListBean leftBean = list.get(position*2);
			if(list.size()>position*2+1){
				viewHolder.rightLinear.setVisibility(View.VISIBLE);
				final HomeSecondHandListBean rightBean = list.get(position*2+1);
	
				viewHolder.OldDegreeRight.setText(String.valueOf(rightBean.getDegree())+rightBean.getBrand());
				viewHolder.TitleRight.setText(rightBean.getDesc());
				// Exactly one of the badge image and the state text is shown for state "10" or
				// "8"; any other state hides both.
				if("10".equals(rightBean.getStateId()))
				{
						viewHolder.isShandianRight.setVisibility(View.VISIBLE);
						viewHolder.ProductStateRight.setVisibility(View.INVISIBLE);
				
				}else{
					if("8".equals(rightBean.getStateId()))
					{
						viewHolder.isShandianRight.setVisibility(View.INVISIBLE);
						viewHolder.ProductStateRight.setVisibility(View.VISIBLE);
					}else
					{
						viewHolder.isShandianRight.setVisibility(View.INVISIBLE);
						viewHolder.ProductStateRight.setVisibility(View.INVISIBLE);
					}
					
				}
				
				// The image URL is kept in the view tag, so a recycled view already showing the
				// same URL skips a reload. A view with no tag or a different URL triggers a load.
				if(viewHolder.goodsIvRight.getTag()==null||!((String)viewHolder.goodsIvRight.getTag()).equals(rightBean.getImgUrl())){
					viewHolder.goodsIvRight.setTag(rightBean.getImgUrl());
					imageLoader.displayImage(rightBean.getImgUrl(), viewHolder.goodsIvRight, options);
				}
				
				viewHolder.RfavorBtn.setVisibility(View.VISIBLE);
				// Hidden by default, then shown only for a non-empty discount, so a recycled view
				// does not keep an old discount.
				viewHolder.RsalesOffTv.setVisibility(View.GONE);
				if(rightBean.getDisCount()!=null&&!rightBean.getDisCount().equals(""))
				{
					viewHolder.RsalesOffTv.setVisibility(View.VISIBLE);
					viewHolder.RsalesOffTv.setText(rightBean.getDisCount());
				}
				
				if(rightBean.getOriginalPrice()!=null&&!rightBean.getOriginalPrice().equals(""))
				{
					viewHolder.RoldPriceTv.setVisibility(View.VISIBLE);
					viewHolder.RoldPriceTv.setText("¥ "+rightBean.getOriginalPrice());
				}else
				{
					viewHolder.RoldPriceTv.setVisibility(View.GONE);
				}
				
				if (CommonUtils.isLike(rightBean.getFavor())) {
					viewHolder.RfavorBtn.setImageResource(R.drawable.list_icon_like_h);
				} else {
					viewHolder.RfavorBtn.setImageResource(R.drawable.list_icon_like_n);
				}
				
				// The listener is replaced on each bind so it captures this row's rightBean, not
				// the bean from the view's previous use.
				viewHolder.RfavorBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						handleFavor(viewHolder,context,rightBean,false);
					}
				});
				// Must run after the original-price block above: for state "8" it reuses the
				// old-price view for the sold-out text, overriding the visibility and text just
				// set. setFlags replaces all paint flags, which removes the strike-through.
				if ("8".equals(rightBean.getStateId())) {
					viewHolder.PriceRight.setVisibility(View.GONE);
					viewHolder.RoldPriceTv.setVisibility(View.VISIBLE);
					viewHolder.RoldPriceTv.setText("已售罄");
					viewHolder.RoldPriceTv.setTextColor(context.getResources().getColor(R.color.d));
					viewHolder.RoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					viewHolder.RoldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					viewHolder.RsalesOffTv.setVisibility(View.GONE);
				} else {
					viewHolder.PriceRight.setVisibility(View.VISIBLE);
					viewHolder.PriceRight.setText("¥ "+rightBean.getPrice());
					// Restores strike-through, color and pixel size, undoing any sold-out styling
					// a recycled view may carry. The size uses COMPLEX_UNIT_PX because getTextSize
					// returned pixels.
					viewHolder.RoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					viewHolder.RoldPriceTv.setTextColor(viewHolder.RoldPriceColors);
					viewHolder.RoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.RoldPriceSize);
				}
				
			}else
			{
				// INVISIBLE rather than GONE, so the left half keeps its width when a row has an
				// odd last item.
				viewHolder.rightLinear.setVisibility(View.INVISIBLE);
				viewHolder.RfavorBtn.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.OldDegreeLeft.setText(String.valueOf(leftBean.getDegree())+leftBean.getBrand());
			viewHolder.TitleLeft.setText(leftBean.getDesc());
			if("10".equals(leftBean.getStateId()))
			{
					viewHolder.isShandianLeft.setVisibility(View.VISIBLE);
					viewHolder.ProductStateLeft.setVisibility(View.INVISIBLE);

			}else{
				if("8".equals(leftBean.getStateId()))
				{
					viewHolder.isShandianLeft.setVisibility(View.INVISIBLE);
					viewHolder.ProductStateLeft.setVisibility(View.VISIBLE);

				}else
				{
					viewHolder.isShandianLeft.setVisibility(View.INVISIBLE);
					viewHolder.ProductStateLeft.setVisibility(View.INVISIBLE);
				}
			}
			
			viewHolder.leftLinear.setOnClickListener(new onClickListener(position));
			// Both halves share one listener class, which uses the clicked view's id to decide
			// whether item position*2 or position*2+1 was tapped.
			viewHolder.rightLinear.setOnClickListener(new onClickListener(position));
			
			if(viewHolder.goodsIvLeft.getTag()==null||!((String)viewHolder.goodsIvLeft.getTag()).equals(leftBean.getImgUrl())){
				viewHolder.goodsIvLeft.setTag(leftBean.getImgUrl());
				imageLoader.displayImage(leftBean.getImgUrl(), viewHolder.goodsIvLeft, options);
			}
			viewHolder.LsalesOffTv.setVisibility(View.GONE);
			if(leftBean.getDisCount()!=null && !leftBean.getDisCount().equals(""))
			{
				viewHolder.LsalesOffTv.setVisibility(View.VISIBLE);
				viewHolder.LsalesOffTv.setText(leftBean.getDisCount());
			}
			
			if(leftBean.getOriginalPrice()!=null&&!leftBean.getOriginalPrice().equals(""))
			{
				viewHolder.LoldPriceTv.setVisibility(View.VISIBLE);
				viewHolder.LoldPriceTv.setText("¥ "+leftBean.getOriginalPrice());
			}else
			{
				viewHolder.LoldPriceTv.setVisibility(View.GONE);
			}
			
			if (CommonUtils.isLike(leftBean.getFavor())) {
				viewHolder.LfavorBtn.setImageResource(R.drawable.list_icon_like_h);
			} else {
				viewHolder.LfavorBtn.setImageResource(R.drawable.list_icon_like_n);
			}
			
			viewHolder.LfavorBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					handleFavor(viewHolder,context,leftBean,true);
				}
			});
			if ("8".equals(leftBean.getStateId())) {
				viewHolder.PriceLeft.setVisibility(View.GONE);
				viewHolder.LoldPriceTv.setVisibility(View.VISIBLE);
				viewHolder.LoldPriceTv.setText("已售罄");
				viewHolder.LoldPriceTv.setTextColor(context.getResources().getColor(R.color.d));
				viewHolder.LoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				viewHolder.LoldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				viewHolder.LsalesOffTv.setVisibility(View.GONE);
			} else {
				viewHolder.PriceLeft.setVisibility(View.VISIBLE);
				viewHolder.PriceLeft.setText("¥ "+leftBean.getPrice());
				viewHolder.LoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.LoldPriceTv.setTextColor(viewHolder.LoldPriceColors);
				viewHolder.LoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.LoldPriceSize);
			}
		}else
		{
			viewHolder.errText.setText(errText);
			// Only typeId "2" shows the action button; its label depends on the login state at
			// bind time.
			if("2".equals(typeId))
			{
				if(PreferenceUtils.isLogin(context)){
					viewHolder.errButton.setText("去关注");
				}else{
					viewHolder.errButton.setText("登录");
				}
				viewHolder.errImg.setImageResource(R.drawable.focus_errimg);
				viewHolder.errButton.setVisibility(View.VISIBLE);
				viewHolder.errButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Login is checked again at click time, so a login that happened after
						// binding still leads to AllTypeAct. The cast requires the adapter's
						// context to be an Activity.
						if(PreferenceUtils.isLogin(context)){
							Intent AllTypeIntent = new Intent(context,AllTypeAct.class);
							context.startActivity(AllTypeIntent);
							((Activity) context).overridePendingTransition(
									R.anim.activity_start_int_anim,
									R.anim.activity_start_out_anim);		
						}else
						{
							Intent loginIntent = new Intent(context,LoginActivity.class);
							context.startActivity(loginIntent);
							((Activity) context).overridePendingTransition(
									R.anim.activity_open_in_anim, android.R.anim.fade_out);		
						}
						
					}
				});
			}else{
				// Hides the button and its listener path for every other typeId, including a null
				// one.
				viewHolder.errButton.setVisibility(View.GONE);
				viewHolder.errImg.setImageResource(R.drawable.siaieless3);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Toggles the like state of one product. Without a login, it opens the login screen and
	 * changes nothing. Offline, it shows a toast. Otherwise, it sends the request and then updates
	 * the bean, the button on the given side, and other listeners.
	 */
	private void handleFavor(ViewHolder holder, Context context, HomeSecondHandListBean bean,boolean isLeft) {
		if(!PreferenceUtils.isLogin(context)){
			Intent loginIntent = new Intent(context,LoginActivity.class);
			context.startActivity(loginIntent);
		}else
		{
			if (CommonUtils.isNetWorkConnected(context)) {
				NetController nc = new NetController();
				String[] keys = nc.getStrArr("CustomerID", "LikeType", "ProductID");
				// LikeType carries the target state: "0" when the bean is currently liked and "1"
				// when it is not.
				String[] values = nc.getStrArr(PreferenceUtils.getCustomerID(context), CommonUtils.isLike(bean.getFavor()) ? "0" : "1", bean.getProductId());
				try
				{
					String param = nc.getJsonStr(keys, values);
					// The response is not read here; the local state below is flipped as soon as
					// this call returns without throwing.
					nc.requestNet("Customer/CustomerLikeNotLike", param, null, 0);
					
					// Flipping the bean itself keeps the icon correct when the row is rebound
					// later, since getView reads getFavor each time.
					bean.setFavor(CommonUtils.isLike(bean.getFavor()) ? "0" : "1");
					if(isLeft)
					{
						holder.LfavorBtn.setImageResource(CommonUtils.isLike(bean.getFavor()) ? R.drawable.list_icon_like_h : R.drawable.list_icon_like_n);
					// The heartbeat animation plays only when the product has just become liked,
					// not when it is unliked.
					if (CommonUtils.isLike(bean.getFavor()))
						ViewUtils.playHeartbeatAnimation(holder.LfavorBtn);
					}else
					{
						holder.RfavorBtn.setImageResource(CommonUtils.isLike(bean.getFavor()) ? R.drawable.list_icon_like_h : R.drawable.list_icon_like_n);
						if (CommonUtils.isLike(bean.getFavor()))
							ViewUtils.playHeartbeatAnimation(holder.RfavorBtn);
					}
					
					Intent likeIntent = new Intent("com.MIRIVO.sphhd.action_like");
					likeIntent.putExtra("key_product_id", bean.getProductId());
					likeIntent.putExtra("key_like_state", bean.getFavor());
					// Announces the new state with the product id so other screens holding the
					// same product can update. It is sent only when no exception occurred above.
					context.sendBroadcast(likeIntent);
					
				}catch(UnsupportedEncodingException e)
				{
					// If building the JSON or the request throws, the bean and the icon stay
					// unchanged.
					e.printStackTrace();
				}catch(JSONException e)
				{
					e.printStackTrace();
				}
			} else {
				SToast.showToast(R.string.net_err, context);
			}
		}
		

	}

	/**
	 * Holds the child views of one inflated row. For product rows the error fields stay null; for
	 * error rows the product fields stay null.
	 */
	static class ViewHolder {
		public ImageView goodsIvLeft;
		public TextView OldDegreeLeft;
		public TextView PriceLeft;
		public TextView TitleLeft;
		public ImageView goodsIvRight;
		public TextView OldDegreeRight;
		public TextView PriceRight;
		public TextView TitleRight;
		public ImageView errImg;
		public TextView errText;
		public Button errButton;
		public LinearLayout leftLinear;
		public LinearLayout rightLinear;
		public ImageView isShandianLeft;
		public ImageView isShandianRight;
		public TextView ProductStateLeft;
		public TextView ProductStateRight;
		public ImageButton LfavorBtn;
		public TextView LoldPriceTv;
		public TextView LsalesOffTv;
		public ImageButton RfavorBtn;
		public TextView RoldPriceTv;
		public TextView RsalesOffTv;
		/**
		 * Default old-price color and size, saved at inflate time so sold-out styling can be
		 * undone when the view is reused.
		 */
		public ColorStateList LoldPriceColors;
		public float LoldPriceSize;
		public ColorStateList RoldPriceColors;
		public float RoldPriceSize;
	}
	
	/**
	 * Stores the row position when the row is bound. On click, it reads the flat list at that
	 * moment to find the product id.
	 */
	class onClickListener implements View.OnClickListener{
		
		private int position ;
		public onClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View arg0) {
			// Before any navigation, a history upload runs when Util.isNeedUpHistory accepts the
			// advert id and modular type taken from the hosting Activity's intent extras.
			if(Util.isNeedUpHistory(((Activity)context).getIntent().getStringExtra("key_advertID"), ((Activity)context).getIntent().getStringExtra("key_modularType"))){
				GuestUtil.getInstance().uploadHistory(((Activity)context).getIntent().getStringExtra("key_modularType"), "4", ((Activity)context).getIntent().getStringExtra("key_advertID"),null);
			}
			switch (arg0.getId()) {
			case R.id.secondhand_fragment_child_item3_Llayout:
				// The event name counts items from 1. For row 0, the left half logs Home20_1 and
				// the right half logs Home20_2; for row 3, they log Home20_7 and Home20_8.
				MobclickAgent.onEvent(context, ("Home20_"+(((position+1)*2)-1)));
				MobclickAgent.onEvent(context, "secondhand_ware_detail_total_count");
				Intent intent = new Intent();
				intent.setClass(context, SecondHandWareDetailAct.class);
				// The left half always maps to index position*2, which exists for every row
				// getCount reports.
				intent.putExtra("key_product_id", list.get(position*2).getProductId());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				break;
			case R.id.secondhand_fragment_child_item3_Rlayout:
				MobclickAgent.onEvent(context,("Home20_"+((position+1)*2)));
				MobclickAgent.onEvent(context, "secondhand_ware_detail_total_count");
				Intent newintent = new Intent();
				newintent.setClass(context, SecondHandWareDetailAct.class);
				// The right half is clickable only when it is VISIBLE; getView keeps it INVISIBLE
				// when index position*2+1 does not exist.
				newintent.putExtra(
						"key_product_id",
						list.get(position * 2 + 1).getProductId());
				context.startActivity(newintent);
				((Activity) context).overridePendingTransition(
						R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
				break;
			// Other view ids are ignored; only the two halves get this listener.
			default:
				break;
			}
		}
	}
}
