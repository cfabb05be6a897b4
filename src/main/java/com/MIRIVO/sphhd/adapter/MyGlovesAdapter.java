/*
 * Binds a list of glove booking records to list rows and lets the user attach or remove courier
 * tracking numbers for each booking. getView fills a recycled row from the bean at that position,
 * picks which address, hint, express and thumbnail sections show from the booking's state ID and
 * flags, and wires the row's buttons. Each write, camera or delete click stores its row in
 * tmpPosition, which the picker dialog, the delete confirmation and onNetComplete later read to
 * know which booking to act on. Add and delete post to the same endpoint with OptionType "1" or
 * "2", tagged ADD_ORDER or DEL_ORDER, and onNetComplete acts on what onNetResult left in isSucc
 * and errMsg.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.MIRIVO.sphhd.MyGlovesAct;
import com.MIRIVO.sphhd.MyGlovesDetailAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.bean.MyGlovesBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.MIRIVO.sphhd.widget.dialog.GlovesOrderDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGlovesAdapter extends FatherBaseAdapter implements OnNetResultListener{
	private Context context;
	private List<MyGlovesBean> dataList;
	/**
	 * Built on the first showDialog call and reused after that; its OK listener is replaced each
	 * time it is shown.
	 */
	private GlovesOrderDialog dialog;
	private List<String> orderList;
	/**
	 * Set only through Refresh; until then commitGlovesOrder returns without sending anything.
	 */
	private NetController mNetController;
	/**
	 * Not used for display here; passed unchanged to the detail screen as intent extras.
	 */
	private String NickName,HeadImage,EasemobID;
	/**
	 * Row index of the last write, camera or delete click. The picker's OK listener and
	 * onNetComplete read it later, so a newer click before a response arrives changes which
	 * booking they act on.
	 */
	private int tmpPosition;
	/**
	 * Written by onNetResult and reset to false at the end of onNetComplete.
	 */
	private boolean isSucc;
	/**
	 * Empty means the server gave no message, and a generic network error text is shown instead.
	 */
	private String errMsg ="";
	private SPHDialog delDialog;
	
	/**
	 * Replaces the data list and also supplies the controller and the user fields used later;
	 * commits need this call first, because commitGlovesOrder does nothing while mNetController is
	 * null.
	 */
	public void Refresh(List<MyGlovesBean> dataList,NetController mNetController,String NickName,String HeadImage,String EasemobID){
		this.dataList = dataList;
		this.mNetController = mNetController;
		this.NickName = NickName;
		this.HeadImage = HeadImage;
		this.EasemobID = EasemobID;
		notifyDataSetChanged();
	}
	/**
	 * Swaps the bean at position in place. Position must be within 0..size-1, or List.remove
	 * throws before anything changes.
	 */
	public void refreshItemByPosition(int position,MyGlovesBean bean){
		dataList.remove(position);
		dataList.add(position, bean);
		notifyDataSetChanged();
	}
	public MyGlovesAdapter(Context context, List<MyGlovesBean> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return dataList == null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList == null?null:dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids follow positions rather than bookings.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		// A new row inflates the layout once and caches its child views in a ViewHoler tag.
		// Recycled rows reuse that holder, so every visibility and text below must be set again on
		// each bind.
		if(convertView==null){
			holder = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_gloves_item, null);
			holder.GlovesIdT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_id);
			holder.GlovesStateT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_state);
			holder.GlovesNameAndPhoneT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_nameandphone);
			holder.GlovesTimeT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_time);
			holder.GlovesAddrT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_addr);
			holder.GlovesXinShangHintT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_xinshang_hint);
			holder.GlovesEmsHintT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_ems_hint);
			holder.GlovesDetailBtn = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_to_detail);
			holder.GlovesWriteBtn = (Button) convertView.findViewById(R.id.my_gloves_item_gloves_ems_writeBtn);
			holder.GlovesCameraBtn = (Button) convertView.findViewById(R.id.my_gloves_item_gloves_ems_camera);
			holder.GlovesEmshintT = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_ems_hintt);
			holder.GlovesEmsLayout = (LinearLayout) convertView.findViewById(R.id.my_gloves_item_gloves_ems_linear);
			holder.GlovesDetailLayout = (LinearLayout) convertView.findViewById(R.id.my_gloves_item_gloves_ems_detail);
			holder.imgL = (ImageView) convertView.findViewById(R.id.my_gloves_item_gloves_imgL);
			holder.imgM = (ImageView) convertView.findViewById(R.id.my_gloves_item_gloves_imgM);
			holder.imgR = (ImageView) convertView.findViewById(R.id.my_gloves_item_gloves_imgR);
			holder.textL = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_textL);
			holder.textM = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_textM);
			holder.textR = (TextView) convertView.findViewById(R.id.my_gloves_item_gloves_textR);
			holder.frameL = (FrameLayout) convertView.findViewById(R.id.my_gloves_item_gloves_frameL);
			holder.frameM = (FrameLayout) convertView.findViewById(R.id.my_gloves_item_gloves_frameM);
			holder.frameR = (FrameLayout) convertView.findViewById(R.id.my_gloves_item_gloves_frameR);
			holder.thumLayout = (LinearLayout) convertView.findViewById(R.id.my_gloves_item_imgLayout);
			holder.nameLinear = (LinearLayout) convertView.findViewById(R.id.my_gloves_item_gloves_nameLinear);
			
			// The thumbnail strip height is a third of the width from Util.getwidth minus 84; for
			// example, 1080 gives (1080-84)/3 = 332 px.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (Util.getwidth(context)-84)/3);
			holder.thumLayout.setLayoutParams(llp);
			convertView.setTag(holder);
		}else{
			holder = (ViewHoler) convertView.getTag();
		}
		
		holder.GlovesIdT.setText("预约号:  "+dataList.get(position).getBookingsNumber());
		holder.GlovesStateT.setText(dataList.get(position).getGlovesListState());
		holder.GlovesTimeT.setText(dataList.get(position).getGlovesTime());
		// The name and phone line appears only when both values are non-empty according to
		// CommonUtils.isEmpty.
		if (!CommonUtils.isEmpty(dataList.get(position).getConsignee())&&!CommonUtils.isEmpty(dataList.get(position).getPhone())) {
			holder.nameLinear.setVisibility(View.VISIBLE);
			holder.GlovesNameAndPhoneT.setText(dataList.get(position).getConsignee()+"  "+dataList.get(position).getPhone());
		}else {
			holder.nameLinear.setVisibility(View.GONE);
		}
		
		// The express entry controls follow isIsShowExpress; the state "2" branch below applies
		// the same rule again.
		if(dataList.get(position).isIsShowExpress()){
			holder.GlovesEmsHintT.setVisibility(View.VISIBLE);
			holder.GlovesWriteBtn.setVisibility(View.VISIBLE);
			holder.GlovesCameraBtn.setVisibility(View.VISIBLE);
			holder.GlovesEmsHintT.setText("寄出商品后请输入快递单号，快递单号是平台收货的重要凭证，请务必认真填写");
		}else {
			holder.GlovesEmsHintT.setVisibility(View.GONE);
			holder.GlovesWriteBtn.setVisibility(View.GONE);
			holder.GlovesCameraBtn.setVisibility(View.GONE);
		}
		
		// The detail button is hidden by default, and only state "3" with isIsShowDetails shows
		// it.
		holder.GlovesDetailBtn.setVisibility(View.GONE);
		// State "1" shows the address and hides the hint and express sections; the express list is
		// shown again below if the booking has order data.
		if("1".equals(dataList.get(position).getGlovesListStateID())){
			holder.GlovesAddrT.setVisibility(View.VISIBLE);
			holder.GlovesAddrT.setText(dataList.get(position).getAddress());
			holder.GlovesDetailLayout.setVisibility(View.GONE);
			holder.GlovesEmsLayout.setVisibility(View.GONE);
		}else if("2".equals(dataList.get(position).getGlovesListStateID())){
			holder.GlovesAddrT.setVisibility(View.VISIBLE);
			holder.GlovesAddrT.setText(dataList.get(position).getAddress());
			holder.GlovesDetailLayout.setVisibility(View.VISIBLE);
			holder.GlovesXinShangHintT.setText((dataList.get(position).getGlovesDescription()!=null&&!"".equals(dataList.get(position).getGlovesDescription()))?dataList.get(position).getGlovesDescription():"预约已受理，平台已按照地址给您邮寄白手套的盒子，请将收到的盒子和铅封寄到 某某市某某区某某街1号 某某收 010-55550100");
			if(dataList.get(position).isIsShowExpress()){
				holder.GlovesEmsHintT.setVisibility(View.VISIBLE);
				holder.GlovesWriteBtn.setVisibility(View.VISIBLE);
				holder.GlovesCameraBtn.setVisibility(View.VISIBLE);
				holder.GlovesEmsHintT.setText("寄出商品后请输入快递单号，快递单号是平台收货的重要凭证，请务必认真填写");
			}else {
				holder.GlovesEmsHintT.setVisibility(View.GONE);
				holder.GlovesWriteBtn.setVisibility(View.GONE);
				holder.GlovesCameraBtn.setVisibility(View.GONE);
			}
		}if("3".equals(dataList.get(position).getGlovesListStateID())){
			if (dataList.get(position).isIsShowDetails()) {
				holder.GlovesDetailBtn.setVisibility(View.VISIBLE);
			}else {
				holder.GlovesDetailBtn.setVisibility(View.GONE);
			}
			holder.GlovesAddrT.setVisibility(View.GONE);
			holder.GlovesDetailLayout.setVisibility(View.VISIBLE);
			holder.GlovesXinShangHintT.setText((dataList.get(position).getGlovesDescription()!=null&&!"".equals(dataList.get(position).getGlovesDescription()))?dataList.get(position).getGlovesDescription():"预约已受理，平台已按照地址给您邮寄白手套的盒子，请将收到的盒子和铅封寄到 某某市某某区某某街1号 某某收 010-55550100");
		}
		
		// The express list is rebuilt on every bind: old child rows are cleared, the header is put
		// back, then one 34dp row is added per express entry.
		if(dataList.get(position).getOrderData()!=null&&dataList.get(position).getOrderData().size()>0){
			holder.GlovesEmsLayout.setVisibility(View.VISIBLE);
			holder.GlovesEmsLayout.removeAllViews();
			// The header comes from the inflated layout, so removeAllViews detaches it as well and
			// it has to be re-added before the entries.
			holder.GlovesEmsLayout.addView(holder.GlovesEmshintT);
			for(int i=0;i<dataList.get(position).getOrderData().size();i++){
				RelativeLayout relative = new RelativeLayout(context);
				TextView numberT = new TextView(context);
				TextView stateT =  new TextView(context);
				ImageButton delBtn = new ImageButton(context);
				MarginLayoutParams numMp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				numMp.setMargins(Util.dip2px(context, 35), 0, 0, 0);
				MarginLayoutParams stateMp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The 50dp right margin keeps the state text clear of the delete button, which is
				// also aligned to the parent's right edge.
				stateMp.setMargins(0, 0, Util.dip2px(context, 50), 0);
				LayoutParams numLP = null;
				LayoutParams stateLP = null;
				numLP = new LayoutParams(numMp);
				stateLP = new LayoutParams(stateMp);
				stateLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				stateLP.addRule(RelativeLayout.CENTER_VERTICAL);
				numLP.addRule(RelativeLayout.CENTER_VERTICAL);
				numberT.setLayoutParams(numLP);
				stateT.setLayoutParams(stateLP);
				numberT.setText(dataList.get(position).getOrderData().get(i).getExpressName()+"   "+dataList.get(position).getOrderData().get(i).getExpressNumber());
				stateT.setText(dataList.get(position).getOrderData().get(i).getExpressState());
				numberT.setTextColor(context.getResources().getColor(R.color.black));
				numberT.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				stateT.setTextColor(context.getResources().getColor(R.color.black));
				stateT.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

				MarginLayoutParams delMp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LayoutParams delLp = new LayoutParams(delMp);
				delLp.setMargins(0, 0, 0, 0);
				delLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				delLp.addRule(RelativeLayout.CENTER_VERTICAL);
				delBtn.setLayoutParams(delLp);
				delBtn.setImageResource(R.drawable.search_clear_icon);
				delBtn.setBackground(null);
				relative.addView(numberT);
				relative.addView(stateT);
				relative.addView(delBtn);
				LinearLayout.LayoutParams relativeParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(context, 34));
				relative.setLayoutParams(relativeParam);
				holder.GlovesEmsLayout.addView(relative);
				// The listener captures both the entry index i and the row position, so the
				// confirm step can find the exact express number.
				delBtn.setOnClickListener(new delDialogBtnOnClickListener(i,position));
				// The delete button shows only while the entry can still be changed: the express
				// flag is on and the entry's state ID is "0".
				if (dataList.get(position).isIsShowExpress()&& "0".equals(dataList.get(position).getOrderData().get(i).getExpressStateID())) {
					delBtn.setVisibility(View.VISIBLE);
				}else {
					delBtn.setVisibility(View.GONE);
				}
			}
		}else{
			holder.GlovesEmsLayout.setVisibility(View.GONE);
		}
		// Listeners are created again on every bind, so each one captures the row's current
		// position.
		holder.GlovesWriteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tmpPosition = position;
				// A booking with more than 9 entries, that is 10 or more, gets a "full" toast;
				// otherwise the picker opens with an empty number field.
				if(dataList.get(tmpPosition).getOrderData().size()>9){
					SToast.showToast("快递满了", context);
				}else{
					MobclickAgent.onEvent(context, "WhiteGlovesRelease_WriteOrder");
					showDialog(null);
				}
				
			}
		});
		holder.GlovesCameraBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tmpPosition = position;
				// Applies the same 10-entry limit before the scanner is started.
				if(dataList.get(position).getOrderData().size()>9){
					SToast.showToast("快递满了", context);
				}else{
					toCamera();
				}
			}
		});
		holder.GlovesDetailBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the detail screen with the booking number and id plus the user fields from
				// Refresh. Context must be an Activity for the transition call that follows.
				Intent toDetailIntent = new Intent(context, MyGlovesDetailAct.class);
				toDetailIntent.putExtra("key_booknumber", dataList.get(position).getBookingsNumber());
				toDetailIntent.putExtra("key_bookid",dataList.get(position).getBookingsID());
				toDetailIntent.putExtra("EasemobID", EasemobID);
				toDetailIntent.putExtra("HeadImage", HeadImage);
				toDetailIntent.putExtra("nickName", NickName);
				context.startActivity(toDetailIntent);
				((Activity)context).overridePendingTransition(R.anim.activity_start_int_anim,R.anim.activity_start_out_anim);
			}
		});
		// One product fills only the left cell, two fill left and middle, and three or more show
		// the first three. Unused cells are INVISIBLE rather than GONE, so the filled cells keep
		// their place.
		if(dataList.get(position).getProductData()!=null&&!dataList.get(position).getProductData().isEmpty()){
			holder.thumLayout.setVisibility(View.VISIBLE);
			if(dataList.get(position).getProductData().size()==1){
				ImageLoader.getInstance().displayImage(dataList.get(position).getProductData().get(0).getThumbnail(), holder.imgL, options);
				holder.textL.setText(dataList.get(position).getProductData().get(0).getProductState());
				holder.frameM.setVisibility(View.INVISIBLE);
				holder.frameR.setVisibility(View.INVISIBLE);
			}else if(dataList.get(position).getProductData().size()==2){
				ImageLoader.getInstance().displayImage(dataList.get(position).getProductData().get(0).getThumbnail(), holder.imgL, options);
				ImageLoader.getInstance().displayImage(dataList.get(position).getProductData().get(1).getThumbnail(), holder.imgM, options);
				holder.textL.setText(dataList.get(position).getProductData().get(0).getProductState());
				holder.textM.setText(dataList.get(position).getProductData().get(1).getProductState());
				holder.frameM.setVisibility(View.VISIBLE);
				holder.frameR.setVisibility(View.INVISIBLE);
			}else{
				ImageLoader.getInstance().displayImage(dataList.get(position).getProductData().get(0).getThumbnail(), holder.imgL, options);
				ImageLoader.getInstance().displayImage(dataList.get(position).getProductData().get(1).getThumbnail(), holder.imgM, options);
				ImageLoader.getInstance().displayImage(dataList.get(position).getProductData().get(2).getThumbnail(), holder.imgR, options);
				holder.textL.setText(dataList.get(position).getProductData().get(0).getProductState());
				holder.textM.setText(dataList.get(position).getProductData().get(1).getProductState());
				holder.textR.setText(dataList.get(position).getProductData().get(2).getProductState());
				holder.frameM.setVisibility(View.VISIBLE);
				holder.frameR.setVisibility(View.VISIBLE);
			}
		}else{
			holder.thumLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches a row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	class ViewHoler {
		TextView GlovesIdT;//手套预约编号
		TextView GlovesStateT;//手套预约状态
		TextView GlovesNameAndPhoneT;//手套预约人姓名和联系方式
		TextView GlovesTimeT;//手套预约时间
		TextView GlovesAddrT;//手套预约邮寄地址
		TextView GlovesXinShangHintT;//手套寄送地址提示
		TextView GlovesEmsHintT;//输入快递单号提示
		TextView GlovesDetailBtn;//查看手套预约详情
		Button GlovesWriteBtn;//手动输入按钮
		Button GlovesCameraBtn;//扫描按钮
		TextView GlovesEmshintT;//填入快递单号标题
		LinearLayout GlovesEmsLayout;
		LinearLayout GlovesDetailLayout;
		LinearLayout thumLayout;
		LinearLayout nameLinear;
		ImageView imgL;
		ImageView imgM;
		ImageView imgR;
		FrameLayout frameL;
		FrameLayout frameM;
		FrameLayout frameR;
		TextView textL;
		TextView textM;
		TextView textR;
	}
	/**
	 * Request flags passed to requestNet and matched again in onNetComplete to tell add results
	 * from delete results.
	 */
	private static final int ADD_ORDER = 291;
	private static final int DEL_ORDER = 292;
	/**
	 * Handles an express entry's delete button. location is the entry's index in the booking's
	 * order data, and position is the row.
	 */
	class delDialogBtnOnClickListener implements OnClickListener{
		int location;
		int position;
		public delDialogBtnOnClickListener(int location,int position){
			this.location = location;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			tmpPosition = position;
			// A single confirmation dialog is shared by all rows. Its listeners are reset on every
			// click, so the confirm button deletes the entry that was clicked last.
			if(delDialog == null){
				delDialog = new SPHDialog(context,null,null);
			}
			delDialog.setrightBtnText("删除");
			delDialog.setMessage("是否确定删除快递单号？");
			delDialog.setLeftOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}});
			delDialog.setRightOnClickListenr(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialog.dismiss();
					// Both indexes are read when the user confirms, so the list must still hold
					// this row and entry at that moment.
					delGlovesOrder(dataList.get(position).getBookingsNumber(), dataList.get(position).getOrderData().get(location).getExpressNumber(), dataList.get(position).getBookingsID());
				}
			});
			delDialog.show();
		}
		
	}
	
	/**
	 * Sends OptionType "2" with the customer id, booking number, express number and booking id.
	 * Encoding and JSON errors are only printed.
	 */
	private void delGlovesOrder(String BookingsNumber,String ExpressNumber,String BookingsID) {
		MobclickAgent.onEvent(context, "WhiteGlovesRelease_DelOrder");
		ViewUtils.showLoadingDialog(context, true);
		String[] keys = mNetController.getStrArr(
				"OptionType", "CustomerID","BookingsNumber","ExpressNumber","BookingsID");
		String[] values = mNetController.getStrArr(
		"2", PreferenceUtils.getCustomerID(context),BookingsNumber,ExpressNumber,BookingsID);
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Gloves/GlovesExpOption", param, this, DEL_ORDER);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Opens the carrier picker for the row in tmpPosition. A non-null GloveNumber pre-fills the
	 * number field, and null clears it. The seven-entry carrier list is built once and reused.
	 */
	public void showDialog(String GloveNumber) {
		if(orderList==null){
			orderList = new ArrayList<String>();
			orderList.add("顺丰");
			orderList.add("圆通");
			orderList.add("中通");
			orderList.add("申通");
			orderList.add("韵达");
			orderList.add("EMS");
			orderList.add("其他");
		}
		if (dialog == null) {
			dialog = new GlovesOrderDialog(context);
		}
		if(GloveNumber!=null){
			dialog.setGloveNumber(GloveNumber);
		}else {
			dialog.setGloveNumber("");
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setDataList(orderList);
		dialog.setOkBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int Index;
				// Maps the picker index to a carrier code: indexes 0-5 send 1-6, so picking index
				// 2 sends "3". From index 6 on, it sends 7 when selectIndex+1 equals the picker's
				// index for "其他", and selectIndex+2 otherwise.
				int selectIndex = dialog.getPickerView().getSeletedIndex();
				if(selectIndex<6){
					Index = selectIndex+1;
				}else{
					if(selectIndex+1 == dialog.getPickerView().getIndexByItem("其他")){
						Index = 7;
					}else{
						Index = selectIndex+2;
					}
				}
				commitGlovesOrder(dataList.get(tmpPosition).getBookingsNumber(), dialog.getNumber(), new StringBuilder(String.valueOf(Index)).toString(),dataList.get(tmpPosition).getBookingsID());
			}
		});
		dialog.showDialog();
		
	}
	
	/**
	 * Starts the scanner with request code 597. Context must be an Activity, and the scan result
	 * returns to that Activity's onActivityResult.
	 */
	private void toCamera(){
		Intent toCameraIntent = new Intent(context, CaptureActivity.class);
		((Activity) context).startActivityForResult(toCameraIntent, 597);
	}
	
	private void commitGlovesOrder(String bookingsNumber,String expressNumber,String expressType,String BookingsID){
		//手套提交快递单号
		if(expressNumber==null||expressNumber.length()<6){
			SToast.showToast("快递单号太短了", context);
			return;
		}
		// Without a controller from Refresh, the method returns silently before showing the
		// loading dialog.
		if(mNetController == null){
			return;
		}
		ViewUtils.showLoadingDialog(context, true);
		// OptionType "1" marks an add. Keys and values are matched by position, so both lists must
		// stay in the same order.
		String[] keys = mNetController.getStrArr(
				"OptionType", "CustomerID","BookingsNumber","ExpressNumber","ExpressType","BookingsID");
		String[] values = mNetController.getStrArr(
		"1", PreferenceUtils.getCustomerID(context),bookingsNumber,expressNumber,expressType,BookingsID);
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Gloves/GlovesExpOption", param, this, ADD_ORDER);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Built again on each successful add. Its first listener reopens the picker, and its second
	 * only closes it.
	 */
	SPHDialog succDialog;
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(jobj, "Success")
					&& jobj.getBoolean("Success")) {
				isSucc = true;
			} else {
				isSucc = false;
				if(CommonUtils.checkKey(jobj, "ErrorMessage")){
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
		ViewUtils.dismissLoadingDialog(context);
		switch (flag) {
		case ADD_ORDER://提交单号
			if(isSucc){
				MobclickAgent.onEvent(context, "WhiteGlovesRelease_AddOrderComplete");
				SToast.showToast("快递单号提交成功", context);
				dialog.dismiss();
				succDialog = new SPHDialog(context, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						succDialog.dismiss();
						// Continuing from the success dialog checks the 10-entry limit again for
						// the same row.
						if(dataList.get(tmpPosition).getOrderData().size()>9){
							SToast.showToast("快递满了", context);
						}else{
							showDialog(null);
						}
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						succDialog.dismiss();
					}
				});  
				succDialog.setleftBtnText("继续添加");
				succDialog.setrightBtnText("完成");
				succDialog.setTitle("快递单号提交成功");
				succDialog.show();
				((MyGlovesAct)context).refreshItemByPosition(tmpPosition, dataList.get(tmpPosition).getBookingsID());
			}else{
				// Falls back to the generic network error text when the server sent no message.
				SToast.showToast(errMsg.equals("")?"网络连接异常":errMsg, context);
			}
			break;
		case DEL_ORDER:
			// A successful delete reloads the same row through the host activity, the same way a
			// successful add does.
			if(isSucc){
				((MyGlovesAct)context).refreshItemByPosition(tmpPosition, dataList.get(tmpPosition).getBookingsID());
			}else{
				SToast.showToast(errMsg.equals("")?"网络连接异常":errMsg, context);
			}
			break;
		default:
			break;
		}
		isSucc = false;
		errMsg = "";
	}

}
