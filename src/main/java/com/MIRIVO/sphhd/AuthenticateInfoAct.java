/*
 * Shows the supplier verification details passed in the starting intent and, when committed, posts
 * them together with three stored images to the server. init builds one text row for the name, one
 * for the ID number, and one for each filled optional field. The commit button calls
 * readBitmapBySd, which starts three asynchronous image loads; each load reports to bitmapHandler,
 * and commit runs only after all three have reported. The network result is recorded by
 * onNetResult and acted on by onNetComplete, which shows the success layout, leaves the screen, or
 * toasts the error. Every exit goes through back(), which sets COMMIT_SUCC as the result.
 */
package com.MIRIVO.sphhd;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.SupplierBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class AuthenticateInfoAct extends BaseTouchBackActivity implements View.OnClickListener,OnNetResultListenerV170{
	/**
	 * Result code set by back() on every exit, so the caller receives it whether or not the commit
	 * succeeded.
	 */
	public static final int COMMIT_SUCC = 585;
	private LayoutInflater inflater;
	private ImageButton backBtn;
	private TextView titleTv;
	private TextView nameT,idT;
	private LinearLayout idLayout,nameLayout;
	private Button commitBtn;
	private Button succBtn;
	private LinearLayout succLayout; 
	private LinearLayout rootLayout; 
	private SupplierBean bean;
	private Bitmap faceBmp,backBmp,LisBmp;
	/**
	 * isSucc, errMsg and errCode are written by onNetResult and read afterwards by onNetComplete.
	 */
	boolean isSucc;
	private NetControllerV170 mNetController;
	String errMsg;
	private int errCode;
	@Override
	protected void setContentView() {
		setContentView(R.layout.act_authenticate_info);
		ExitAppUtils.getInstance().addActivity(this);
		// The controller is created once and its pending task is cancelled in onDestroy.
		if(mNetController==null){
			mNetController = new NetControllerV170();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton)findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		succLayout = (LinearLayout) findViewById(R.id.act_authenticate_info_succ_layout);
		commitBtn =(Button)findViewById(R.id.act_authenticate_info_commitBtn);
		rootLayout = (LinearLayout) findViewById(R.id.act_authenticate_info_layout);
		succBtn = (Button)findViewById(R.id.layout_auth_succ_btn); 
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		titleTv.setText("商家认证");
		commitBtn.setOnClickListener(this);
		inflater  = LayoutInflater.from(this);
		// init dereferences the bean without a check, so the starting intent must carry a
		// SupplierBean under the "bean" key.
		bean = (SupplierBean) getIntent().getSerializableExtra("bean");
		succBtn.setOnClickListener(this);
		//真实姓名
		nameLayout = (LinearLayout)inflater.inflate(R.layout.item_authenticate_info,null);
		//身份证
		idLayout = (LinearLayout)inflater.inflate(R.layout.item_authenticate_info,null);
		// Each row inflates the same item layout with no parent and is appended with addView, so
		// rows appear in call order: name, ID, then the optional ones.
		nameT = (TextView) nameLayout.findViewById(R.id.item_auth_info_text);
		idT = (TextView) idLayout.findViewById(R.id.item_auth_info_text);
		nameT.setText( "真实姓名："+"\t"+ bean.getRealName());
		idT.setText("身份证号："+"\t"+ bean.getPersonID());
		rootLayout.addView(nameLayout);
		rootLayout.addView(idLayout);
		// Optional rows are added only when Util.isEmpty says the field has content, in the order
		// WeChat, Weibo, Taobao link, store address.
		if(!Util.isEmpty(bean.getChatId())){
			LinearLayout wechatLayout = (LinearLayout)inflater.inflate(R.layout.item_authenticate_info,null);
			TextView wechatT = (TextView) wechatLayout.findViewById(R.id.item_auth_info_text);
			wechatT.setText("微信账号："+"\t"+ bean.getChatId());
			rootLayout.addView(wechatLayout);
		}
		if(!Util.isEmpty(bean.getSinaId())){
			LinearLayout weiboLayout = (LinearLayout)inflater.inflate(R.layout.item_authenticate_info,null);
			TextView weiboT = (TextView) weiboLayout.findViewById(R.id.item_auth_info_text);
			weiboT.setText("微博账号："+"\t"+ bean.getSinaId());
			rootLayout.addView(weiboLayout);
		}
		if(!Util.isEmpty(bean.getTbLink())){
			LinearLayout taobaoLayout = (LinearLayout)inflater.inflate(R.layout.item_authenticate_info,null);
			TextView taobaoT = (TextView) taobaoLayout.findViewById(R.id.item_auth_info_text);
			taobaoT.setText("淘宝店铺链接："+"\t"+ bean.getTbLink());
			rootLayout.addView(taobaoLayout);
		}
		if(!Util.isEmpty(bean.getDetailAddress())){
			LinearLayout storeLayout = (LinearLayout)inflater.inflate(R.layout.item_authenticate_info,null);
			TextView storeT = (TextView) storeLayout.findViewById(R.id.item_auth_info_text);
			storeT.setText("实体店地址："+"\t"+ bean.getDetailAddress());
			rootLayout.addView(storeLayout);
		}
	}

	@Override
	protected void back() {
		// The result is set before delegating to the base back, so it is in place when the screen
		// closes.
		setResult(COMMIT_SUCC);
		super.back();
	}
	@Override
	public void onBackPressed() {
		// The hardware back key goes through back() so it also sets COMMIT_SUCC.
		back();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_bar_backBtn:
			back();
			break;
		// Tapping commit does not send anything yet; it starts the image loads, and commit() runs
		// once all three have reported.
		case R.id.act_authenticate_info_commitBtn:
			//上传图片
			readBitmapBySd();
			break;
			
		case R.id.layout_auth_succ_btn:
			back();
			break;
		default:
			break;
		}
	}
	//提交
	private void commit(){
		// Keys and values are paired by position, ten each; supplierId is turned into a string
		// with +"".
		String []keys = mNetController.getStrArr("realName","personID","personImgFrontImg","personImgBackImg","chatId","sinaId","tbLink","detailAddress","licenseImg","supplierId");
		// Each bitmap is encoded with CommonUtils.bitmaptoString; a load that failed leaves its
		// field at its earlier value, which is null before the first success.
		String []values = mNetController.getStrArr(bean.getRealName(),bean.getPersonID(),CommonUtils.bitmaptoString(faceBmp),CommonUtils.bitmaptoString(backBmp),bean.getChatId(),bean.getSinaId(),
				bean.getTbLink(),bean.getDetailAddress(),CommonUtils.bitmaptoString(LisBmp),bean.getSupplierId()+"");
		try {
			String params = mNetController.getParams(keys, values);
			// Strips every "key":"" pair so blank fields are not sent. A run of pairs right after '{'
			// goes with their trailing commas; any other goes with its leading commas. For example
			// {"a":"","b":"x","c":""} becomes {"b":"x"}. Keys must be word characters for this to
			// match.
			params = params.replaceAll("((?<=\\{)(\"\\w+\":\"\",)+|,*\"\\w+\":\"\")","");//去除未填写的参数
			// This activity is the listener, so the reply arrives in onNetResult and then
			// onNetComplete.
			mNetController.requestNet("supplier/editSupplierInfo", params, this,false, false, 0, null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * what 1 marks the front ID image, 2 the licence and 3 the back ID image; a failed load still
	 * sends its message, so it counts as done. Whichever of the three arrives last triggers
	 * commit. For example, messages arriving as 3, 1, 2 commit on the 2. The flags are cleared
	 * before commit so that a later tap must collect all three again.
	 */
	private Handler bitmapHandler = new Handler(){//三张图片都处理完后再提交
		private boolean isbackbmpf,isfacebmpf,islicebmpf;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:isfacebmpf = true;
			if(isbackbmpf&&isfacebmpf&&islicebmpf){
				isbackbmpf = isfacebmpf = islicebmpf = false;
				commit();
			}
			break;
			case 2:islicebmpf = true;
			if(isbackbmpf&&isfacebmpf&&islicebmpf){
				isbackbmpf = isfacebmpf = islicebmpf = false;
				commit();
			}
			break;
			case 3:
				isbackbmpf = true;
				if(isbackbmpf&&isfacebmpf&&islicebmpf){
					isbackbmpf = isfacebmpf = islicebmpf = false;
					commit();
				}
				break;
			}
		};
	};
	
	private void readBitmapBySd(){
		// The loading dialog opened here is dismissed in onNetComplete.
		ViewUtils.showLoadingDialog(this, true);
		ImageLoader.getInstance().loadImage(bean.getPersonImgFrontImg(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				bitmapHandler.sendEmptyMessage(1);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				faceBmp = loadedImage;
				bitmapHandler.sendEmptyMessage(1);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		ImageLoader.getInstance().loadImage(bean.getLicenseImg(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				bitmapHandler.sendEmptyMessage(2);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				LisBmp = loadedImage;
				bitmapHandler.sendEmptyMessage(2);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
		ImageLoader.getInstance().loadImage(bean.getPersonImgBackImg(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				bitmapHandler.sendEmptyMessage(3);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				backBmp = loadedImage;
				bitmapHandler.sendEmptyMessage(3);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added to ExitAppUtils in setContentView and cancels any request still
		// running.
		ExitAppUtils.getInstance().delActivity(this);
		if(mNetController!=null){
			mNetController.cancelTask();
		}
	}

	@Override
	public void onLoadCache(Object obj) {
		
	}

	@Override
	public void onNetResult(BaseParamBean baseBean, int flag) {
		// Three outcomes: the OK code marks success; code 1 sets errCode so onNetComplete leaves
		// the screen; any other code keeps the server message for a toast.
		if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
			isSucc = true;
		} else if(baseBean.getCode() == 1){
			errCode = 1;
			isSucc = false;
		}else{
			isSucc = false;
			errMsg = baseBean.getMsg();
		}
	}

	@Override
	public void onNetComplete(boolean isNeedSaveCache, int flag) {
		ViewUtils.dismissLoadingDialog(this);
		if(isSucc){
			succLayout.setVisibility(View.VISIBLE);
		}else{
			// Code 1 exits through back(), returning COMMIT_SUCC; any other failure toasts errMsg
			// and keeps the screen open.
			if(errCode == 1){
				back();
			}else{
				SToast.showToast(errMsg, this);
			}
		}
	}

}
