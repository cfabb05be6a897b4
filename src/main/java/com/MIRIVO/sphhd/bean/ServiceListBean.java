/*
 * Holds one clean or maintain service as six strings: id, title, price, thumbnail, description and
 * label. Each is set and read only through its accessors, and the price stays text, so a caller
 * has to parse it before any arithmetic.
 */
package com.MIRIVO.sphhd.bean;

/**
 * One clean/maintain service (清洗保养).
 */
public class ServiceListBean {
	private String ProductID;
	private String ProductTitle;
	private String ProductPrice;
	private String Thumbnail;
	private String Description;
	private String ProductLable;

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getProductTitle() {
		return ProductTitle;
	}

	public void setProductTitle(String productTitle) {
		ProductTitle = productTitle;
	}

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getProductLable() {
		return ProductLable;
	}

	public void setProductLable(String productLable) {
		ProductLable = productLable;
	}
}
