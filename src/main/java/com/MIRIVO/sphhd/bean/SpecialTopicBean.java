package com.MIRIVO.sphhd.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专题: the adverts of one special-topic tab and the tab titles (titleList may be null). Passed
 * to the tab fragments as "stBean" and cached by serialization.
 */
public class SpecialTopicBean implements Serializable {
	/**
	 * Changing this value makes caches written before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1207385913870521418L;

	private ArrayList<AdvBean> advList;
	private ArrayList<TypeBean> titleList;

	public SpecialTopicBean(ArrayList<AdvBean> advList, ArrayList<TypeBean> titleList) {
		this.advList = advList;
		this.titleList = titleList;
	}

	public ArrayList<AdvBean> getAdvList() {
		return advList;
	}

	public ArrayList<TypeBean> getTitleList() {
		return titleList;
	}
}
