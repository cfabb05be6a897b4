package com.MIRIVO.sphhd.widget.swipemenulv;

/** Fills the menu that a row of SwipeMenuListView shows when swiped open. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
