package com.MIRIVO.sphhd.listener;

import com.MIRIVO.sphhd.bean.BaseParamBean;

/** Answer of a NetControllerV170/V171 request: onLoadCache, onNetResult (worker), onNetComplete (UI). */
public interface OnNetResultListenerV170 {
	void onNetResult(BaseParamBean baseBean, int flag);

	void onLoadCache(Object obj);

	void onNetComplete(boolean isNeedSaveCache, int flag);
}
