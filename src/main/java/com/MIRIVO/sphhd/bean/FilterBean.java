package com.MIRIVO.sphhd.bean;

import java.util.List;

/**
 * One category of the second-hand filter (类型, 分类, 品牌, 成色) with its options.
 */
public class FilterBean {
	private String typeID;
	private String typeName;
	private boolean sel;// 当前显示的分类
	private List<FilterCellBean> dataArr;

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isSel() {
		return sel;
	}

	public void setSel(boolean sel) {
		this.sel = sel;
	}

	public List<FilterCellBean> getDataArr() {
		return dataArr;
	}

	public void setDataArr(List<FilterCellBean> dataArr) {
		this.dataArr = dataArr;
	}
}
