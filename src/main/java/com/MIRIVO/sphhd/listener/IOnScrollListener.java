package com.MIRIVO.sphhd.listener;

/** Reports the pull offset of a pull-to-refresh list (negative while pulling, 0 at rest). */
public interface IOnScrollListener {
	void onScroll(int scrollY);
}
