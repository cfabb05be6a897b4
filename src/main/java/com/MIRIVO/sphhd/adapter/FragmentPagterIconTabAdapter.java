/*
 * Turns the shared static title list and typeId-to-fragment map held by HomeSpecialTopicFrag into
 * pager tabs, one child fragment per title. The constructor runs refreshFragment, which creates
 * any missing fragment, hands the new ad list to the one targeted tab, and then tells the pager
 * the data changed. getItem, getCount and getPageTitle read that same static state, so titleList
 * and fragmentsMap must stay in step through refreshFragment calls.
 */
package com.MIRIVO.sphhd.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.bean.SpecialTopicBean;
import com.MIRIVO.sphhd.bean.TypeBean;
import com.MIRIVO.sphhd.fragment.HomeSpecialTopicChildFrag;
import com.MIRIVO.sphhd.fragment.HomeSpecialTopicFrag;
import com.MIRIVO.sphhd.listener.IRefreshTabListener;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPagterIconTabAdapter extends FragmentPagerAdapter {

	/**
	 * Handed to the first tab's fragment on every refresh; every other tab gets null.
	 */
	private IRefreshTabListener refreshTabListener = null;
	
	public FragmentPagterIconTabAdapter(int totalPage,IRefreshTabListener refreshTabListener,int pageIndex,String typeId,ArrayList<AdvBean> advList, FragmentManager fm) {
		super(fm);
		this.refreshTabListener = refreshTabListener;
		refreshFragment(totalPage,pageIndex,typeId,advList);
	}
	/**
	 * typeId must not be null, because equals is called on it for each title; "-1" targets the
	 * first tab. For example, with titles [A, B, C], "-1" sends data only to A, and "B" sends it
	 * only to B.
	 */
	public void refreshFragment(int totalPage,int pageIndex,String typeId,ArrayList<AdvBean> advList){
		if(HomeSpecialTopicFrag.fragmentsMap == null){
			HomeSpecialTopicFrag.fragmentsMap =  new HashMap<String, HomeSpecialTopicChildFrag>();
		}
		// A null title list gives zero passes, so the call only ensures the map exists and
		// notifies the pager.
		for (int i = 0; i < (HomeSpecialTopicFrag.titleList == null ? 0 : HomeSpecialTopicFrag.titleList.size()); i++) {
			TypeBean typeBean = HomeSpecialTopicFrag.titleList.get(i);
			boolean isRefresh =false;
			//判断是否已经存在对应的Fragment
			if(HomeSpecialTopicFrag.fragmentsMap.containsKey(typeBean.getTypeId())){
				isRefresh = true;
			}else{
				// A new fragment gets its typeId argument before it goes into the map, so later
				// passes find it and take the refresh path.
				HomeSpecialTopicChildFrag tmpFrag = new HomeSpecialTopicChildFrag();
				Bundle bundle = new Bundle();
				bundle.putString("typeId", typeBean.getTypeId());
				tmpFrag.setArguments(bundle);
				HomeSpecialTopicFrag.fragmentsMap.put(typeBean.getTypeId(), tmpFrag);
			}
			//如果是默认选中的tab或者单个tab进行数据请求操作，则更新Fragment内容。
			if(((typeId.equals("-1") && i == 0 )|| typeId.equals(typeBean.getTypeId()))){
				// A fragment that already existed gets the data through refresh(). A fragment made
				// in this pass gets it through its arguments instead. An empty or null ad list
				// leaves either one unchanged.
				if(isRefresh){
					if(advList != null && advList.size() > 0){
						HomeSpecialTopicFrag.fragmentsMap.get(typeBean.getTypeId()).refresh(totalPage,pageIndex,typeId,new SpecialTopicBean(advList,HomeSpecialTopicFrag.titleList));
					}
				}else{
					if(advList != null && advList.size() >0 ){
						HomeSpecialTopicChildFrag tmpFrag = HomeSpecialTopicFrag.fragmentsMap.get(typeBean.getTypeId());
						Bundle bundle = tmpFrag.getArguments();
						bundle.putInt("pageIndex", pageIndex);
						bundle.putInt("totalPage", totalPage);
						SpecialTopicBean stBean = new SpecialTopicBean(advList,HomeSpecialTopicFrag.titleList);
						bundle.putSerializable("stBean", stBean);
						tmpFrag.setArguments(bundle);
						HomeSpecialTopicFrag.fragmentsMap.put(typeBean.getTypeId(),tmpFrag);
					}
				}
			}
			//回调接口设置
			if(i == 0){
				// Only index 0 keeps the listener, and later tabs clear theirs, so a reordered
				// title list cannot leave a stale listener on a fragment.
				HomeSpecialTopicFrag.fragmentsMap.get(typeBean.getTypeId()).setIRefreshTabListener(refreshTabListener);
			}else{
				HomeSpecialTopicFrag.fragmentsMap.get(typeBean.getTypeId()).setIRefreshTabListener(null);
			}
		}
		notifyDataSetChanged();
	}
	@Override
	public HomeSpecialTopicChildFrag getItem(int position){
		// Reads only from the map, so a title added without a later refreshFragment call has no
		// fragment here.
		return HomeSpecialTopicFrag.fragmentsMap.get(HomeSpecialTopicFrag.titleList.get(position).getTypeId());
	}
	@Override
	public int getCount() {
		return HomeSpecialTopicFrag.titleList == null ? 0 : HomeSpecialTopicFrag.titleList.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return HomeSpecialTopicFrag.titleList.get(position).getTypeName();
	}
}
