/*
 * Shows the current user's released second-hand listings as rows of the sales_item layout and
 * handles each row's actions. getView fills a recycled ViewHolder from the MyReleaseBean at that
 * position. It wires handlers that open the detail screen, put the listing on or off the shelf
 * through NetController, polish it through NetControllerV170, or pass the edit action to an
 * external IOnClickListener. Replies arrive later, so the row index for a pending polish or price
 * edit is kept in fields, and the callbacks then update that bean in data and call
 * notifyDataSetChanged. Sharing loads the cover image and opens a share dialog, and this same
 * object receives the Weibo authorisation and request callbacks, which read the desc and productId
 * fields stored by the last share click.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.MyReleaseBean;
import com.MIRIVO.sphhd.bean.SoldBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.IOnClickListener;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.AccessTokenKeeper;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.util.WeiboUtils;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list adapter and as the listener for the V170 polish request, Weibo authorisation
 * and Weibo share requests, so callback state lives in fields shared by all rows.
 */
public class MyReleaseSalesAdapter extends FatherBaseAdapter implements
		OnNetResultListenerV170, WeiboAuthListener, RequestListener {

	/**
	 * Holds the row's child views, found once when the row is inflated and stored as the row's
	 * tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView descTv;
		TextView priceTv;
		TextView statusTv;
		TextView timeTv;
		TextView scanTv;
		LinearLayout clickLayout;
		Button releaseBtn;
		Button editBtn;
		Button polishBtn;
		Button shareBtn;
		ImageView picIv;
		TextView showDayTv;
		LinearLayout bottomLine;
		LinearLayout soldLayout;
		TextView soldTitleTv;
	}

	private List<MyReleaseBean> data;
	private IOnClickListener iOnClickListener;
	private NetController mNetController;
	private NetControllerV170 mControllerV170;
	private Context context;
	/**
	 * success and errorMsg are written by the put-on/off result callback and read by its
	 * completion callback; handlePutOnOff resets both before each request.
	 */
	private boolean success = false;
	private String errorMsg = null;
	/**
	 * Row index whose edit was last passed to iOnClickListener; it stays -1 until then, so
	 * changePrice does nothing before any edit.
	 */
	private int editPosition = -1;
	/**
	 * Kept in a field so the dismiss listener, created while the dialog itself is being built, can
	 * reach the dialog.
	 */
	private SPHDialog dialog;

	public MyReleaseSalesAdapter(NetController controller,
			List<MyReleaseBean> data, Context context) {
		this.data = data;
		this.context = context;
		mNetController = controller;
		// mControllerV170 has no value yet when the constructor runs, so a new controller is
		// always created here.
		if (mControllerV170 == null) {
			mControllerV170 = new NetControllerV170();
		}
	}

	public void setIOnClickListener(IOnClickListener iOnClickListener) {
		this.iOnClickListener = iOnClickListener;
	}

	/**
	 * Takes the new list reference as the row source without copying it; the V170 controller is
	 * created only if it is missing.
	 */
	public void refresh(List<MyReleaseBean> data, Context context) {
		this.data = data;
		this.context = context;
		notifyDataSetChanged();
		if (mControllerV170 == null) {
			mControllerV170 = new NetControllerV170();
		}
	}

	/**
	 * Lets the owner cancel work on the controller that wash uses.
	 */
	public void cancelTaskV170() {
		if (mControllerV170 != null) {
			mControllerV170.cancelTask();
		}
	}

	/**
	 * 更改成功后改变列表上的显示价格
	 */
	public void changePrice(String price) {
		// Updates the row recorded by editPosition; for example, tapping edit on row 3 sets
		// editPosition to 3, and a later changePrice("99") sets that bean's price and redraws the
		// list.
		if (editPosition >= 0) {
			data.get(editPosition).setPrice(price);
			notifyDataSetChanged();
		}
	}

	public void addAll(List<MyReleaseBean> data) {
		// With no list yet the given list is adopted as is; otherwise its items are appended to
		// the existing list object.
		if (this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter created before loading shows nothing.
		return data == null ? 0 : data.size();
	}

	@Override
	public MyReleaseBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise the holder comes back
		// from the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.sales_item,
					parent, false);
			holder = new ViewHolder();
			holder.clickLayout = (LinearLayout) view
					.findViewById(R.id.sales_item_clickLayout);
			holder.bottomLine = (LinearLayout) view
					.findViewById(R.id.sales_item_bottom_line);
			holder.descTv = (TextView) view.findViewById(R.id.sales_item_descTv);
			holder.statusTv = (TextView) view
					.findViewById(R.id.sales_item_statusTx);
			holder.timeTv = (TextView) view
					.findViewById(R.id.sales_item_timeTv);
			holder.picIv = (ImageView) view.findViewById(R.id.sales_item_picIv);
			holder.priceTv = (TextView) view
					.findViewById(R.id.sales_item_priceTv);
			holder.scanTv = (TextView) view.findViewById(R.id.sales_item_scanTv);
			holder.releaseBtn = (Button) view
					.findViewById(R.id.sales_item_undercarriageBtn);
			holder.editBtn = (Button) view.findViewById(R.id.sales_item_editBtn);
			holder.polishBtn = (Button) view
					.findViewById(R.id.sales_item_PolishBtn);
			holder.showDayTv = (TextView) view
					.findViewById(R.id.sales_item_costdownTv);
			holder.soldTitleTv = (TextView) view
					.findViewById(R.id.sales_item_soldTitleTv);
			holder.soldLayout = (LinearLayout) view
					.findViewById(R.id.sales_item_soldLayout);
			holder.shareBtn = (Button) view.findViewById(R.id.sales_item_shareBtn);
			// The share button is hidden on every row. Its icon is given explicit 13dp bounds
			// because setCompoundDrawables draws a drawable at the bounds it already has.
			holder.shareBtn.setVisibility(View.GONE);
			Drawable sharedDrawable = context.getResources().getDrawable(
					R.drawable.detaile_share);
			sharedDrawable.setBounds(0, 0, Util.dip2px(context, 13),
					Util.dip2px(context, 13));
			holder.shareBtn
					.setCompoundDrawablePadding(Util.dip2px(context, 5));
			holder.shareBtn.setCompoundDrawables(sharedDrawable, null, null,
					null);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final MyReleaseBean bean = data.get(position);
		// The polish button's look is chosen from the same isLike(isWash) test that its click
		// handler uses below.
		if (!CommonUtils.isLike(bean.getIsWash())) {
			holder.polishBtn.setBackgroundResource(R.drawable.btn_logout_selected);
			holder.polishBtn.setTextColor(context.getResources().getColor(
					R.color.black));
		} else {
			holder.polishBtn.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.polishBtn
					.setBackgroundResource(R.drawable.btn_login_selector);
		}
		holder.polishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When polishing is allowed, the request is sent and the row index is recorded,
				// because onNetComplete reads that field to decide which bean to mark.
				if (CommonUtils.isLike(bean.getIsWash())) {
					wash(bean.getProductID());
					MyReleaseSalesAdapter.this.position = position;
				} else {
					String errToast = PreferenceUtils
							.getWashPrompt(MyReleaseSalesAdapter.this.context);
					// Falls back to a built-in prompt when no prompt has been saved in
					// preferences.
					if (errToast == null) {
						errToast = "发布后每隔7天可以擦亮一次，三次机会，擦亮后会显示到当天的推荐商品中";
					}
					SToast.showToast(errToast, MyReleaseSalesAdapter.this.context);
				}
			}
		});
		// Tapping the row body logs an event and opens the detail screen for this product; the
		// transition cast requires context to be an Activity.
		holder.clickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context,
						"secondhand_ware_detail_total_count");
				Intent intent = new Intent(context,
						SecondHandWareDetailAct.class);
				intent.putExtra("key_product_id",
						bean.getProductID());
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.activity_start_int_anim,
						R.anim.activity_start_out_anim);
			}
		});
		// 名称
		holder.descTv.setText(bean.getDesc());
		// 状态值
		holder.statusTv.setText(bean.getStatusStr());
		// 发布时间
		holder.timeTv.setText("发布时间：" + bean.getTime());
		// price
		holder.priceTv.setText(bean.getPrice());
		// The image URL last bound to this ImageView is kept in a view tag, and the image is
		// loaded again only when the URL differs, so redrawing the same row does not reload its
		// picture.
		if (holder.picIv.getTag(R.id.home_imageview_tag1) == null
				|| !bean.getImg().equals(
						holder.picIv.getTag(R.id.home_imageview_tag1))) {
			holder.picIv.setTag(R.id.home_imageview_tag1, bean.getImg());
			imageLoader.displayImage(bean.getImg(), holder.picIv, options);
		}
		// 浏览数
		holder.scanTv.setText(" 已浏览" + bean.getScan());
		// 设置按钮
		if ("04".equals(bean.getStatus())) {
			holder.releaseBtn.setText("下架");
		} else if ("05".equals(bean.getStatus())) {
			holder.releaseBtn.setText("重新上架");
		}

		final ViewHolder viewHolder = holder;
		holder.releaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// PutType 2 is sent for status "04" and 1 for "05"; it stays 0 for any other
				// status, and then no request is made.
				int PutType = 0;
				if ("04".equals(bean.getStatus())) {
					MobclickAgent.onEvent(context,
							"under_carriage");
					PutType = 2;
				} else if ("05".equals(bean.getStatus())) {
					MobclickAgent.onEvent(context,
							"up_carriage");
					PutType = 1;
				}

				if (PutType == 1 || PutType == 2) {// 1上架，2下架
					handlePutOnOff(viewHolder, context, PutType + "",
							bean.getProductID(), position);
				}
			}
		});

		holder.editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editing is passed on only when the status is "05", and editPosition is recorded
				// for changePrice. For "04" a one-button dialog asks the user to take the item
				// down first.
				if ("05".equals(bean.getStatus())) {
					if (iOnClickListener != null) {
						editPosition = position;
						iOnClickListener.onClick(viewHolder.editBtn,
								bean.getProductID());
					}
				} else if ("04".equals(bean.getStatus())) {
					dialog = new SPHDialog(context, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, null);
					dialog.setMessage("请先将商品下架后再编辑价格");

					dialog.setBtnCount(1);
					dialog.setleftBtnText("知道了");
					dialog.show();
				}
			}
		});
		// Both views are hidden first because a recycled row may still show them from another
		// bean.
		holder.bottomLine.setVisibility(View.GONE);
		holder.showDayTv.setVisibility(View.GONE);
		// Builds the row hint; for example, showDay "12" and scan "30" give " 已展示12天，30个浏览，是否考虑
		// 降价出售？", with 12 drawn in red and the last phrase as a red, underlined link.
		if (bean.getShowDay() != null && !bean.getShowDay().equals("")) {
			holder.bottomLine.setVisibility(View.VISIBLE);
			holder.showDayTv.setVisibility(View.VISIBLE);
			holder.showDayTv.setText(" 已展示");
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
					bean.getShowDay());
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#fc655e"));
			ssbuilder.setSpan(foregroundColorSpan, 0, bean.getShowDay()
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.showDayTv.append(ssbuilder);
			holder.showDayTv.append("天，" + bean.getScan() + "个浏览，是否考虑 ");
			// 降价出售？
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					if ("05".equals(bean.getStatus())) {
						if (iOnClickListener != null) {
							editPosition = position;
							iOnClickListener.onClick(viewHolder.editBtn,
									bean.getProductID());
						}
					} else if ("04".equals(bean.getStatus())) {
						dialog = new SPHDialog(context, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, null);
						dialog.setMessage("请先将商品下架后再编辑价格");

						dialog.setBtnCount(1);
						dialog.setleftBtnText("知道了");
						dialog.show();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#fc655e"));
					ds.setUnderlineText(true);
				}
			};
			SpannableStringBuilder ssbuilder2 = new SpannableStringBuilder(
					"降价出售？");
			ssbuilder2.setSpan(clickableSpan, 0, "降价出售？".length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.showDayTv.append(ssbuilder2);
			// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
			holder.showDayTv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		// 已售出
		holder.soldLayout.setVisibility(View.GONE);
		holder.soldTitleTv.setVisibility(View.GONE);
		// Old sold entries are removed before new ones are added; otherwise a recycled row would
		// keep adding to the entries it already had.
		holder.soldLayout.removeAllViews();
		if (bean.getSoldData() != null && bean.getSoldData().size() > 0) {
			holder.soldLayout.setVisibility(View.VISIBLE);
			holder.soldTitleTv.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
			for (int i = 0; i < bean.getSoldData().size(); i++) {
				View viewSold = LayoutInflater.from(context).inflate(
						R.layout.saled_layout_item1, parent, false);
				ImageView soldIv = (ImageView) viewSold
						.findViewById(R.id.saled_layout_item_imgIv);
				imageLoader.displayImage(bean.getSoldData().get(i).getImgUrl(),
						soldIv, options);
				TextView pricesTv = (TextView) viewSold
						.findViewById(R.id.saled_layout_item_priceTv);
				String priceStr = bean.getSoldData().get(i).getPrice();
				// Adds the yen sign only when it is missing, so "25" becomes "¥25" and "¥25" stays
				// unchanged.
				if (priceStr.contains("\u00a5")) {
					pricesTv.setText(priceStr);
				} else {
					pricesTv.setText("\u00a5" + priceStr);
				}
				// A final copy of the loop index, so each click listener opens its own sold
				// product.
				final int j = i;
				viewSold.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context,
								"secondhand_ware_same_type");
						Intent intent = new Intent(context,
								SecondHandWareDetailAct.class);
						intent.putExtra("key_product_id",
								bean.getSoldData().get(j).getProductID());
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.activity_start_int_anim,
								R.anim.activity_start_out_anim);
					}
				});
				holder.soldLayout.addView(viewSold);
			}
		}
		holder.shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// desc and productId are stored in fields because the Weibo authorisation callback
				// reads them later. If the image fails to load, the share still goes ahead without
				// a bitmap.
				desc = bean.getDesc() + "," + "仅售 ￥" + bean.getPrice();
				productId = bean.getProductID();
				ImageLoader.getInstance().loadImage(bean.getImg(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								shared(null, desc, productId);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								shared(arg2, desc, productId);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
		});
		return view;
	}

	private void handlePutOnOff(final ViewHolder holder, final Context context,
			String PutType, String ProductID, final int position) {
		// Cleared before each request so the outcome of an earlier toggle cannot leak into this
		// one.
		errorMsg = null;
		success = false;
		ViewUtils.showLoadingDialog(context, true);
		// The request body pairs the three keys with the customer id, the put type and the product
		// id, position by position.
		String[] keys = mNetController.getStrArr("CustomerID", "PutType",
				"ProductID");
		String[] values = mNetController.getStrArr(
				PreferenceUtils.getCustomerID(context), PutType, ProductID);
		String param;
		try {
			param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/ProductPutOnPutOff",
					param, new OnNetResultListener() {

						@Override
						public void onNetResult(String jsonStr, int requestType) {
							try {
								JSONObject jsonObject = new JSONObject(jsonStr);
								// When Success is true, the new state id and name are copied into
								// the bean at this position, so the button label and status text
								// change on redraw. When it is false, the server's ErrorMessage is
								// kept for the completion toast.
								if (CommonUtils.checkKey(jsonObject, "Success")) {
									success = jsonObject
											.getBoolean("Success");
									if (success) {
										if (CommonUtils.checkKey(jsonObject,
												"ProductStateID")) {
											data.get(position)
													.setStatus(
															jsonObject
																	.getString("ProductStateID"));
										}
										if (CommonUtils.checkKey(jsonObject,
												"ProductStateName")) {
											data.get(position)
													.setStatusStr(
															jsonObject
																	.getString("ProductStateName"));
										}
									} else {
										if (CommonUtils.checkKey(jsonObject,
												"ErrorMessage")) {
											errorMsg = jsonObject
													.getString("ErrorMessage");
										}
									}
								}
							} catch (JSONException e) {
								// A parse failure leaves success false, so completion shows the
								// generic network error unless an ErrorMessage was already stored.
								e.printStackTrace();
							}

						}

						@Override
						public void onNetComplete(int requestType) {
							// Completion either redraws or shows the stored message, falling back
							// to the network error text. The loading dialog is dismissed in both
							// cases.
							if (success) {
								notifyDataSetChanged();

							} else {
								if (errorMsg == null) {
									SToast.showToast(R.string.net_err, context);
								} else {
									SToast.showToast(errorMsg, context);
									errorMsg = null;
								}
							}
							ViewUtils.dismissLoadingDialog(context);
						}
					}, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row index of the last polish request; onNetComplete uses it to find the bean to mark.
	 */
	private int position;

	/**
	 * Posts the product id to publish/wash with this adapter as listener, so the reply reaches
	 * onNetResult and then onNetComplete below.
	 */
	private void wash(String productId) {
		ViewUtils.showLoadingDialog(context, true);
		String[] keys = mControllerV170.getStrArr("productId");
		String[] values = mControllerV170.getStrArr(productId);
		String params;
		try {
			params = mControllerV170.getParams(keys, values);
			mControllerV170.requestNet("publish/wash", params,
					this, false, false, 0, "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onLoadCache(Object arg0) {
	}

	/**
	 * errMsg and isSucc are set by onNetResult and read, then reset, by onNetComplete.
	 */
	String errMsg;
	boolean isSucc;

	@Override
	public void onNetResult(BaseParamBean baseBean, int arg1) {
		// Only ERROR_CODE_OK counts as success; any other code keeps the server message for the
		// toast.
		if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
			isSucc = true;
		} else {
			isSucc = false;
			errMsg = baseBean.getMsg();
		}
	}

	@Override
	public void onNetComplete(boolean arg0, int arg1) {
		ViewUtils.dismissLoadingDialog(context);
		if (isSucc) {
			// Stores "false" in isWash and redraws the list, so the button style and click branch
			// are decided again from that value.
			data.get(position).setIsWash("false");
			notifyDataSetChanged();
			SToast.showToast("擦亮成功", context);
		} else {
			SToast.showToast(errMsg, context);
		}
		// Reset so the next polish starts from no result and no message.
		errMsg = null;
		isSucc = false;
	}

	private String desc;
	private String productId;

	/**
	 * This adapter is passed as both listeners, so Weibo authorisation and share results come back
	 * to onComplete, onCancel and onWeiboException here.
	 */
	private void shared(Bitmap bitmap, String desc, String productId) {
		sharedialog = Util
				.showSharedDialog(
						context,
						bitmap,
						"我在心上平台上发布了一款商品,有兴趣的点开看看吧。",
						desc,
						0,
						productId,
						MyReleaseSalesAdapter.this,
						MyReleaseSalesAdapter.this);

	}

	private Oauth2AccessToken mAccessToken;

	public SharedDialog sharedialog;

	/**
	 * Request callback: the share post has finished, so the loading dialog and the share dialog
	 * are closed.
	 */
	@Override
	public void onComplete(String arg0) {
		ViewUtils.dismissLoadingDialog(context);
		SToast.showToast("分享成功", context);
		if (sharedialog != null) {
			sharedialog.dismiss();
		}

	}

	@Override
	public void onCancel() {
		SToast.showToast("取消授权", context);
	}

	@Override
	public void onComplete(Bundle arg0) {
		// The authorisation result is parsed into a token. A valid token is saved, and then the
		// share text is posted with the stored desc and a product link built from the stored
		// productId.
		mAccessToken = Oauth2AccessToken.parseAccessToken(arg0);
		if (mAccessToken.isSessionValid()) {
			// 保存 Token
			AccessTokenKeeper.writeAccessToken(context, mAccessToken);
			SToast.showToast("授权成功", context);
			WeiboUtils
					.share2Weibo(
							"我在心上平台上发布了一款商品,有兴趣的点开看看吧。"
									+ desc
									+ "http://share.example/Second/NewSecondInfo/"
									+ productId, context,
							(Activity) context,
							MyReleaseSalesAdapter.this,
							MyReleaseSalesAdapter.this, null);
			if (sharedialog != null) {
				sharedialog.showDialog();
			}
		} else {

			// For an invalid token, the bundle's "code" value, or "" when it is absent, is passed
			// to WindowUtils.setText before the failure toast.
			String code = arg0.getString("code", "");
			WindowUtils.setText(code);
			SToast.showToast("授权失败", context);
		}

	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		ViewUtils.dismissLoadingDialog(context);
		try {
			// The exception message is read as JSON. One specific error_code gets its own toast,
			// and every other case, including a message that is not JSON, gets the generic
			// share-failed toast. The share dialog is then dismissed.
			JSONObject jobj = new JSONObject(arg0.getMessage());
			if (CommonUtils.checkKey(jobj, "error_code")) {
				String error_code = jobj.getString("error_code");
				if ("20019".equals(error_code)) {
					SToast.showToast("不要太贪心哦，发一次就够啦", context);
				} else {
					SToast.showToast("分享失败了", context);
				}
			} else {
				SToast.showToast("分享失败了", context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SToast.showToast("分享失败了", context);
		}
		if (sharedialog != null) {
			sharedialog.dismiss();
		}
	}
}
