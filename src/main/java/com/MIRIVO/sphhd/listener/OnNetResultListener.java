package com.MIRIVO.sphhd.listener;

/** Answer of a NetController request: onNetResult off the UI thread, then onNetComplete on it. */
public interface OnNetResultListener {
	void onNetResult(String jsonResult, int flag);

	void onNetComplete(int flag);
}
