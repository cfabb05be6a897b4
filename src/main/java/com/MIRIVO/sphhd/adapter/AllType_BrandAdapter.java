/*
 * Adapter that renders TypeBrandBean rows in three layouts chosen by each bean's type string: "1"
 * is a recommend banner with a row of series cells, "2" is two ad images side by side, and any
 * other value is a brand row with a follow button. Tapping a banner, series or ad image opens
 * whatever Intent AdsUtil.go2NextAct builds from the bean's protocol URL. getItemViewType and
 * getViewTypeCount let the list hand back a recycled view only to a row of the same type, which
 * the shared ViewHolder depends on, because each type fills a different subset of its fields.
 * Follow taps go to handleFocus, which sends the toggle request, flips the bean's flag and the
 * button look right away, and broadcasts the change. imageLoader and options are inherited from
 * the superclass.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.SeriesBean;
import com.MIRIVO.sphhd.bean.TypeBrandBean;
import com.MIRIVO.sphhd.bean.TypeBrand_FocusBean;
import com.MIRIVO.sphhd.bean.TypeBrand_RecommandBean;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class AllType_BrandAdapter extends FatherBaseAdapter {
	private ArrayList<TypeBrandBean> typeBrandList;

	public AllType_BrandAdapter(ArrayList<TypeBrandBean> typeBrandList) {
		this.typeBrandList = typeBrandList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return typeBrandList != null ? typeBrandList.size() : 0;
	}
	
	/**
	 * A null or empty list is ignored, so the current rows stay and no refresh happens.
	 */
	public void refreshData(ArrayList<TypeBrandBean> typeBrandList) {
		if (typeBrandList != null && typeBrandList.size() > 0) {
			this.typeBrandList = typeBrandList;
			notifyDataSetChanged();
		}
	}

	@Override
	public TypeBrandBean getItem(int position) {
		return typeBrandList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		String typeId = getItem(position).getType();
		// Maps "1" to 0, "2" to 1 and any other value to 2, which keeps results within the three
		// types declared by getViewTypeCount. A null type throws here.
		return typeId.equals("1") ? 0 : (typeId.equals("2"))?1:2;
	}

	private View createViewByType(ViewGroup root,int type) {
		LayoutInflater inflater = LayoutInflater.from(root.getContext());
		View view = null;
		switch (type) {
		case 0:
			view = inflater.inflate(R.layout.item_all_type_recommand,root, false);
			break;
		case 1:
			view = inflater.inflate(R.layout.item_all_type, root,false);
			break;
		case 2:
		default:
			view = inflater.inflate(R.layout.item_all_type_focus, root,false);
			break;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup root) {
		ViewHolder holder = null;
		// Only the holder fields for this row's type are set. A recycled view comes back only for
		// the same type, so the holder from getTag has the fields the bind code below uses.
		if (convertView == null) {
			convertView = createViewByType(root,getItemViewType(position));
			holder = new ViewHolder();
			if (getItemViewType(position) == 0) {// 品牌推荐
				holder.titleIv = (ImageView) convertView.findViewById(R.id.item_all_type_recommand_titleIv);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.titleIv.getLayoutParams();
				// The banner height is a third of Util.getwidth, so a width of 1080 gives 360.
				lp.height = Util.getwidth(root.getContext()) / 3;
				holder.titleIv.setLayoutParams(lp);
				holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.item_all_type_recommand_container);				
			}else if (getItemViewType(position) == 1){// 两个大的广告位
				holder.leftIv = (ImageView) convertView.findViewById(R.id.item_all_type_leftIv);
				holder.rightIv = (ImageView) convertView.findViewById(R.id.item_all_type_rightIv);
				LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams)holder.leftIv.getLayoutParams();
				// Each image is half of the width less the gap, divided by 1.86. With a width of
				// 1080 and dip2px giving 30 for 10, this is (1080-30)/2/1.86, which is about 282.
				int height = (int) ((Util.getwidth(root.getContext()) - Util.dip2px(root.getContext(), 10)) / 2.0 / 1.86f);//宽高比为1.86
				leftLp.height = height;
				holder.leftIv.setLayoutParams(leftLp);
				LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams)holder.rightIv.getLayoutParams();
				rightLp.height = height;
				holder.rightIv.setLayoutParams(rightLp);
			}else {//品牌加关注
				holder.topView = convertView.findViewById(R.id.item_all_type_focus_topView);
				holder.sortLetterTv = (TextView) convertView.findViewById(R.id.item_all_type_focus_sortletterTv);
				holder.lineView = convertView.findViewById(R.id.item_all_type_focus_line);
				holder.brandIconIv = (ImageView) convertView.findViewById(R.id.item_all_type_focus_iconIv);
				holder.brandNameTv = (TextView) convertView.findViewById(R.id.item_all_type_focus_brandNameTv);
				holder.focusBtn = (LinearLayout) convertView.findViewById(R.id.item_all_type_focus_focusBtn);
				holder.focusIconIv = (ImageView) convertView.findViewById(R.id.item_all_type_focus_focusIconIv);
				holder.focusStateTv = (TextView) convertView.findViewById(R.id.item_all_type_focus_focusStateTv);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (getItemViewType(position) == 0) {
			// The cast requires every type "1" row to be a TypeBrand_RecommandBean.
			final TypeBrand_RecommandBean tbrBean = (TypeBrand_RecommandBean) getItem(position);
			imageLoader.displayImage(tbrBean.getImgUrl(), holder.titleIv,options);
			holder.titleIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// go2NextAct may return null, and then the tap opens nothing.
					Intent intent = AdsUtil.go2NextAct(root.getContext(), Uri.parse(tbrBean.getProtocalUrl()));
					if (intent != null) {
						root.getContext().startActivity(intent);
					}
				}
			});
			
			// A recycled view may still hold another row's series cells, so the container is
			// emptied before refilling.
			holder.containerLayout.removeAllViews();
			ArrayList<SeriesBean> seriesList = tbrBean.getSeriesList();
			for (int i = 0; i < seriesList.size(); i++) {
				final SeriesBean seriesBean = seriesList.get(i);
				View seriesView = null;
				// Each series cell is inflated once and cached on its bean. Later binds reuse it
				// and first detach it from its old parent, because addView throws
				// IllegalStateException for a view that already has a parent.
				if (seriesBean.getSeriesView() == null) {
					seriesView = LayoutInflater.from(root.getContext()).inflate(R.layout.item_all_type_recommand_cell, null);
					ImageView seriesIv = (ImageView) seriesView.findViewById(R.id.item_all_type_recommand_cell_picIv);
					TextView seriesTv = (TextView) seriesView.findViewById(R.id.item_all_type_recommand_cell_titleTv);
					imageLoader.displayImage(seriesBean.getImgUrl(), seriesIv,options);
					seriesTv.setText(seriesBean.getSeriesTitle());
					seriesIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = AdsUtil.go2NextAct(root.getContext(), Uri.parse(seriesBean.getProtocalUrl()));
							if (intent != null) {
								root.getContext().startActivity(intent);
							}
						}
					});
					seriesBean.setSeriesView(seriesView);
				}else {
					seriesView = seriesBean.getSeriesView();
					if (seriesView.getParent() != null) {
						((ViewGroup) seriesView.getParent()).removeView(seriesView);
					}
				}
				holder.containerLayout.addView(seriesView);
			}
			
		} else if (getItemViewType(position) == 1){
			final TypeBrandBean tbBean = getItem(position);
			imageLoader.displayImage(tbBean.getImgUrl(), holder.leftIv,options);
			holder.leftIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = AdsUtil.go2NextAct(root.getContext(), Uri.parse(tbBean.getProtocalUrl()));
					if (intent != null) {
						root.getContext().startActivity(intent);
					}
				}
			});
			// A null or empty right URL clears the right image and its listener.
			if (tbBean.getRightImgUrl() != null && !tbBean.getRightImgUrl().equals("")) {
				imageLoader.displayImage(tbBean.getRightImgUrl(), holder.rightIv,options);
				holder.rightIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = AdsUtil.go2NextAct(root.getContext(), Uri.parse(tbBean.getRightProtocalUrl()));
						if (intent != null) {
							root.getContext().startActivity(intent);
						}
					}
				});
			} else {
				// A recycled view may still show another row's right image and listener, so both
				// are cleared when there is no right URL.
				holder.rightIv.setImageDrawable(null);
				holder.rightIv.setOnClickListener(null);
			}
		}else {
			// The cast requires every row of any type other than "1" or "2" to be a
			// TypeBrand_FocusBean.
			final TypeBrand_FocusBean tbfBean = (TypeBrand_FocusBean) getItem(position);
			// Hidden by default and shown only for the sort letter "a" in either case, so a
			// recycled row never keeps it by mistake.
			holder.topView.setVisibility(View.GONE);
			if (tbfBean.getSortLetter() != null && !tbfBean.getSortLetter().equals("")) {
				if(tbfBean.getSortLetter().equalsIgnoreCase("a")){
					holder.topView.setVisibility(View.VISIBLE);
				}
				// A row with a sort letter shows the letter heading and hides the divider line,
				// and a row without one does the reverse.
				holder.sortLetterTv.setVisibility(View.VISIBLE);
				holder.lineView.setVisibility(View.GONE);
				holder.sortLetterTv.setText(tbfBean.getSortLetter());
			} else {
				holder.sortLetterTv.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.VISIBLE);
			}
			imageLoader.displayImage(tbfBean.getImgUrl(), holder.brandIconIv,options);
			holder.brandNameTv.setText(tbfBean.getBrandTitle());
			// Uses the same two styles that handleFocus applies after a tap.
			if(CommonUtils.isFocus(tbfBean.getIsFocus())){
				
				holder.focusIconIv.setImageResource(R.drawable.cancel_focus_icon);
				holder.focusStateTv.setText("已关注");
				holder.focusStateTv.setTextColor(Color.parseColor("#ffffff"));
				holder.focusBtn.setBackgroundResource(R.drawable.red_round);
			}else{
				holder.focusIconIv.setImageResource(R.drawable.add_focus_icon);
				holder.focusStateTv.setText("关注");
				holder.focusStateTv.setTextColor(Color.parseColor("#fc655e"));
				holder.focusBtn.setBackgroundResource(R.drawable.red_line_round);
			}
			// A final copy is needed so the click listener can restyle this row's views.
			final ViewHolder focusHolder = holder;
			holder.focusBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleFocus(focusHolder,root.getContext(), tbfBean);
				}
			});
		}
		return convertView;
	}
	
	private void handleFocus(ViewHolder holder,Context context,TypeBrand_FocusBean bean){
		// Users who are not logged in are sent to the login screen, and no request is sent and the
		// bean is left unchanged.
		if (!PreferenceUtils.isLogin(context)) {
			context.startActivity(new Intent(context,LoginActivity.class));
		} else {
			if (CommonUtils.isNetWorkConnected(context)) {
			NetControllerV170 nc = new NetControllerV170();
			String[] keys = nc.getStrArr("brandId", "staters");
			// "staters" carries the negation of the current flag, i.e. the state being requested:
			// a followed brand sends false.
			Object[] values = nc.getObjArr(bean.getBrandId(),
					!CommonUtils.isFocus(bean.getIsFocus()));
			try {
				String param = nc.getParams(keys, values);
				// No listener is passed, and the restyle below happens right after the call
				// without waiting for a reply.
				nc.requestNet("customer/brandConcern", param, null, false,
						false, 0, null);
				// Toggles the stored flag between "1" and "0" so that later binds of this row show
				// the new state.
				bean.setIsFocus(CommonUtils.isFocus(bean.getIsFocus()) ? "0" : "1");
				if(CommonUtils.isFocus(bean.getIsFocus())){
					holder.focusBtn.setBackgroundResource(R.drawable.red_round);
					holder.focusIconIv.setImageResource(R.drawable.cancel_focus_icon);
					holder.focusStateTv.setText("已关注");
					holder.focusStateTv.setTextColor(Color.parseColor("#ffffff"));
					
				}else{
					holder.focusBtn.setBackgroundResource(R.drawable.red_line_round);
					holder.focusIconIv.setImageResource(R.drawable.add_focus_icon);
					holder.focusStateTv.setText("关注");
					holder.focusStateTv.setTextColor(Color.parseColor("#fc655e"));
				}
				// Receivers of com.MIRIVO.sphhd.action_focus get the brand id and its new follow
				// flag.
				Intent intent = new Intent("com.MIRIVO.sphhd.action_focus");
				intent.putExtra("key_brand_id", bean.getBrandId());
				intent.putExtra("key_focus_state", bean.getIsFocus());
				context.sendBroadcast(intent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
				// Without a network connection only the error toast is shown.
				SToast.showToast(R.string.net_err, context);
			}
		}
	}

	/**
	 * Fields are grouped by row type, and only the group for the row's own type is filled.
	 */
	class ViewHolder {
		ImageView titleIv;
		LinearLayout containerLayout;
		
		ImageView leftIv;
		ImageView rightIv;
		
		View topView;
		TextView sortLetterTv;
		View lineView;
		ImageView brandIconIv;
		TextView brandNameTv;
		LinearLayout focusBtn;
		ImageView focusIconIv;
		TextView focusStateTv;
	}
}
