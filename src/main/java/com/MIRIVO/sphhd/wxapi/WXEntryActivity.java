package com.MIRIVO.sphhd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：授权登录的结果交给LoginActivity，分享成功发送广播
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, CommonUtils.WX_APP_ID, false).handleIntent(
				getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && LoginActivity.INSTANCE != null) {
				PreferenceUtils.setWxOpenid(this, authResp.openId);
				PreferenceUtils.setNickName(this, authResp.nickName);
				PreferenceUtils.setHeadImgUrl(this, authResp.headImgUrl);
				LoginActivity.INSTANCE.completeWxLogin("1");
			} else {
				SToast.showToast("微信授权失败，请重试", this);
			}
		} else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent("com.MIRIVO.sphhd.action_share_suc"));
		}
	}
}
