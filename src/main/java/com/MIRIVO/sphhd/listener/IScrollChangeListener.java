package com.MIRIVO.sphhd.listener;

/** Reports the scroll offset of a scroll view. */
public interface IScrollChangeListener {
	void ScrollChanged(int y);
}
