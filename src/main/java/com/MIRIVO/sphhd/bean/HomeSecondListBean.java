/*
 * Plain holder of four strings for one product: id, title, price and thumbnail, each with a getter
 * and setter and no logic.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 相似商品: one product of the similar-items strip of the second-hand detail page.
 */
public class HomeSecondListBean {
	private String ProductID;
	private String ProductTitle;
	/**
	 * The price is text as received; nothing here parses or formats it.
	 */
	private String ProductPrice;
	private String Thumbnail;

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
}
