/*
 * Describes one booking through its ids, contact details, two display flags, a state text with an
 * id, and a type. Two nested lists complete it: orderData, with the shipment entries held by the
 * nested OrderBean, and productData, with per-item state and thumbnail entries held by
 * ProductBean. Both nested classes are static, so they can be created and filled through setters
 * without an outer instance, and they are then attached with setOrderData and setProductData.
 */
package com.MIRIVO.sphhd.bean;

import java.util.List;

/**
 * Inside this class the name OrderBean means the nested MyGlovesBean.OrderBean. The top-level
 * com.MIRIVO.sphhd.bean.OrderBean is a different type.
 */
public class MyGlovesBean {
	private String BookingsID;
	private String BookingsNumber;
	private String GlovesTime;
	private String Consignee;
	private String Phone;
	private String Address;
	private String GlovesDescription;
	/**
	 * Both flags are false until set, and their accessors isIsShowDetails and setIsShowDetails
	 * pair under the JavaBean property name isShowDetails, as do the IsShowExpress accessors.
	 */
	private boolean IsShowDetails;
	private boolean IsShowExpress;
	private String WaitPriceNumber;
	/**
	 * This stays null until setOrderData is called, and the getter returns it unchanged, so a
	 * caller that iterates it must check for null first.
	 */
	private List<OrderBean> orderData;
	/**
	 * Like orderData, this is null until its setter runs, and the stored list is shared with the
	 * caller rather than copied.
	 */
	private List<ProductBean> productData;
	// 盒子状态
	private String GlovesListState;
	// 盒子id
	private String GlovesListStateID;
	private String GlovesType;

	public String getGlovesType() {
		return GlovesType;
	}

	public void setGlovesType(String glovesType) {
		GlovesType = glovesType;
	}

	public String getBookingsID() {
		return BookingsID;
	}

	public void setBookingsID(String bookingsID) {
		BookingsID = bookingsID;
	}

	public String getBookingsNumber() {
		return BookingsNumber;
	}

	public void setBookingsNumber(String bookingsNumber) {
		BookingsNumber = bookingsNumber;
	}

	public String getGlovesTime() {
		return GlovesTime;
	}

	public void setGlovesTime(String glovesTime) {
		GlovesTime = glovesTime;
	}

	public String getConsignee() {
		return Consignee;
	}

	public void setConsignee(String consignee) {
		Consignee = consignee;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getGlovesDescription() {
		return GlovesDescription;
	}

	public void setGlovesDescription(String glovesDescription) {
		GlovesDescription = glovesDescription;
	}

	public boolean isIsShowDetails() {
		return IsShowDetails;
	}

	public void setIsShowDetails(boolean isShowDetails) {
		IsShowDetails = isShowDetails;
	}

	public boolean isIsShowExpress() {
		return IsShowExpress;
	}

	public void setIsShowExpress(boolean isShowExpress) {
		IsShowExpress = isShowExpress;
	}

	public String getWaitPriceNumber() {
		return WaitPriceNumber;
	}

	public void setWaitPriceNumber(String waitPriceNumber) {
		WaitPriceNumber = waitPriceNumber;
	}

	public String getGlovesListStateID() {
		return GlovesListStateID;
	}

	public void setGlovesListStateID(String glovesListStateID) {
		GlovesListStateID = glovesListStateID;
	}

	public String getGlovesListState() {
		return GlovesListState;
	}

	public void setGlovesListState(String glovesListState) {
		GlovesListState = glovesListState;
	}

	/**
	 * Returns the stored list itself, so edits made through it change this booking's data.
	 */
	public List<OrderBean> getOrderData() {
		return orderData;
	}

	public void setOrderData(List<OrderBean> orderData) {
		this.orderData = orderData;
	}

	public List<ProductBean> getProductData() {
		return productData;
	}

	public void setProductData(List<ProductBean> productData) {
		this.productData = productData;
	}

	/**
	 * One shipment entry: a state id, a state text, a name and a number, all kept as strings.
	 * ExpressStateID and ExpressState are set separately, and nothing here keeps them in step.
	 */
	public static class OrderBean {
		private String ExpressStateID;
		private String ExpressName;
		private String ExpressNumber;
		private String ExpressState;

		public String getExpressStateID() {
			return ExpressStateID;
		}

		public void setExpressStateID(String expressStateID) {
			ExpressStateID = expressStateID;
		}

		public String getExpressName() {
			return ExpressName;
		}

		public void setExpressName(String expressName) {
			ExpressName = expressName;
		}

		public String getExpressNumber() {
			return ExpressNumber;
		}

		public void setExpressNumber(String expressNumber) {
			ExpressNumber = expressNumber;
		}

		public String getExpressState() {
			return ExpressState;
		}

		public void setExpressState(String expressState) {
			ExpressState = expressState;
		}
	}

	/**
	 * One product entry with a state id, a state text and a thumbnail string. Because it is
	 * static, it holds no reference to a MyGlovesBean.
	 */
	public static class ProductBean {
		private String ProductStateID;
		private String ProductState;
		private String Thumbnail;

		public String getThumbnail() {
			return Thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			Thumbnail = thumbnail;
		}

		public String getProductState() {
			return ProductState;
		}

		public void setProductState(String productState) {
			ProductState = productState;
		}

		public String getProductStateID() {
			return ProductStateID;
		}

		public void setProductStateID(String productStateID) {
			ProductStateID = productStateID;
		}
	}

}
