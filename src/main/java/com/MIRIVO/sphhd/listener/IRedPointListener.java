package com.MIRIVO.sphhd.listener;

/** Shows or hides the red dots of the tab bar. */
public interface IRedPointListener {
	void onChangePointState(boolean isShow, boolean isShowNum, int num);
}
