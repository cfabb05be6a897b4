/*
 * Shows a seller's items in two row layouts. Rows whose bean has the price-button flag show an
 * appraisal with change-price, agree and chat buttons; the other rows show a listed item with its
 * state, number and price. Agreeing or rejecting goes through dialogs to the
 * Gloves/GlovesAgreeOnRejuct request with option type "1" or "2", using flag 291 and this adapter
 * as the listener. onNetResult records success and any error message. onNetComplete then closes
 * the loading dialog, asks the hosting MyGlovesDetailAct to reload or shows a toast, and clears
 * that state.
 */
package com.MIRIVO.sphhd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.MyGlovesDetailAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.MyGloveBean;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.MIRIVO.sphhd.widget.dialog.ChangePriceDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中心-我的白手套-白手套详情适配器
 *
 */
public class MyGloveAdapter extends FatherBaseAdapter implements OnNetResultListener {
	/**
	 * Used to inflate rows, build dialogs, log analytics events and start the chat screen. It is
	 * also cast to MyGlovesDetailAct after a successful request.
	 */
	private Context context;
	private List<MyGloveBean> data;
	private LayoutInflater inflater;
	/**
	 * Chat partner identity, set only by Refresh. The chat button appears only when all three are
	 * non-empty.
	 */
	private String NickName, HeadImage, EasemobID;
	/**
	 * 如果显示title则true,不显示则false
	 */
	private boolean isShowEstablishedTitle = true, isShowReleasedTitle = true;
	/**
	 * When null, AgreePrice sends nothing and the reject confirmation only closes its dialog.
	 */
	private NetController mNetController;

