package com.MIRIVO.sphhd.bean;

/**
 * 已售同品牌: one sold product of the same brand, shown on the second-hand detail page.
 */
public class SecondHandGoodsBean {
	private String ProductID;
	private String goodsPrices;// ProductPrice
	private String brandImgUrl;// Thumbnail

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getGoodsPrices() {
		return goodsPrices;
	}

	public void setGoodsPrices(String goodsPrices) {
		this.goodsPrices = goodsPrices;
	}

	public String getBrandImgUrl() {
		return brandImgUrl;
	}

	public void setBrandImgUrl(String brandImgUrl) {
		this.brandImgUrl = brandImgUrl;
	}
}
