/*
 * Holds the data for one row that shows two products side by side, a left one and a right one, on
 * top of whatever SpecialDetailBean carries. Each side has the same eleven text fields. They are
 * set and read only through plain getters and setters with no checks or conversions, so every
 * value stays null until its setter is called, and callers parse prices, discounts or ids
 * themselves. The two sides are independent: filling the left slot never touches the right one.
 */
package com.MIRIVO.sphhd.bean;

public class ProductBean extends SpecialDetailBean {
	/**
	 * This version id only matters if instances go through Java serialization via the superclass;
	 * changing it makes objects written with the old id fail to read back with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3858382151734347242L;

	/**
	 * Left-slot fields start here, and each has a right-slot twin with the same suffix, so a new
	 * per-product field belongs on both sides to keep the pair symmetric.
	 */
	private String leftProductId;

	private String leftImgUrl;

	private String leftDegree;

	private String leftDesc;

	private String leftBrand;

	private String leftPrice;

	private String leftFavor;

	private String leftStateId;

	private String leftPropertyId;

	/**
	 * Right-slot fields, mirroring the left ones in the same order.
	 */
	private String rightProductId;

	private String rightImgUrl;

	private String rightDegree;

	private String rightDesc;

	private String rightBrand;

	private String rightPrice;

	private String rightFavor;

	private String rightStateId;

	private String rightPropertyId;

	/**
	 * These discount and original-price pairs are declared apart from the other fields, and their
	 * accessors come first, but they belong to the same left and right slots.
	 */
	private String leftDiscount;
	private String leftOriginalPrice;
	private String rightDiscount;
	private String rightOriginalPrice;

	public String getLeftDiscount() {
		return leftDiscount;
	}

	public void setLeftDiscount(String leftDiscount) {
		this.leftDiscount = leftDiscount;
	}

	public String getLeftOriginalPrice() {
		return leftOriginalPrice;
	}

	public void setLeftOriginalPrice(String leftOriginalPrice) {
		this.leftOriginalPrice = leftOriginalPrice;
	}

	public String getRightDiscount() {
		return rightDiscount;
	}

	public void setRightDiscount(String rightDiscount) {
		this.rightDiscount = rightDiscount;
	}

	public String getRightOriginalPrice() {
		return rightOriginalPrice;
	}

	public void setRightOriginalPrice(String rightOriginalPrice) {
		this.rightOriginalPrice = rightOriginalPrice;
	}

	public String getLeftProductId() {
		return leftProductId;
	}

	public void setLeftProductId(String leftProductId) {
		this.leftProductId = leftProductId;
	}

	public String getLeftImgUrl() {
		return leftImgUrl;
	}

	public void setLeftImgUrl(String leftImgUrl) {
		this.leftImgUrl = leftImgUrl;
	}

	public String getLeftDegree() {
		return leftDegree;
	}

	public void setLeftDegree(String leftDegree) {
		this.leftDegree = leftDegree;
	}

	public String getLeftDesc() {
		return leftDesc;
	}

	public void setLeftDesc(String leftDesc) {
		this.leftDesc = leftDesc;
	}

	public String getLeftBrand() {
		return leftBrand;
	}

	public void setLeftBrand(String leftBrand) {
		this.leftBrand = leftBrand;
	}

	public String getLeftPrice() {
		return leftPrice;
	}

	/**
	 * Prices are kept as the strings received, with no normalizing, so any arithmetic needs a
	 * parse that can fail on empty or non-numeric text.
	 */
	public void setLeftPrice(String leftPrice) {
		this.leftPrice = leftPrice;
	}

	public String getLeftFavor() {
		return leftFavor;
	}

	public void setLeftFavor(String leftFavor) {
		this.leftFavor = leftFavor;
	}

	public String getLeftStateId() {
		return leftStateId;
	}

	public void setLeftStateId(String leftStateId) {
		this.leftStateId = leftStateId;
	}

	public String getLeftPropertyId() {
		return leftPropertyId;
	}

	public void setLeftPropertyId(String leftPropertyId) {
		this.leftPropertyId = leftPropertyId;
	}

	public String getRightProductId() {
		return rightProductId;
	}

	public void setRightProductId(String rightProductId) {
		this.rightProductId = rightProductId;
	}

	public String getRightImgUrl() {
		return rightImgUrl;
	}

	public void setRightImgUrl(String rightImgUrl) {
		this.rightImgUrl = rightImgUrl;
	}

	public String getRightDegree() {
		return rightDegree;
	}

	public void setRightDegree(String rightDegree) {
		this.rightDegree = rightDegree;
	}

	public String getRightDesc() {
		return rightDesc;
	}

	public void setRightDesc(String rightDesc) {
		this.rightDesc = rightDesc;
	}

	public String getRightBrand() {
		return rightBrand;
	}

	public void setRightBrand(String rightBrand) {
		this.rightBrand = rightBrand;
	}

	public String getRightPrice() {
		return rightPrice;
	}

	public void setRightPrice(String rightPrice) {
		this.rightPrice = rightPrice;
	}

	public String getRightFavor() {
		return rightFavor;
	}

	public void setRightFavor(String rightFavor) {
		this.rightFavor = rightFavor;
	}

	public String getRightStateId() {
		return rightStateId;
	}

	public void setRightStateId(String rightStateId) {
		this.rightStateId = rightStateId;
	}

	public String getRightPropertyId() {
		return rightPropertyId;
	}

	public void setRightPropertyId(String rightPropertyId) {
		this.rightPropertyId = rightPropertyId;
	}
}