	/**
	 * The list is kept by reference, and the inflater is created once from the context.
	 */
	public MyGloveAdapter(List<MyGloveBean> data, Context context, NetController mNetController) {
		super();
		this.context = context;
		this.data = data;
		this.mNetController = mNetController;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public MyGloveBean getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/**
	 * Also resets both header flags, so the first row of each kind bound afterwards shows its
	 * section title again.
	 */
	public void Refresh(List<MyGloveBean> data,String NickName,String HeadImage,String EasemobID) {
		this.data = data;
		this.isShowEstablishedTitle = true;
		this.isShowReleasedTitle = true;
		this.NickName = NickName;
		this.HeadImage = HeadImage;
		this.EasemobID = EasemobID;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		// getItemViewType only returns 1 or 2. The count must exceed the largest type returned,
		// and 5 does.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns 1 for price-button rows and 2 otherwise, so a recycled view always has the
		// layout createViewByIsShowBtn inflated for that kind.
		return data.get(position).isShowPriceBtn() ? 1 : 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		MyGloveBean bean = getItem(position);
		boolean isShowPriceBtn = bean.isShowPriceBtn();
		ViewHolder holder;
		// Only the views of the chosen layout are looked up, so the other group of holder fields
		// stays null. Recycling by view type keeps such a holder with rows of its own kind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByIsShowBtn(isShowPriceBtn);
			if (isShowPriceBtn) {
				holder.priceImg = (ImageView) convertView
						.findViewById(R.id.act_my_gloves_detail_item_img);
				holder.priceTitleT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_item_title);
				holder.pricePT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_item_priceT);
				holder.priceHintT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_item_hintT);
				holder.priceCBtn = (Button) convertView
						.findViewById(R.id.act_my_gloves_detail_item_cBtn);
				holder.priceABtn = (Button) convertView
						.findViewById(R.id.act_my_gloves_detail_item_aBtn);
				holder.toChatBtn = (Button) convertView.findViewById(R.id.act_my_gloves_detail_item_2chatBtn);
				holder.priceTitle = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_item_titleT);
				holder.usrTitle = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_item_usr_title);
			} else {
				holder.salesImg = (ImageView) convertView
						.findViewById(R.id.act_my_gloves_detail_sales_item_img);
				holder.stateT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_sales_item_stateT);
				holder.titleT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_sales_item_titleT);
				holder.numberT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_sales_item_numberT);
				holder.priceT = (TextView) convertView
						.findViewById(R.id.act_my_gloves_detail_sales_item_priceT);
				holder.title = (TextView) convertView.findViewById(R.id.act_my_gloves_detail_sales_item_title);
				holder.title2T = (TextView) convertView.findViewById(R.id.act_my_gloves_detail_sales_item_title2T);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isShowPriceBtn) {
			// The first price row bound since Refresh shows the header and clears the flag, so
			// every later bind of a price row hides it.
			if (isShowEstablishedTitle) {
				holder.priceTitle.setVisibility(View.VISIBLE);
				isShowEstablishedTitle = false;
			} else {
				holder.priceTitle.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(
					data.get(position).getThumbnail(), holder.priceImg, options);
			holder.usrTitle.setText(data.get(position).getPublishTitle());
			holder.priceTitleT.setText(data.get(position).getProductTitle());
			holder.pricePT.setText("估价参考： " + data.get(position).getProductPrice());
			holder.priceHintT.setText(data.get(position).getTimeoutDescribe());
			// Listeners are set again on each bind so that a recycled button acts on the current
			// position.
			holder.priceCBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The product price must parse as an integer. For example, "1200" passes 1200,
					// while "1200.5" throws NumberFormatException, which is only printed, and then
					// no dialog opens.
					try {
						ChangePrice(data.get(position).getPublishNumber(),
								Integer.valueOf(data.get(position).getProductPrice()), data.get(position)
								.getPublishID(), data.get(position).getMaxValue(),
								data.get(position).getMinValue());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
			holder.priceABtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Agreeing directly sends the current appraised price string with isFromChange
					// false.
					MobclickAgent.onEvent(context,"WhiteGlovesRelease_AgreePrice");
					AgreePrice(data.get(position).getPublishNumber(), data.get(position).getProductPrice(),
							data.get(position).getPublishID(), false);
				}
			});
			// Needs the bean's chat flag plus the non-empty identity given to Refresh; otherwise
			// the button is hidden.
			if (data.get(position).isShow2ChatBtn() && !Util.isEmpty(EasemobID) && !Util.isEmpty(HeadImage) && !Util.isEmpty(NickName)) {
				holder.toChatBtn.setVisibility(View.VISIBLE);
				holder.toChatBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The message is the product title, then the item number and the appraised
						// price, each on its own line.
						toChat(data.get(position).getProductTitle() + "\n 商品编号："
								+ data.get(position).getPublishNumber() + "\n 估价参考：" + data.get(position).getProductPrice());//要发送的消息
					}
				});
			}else{
				holder.toChatBtn.setVisibility(View.GONE);
			}
		} else {
			// Same header logic as for price rows, using the separate released-title flag.
			if (isShowReleasedTitle) {
				holder.title.setVisibility(View.VISIBLE);
				isShowReleasedTitle = false;
			}else{
				holder.title.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(
					data.get(position).getThumbnail(), holder.salesImg,
					options);
			holder.stateT.setText(data.get(position).getProductStateName());
			holder.titleT.setText(data.get(position).getProductTitle());
			holder.numberT.setText("商品编号：" + data.get(position).getPublishNumber());
			holder.priceT.setText("¥ " + data.get(position).getProductPrice());
			holder.title2T.setText(data.get(position).getPublishTitle());
		}

		return convertView;
	}
	/**
	 * Starts ChatActivity with the appraiser flag and a prefilled message. EasemobID is passed
	 * under both "EasemobID" and "userId".
	 */
	private void toChat(String toChatMsg) {
		Intent toChatIntent = new Intent(context,ChatActivity.class);
		toChatIntent.putExtra("key_is_appraissers", true);
		toChatIntent.putExtra("EasemobID", EasemobID);
		toChatIntent.putExtra("HeadImage",HeadImage);
		toChatIntent.putExtra("nickName",NickName);
		toChatIntent.putExtra("userId",EasemobID);
		toChatIntent.putExtra("key_is_appraissers_msg", toChatMsg);
		context.startActivity(toChatIntent);
	}

	/**
	 * Two steps. The chooser is preset with the price and its bounds. Its agree button opens a
	 * confirmation that calls AgreePrice with the chooser's price and isFromChange true. Its
	 * disagree button opens a warning whose left button calls disAgreePrice.
	 */
	private void ChangePrice(final String publishNumber, int price, final String PublishID, final String maxPrice, final String minPrice) {
		MobclickAgent.onEvent(context,"WhiteGlovesRelease_EditPrice");
		chooseDialog = new ChangePriceDialog(context);
		chooseDialog.setAgBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
				hintDialog = new SPHDialog(context, null, null);
				hintDialog.setMessage("确认同意以" + chooseDialog.getPrice() + "元的价格出售该商品，同意后平台将直接为该商品拍照上架。");
				hintDialog.setleftBtnText("我再想想");
				hintDialog.setrightBtnText("确认");
				hintDialog.setBtnCount(2);
				hintDialog.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
					}
				});
				hintDialog.setRightOnClickListenr(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
						// The price from the chooser is turned into a string by concatenation,
						// because AgreePrice takes text.
						AgreePrice(publishNumber, chooseDialog.getPrice() + "", PublishID, true);
					}
				});
				hintDialog.show();
			}
		});
		chooseDialog.setDisAgBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
				hintDialog = new SPHDialog(context, null, null);
				hintDialog
						.setMessage("如您确认拒绝以上价格，平台会将此商品以顺丰到付的方式寄回给您。");
				// In this warning the left button is the confirming one, the reverse of the agree
				// confirmation, where the right button confirms.
				hintDialog.setleftBtnText("确认不接受");
				hintDialog.setrightBtnText("我再想想");
				hintDialog.setBtnCount(2);
				hintDialog.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
						disAgreePrice(publishNumber, PublishID);
					}
				});
				hintDialog.setRightOnClickListenr(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hintDialog.dismiss();
					}
				});
				hintDialog.show();
			}
		});
		// Price and bounds are set after the listeners and before showDialog displays the chooser.
		chooseDialog.setPrice(price);
		chooseDialog.setMaxPrice(maxPrice);
		chooseDialog.setMinPrice(minPrice);
		chooseDialog.showDialog();
	}

	/**
	 * Sends option type "1" with the item number, price and publish ID. The loading dialog shown
	 * here is dismissed in onNetComplete.
	 */
	private void AgreePrice(String publishNumber, String glovesPrice, String PublishID, boolean isFromChange) {
		if(isFromChange) MobclickAgent.onEvent(context, "WhiteGlovesRelease_EditPriceComplete");
		if (mNetController != null) {
			ViewUtils.showLoadingDialog(context, true);
			// Keys and values are paired by index, so both arrays must keep the same order.
			String[] keys = mNetController.getStrArr("OptionType", "PublishNumber", "GlovesPrice", "PublishID");
			String[] values = mNetController.getStrArr("1", publishNumber, glovesPrice, PublishID);
			try {
				String param = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("Gloves/GlovesAgreeOnRejuct", param, this, 291);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses the hintDialog field when one exists and reconfigures it as a one-button notice. Its
	 * button sends option type "2" with no price, under the same URL and flag as AgreePrice.
	 */
	private void disAgreePrice(final String publishNumber, final String PublishID) {
		MobclickAgent.onEvent(context,"WhiteGlovesRelease_DisagreePrice`");
		if (hintDialog == null) {
			hintDialog = new SPHDialog(context, null, null);
		}
		hintDialog.setMessage("平台将在3天之内将商品以顺丰到付的方式寄回给您，如有疑问请联系心上客服");
		hintDialog.setBtnCount(1);
		hintDialog.setleftBtnText("确定");
		hintDialog.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				if(mNetController!=null){
					ViewUtils.showLoadingDialog(context, true);
					String[] keys = mNetController.getStrArr("OptionType", "PublishNumber", "PublishID");
					String[] values = mNetController.getStrArr("2", publishNumber, PublishID);
					try {
						String param = mNetController.getJsonStr(keys, values);
						mNetController.requestNet("Gloves/GlovesAgreeOnRejuct", param, MyGloveAdapter.this, 291);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		hintDialog.show();
	}

	/**
	 * Chooses the price layout for true and the sales layout for false, inflating with no parent.
	 */
	private View createViewByIsShowBtn(boolean isShowBtn) {
		return isShowBtn ? inflater.inflate(
				R.layout.act_my_gloves_detail_item, null) : inflater.inflate(
				R.layout.act_my_gloves_detail_sales_item, null);
	}
	
	/**
	 * One holder type serves both layouts; only the group matching the row's layout is filled.
	 */
	static class ViewHolder { 
		/** 价格相关的控件 **/
		ImageView priceImg;
		TextView priceTitle,priceTitleT, pricePT, priceHintT, usrTitle;
		Button priceCBtn, priceABtn, toChatBtn;
		/** 已放售相关的控件 **/
		ImageView salesImg;
		TextView title, stateT, titleT, numberT, priceT, title2T;
	}

	/**
	 * Held in fields so the nested click listeners can dismiss and reuse them.
	 */
	ChangePriceDialog chooseDialog;
	SPHDialog hintDialog;
	/**
	 * Result state carried from onNetResult to onNetComplete, which resets it.
	 */
	boolean isSucc;
	String errMsg;

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(jobj, "Success")
					&& jobj.getBoolean("Success")) {
				isSucc = true;
			} else {
				isSucc = false;
				if (jobj.has("ErrorMessage")) {
					errMsg = jobj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			isSucc = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Runs after onNetResult for the same request and closes the loading dialog opened before
		// it was sent.
		ViewUtils.dismissLoadingDialog(context);
		if (isSucc) {
			((MyGlovesDetailAct) context).getData(true);
		} else {
			// With no server message, a generic network-error text is shown.
			SToast.showToast(errMsg == null ? "网络连接异常" : errMsg, context);
		}
		// Reset so a later request does not inherit this outcome.
		isSucc = false;
		errMsg = null;
	}

	
}
