package com.MIRIVO.sphhd.widget.swipemenulv;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons behind one row of SwipeMenuListView, in the order they were added. */
public class SwipeMenu {
	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
