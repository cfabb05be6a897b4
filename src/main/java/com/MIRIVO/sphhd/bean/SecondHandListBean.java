/*
 * Holds one product row for the second-hand lists, with every value kept as a string. That
 * includes the prices, the discount and the product state id, so any arithmetic or comparison on
 * them needs parsing by the caller. The fields start as null and are filled one by one through the
 * setters, so a row built from partial data can hold null in any of them. setLikeState is the only
 * setter whose value the class documents, where "1" marks a favourite.
 */
package com.MIRIVO.sphhd.bean;

/**
 * One product of a second-hand list (list, search, favourites, personal space).
 */
public class SecondHandListBean {
	private String ProductID;
	private String ProductTitle;
	private String goodsPrice;// ProductPrice
	private String goodsImg;// Thumbnail
	private String OldDegree;// 成色
	private String ProductStateID;
	private String Discount;
	private String OriginalPrice;
	private String likeState;// "1" 已收藏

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

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getOldDegree() {
		return OldDegree;
	}

	public void setOldDegree(String oldDegree) {
		OldDegree = oldDegree;
	}

	public String getProductStateID() {
		return ProductStateID;
	}

	public void setProductStateID(String productStateID) {
		ProductStateID = productStateID;
	}

	public String getDiscount() {
		return Discount;
	}

	public void setDiscount(String discount) {
		Discount = discount;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}

	public String getLikeState() {
		return likeState;
	}

	public void setLikeState(String likeState) {
		this.likeState = likeState;
	}
}
