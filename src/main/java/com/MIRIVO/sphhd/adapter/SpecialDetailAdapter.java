/*
 * getItemViewType picks one of five row kinds. ProductBean is tested first, then type "2", "3" and
 * "4", and anything else is an image row. getView inflates the matching layout only for a new
 * view. It stores that kind's views in a ViewHolder and then binds the bean. The list view
 * recycles a view only for rows of the same kind, and that is what keeps the partly filled holders
 * consistent. refreshData replaces the list and loadMore appends to it.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.bean.ProductBean;
import com.MIRIVO.sphhd.bean.SpecialDetailBean;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.Util;

import java.util.ArrayList;

/**
 * 专题详情列表：
 * "1" 栏目图片、"5" 品牌图片（高度按 ratio）、"2" 文字广告、"3" 单个商品、"4" 最新推荐标题，
 * 以及 ProductBean（type 为空）一行两个商品。点击在这里处理：protocalUrl 交给 AdsUtil，两列商品进入闲置详情。
 */
public class SpecialDetailAdapter extends FatherBaseAdapter {
	/**
	 * These values serve as the list view's per-type recycle indices. They must stay in
	 * 0..getViewTypeCount-1, so adding a kind means raising getViewTypeCount too.
	 */
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_PRODUCT = 2;
	private static final int TYPE_TITLE = 3;
	private static final int TYPE_DOUBLE = 4;

	private ArrayList<SpecialDetailBean> list;

	/**
	 * Starting with an empty list lets loadMore append before any refreshData call.
	 */
	public SpecialDetailAdapter() {
		list = new ArrayList<SpecialDetailBean>();
	}

	public void refreshData(ArrayList<SpecialDetailBean> list) {
		// The reference is kept, so a later loadMore appends into the caller's list. loadMore
		// needs this list to be non-null.
		this.list = list;
		notifyDataSetChanged();
	}

