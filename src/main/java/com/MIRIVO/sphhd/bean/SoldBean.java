package com.MIRIVO.sphhd.bean;

/**
 * One sold product of the same brand, shown under one of my releases.
 */
public class SoldBean {
	private String ProductID;
	private String price;// ProductPrice
	private String imgUrl;// Thumbnail

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
