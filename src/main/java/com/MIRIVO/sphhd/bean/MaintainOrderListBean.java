/*
 * Holds one order row as string fields plus OperationList, a list of string-to-string maps. Every
 * value is kept as text, including prices, counts and ids, so callers must parse them where they
 * need numbers. The getters and setters only read and write fields; nothing is validated, derived
 * or cross-checked between fields.
 */
package com.MIRIVO.sphhd.bean;

import java.util.HashMap;
import java.util.List;

/**
 * 维修安保订单列表
 * 
 */
public class MaintainOrderListBean {
	private String EaseMobID;// 环信id
	/**
	 * Each entry maps string keys to string values, and the keys are not defined here, so the code
	 * that fills these maps and the code that reads them must agree on them.
	 */
	private List<HashMap<String, String>> OperationList;
	private String DeliverTypeName;// "配送信息"
	private String Thumbnail;
	private String desc;//保修说明
	private String productID;//商品id
	/**
	 * The state id and the state name in OrderStateName are set independently, and this class does
	 * not keep them consistent.
	 */
	private String OrderStateID;
	private String OldDegree;// 成色
	private String productPrice;// 价格
	private String SellerHead;// 卖家头像
	private String OrderStateName;
	private String BookingNum;
	private String SellerName;
	private String OrderNumber;
	private String OrderID;
	private String ProductServiceID;
	/**
	 * OrderPrice and productPrice are separate strings, and neither is derived from the other
	 * here.
	 */
	private String OrderPrice;
	private String OrderTime;
	private String OrderTypeName;// 订单类型:维修安保
	/**
	 * The count is a String, so a caller must parse it before doing arithmetic and must handle a
	 * null or non-numeric value.
	 */
	private String OrderCount;// 订单数量
	private String OrderPrompt;// 订单状态说明
	private String ProductTitle;

	/**
	 * These accessors come before the productStatusId field they use, and Java allows a field to
	 * be declared anywhere in the class body, so the order has no effect.
	 */
	public String getProductStatusId() {
		return productStatusId;
	}

	public void setProductStatusId(String productStatusId) {
		this.productStatusId = productStatusId;
	}

	private String productStatusId;// 维修状态

	public String getOldDegree() {
		return OldDegree;
	}

	public void setOldDegree(String oldDegree) {
		OldDegree = oldDegree;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getSellerHead() {
		return SellerHead;
	}

	public void setSellerHead(String sellerHead) {
		SellerHead = sellerHead;
	}

	public String getEaseMobID() {
		return EaseMobID;
	}

	public void setEaseMobID(String easeMobID) {
		EaseMobID = easeMobID;
	}

	public String getSellerName() {
		return SellerName;
	}

	public void setSellerName(String sellerName) {
		SellerName = sellerName;
	}

	public String getOrderPrompt() {
		return OrderPrompt;
	}

	public void setOrderPrompt(String orderPrompt) {
		OrderPrompt = orderPrompt;
	}

	/**
	 * Returns the stored list itself, so any change the caller makes to the list or its maps
	 * changes this bean.
	 */
	public List<HashMap<String, String>> getOperationList() {
		return OperationList;
	}

	public void setOperationList(List<HashMap<String, String>> operationList) {
		OperationList = operationList;
	}

	public String getOrderCount() {
		return OrderCount;
	}

	public void setOrderCount(String orderCount) {
		OrderCount = orderCount;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getOrderStateID() {
		return OrderStateID;
	}

	public void setOrderStateID(String orderStateID) {
		OrderStateID = orderStateID;
	}

	public String getOrderStateName() {
		return OrderStateName;
	}

	public void setOrderStateName(String orderStateName) {
		OrderStateName = orderStateName;
	}

	public String getOrderTypeName() {
		return OrderTypeName;
	}

	public void setOrderTypeName(String orderTypeName) {
		OrderTypeName = orderTypeName;
	}

	public String getOrderPrice() {
		return OrderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		OrderPrice = orderPrice;
	}

	public String getProductTitle() {
		return ProductTitle;
	}

	public void setProductTitle(String productTitle) {
		ProductTitle = productTitle;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}

	public String getBookingNum() {
		return BookingNum;
	}

	public void setBookingNum(String bookingNum) {
		BookingNum = bookingNum;
	}

	public String getProductServiceID() {
		return ProductServiceID;
	}

	public void setProductServiceID(String productServiceID) {
		ProductServiceID = productServiceID;
	}

	public String getDeliverTypeName() {
		return DeliverTypeName;
	}

	public void setDeliverTypeName(String deliverTypeName) {
		DeliverTypeName = deliverTypeName;
	}
}
