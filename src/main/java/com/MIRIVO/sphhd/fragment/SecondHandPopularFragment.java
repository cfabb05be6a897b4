/*
 * Reuses the parent's list but requests it with sort 2.
 */
package com.MIRIVO.sphhd.fragment;

/**
 * 二手首页“热门”列表：按人气排序。
 */
public class SecondHandPopularFragment extends SecondHandNewFragment {
	public SecondHandPopularFragment() {
		sort = 2;
	}
}
