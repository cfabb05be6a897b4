/*
 * Describes the subject of a chat in one of two shapes: the seven-argument constructor fills the
 * product fields, the eight-argument one fills the order fields, and both set thumbnail and type.
 * The fields a constructor leaves out stay null, and with no setters the bean keeps what it was
 * built with.
 */
package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

/**
 * The product or order a chat is about, passed to ChatActivity as "productDetailBean". type "1"
 * second-hand product, "2" new ware/service (both from the first constructor), "3" maintenance
 * order, "4" idle order (both from the second).
 */
public class ProductDetailBean implements Serializable {
	/**
	 * Changing this value makes serialized copies written before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -4455327068721806513L;

	private String brandName;
	private String productID;
	private String price;// 价格或"已售罄"
	private String title;
	private String thumbnail;
	private String oldDegree;// 成色
	private String type;

	/**
	 * Order fields stay null on a bean built as a product, so read them only when type says it is
	 * an order.
	 */
	private String orderNumber;
	private String payPrice;
	private String serviceName;
	private String productNumber;
	private String orderState;
	private String productSinglePrice;

	public ProductDetailBean(String brandName, String productID, String price, String title, String thumbnail,
			String oldDegree, String type) {
		this.brandName = brandName;
		this.productID = productID;
		this.price = price;
		this.title = title;
		this.thumbnail = thumbnail;
		this.oldDegree = oldDegree;
		this.type = type;
	}

	/**
	 * All parameters are Strings and their order differs from the first constructor, with
	 * thumbnail fourth here and fifth there, so swapped arguments compile without error.
	 */
	public ProductDetailBean(String orderNumber, String payPrice, String serviceName, String thumbnail,
			String productNumber, String orderState, String productSinglePrice, String type) {
		this.orderNumber = orderNumber;
		this.payPrice = payPrice;
		this.serviceName = serviceName;
		this.thumbnail = thumbnail;
		this.productNumber = productNumber;
		this.orderState = orderState;
		this.productSinglePrice = productSinglePrice;
		this.type = type;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getProductID() {
		return productID;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getOldDegree() {
		return oldDegree;
	}

	public String getType() {
		return type;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public String getPayPrice() {
		return payPrice;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getProductSinglePrice() {
		return productSinglePrice;
	}
}
