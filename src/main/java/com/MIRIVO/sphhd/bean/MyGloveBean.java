/*
 * Holds one product of a glove box: its title, price, thumbnail, state, publish record, price
 * range, timeout text and publish title, plus two flags. It has no logic, so each value is exactly
 * what its setter got.
 */
package com.MIRIVO.sphhd.bean;

/**
 * One product of a glove box (手套箱) whose price the customer is asked to accept.
 */
public class MyGloveBean {
	private String ProductID;
	private String ProductTitle;
	private String ProductPrice;
	private String Thumbnail;
	/**
	 * This is the only numeric field. Checks on the state compare ints, not the name text, and a
	 * bean whose setter never ran reads 0.
	 */
	private int ProductStateID;
	private String ProductStateName;
	private String PublishNumber;
	private String PublishID;
	/**
	 * Booleans default to false, so a bean built without these setters reads false for both flags.
	 */
	private boolean showPriceBtn;// IsShowPriceBtn
	/**
	 * Both ends of the range are strings, so comparing them with a price needs parsing first. As
	 * text, "900" sorts after "1200" because '9' is greater than '1'.
	 */
	private String MaxValue;
	private String MinValue;
	private String TimeoutDescribe;
	private String PublishTitle;
	private boolean show2ChatBtn;// IsShowAppraisers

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

	public int getProductStateID() {
		return ProductStateID;
	}

	public void setProductStateID(int productStateID) {
		ProductStateID = productStateID;
	}

	public String getProductStateName() {
		return ProductStateName;
	}

	public void setProductStateName(String productStateName) {
		ProductStateName = productStateName;
	}

	public String getPublishNumber() {
		return PublishNumber;
	}

	public void setPublishNumber(String publishNumber) {
		PublishNumber = publishNumber;
	}

	public String getPublishID() {
		return PublishID;
	}

	public void setPublishID(String publishID) {
		PublishID = publishID;
	}

	public boolean isShowPriceBtn() {
		return showPriceBtn;
	}

	public void setShowPriceBtn(boolean showPriceBtn) {
		this.showPriceBtn = showPriceBtn;
	}

	public String getMaxValue() {
		return MaxValue;
	}

	public void setMaxValue(String maxValue) {
		MaxValue = maxValue;
	}

	public String getMinValue() {
		return MinValue;
	}

	public void setMinValue(String minValue) {
		MinValue = minValue;
	}

	public String getTimeoutDescribe() {
		return TimeoutDescribe;
	}

	public void setTimeoutDescribe(String timeoutDescribe) {
		TimeoutDescribe = timeoutDescribe;
	}

	public String getPublishTitle() {
		return PublishTitle;
	}

	public void setPublishTitle(String publishTitle) {
		PublishTitle = publishTitle;
	}

	public boolean isShow2ChatBtn() {
		return show2ChatBtn;
	}

	public void setShow2ChatBtn(boolean show2ChatBtn) {
		this.show2ChatBtn = show2ChatBtn;
	}
}
