/*
 * Reuses the parent's list but requests it with sort 0.
 */
package com.MIRIVO.sphhd.fragment;

/**
 * 二手首页“推荐”列表：不排序。
 */
public class SecondHandRecommendFragment extends SecondHandNewFragment {
	public SecondHandRecommendFragment() {
		sort = 0;
	}
}
