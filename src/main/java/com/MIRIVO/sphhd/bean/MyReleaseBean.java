/*
 * Holds one of my released products: title, state id and name, price, cover, picture list, audit
 * reason, view count, days on shelf and publish time. Sold rows add payment time, the buyer's chat
 * id, avatar and name, condition, order number, operation state, two prompt texts, and lists of
 * SoldBean and OperationBean. It has no logic, so every value is what its setter got.
 */
package com.MIRIVO.sphhd.bean;

import java.util.List;

/**
 * One of my releases (在售, 已售, 待审核). The sold list (SoldFragment) also fills the buyer and
 * order fields.
 */
public class MyReleaseBean {
	private String ProductID;
	private String desc;// ProductTitle
	/**
	 * The state is kept as the id string, not a number, so checks compare text; for example, "2"
	 * equals "2" but not "02".
	 */
	private String status;// ProductStateID
	private String statusStr;// ProductStateName
	private String price;
	private String img;// Thumbnail
	private List<String> imgArr;
	private String reason;// 审核未通过原因
	/**
	 * This is the only int: unset, it reads 0, while every other field reads null.
	 */
	private int scan;// 浏览次数
	/**
	 * Days on shelf are a string too, so adding or comparing them needs parsing first.
	 */
	private String showDay;// 上架天数
	private String time;// PublishTime
	/**
	 * A string flag, not a boolean.
	 */
	private String isWash;
	private String PaymentTime;
	/**
	 * Lists stay null until set, and the setter keeps the given list itself, so changes the caller
	 * makes to it show here.
	 */
	private List<SoldBean> soldData;
	private String BuyersEasemobID;
	private String BuyersHead;
	private String BuyersName;
	private String OldDegree;
	private String OrderNumber;
	private String OperationState;
	/**
	 * Splitting this text needs the bar escaped, as in split("\\|"). A bare "|" is a regex
	 * alternation of two empty patterns, so it splits between every character.
	 */
	private String OrderPrompt;// 以|分隔
	private String AgreePrompt;
	private List<OperationBean> operData;

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setImgArr(List<String> imgArr) {
		this.imgArr = imgArr;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getScan() {
		return scan;
	}

	public void setScan(int scan) {
		this.scan = scan;
	}

	public String getShowDay() {
		return showDay;
	}

	public void setShowDay(String showDay) {
		this.showDay = showDay;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsWash() {
		return isWash;
	}

	public void setIsWash(String isWash) {
		this.isWash = isWash;
	}

	public String getPaymentTime() {
		return PaymentTime;
	}

	public void setPaymentTime(String paymentTime) {
		PaymentTime = paymentTime;
	}

	public List<SoldBean> getSoldData() {
		return soldData;
	}

	public void setSoldData(List<SoldBean> soldData) {
		this.soldData = soldData;
	}

	public String getBuyersEasemobID() {
		return BuyersEasemobID;
	}

	public void setBuyersEasemobID(String buyersEasemobID) {
		BuyersEasemobID = buyersEasemobID;
	}

	public void setBuyersHead(String buyersHead) {
		BuyersHead = buyersHead;
	}

	public String getBuyersName() {
		return BuyersName;
	}

	public void setBuyersName(String buyersName) {
		BuyersName = buyersName;
	}

	public String getOldDegree() {
		return OldDegree;
	}

	public void setOldDegree(String oldDegree) {
		OldDegree = oldDegree;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getOperationState() {
		return OperationState;
	}

	public void setOperationState(String operationState) {
		OperationState = operationState;
	}

	public String getOrderPrompt() {
		return OrderPrompt;
	}

	public void setOrderPrompt(String orderPrompt) {
		OrderPrompt = orderPrompt;
	}

	public String getAgreePrompt() {
		return AgreePrompt;
	}

	public void setAgreePrompt(String agreePrompt) {
		AgreePrompt = agreePrompt;
	}

	public List<OperationBean> getOperData() {
		return operData;
	}

	public void setOperData(List<OperationBean> operData) {
		this.operData = operData;
	}
}