	public void loadMore(ArrayList<SpecialDetailBean> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public SpecialDetailBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getViewTypeCount() {
		// There is one count for each of the five TYPE constants.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		SpecialDetailBean bean = getItem(position);
		// ProductBean is tested before the type string, so its type value is never read.
		if (bean instanceof ProductBean) {
			return TYPE_DOUBLE;
		} else if ("2".equals(bean.getType())) {
			return TYPE_TEXT;
		} else if ("3".equals(bean.getType())) {
			return TYPE_PRODUCT;
		} else if ("4".equals(bean.getType())) {
			return TYPE_TITLE;
		}
		// Covers "1", "5", null and any other value.
		return TYPE_IMAGE;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Context comes from the parent, so no context field is needed and clicks start activities
		// from it.
		final Context context = parent.getContext();
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			if (type == TYPE_DOUBLE) {
				convertView = inflater.inflate(R.layout.secondhand_fragment_child_fragment_item3, parent, false);
				// One row holds two products. The left and right holders bind the L and R ids
				// inside the same inflated layout.
				holder.left = new ProductHolder(convertView, R.id.secondhand_fragment_child_item3_Llayout,
						R.id.secondhand_fragment_child_item3_LpicIv, R.id.secondhand_fragment_child_item3_LqualityTv,
						R.id.secondhand_fragment_child_item3_LdescTv, R.id.secondhand_fragment_child_item3_LpriceTv,
						R.id.secondhand_fragment_child_item3_LSoldStateIv, R.id.secondhand_fragment_child_item3_LfavorBtn);
				holder.right = new ProductHolder(convertView, R.id.secondhand_fragment_child_item3_Rlayout,
						R.id.secondhand_fragment_child_item3_RpicIv, R.id.secondhand_fragment_child_item3_RqualityTv,
						R.id.secondhand_fragment_child_item3_RdescTv, R.id.secondhand_fragment_child_item3_RpriceTv,
						R.id.secondhand_fragment_child_item3_RSoldStateIv, R.id.secondhand_fragment_child_item3_RfavorBtn);
			} else if (type == TYPE_PRODUCT) {
				convertView = inflater.inflate(R.layout.special_detail_product_item, parent, false);
				holder.imgIv = (ImageView) convertView.findViewById(R.id.special_detail_product_item_imgIv);
				holder.titleTv = (TextView) convertView.findViewById(R.id.special_detail_product_item_titleTv);
				holder.degreeTv = (TextView) convertView.findViewById(R.id.special_detail_product_item_degreeTv);
				holder.priceTv = (TextView) convertView.findViewById(R.id.special_detail_product_item_priceTv);
			} else if (type == TYPE_TEXT || type == TYPE_TITLE) {
				convertView = inflater.inflate(R.layout.special_detail_text_item, parent, false);
				holder.titleTv = (TextView) convertView.findViewById(R.id.special_detail_text_item_tv);
			} else {
				convertView = inflater.inflate(R.layout.item_imageview_special, parent, false);
				holder.imgIv = (ImageView) convertView.findViewById(R.id.item_imageView_special);
				// FIT_XY stretches the image to the height set at bind time, ignoring its own
				// aspect ratio.
				holder.imgIv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// A holder fills only the fields of its own kind and the others stay null. This works
			// only because a recycled view always comes back for the same type.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SpecialDetailBean bean = getItem(position);
		if (type == TYPE_DOUBLE) {
			ProductBean pb = (ProductBean) bean;
			holder.left.bind(context, pb.getLeftProductId(), pb.getLeftImgUrl(), pb.getLeftDegree(), pb.getLeftBrand(),
					pb.getLeftDesc(), pb.getLeftPrice(), pb.getLeftStateId());
			holder.right.bind(context, pb.getRightProductId(), pb.getRightImgUrl(), pb.getRightDegree(),
					pb.getRightBrand(), pb.getRightDesc(), pb.getRightPrice(), pb.getRightStateId());
			// Double rows return early with no row listener, because each side sets its own
			// listener in ProductHolder.bind.
			return convertView;
		}
		if (type == TYPE_TITLE) {
			holder.titleTv.setText("最新推荐");
			holder.titleTv.setTextColor(Color.BLACK);
			// Title rows have no click action.
			convertView.setOnClickListener(null);
			return convertView;
		}
		if (type == TYPE_TEXT) {
			holder.titleTv.setText(bean.getDesc());
			try {
				// A missing or malformed colour string makes parseColor throw, and the row falls
				// back to black.
				holder.titleTv.setTextColor(Color.parseColor(bean.getFontColor()));
			} catch (Exception e) {
				holder.titleTv.setTextColor(Color.BLACK);
			}
		} else if (type == TYPE_PRODUCT) {
			imageLoader.displayImage(bean.getImgUrl(), holder.imgIv, options);
			holder.titleTv.setText(bean.getTitleName());
			holder.degreeTv.setText(bean.getDegree());
			holder.priceTv.setText("¥ " + bean.getPrice());
		} else {
			// 高度 = 屏幕宽 / ratio，ratio 为 0 时用默认高度 300
			int height = bean.getRatio() != 0 ? (int) (Util.getwidth(context) / bean.getRatio()) : 300;
			// Applies the height from the line above. With a screen width of 1080 and a ratio of
			// 2.0 the height is 540 pixels; a ratio of 0 gives 300 pixels.
			holder.imgIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			imageLoader.displayImage(bean.getImgUrl(), holder.imgIv, options);
		}
		// Text, product and image rows share this listener. It does nothing when protocalUrl is
		// null or empty, or when AdsUtil returns no intent.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.getProtocalUrl() != null && !bean.getProtocalUrl().equals("")) {
					Intent intent = AdsUtil.go2NextAct(context, Uri.parse(bean.getProtocalUrl()));
					if (intent != null) {
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	/** 两列商品中的一边 */
	class ProductHolder {
		/**
		 * These views belong to one side of a two-product row.
		 */
		LinearLayout layout;
		ImageView picIv;
		TextView degreeTv, descTv, priceTv, soldTv;

		/**
		 * Every view is found under the shared row root by the id given for this side. Both sides
		 * hide their favourite button once, at construction.
		 */
		ProductHolder(View root, int layoutId, int picId, int degreeId, int descId, int priceId, int soldId, int favorId) {
			layout = (LinearLayout) root.findViewById(layoutId);
			picIv = (ImageView) root.findViewById(picId);
			degreeTv = (TextView) root.findViewById(degreeId);
			descTv = (TextView) root.findViewById(descId);
			priceTv = (TextView) root.findViewById(priceId);
			soldTv = (TextView) root.findViewById(soldId);
			((ImageButton) root.findViewById(favorId)).setVisibility(View.GONE);
		}

		void bind(final Context context, final String productId, String imgUrl, String degree, String brand,
				String desc, String price, String stateId) {
			// 奇数个商品时最后一行右边为空
			if (productId == null) {
				// INVISIBLE keeps the empty side's space, so the row layout does not shift.
				layout.setVisibility(View.INVISIBLE);
				return;
			}
			// The side is made visible again, because a recycled row may have hidden it for an odd
			// last product.
			layout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(imgUrl, picIv, options);
			// Degree and brand are joined with no separator, and a null part becomes empty. Degree
			// "A" with brand "B" gives "AB", and a null degree gives "B".
			degreeTv.setText((degree == null ? "" : degree) + (brand == null ? "" : brand));
			descTv.setText(desc);
			priceTv.setText("¥ " + price);
			// The soldTv label shows only for stateId "8" and is INVISIBLE otherwise, so the
			// layout does not shift.
			soldTv.setVisibility("8".equals(stateId) ? View.VISIBLE : View.INVISIBLE);
			// A new listener on each bind makes a recycled side open the product it shows now.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SecondHandWareDetailAct.class);
					intent.putExtra("key_product_id", productId);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Only the fields for the row's kind are set: imgIv for image rows, titleTv for text and title
	 * rows, imgIv, titleTv, degreeTv and priceTv for single products, and left and right for
	 * two-product rows.
	 */
	class ViewHolder {
		ImageView imgIv;
		TextView titleTv, degreeTv, priceTv;
		ProductHolder left, right;
	}
}
