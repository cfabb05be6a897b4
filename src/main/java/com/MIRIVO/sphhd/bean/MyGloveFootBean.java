/*
 * Plain holder for a rejected item of a glove box: title, price, thumbnail and publish number, all
 * strings without logic.
 */
package com.MIRIVO.sphhd.bean;

/**
 * One product of a glove box that was rejected (拒收).
 */
public class MyGloveFootBean {
	private String ProductTitle;
	/**
	 * The price stays text as received; nothing here converts it.
	 */
	private String ProductPrice;
	private String Thumbnail;
	private String PublishNumber;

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

	public void setPublishNumber(String publishNumber) {
		PublishNumber = publishNumber;
	}
}
