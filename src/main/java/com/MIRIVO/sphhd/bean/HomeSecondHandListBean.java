/*
 * Holds one home-page product as plain string fields, filled through setters and read through
 * getters with no parsing or checks; its serialized form is what the home cache stores.
 */
package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

/**
 * 首页品牌商品: one product of a brand tab on the home page. HomeCacheBean serializes lists of it.
 */
public class HomeSecondHandListBean implements Serializable {
	/**
	 * Changing this value makes cached lists written before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -3391250247716934590L;

	/**
	 * Every field is a String, so default Java serialization covers the whole bean without custom
	 * read or write methods.
	 */
	private String productId;
	private String imgUrl;
	private String degree;// 成色
	private String desc;
	private String brand;
	/**
	 * Price, discount and original price stay strings; nothing here computes one from the others
	 * or checks that they are numbers.
	 */
	private String price;
	private String favor;// "1" 已收藏
	private String stateId;
	private String propertyId;
	private String disCount;// 折扣
	private String originalPrice;// 原价

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFavor() {
		return favor;
	}

	public void setFavor(String favor) {
		this.favor = favor;
	}

	public String getStateId() {
		return stateId;
	}

	public void setStateId(String stateId) {
		this.stateId = stateId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getDisCount() {
		return disCount;
	}

	public void setDisCount(String disCount) {
		this.disCount = disCount;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
}
