/*
 * Bundles the home screen's content into one Serializable object: six AdvBean lists, a TypeBean
 * list and a map from string keys to product lists. Writing this object serializes every reachable
 * element, so the element types of these lists and maps must themselves be Serializable or writing
 * throws NotSerializableException. Each setter stores the reference it is given, and each getter
 * returns that same reference.
 */
package com.MIRIVO.sphhd.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeCacheBean implements Serializable {
	/**
	 * Keep this fixed, because a different ID makes previously written cache data unreadable on
	 * deserialization.
	 */
	private static final long serialVersionUID = -6112676810268415773L;
	private List<AdvBean> topList;
	private List<AdvBean> bannerList;// 首页banner
	private List<AdvBean> fuctionList;// 首页功能按钮
	private List<AdvBean> categoryList;// 分类
	private List<AdvBean> activityList;// 大图
	private List<AdvBean> entranceList;// 入口
	private List<TypeBean> typeList;// 品牌图标
	/**
	 * The map's values are declared as ArrayList rather than List, so callers must supply concrete
	 * ArrayList instances, and ArrayList is itself serializable.
	 */
	private Map<String, ArrayList<HomeSecondHandListBean>> productMap;// 对应各个品牌的商品

	public List<AdvBean> getTopList() {
		return topList;
	}

	public void setTopList(List<AdvBean> topList) {
		this.topList = topList;
	}

	public List<AdvBean> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<AdvBean> bannerList) {
		this.bannerList = bannerList;
	}

	public List<AdvBean> getFuctionList() {
		return fuctionList;
	}

	public void setFuctionList(List<AdvBean> fuctionList) {
		this.fuctionList = fuctionList;
	}

	public List<AdvBean> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<AdvBean> categoryList) {
		this.categoryList = categoryList;
	}

	public List<AdvBean> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<AdvBean> activityList) {
		this.activityList = activityList;
	}

	public List<AdvBean> getEntranceList() {
		return entranceList;
	}

	public void setEntranceList(List<AdvBean> entranceList) {
		this.entranceList = entranceList;
	}

	public List<TypeBean> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<TypeBean> typeList) {
		this.typeList = typeList;
	}

	public Map<String, ArrayList<HomeSecondHandListBean>> getProductMap() {
		return productMap;
	}

	/**
	 * Stores the caller's map itself without copying it, so later changes the caller makes to it
	 * also change the cached content.
	 */
	public void setProductMap(Map<String, ArrayList<HomeSecondHandListBean>> productMap) {
		this.productMap = productMap;
	}

}
