/*
 * Backs a list of the user's sold items: each row shows text, price, times and an image, plus a
 * strip of action buttons built from the item's operation list and a buyer-request panel laid out
 * by the item's operation state. Row taps open the detail, courier-number upload, logistics or
 * chat screens. The agree and disagree buttons confirm in a dialog, post through the
 * NetController, copy the returned operations, state and prompt into the row bean, and redraw the
 * list. Both requests share tmpPosition, isSucc and errMsg: a click writes tmpPosition first, and
 * each completion resets the flags. Sharing loads the item image and opens a share dialog, with
 * this adapter receiving the Weibo authorization and request callbacks; those callbacks read desc,
 * productId and price as saved by the last share click.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.LogisticsInfoAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHandWareDetailAct;
import com.MIRIVO.sphhd.UploadKuaidiNumberActivity;
import com.MIRIVO.sphhd.bean.MyReleaseBean;
import com.MIRIVO.sphhd.bean.OperationBean;
import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseSaledAdapter extends FatherBaseAdapter implements
		WeiboAuthListener, RequestListener {
	/**
	 * Backing rows; may be null until refresh or addAll supplies a list, and getCount then reports
	 * zero. addAll appends into this same list object, so the list the caller passed in grows too.
	 */
	private List<MyReleaseBean> data;
	/**
	 * Used for the refund and disagree requests; both are skipped while it is null. refresh and
	 * addAll each replace it.
	 */
	private NetController mController;
	/**
	 * Taken from the parent of the first row drawn; the share and Weibo callbacks use it, so it
	 * stays null until getView has run once.
	 */
	private Context context;
	/**
	 * Row index of the most recent agree or disagree click; the confirm and response callbacks
	 * read it when they run rather than capturing their own position.
	 */
	private int tmpPosition;
	/**
	 * Share text built on a share click as description plus price; it is also appended to the
	 * Weibo post after authorization.
	 */
	private String desc;
	public SharedDialog sharedialog;
	/**
	 * Filled by onNetResult from ErrorMessage, then read and cleared by onNetComplete.
	 */
	String errMsg;
	/**
	 * Set by onNetResult and read then reset by onNetComplete; the code needs onNetResult to run
	 * before onNetComplete for the same request.
	 */
	boolean isSucc;
	private Oauth2AccessToken mAccessToken;
	private String productId;
	private String price;
	/**
	 * Held in a field so the dialog's own button listeners can dismiss it.
	 */
	private SPHDialog dialog;

	public MyReleaseSaledAdapter(List<MyReleaseBean> data,
			NetController controller) {
		this.data = data;
		this.mController = controller;
	}

	/**
	 * Swaps in the list and controller and redraws; the request callbacks call it with the same
	 * list after updating one bean.
	 */
	public void refresh(List<MyReleaseBean> data, NetController controller) {
		this.data = data;
		this.mController = controller;
		notifyDataSetChanged();
	}

	/**
	 * When no list is held yet, the given list is adopted as is; otherwise its items are appended
	 * to the held list.
	 */
	public void addAll(List<MyReleaseBean> data, NetController controller) {
		if (this.data == null) {
			this.data = data;
		} else {
			this.data.addAll(data);
		}
		this.mController = controller;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public MyReleaseBean getItem(int position) {
		// Expects a list to be set and position within 0 to getCount()-1.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id changes when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup root) {
		// Cached once for the share and Weibo callbacks, which have no view to take a context
		// from.
		if (context == null) {
			context = root.getContext();
		}
		final ViewHolder holder;
		// Child views are looked up once per inflated row and kept in a ViewHolder tag; recycled
		// rows reuse the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(root.getContext()).inflate(
					R.layout.saled_layout_item, root, false);
			holder = new ViewHolder();
			holder.fatherLayout = (LinearLayout) convertView
					.findViewById(R.id.saled_layout_item_fatherLayout);
			holder.descTv = (TextView) convertView
					.findViewById(R.id.saled_item_descTv);
			holder.statusTv = (TextView) convertView
					.findViewById(R.id.saled_item_statusTx);
			holder.publishTimeTv = (TextView) convertView
					.findViewById(R.id.saled_item_publishTimeTv);
			holder.dealTimeTv = (TextView) convertView
					.findViewById(R.id.saled_item_dealTimeTv);
			holder.picIv = (ImageView) convertView
					.findViewById(R.id.saled_item_picIv);
			holder.priceTv = (TextView) convertView
					.findViewById(R.id.saled_item_priceTv);
			holder.scanTv = (TextView) convertView
					.findViewById(R.id.saled_item_scanTv);
			holder.agreenBtn = (Button) convertView
					.findViewById(R.id.saled_layout_item_agreenBtn);
			holder.disagreenBtn = (Button) convertView
					.findViewById(R.id.saled_layout_item_disagreenBtn);
			holder.btnLinear = (LinearLayout) convertView
					.findViewById(R.id.saled_layout_item_btnLinear);
			holder.buyerrequestRela=(RelativeLayout) convertView
					.findViewById(R.id.saled_layout_item_buyerrequest_rela);
			holder.reSponse=(TextView) convertView
					.findViewById(R.id.saled_layout_item_response);
			holder.xinshangResponse=(TextView) convertView
					.findViewById(R.id.saled_layout_item_xinshang_response);
			holder.requestT=(TextView) convertView
					.findViewById(R.id.saled_layout_item_buyer_request);
			holder.shareBtn = (Button) convertView.findViewById(R.id.saled_item_shareBtn);
			// Hidden at inflation; nothing later in getView makes it visible again.
			holder.shareBtn.setVisibility(View.GONE);
			// OR-ing with the current flags adds underlining while keeping the paint's other
			// flags.
			holder.agreenBtn.getPaint().setFlags(holder.agreenBtn.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); 
			holder.disagreenBtn.getPaint().setFlags(holder.disagreenBtn.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind because a recycled row still holds the listeners
		// of its previous position.
		holder.shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text, id and price go into fields because the image callback and the Weibo
				// callbacks run later and read them from there.
				desc = data.get(position).getDesc()+",仅售 ￥" + data.get(position).getPrice();
				productId = data.get(position).getProductID();
				price = data.get(position).getPrice();
				// The share dialog opens whether the image load completes or fails, without a
				// thumbnail on failure; start and cancel do nothing, so a cancelled load opens no
				// dialog.
				ImageLoader.getInstance().loadImage(data.get(position).getImg(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						shared(null, desc, productId);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						shared(loadedImage, desc, productId);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
			}
		});
		holder.descTv.setText(data.get(position).getDesc());
		holder.statusTv.setText(data.get(position).getStatusStr());
		holder.publishTimeTv.setText("发布时间："
				+ data.get(position).getTime());
		holder.dealTimeTv.setText("成交时间："
				+ data.get(position).getPaymentTime());
		holder.priceTv.setText(data.get(position).getPrice());
		// The image URL is kept in a view tag so a recycled ImageView reloads only when its new
		// row has a different URL, which avoids reloading the same image on every redraw.
		if (holder.picIv.getTag(R.id.home_imageview_tag1) == null
				|| !data.get(position).getImg()
						.equals(holder.picIv.getTag(R.id.home_imageview_tag1))) {
			holder.picIv.setTag(R.id.home_imageview_tag1, data.get(position)
					.getImg());
			imageLoader.displayImage(data.get(position).getImg(), holder.picIv,
					options);
		}
		holder.scanTv.setText(" 已浏览" + data.get(position).getScan());
		// A new contact-buyer button is made on each bind, but it is added to the row only when
		// the item has an operation list.
		final Button toChatBtn=new Button(root.getContext());
		// The button strip is rebuilt on every bind, so buttons left from the row's previous
		// position are removed first.
		if (holder.btnLinear.getChildCount() != 0) {
			holder.btnLinear.removeAllViews();
		}
		if (data.get(position).getOperData() != null) {
			for (int i = 0; i < data.get(position).getOperData().size(); i++) {
				// Operations 003 and 004 get no button here; every other operation gets a 67x26 dp
				// button with a 7 dp left margin, converted to pixels for the device density.
				if(!"003".equals(data.get(position).getOperData().get(i).getOperationID())&&!"004".equals(data.get(position).getOperData().get(i).getOperationID())){
					Button btn = new Button(root.getContext());
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
							Util.dip2px(root.getContext(), 67f),
							Util.dip2px(root.getContext(), 26f));
					params.leftMargin=Util.dip2px(root.getContext(), 7f);
					btn.setLayoutParams(params);
					// 001 uses the filled style with white text; any other kept operation uses the
					// outlined style with black text.
					if ("001".equals(data.get(position).getOperData().get(i).getOperationID())) {
						btn.setBackgroundResource(R.drawable.btn_login_selector);
						btn.setText(data.get(position).getOperData().get(i).getOperationName());
						btn.setTextColor(Color.WHITE);
						btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					} else {
						btn.setBackgroundResource(R.drawable.btn_logout_selector);
						btn.setText(data.get(position).getOperData().get(i).getOperationName());
						btn.setTextColor(Color.BLACK);
						btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					btn.setPadding(0, 0, 0, 0);
					// Copied into a final local so each listener keeps its own operation id;
					// clicks on ids other than 001 and 002 do nothing.
					final String operId=data.get(position).getOperData().get(i).getOperationID();
					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if("001".equals(operId)){
								// 001 opens the courier-number upload screen with the order number
								// and this row's position.
								Intent intent=new Intent(root.getContext(),UploadKuaidiNumberActivity.class);
								intent.putExtra("orderNumber", data.get(position).getOrderNumber());
								intent.putExtra("key_position", position);
								root.getContext().startActivity(intent);
							}else if("002".equals(operId)){
								Intent intent=new Intent(root.getContext(),LogisticsInfoAct.class);
								intent.putExtra("orderNumber", data.get(position).getOrderNumber());
								root.getContext().startActivity(intent);
							}
						}
					});
					holder.btnLinear.addView(btn);
				}
			}
			LinearLayout.LayoutParams toChatparams=new LinearLayout.LayoutParams(
					Util.dip2px(root.getContext(), 67f),
					Util.dip2px(root.getContext(), 26f));
			toChatparams.leftMargin=Util.dip2px(root.getContext(), 7f);
			toChatBtn.setLayoutParams(toChatparams);
			toChatBtn.setBackgroundResource(R.drawable.btn_logout_selector);
			toChatBtn.setText("联系买家");
			toChatBtn.setTextColor(Color.BLACK);
			toChatBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			toChatBtn.setPadding(0, 0, 0, 0);
			holder.btnLinear.addView(toChatBtn);
		}
		// Tapping the row logs an analytics event and opens the item detail; the transition call
		// casts the parent's context to Activity, so the list must sit in an Activity.
		holder.fatherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(root.getContext(), "secondhand_ware_detail_total_count");
				Intent intent = new Intent(root.getContext(),
						SecondHandWareDetailAct.class);
				intent.putExtra("key_product_id",
						data.get(position).getProductID());
				root.getContext().startActivity(intent);
				((Activity) root.getContext()).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}
		});
		toChatBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the buyer's chat id with the signed-in user's; when they match, a toast
				// is shown instead of opening a chat with oneself.
				if(!data.get(position).getBuyersEasemobID().equals(PreferenceUtils.getEasemobID(root.getContext()))){
					Intent intent=new Intent(root.getContext(),ChatActivity.class);
					intent.putExtra("nickName", data.get(position).getBuyersName());
					intent.putExtra("userId", data.get(position).getBuyersEasemobID());
					// Passes the row's product id, price, description, image and condition to the
					// chat screen, with an empty first argument and "1" as the last.
					ProductDetailBean productDetailBean=new ProductDetailBean("", data.get(position).getProductID(), data.get(position).getPrice(), data.get(position).getDesc(), data.get(position).getImg(), data.get(position).getOldDegree(), "1");
					intent.putExtra("productDetailBean", productDetailBean);
					root.getContext().startActivity(intent);
				}else{
					SToast.showToast("您不能联系自己呀", root.getContext());
				}
			}
		});
		// The operation state picks the request-panel layout: 00 hides it, 01 shows the request
		// and reply texts with the agree and disagree buttons, and 02 to 04 show only the response
		// text. Any other state leaves the panel as the recycled row had it.
		if(data.get(position).getOperationState().equals("00")){
			holder.buyerrequestRela.setVisibility(View.GONE);
		}else if(data.get(position).getOperationState().equals("01")){
			holder.buyerrequestRela.setVisibility(View.VISIBLE);
			holder.agreenBtn.setVisibility(View.VISIBLE);
			holder.disagreenBtn.setVisibility(View.VISIBLE);
			holder.requestT.setVisibility(View.VISIBLE);
			holder.xinshangResponse.setVisibility(View.VISIBLE);
			holder.reSponse.setVisibility(View.GONE);
			// A 01 prompt holds two parts split on '|': "A|B" sets request text A and reply text
			// B. With fewer than two parts both texts keep their previous values.
			String[] orderPrompt=data.get(position).getOrderPrompt().split("\\|");
			if(orderPrompt!=null&&orderPrompt.length>1){
				holder.requestT.setText(orderPrompt[0]);
				holder.xinshangResponse.setText(orderPrompt[1]);
			}
		}else if(data.get(position).getOperationState().equals("02")||data.get(position).getOperationState().equals("03")||data.get(position).getOperationState().equals("04")){
			holder.buyerrequestRela.setVisibility(View.VISIBLE);
			holder.agreenBtn.setVisibility(View.GONE);
			holder.disagreenBtn.setVisibility(View.GONE);
			holder.requestT.setVisibility(View.GONE);
			holder.xinshangResponse.setVisibility(View.GONE);
			holder.reSponse.setVisibility(View.VISIBLE);
			holder.reSponse.setText(data.get(position).getOrderPrompt());
		}
		holder.agreenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saved before the dialog is built so the confirm callback and the response
				// handler know which row to update.
				tmpPosition=position;
				dialog = new SPHDialog(root.getContext(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (mController != null) {
							try {
								ViewUtils.showLoadingDialog(root.getContext(), true);
								// The body is built from parallel key and value arrays: the
								// customer id from preferences and the row's order number.
								String[] keys = mController.getStrArr("CustomerID","OrderNumber");
								String[] values = mController.getStrArr(PreferenceUtils.getCustomerID(root.getContext()), data.get(tmpPosition).getOrderNumber());
								String param = mController.getJsonStr(keys, values);
								mController.requestNet("Order/OrderRefund", param, new OnNetResultListener() {
									public void onNetResult(final String jsonResult, int flag) {
										try {
											JSONObject jobj = new JSONObject(jsonResult);
											// On success, the returned OperationData,
											// OperationState and OrderPrompt replace the bean's
											// fields, each only when present; otherwise
											// ErrorMessage, if present, is kept for the toast.
											if (jobj.has("Success") && jobj.getString("Success").equals("true")) {
												isSucc = true;
												if(jobj.has("OperationData")){
													JSONArray jarr=jobj.getJSONArray("OperationData");
													List<OperationBean> operList=new ArrayList<OperationBean>();
													// Each entry becomes an OperationBean; a missing
													// OperationID or OperationName stays unset on that
													// bean.
													for(int i=0;i<jarr.length();i++){
														JSONObject obj=jarr.getJSONObject(i);
														OperationBean operBean=new OperationBean();
														if(obj.has("OperationID")){
															operBean.setOperationID(obj.getString("OperationID"));
														}
														if(obj.has("OperationName")){
															operBean.setOperationName(obj.getString("OperationName"));
														}
														operList.add(operBean);
													}
													data.get(tmpPosition).setOperData(operList);
												}
												if(jobj.has("OperationState")){
													data.get(tmpPosition).setOperationState(jobj.getString("OperationState"));
												}
												if(jobj.has("OrderPrompt")){
													data.get(tmpPosition).setOrderPrompt(jobj.getString("OrderPrompt"));
												}
											} else {
												isSucc = false;
												if (jobj.has("ErrorMessage")) {
													errMsg = jobj.getString("ErrorMessage");
												}
											}
										} catch (Exception e) {
											// A parse error counts as failure, so onNetComplete
											// shows the generic network-error toast unless an
											// ErrorMessage had already been read.
											e.printStackTrace();
											isSucc = false;
										}
									}

									// Closes the loading dialog, then redraws on success or toasts
									// the server message, falling back to net_err when it is null
									// or empty; the flags are then reset so the next request
									// starts clean.
									public void onNetComplete(int flag) {
										ViewUtils.dismissLoadingDialog(root
												.getContext());
										if (isSucc) {
											refresh(data, mController);
										} else {
											if (errMsg != null
													&& !errMsg.equals("")) {
												SToast.showToast(errMsg,
														root.getContext());
											} else {
												SToast.showToast(R.string.net_err,
														root.getContext());
											}
										}
										isSucc = false;
										errMsg = null;
									}
								}, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				dialog.setBtnCount(2);
				dialog.setleftBtnText("取消");
				dialog.setrightBtnText("同意退款");
				dialog.setMessage(data.get(position).getAgreePrompt());
				dialog.show();
			}
		});
		holder.disagreenBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the agree button, with a different endpoint and body.
				tmpPosition=position;
				dialog = new SPHDialog(root.getContext(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (mController != null) {
							try {
								ViewUtils.showLoadingDialog(root.getContext(), true);
								// Adds OperationID 004 to the customer id and order number.
								String[] keys = mController.getStrArr("CustomerID","OrderNumber","OperationID");
								String[] values = mController.getStrArr(PreferenceUtils.getCustomerID(root.getContext()), data.get(tmpPosition).getOrderNumber(),"004");
								String param = mController.getJsonStr(keys, values);
								// The response is handled exactly as in the refund request:
								// operations, state and prompt update the bean at tmpPosition.
								mController.requestNet("Publish/PublishOperationBtn", param, new OnNetResultListener() {
									public void onNetResult(final String jsonResult, int flag) {
										try {
											JSONObject jobj = new JSONObject(jsonResult);
											if (jobj.has("Success") && jobj.getString("Success").equals("true")) {
												isSucc = true;
												if(jobj.has("OperationData")){
													JSONArray jarr=jobj.getJSONArray("OperationData");
													List<OperationBean> operList=new ArrayList<OperationBean>();
													for(int i=0;i<jarr.length();i++){
														JSONObject obj=jarr.getJSONObject(i);
														OperationBean operBean=new OperationBean();
														if(obj.has("OperationID")){
															operBean.setOperationID(obj.getString("OperationID"));
														}
														if(obj.has("OperationName")){
															operBean.setOperationName(obj.getString("OperationName"));
														}
														operList.add(operBean);
													}
													data.get(tmpPosition).setOperData(operList);
												}
												if(jobj.has("OperationState")){
													data.get(tmpPosition).setOperationState(jobj.getString("OperationState"));
												}
												if(jobj.has("OrderPrompt")){
													data.get(tmpPosition).setOrderPrompt(jobj.getString("OrderPrompt"));
												}
											} else {
												isSucc = false;
												if (jobj.has("ErrorMessage")) {
													errMsg = jobj.getString("ErrorMessage");
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											isSucc = false;
										}
									}

									// Same completion rules as the refund request: redraw on
									// success, toast otherwise, then reset the shared flags.
									public void onNetComplete(int flag) {
										ViewUtils.dismissLoadingDialog(root
												.getContext());
										if (isSucc) {
											refresh(data, mController);
										} else {
											if (errMsg != null
													&& !errMsg.equals("")) {
												SToast.showToast(errMsg,
														root.getContext());
											} else {
												SToast.showToast(R.string.net_err,
														root.getContext());
											}
										}
										isSucc = false;
										errMsg = null;
									}
								}, 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				dialog.setBtnCount(2);
				dialog.setleftBtnText("取消");
				dialog.setrightBtnText("确定");
				dialog.setMessage("确定不同意买家的取消订单么？");
				dialog.show();
			}
		});
		return convertView;
	}

	/**
	 * Replaces one row's operations and, unless the prompt is null, empty or the text "null", its
	 * prompt, then redraws the whole list. For example, a prompt of "null" keeps the old prompt,
	 * but the operations are still replaced.
	 */
	public void refreshPartItem(List<OperationBean> operationList,
			int position,String OrderPrompt) {
		data.get(position).setOperData(operationList);
		if(OrderPrompt!=null&&!OrderPrompt.equals("")&&!OrderPrompt.equals("null")){
			data.get(position).setOrderPrompt(OrderPrompt);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Opens the share dialog with this adapter as both Weibo listeners; it uses the cached context
	 * and the price saved by the last share click.
	 */
	private void shared(Bitmap thumbnail, String shareDesc, String arg){
		sharedialog = Util.showSharedDialog(context, thumbnail, "我在优品平台上卖出了一款商品，赚了￥" + price, shareDesc, 0, arg, this, this);
	}
	
	/**
	 * Caches one row's child views; stored as the row view's tag.
	 */
	static class ViewHolder {
		LinearLayout fatherLayout;
		TextView descTv, statusTv, publishTimeTv, dealTimeTv, priceTv, scanTv,requestT;
		ImageView picIv;
		Button agreenBtn, disagreenBtn,shareBtn;
		LinearLayout btnLinear;
		RelativeLayout buyerrequestRela;
		TextView reSponse,xinshangResponse;

	}

	/**
	 * Request success: closes the loading dialog, shows a success toast and dismisses the share
	 * dialog if one is open.
	 */
	@Override
	public void onComplete(String value) {
		ViewUtils.dismissLoadingDialog(context);
		SToast.showToast("分享成功", context);
		if (sharedialog != null) {
			sharedialog.dismiss();
		}
	}

	/************************* 微博回调 ********************************/

	@Override
	public void onCancel() {
		// Only shows a toast; the share dialog stays as it is.
		SToast.showToast("取消授权", context);
	}

	@Override
	public void onComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		// A valid token is saved and the post goes out at once, with text built from price, desc
		// and the product link; the context is cast to Activity for the share call.
		if (mAccessToken.isSessionValid()) {
			// 保存 Token
			AccessTokenKeeper.writeAccessToken(context, mAccessToken);
			SToast.showToast("授权成功", context);
			WeiboUtils.share2Weibo("我在优品平台上卖出了一款商品，赚了￥" + price + desc
					+ "http://shop.example/Second/NewSecondInfo/"
					+ productId, context, (Activity) context, this, this, null);
			// The share dialog is shown again once the post has been sent.
			if (sharedialog != null) {
				sharedialog.showDialog();
			}
		} else {
			// On an invalid token, the returned code, or an empty string when absent, is passed to
			// WindowUtils.setText before the failure toast.
			String code = values.getString("code", "");
			WindowUtils.setText(code);
			SToast.showToast("授权失败", context);
		}
	}

	/**
	 * The exception message is parsed as JSON: error_code 20019 gets its own toast, while any
	 * other code, a missing code or an unparsable message gets the generic failure toast. The
	 * share dialog is dismissed in every case.
	 */
	@Override
	public void onWeiboException(WeiboException weiboException) {
		ViewUtils.dismissLoadingDialog(context);
		try {
			JSONObject jobj;
			jobj = new JSONObject(weiboException.getMessage());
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
