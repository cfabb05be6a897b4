/*
 * Holds one logistics line as two strings, its description text and its creation time, both filled
 * by setters.
 */
package com.MIRIVO.sphhd.bean;

/**
 * One logistics line (物流信息).
 */
public class OrderMaintainBean {
	private String Description;
	private String CreateTime;

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
}
