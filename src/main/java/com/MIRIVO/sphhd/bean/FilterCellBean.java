package com.MIRIVO.sphhd.bean;

/**
 * One option of a filter category. sel is the committed choice, tmpSel the one being edited
 * until the filter is confirmed.
 */
public class FilterCellBean {
	private String id;
	private String name;
	private String imgUrlStr;
	private boolean sel;
	private boolean tmpSel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImgUrlStr(String imgUrlStr) {
		this.imgUrlStr = imgUrlStr;
	}

	public boolean isSel() {
		return sel;
	}

	public void setSel(boolean sel) {
		this.sel = sel;
	}

	public boolean isTmpSel() {
		return tmpSel;
	}

	public void setTmpSel(boolean tmpSel) {
		this.tmpSel = tmpSel;
	}
}
