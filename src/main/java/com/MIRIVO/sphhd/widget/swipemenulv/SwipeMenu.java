package com.MIRIVO.sphhd.widget.swipemenulv;

import java.util.ArrayList;
import java.util.List;

/** The buttons behind one row of SwipeMenuListView, in the order they were added. */
public class SwipeMenu {
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
