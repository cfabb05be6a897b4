/*
 * Shows a flat list of second-hand goods as a two-column grid, putting items 2p and 2p+1 into row
 * p. getCount turns the item count into rows, and getView binds each row's halves from the shared
 * data list using the inherited imageLoader and options. Favor buttons call handleFavor, which
 * needs a login and a network connection, sends the toggled like state, flips the bean at once,
 * updates the icon and broadcasts the change. Clicking a half goes through the inner listener,
 * which may upload browsing history and then opens the detail screen. The context must be an
 * Activity, because click handling casts it to one.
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
import com.MIRIVO.sphhd.net.GuestUtil;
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

public class SecondHandListAdapter extends FatherBaseAdapter {
	/**
	 * Flat item list; row p reads indexes 2p and 2p+1. Refresh replaces it.
	 */
	private List<SecondHandListBean> data;
	/**
	 * Used to inflate views, read resources and start activities, and cast to Activity on click,
	 * so it has to be an Activity.
	 */
	private Context context;

	public SecondHandListAdapter(List<SecondHandListBean> data, Context context) {
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rows are the item count divided by two, rounded up: 4 items give 2 rows, 5 items give
		// 5/2+1 = 3 rows. A null or empty list gives 0.
		if (data != null && (data.size() % 2) == 0) {
			return data.size() / 2;
		} else if (data != null && data.size() >= 1) {
			return data.size() / 2 + 1;
		}
		return 0;
	}

	/**
	 * Stores the given list reference in place of the old one and redraws; row count follows from
	 * the new size.
	 */
	public void Refresh(List<SecondHandListBean> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public SecondHandListBean getItem(int position) {
		// Indexes the flat list directly with the given position, not with position*2.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder holder;
		// Inflates a new row only when there is no recycled view, and caches every child view in a
		// holder so reuse skips the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.secondhand_fragment_child_fragment_item3, viewGroup, false);
			holder = new ViewHolder();

			holder.goodsIvLeft = (ImageView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LpicIv);
			holder.goodsIvRight = (ImageView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RpicIv);

			holder.OldDegreeLeft = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LqualityTv);
			holder.OldDegreeRight = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RqualityTv);

			holder.PriceLeft = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LpriceTv);
			holder.PriceRight = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RpriceTv);

			holder.TitleLeft = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LdescTv);
			holder.TitleRight = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RdescTv);

			holder.leftLinear = (LinearLayout) convertView.findViewById(R.id.secondhand_fragment_child_item3_Llayout);
			holder.rightLinear = (LinearLayout) convertView.findViewById(R.id.secondhand_fragment_child_item3_Rlayout);

			holder.ProductStateLeft = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LSoldStateIv);
			holder.ProductStateRight = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RSoldStateIv);

			holder.isShandianLeft = (ImageView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LStateIv);
			holder.isShandianRight = (ImageView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RStateIv);
			// The badge is a square 72/750 of the screen width; a 1080-pixel width gives
			// 1080*72/750 = 103 after integer division. Both badges share one params object.
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Util.getwidth(context) * 72 / 750, Util.getwidth(context) * 72 / 750);
			holder.isShandianLeft.setLayoutParams(flp);
			holder.isShandianRight.setLayoutParams(flp);

			holder.LfavorBtn = (ImageButton) convertView.findViewById(R.id.secondhand_fragment_child_item3_LfavorBtn);
			holder.LoldPriceTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LoldPriceTv);
			// Saves the inflated old-price color and size so a recycled row can get them back
			// after the sold-out styling has overwritten them.
			holder.LoldPriceColors = holder.LoldPriceTv.getTextColors();
			holder.LoldPriceSize = holder.LoldPriceTv.getTextSize();
			holder.LsalesOffTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_LsalesOffTv);

			holder.RfavorBtn = (ImageButton) convertView.findViewById(R.id.secondhand_fragment_child_item3_RfavorBtn);
			holder.RoldPriceTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RoldPriceTv);
			holder.RoldPriceColors = holder.RoldPriceTv.getTextColors();
			// The right side saves the same styling as the left, for the same restore.
			holder.RoldPriceSize = holder.RoldPriceTv.getTextSize();
			holder.RsalesOffTv = (TextView) convertView.findViewById(R.id.secondhand_fragment_child_item3_RsalesOffTv);
			
			// Square goods images with a side of half of (getPhoneWidth minus 100), passed through
			// dip2px, so both columns get equal widths.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					Util.dip2px(context,(Util.getPhoneWidth(context) - 100) / 2),
					Util.dip2px(context,(Util.getPhoneWidth(context) - 100) / 2));
			holder.goodsIvLeft.setLayoutParams(layoutParams);
			holder.goodsIvRight.setLayoutParams(layoutParams);
			
			// Attaches the holder so a recycled view can return it through getTag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 确定左右item
		final SecondHandListBean leftBean = data.get(position * 2);
		// 如果够一行，给右边一半赋值
		if (data.size() > position * 2 + 1) {
			// 显示另一半
			holder.rightLinear.setVisibility(View.VISIBLE);

			// 赋值
			final SecondHandListBean rightBean = data.get(position * 2 + 1);
			// Reaching here means the list holds a right item for this row.
			holder.OldDegreeRight.setText(rightBean.getOldDegree());
			holder.TitleRight.setText(rightBean.getProductTitle());

			// The state ID picks one marker: "10" shows the lightning badge, "08" shows the
			// sold-state text, and any other value or null hides both.
			if ("10".equals(rightBean.getProductStateID())) {
				holder.isShandianRight.setVisibility(View.VISIBLE);
				holder.ProductStateRight.setVisibility(View.INVISIBLE);
			} else if ("08".equals(rightBean.getProductStateID())) {
				holder.isShandianRight.setVisibility(View.INVISIBLE);
				holder.ProductStateRight.setVisibility(View.VISIBLE);
			} else {
				holder.isShandianRight.setVisibility(View.INVISIBLE);
				holder.ProductStateRight.setVisibility(View.INVISIBLE);
			}

			// 图片
			if (holder.goodsIvRight.getTag() == null || !((String) holder.goodsIvRight.getTag()).equals(rightBean.getGoodsImg())) {
				// The tag keeps the URL last loaded into this view, so a recycled row reloads only
				// when the URL differs.
				holder.goodsIvRight.setTag(rightBean.getGoodsImg());
				imageLoader.displayImage(rightBean.getGoodsImg(), holder.goodsIvRight, options);
			}

			// 收藏、销售折扣、原价赋值-右
			holder.RfavorBtn.setVisibility(View.VISIBLE);
			// Reset to GONE first, because a recycled row may still show an earlier item's
			// discount.
			holder.RsalesOffTv.setVisibility(View.GONE);
			if (rightBean.getDiscount() != null && !rightBean.getDiscount().equals("")) {
				holder.RsalesOffTv.setVisibility(View.VISIBLE);
				holder.RsalesOffTv.setText(rightBean.getDiscount());
			}
			if (rightBean.getOriginalPrice() != null && !rightBean.getOriginalPrice().equals("")) {
				holder.RoldPriceTv.setVisibility(View.VISIBLE);
				holder.RoldPriceTv.setText("¥ " + rightBean.getOriginalPrice());
			} else {
				holder.RoldPriceTv.setVisibility(View.GONE);
			}
			
			if (CommonUtils.isLike(rightBean.getLikeState())) {
				holder.RfavorBtn.setImageResource(R.drawable.list_icon_like_h);
			} else {
				holder.RfavorBtn.setImageResource(R.drawable.list_icon_like_n);
			}

			// A fresh listener on each bind captures the current bean, so a recycled button acts
			// on the item now shown.
			holder.RfavorBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleFavor(holder, context, rightBean, false);
				}
			});

			// Sold-out ("已售罄") items reuse the old-price view for that text in color d at 12sp
			// with no strikethrough, and hide the price and the discount.
			if ("08".equals(rightBean.getProductStateID())) {
				holder.PriceRight.setVisibility(View.GONE);
				holder.RoldPriceTv.setVisibility(View.VISIBLE);
				holder.RoldPriceTv.setText("已售罄");
				holder.RoldPriceTv.setTextColor(context.getResources().getColor(R.color.d));
				holder.RoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.RoldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				holder.RsalesOffTv.setVisibility(View.GONE);
			} else {
				// setFlags replaces every paint flag, so strikethrough is set again here after a
				// sold-out bind cleared it. The size was saved in pixels, so it is restored with
				// COMPLEX_UNIT_PX.
				holder.RoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.RoldPriceTv.setTextColor(holder.RoldPriceColors);
				holder.RoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.RoldPriceSize);
				holder.PriceRight.setVisibility(View.VISIBLE);
				holder.PriceRight.setText("¥ " + rightBean.getGoodsPrice());
			}

		} else {
			// A last row with an odd count has no right item: with 5 items, row 2 asks for index 5
			// and fails the size check. INVISIBLE keeps its space, so the left item stays half
			// width.
			holder.rightLinear.setVisibility(View.INVISIBLE);
			holder.RfavorBtn.setVisibility(View.INVISIBLE);
		}

		// The left item always exists, because getCount makes 2p smaller than the size.
		holder.OldDegreeLeft.setText(leftBean.getOldDegree());
		holder.TitleLeft.setText(leftBean.getProductTitle());

		// 闪电标志
		if ("10".equals(leftBean.getProductStateID())) {
			holder.isShandianLeft.setVisibility(View.VISIBLE);
			holder.ProductStateLeft.setVisibility(View.INVISIBLE);
		} else if ("08".equals(leftBean.getProductStateID())) {
			holder.isShandianLeft.setVisibility(View.INVISIBLE);
			holder.ProductStateLeft.setVisibility(View.VISIBLE);
		} else {
			holder.isShandianLeft.setVisibility(View.INVISIBLE);
			holder.ProductStateLeft.setVisibility(View.INVISIBLE);
		}

		// 点击
		holder.leftLinear.setOnClickListener(new onClickListener(position));
		holder.rightLinear.setOnClickListener(new onClickListener(position));

		// 图片
		if (holder.goodsIvLeft.getTag() == null || !((String) holder.goodsIvLeft.getTag()).equals(leftBean.getGoodsImg())) {
			// Same URL-tag check as the right image.
			holder.goodsIvLeft.setTag(leftBean.getGoodsImg());
			imageLoader.displayImage(leftBean.getGoodsImg(), holder.goodsIvLeft, options);
		}

		// 收藏、销售折扣、原价赋值-左
		holder.LsalesOffTv.setVisibility(View.GONE);
		// The left discount view was already reset to GONE for a recycled row; it is shown only
		// for a non-empty discount.
		if (leftBean.getDiscount() != null && !leftBean.getDiscount().equals("")) {
			holder.LsalesOffTv.setVisibility(View.VISIBLE);
			holder.LsalesOffTv.setText(leftBean.getDiscount());
		}
		if (leftBean.getOriginalPrice() != null && !leftBean.getOriginalPrice().equals("")) {
			holder.LoldPriceTv.setVisibility(View.VISIBLE);
			holder.LoldPriceTv.setText("¥ " + leftBean.getOriginalPrice());
		} else {
			holder.LoldPriceTv.setVisibility(View.GONE);
		}
		if (CommonUtils.isLike(leftBean.getLikeState())) {
			holder.LfavorBtn.setImageResource(R.drawable.list_icon_like_h);
		} else {
			holder.LfavorBtn.setImageResource(R.drawable.list_icon_like_n);
		}

		holder.LfavorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleFavor(holder, context, leftBean, true);
			}
		});

		// Same sold-out versus normal styling as the right half, using the left's saved color and
		// size.
		if ("08".equals(leftBean.getProductStateID())) {
			holder.PriceLeft.setVisibility(View.GONE);
			holder.LoldPriceTv.setVisibility(View.VISIBLE);
			holder.LoldPriceTv.setText("已售罄");
			holder.LoldPriceTv.setTextColor(context.getResources().getColor(R.color.d));
			holder.LoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			holder.LoldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			holder.LsalesOffTv.setVisibility(View.GONE);
		} else {
			holder.LoldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.LoldPriceTv.setTextColor(holder.LoldPriceColors);
			holder.LoldPriceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.LoldPriceSize);
			holder.PriceLeft.setVisibility(View.VISIBLE);
			holder.PriceLeft.setText("¥ " + leftBean.getGoodsPrice());
		}

		return convertView;
	}

	/**
	 * Without a login it only opens LoginActivity. With a login and a network, it sends LikeType
	 * "0" when the item is liked now and "1" when it is not, which is the opposite state, along
	 * with the customer and product IDs.
	 */
	private void handleFavor(ViewHolder holder, Context context, SecondHandListBean bean, boolean isleft) {
		if (!PreferenceUtils.isLogin(context)) {
			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			if (CommonUtils.isNetWorkConnected(context)) {
				NetController c = new NetController();
				String[] keyArr = c.getStrArr("CustomerID", "LikeType", "ProductID");
				String[] valArr = c.getStrArr(PreferenceUtils.getCustomerID(context), CommonUtils.isLike(bean.getLikeState()) ? "0" : "1",
						bean.getProductID());
				try {
					String jsonStr = c.getJsonStr(keyArr, valArr);
					c.requestNet("Customer/CustomerLikeNotLike", jsonStr, null, 0);
					// The bean flips right after requestNet returns; no reply is checked here.
					bean.setLikeState(CommonUtils.isLike(bean.getLikeState()) ? "0" : "1");

					// isleft chooses which button's icon and animation to update.
					if (isleft) {
						holder.LfavorBtn.setImageResource(!CommonUtils.isLike(bean.getLikeState()) ? R.drawable.list_icon_like_n
								: R.drawable.list_icon_like_h);
						// The heartbeat animation plays only when the item becomes liked.
						if (CommonUtils.isLike(bean.getLikeState())) {
							ViewUtils.playHeartbeatAnimation(holder.LfavorBtn);
						}
					} else {
						holder.RfavorBtn.setImageResource(!CommonUtils.isLike(bean.getLikeState()) ? R.drawable.list_icon_like_n
								: R.drawable.list_icon_like_h);
						if (CommonUtils.isLike(bean.getLikeState())) {
							ViewUtils.playHeartbeatAnimation(holder.RfavorBtn);
						}
					}

					// Sends the product id and new like state to receivers registered for this
					// action.
					Intent intent = new Intent("com.MIRIVO.sphhd.action_like");
					intent.putExtra("key_product_id", bean.getProductID());
					intent.putExtra("key_like_state", bean.getLikeState());
					context.sendBroadcast(intent);
				} catch (UnsupportedEncodingException e) {
					// If building the JSON or the request throws, the bean, icon and broadcast
					// stay unchanged.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no network nothing is sent and the state stays as it was.
				SToast.showToast(R.string.net_err, context);
			}
		}
	}

	/**
	 * Holds the views of one two-item row; the L/Left and R/Right prefixes mark the column.
	 */
	static class ViewHolder {
		public ImageView goodsIvLeft;
		public TextView OldDegreeLeft;
		public TextView PriceLeft;
		public TextView TitleLeft;
		public LinearLayout leftLinear;

		public ImageView goodsIvRight;
		public TextView OldDegreeRight;
		public TextView PriceRight;
		public TextView TitleRight;
		public LinearLayout rightLinear;

		public TextView ProductStateLeft;

		public TextView ProductStateRight;

		public ImageView isShandianLeft;
		public ImageView isShandianRight;

		public ImageButton LfavorBtn;
		public TextView LoldPriceTv;
		public TextView LsalesOffTv;

		public ImageButton RfavorBtn;
		public TextView RoldPriceTv;
		public TextView RsalesOffTv;
		/**
		 * The inflated old-price styling, captured once per row view and restored for items that
		 * are not sold out.
		 */
		public ColorStateList LoldPriceColors;
		public float LoldPriceSize;
		public ColorStateList RoldPriceColors;
		public float RoldPriceSize;
	}

	/**
	 * Holds the row index; each half is resolved at click time from the view id.
	 */
	class onClickListener implements View.OnClickListener {
		private int position;

		public onClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Uploads history with the module type, "4" and the advert ID from the hosting
			// Activity's intent, but only when Util.isNeedUpHistory accepts those extras.
			if (Util.isNeedUpHistory(((Activity) context).getIntent().getStringExtra("key_advertID"),
					((Activity) context).getIntent().getStringExtra("key_modularType"))) {
				GuestUtil.getInstance().uploadHistory(((Activity) context).getIntent().getStringExtra("key_modularType"), "4",
						((Activity) context).getIntent().getStringExtra("key_advertID"), null);
			}

			Intent intent;
			switch (v.getId()) {
			case R.id.secondhand_fragment_child_item3_Llayout:
				// Event names count items from 1: row 0 left is "Home20_1", row 2 left is
				// "Home20_5", and the right item of row p gets (p+1)*2.
				MobclickAgent.onEvent(context, "Home20_" + ((position + 1) * 2 - 1));
				MobclickAgent.onEvent(context, "secondhand_ware_detail_total_count");

				intent = new Intent();
				intent.setClass(context, SecondHandWareDetailAct.class);
				// Reads the list at click time, so it uses whatever list Refresh last set.
				intent.putExtra("key_product_id", data.get(position * 2).getProductID());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				break;
			case R.id.secondhand_fragment_child_item3_Rlayout:
				MobclickAgent.onEvent(context, "Home20_" + (position + 1) * 2);
				MobclickAgent.onEvent(context, "secondhand_ware_detail_total_count");

				intent = new Intent();
				intent.setClass(context, SecondHandWareDetailAct.class);
				intent.putExtra("key_product_id", data.get(position * 2 + 1).getProductID());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				break;
			// Clicks from any other view do nothing.
			default:
				break;
			}
		}
	}
}
