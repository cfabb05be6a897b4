package com.MIRIVO.sphhd.wxapi;

import com.MIRIVO.sphhd.UpdateOrderAct;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付回调：支付结果交给正在付款的UpdateOrderAct，由它打开付款结果页
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		if (UpdateOrderAct.INSTANCE != null) {
			UpdateOrderAct.INSTANCE.showPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
		}
	}
}
