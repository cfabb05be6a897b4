package com.MIRIVO.sphhd.listener;

/** Asks the tab strip to refresh its tabs. */
public interface IRefreshTabListener {
	void onRefreshTab();
}
