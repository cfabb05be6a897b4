/*
 * Holds one image entry: a category name, a type id, a float ratio, an image URL and a protocalUrl
 * string, each with a plain getter and setter. It implements Serializable so that the lists of
 * these kept in HomeCacheBean can be serialized with it.
 */
package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

/**
 * 首页广告图
 * 
 */
public class AdvBean implements Serializable {
	/**
	 * Keep this ID fixed, because changing it makes data serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -2659203601411857768L;

	private String cateName;
	private String typeId;
	private float ratio;
	private String imgUrl;
	private String protocalUrl;

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getProtocalUrl() {
		return protocalUrl;
	}

	public void setProtocalUrl(String protocalUrl) {
		this.protocalUrl = protocalUrl;
	}
}
