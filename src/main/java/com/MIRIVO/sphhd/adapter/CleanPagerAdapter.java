/*
 * Serves the given fragments as pager pages in list order. FragmentPagerAdapter keeps fragments it
 * has created in the manager, so getItem runs for a position only when no fragment exists for it
 * yet.
 */
package com.MIRIVO.sphhd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器：每页就是传入列表中对应位置的Fragment。
 */
public class CleanPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public CleanPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}
}
