package com.MIRIVO.sphhd.bean;

/**
 * 门店: one row of the shop list the customer picks a drop-off shop from.
 */
public class ChooseShopBean {
	private String shopId;// DepartmentID
	private String shopName;// DepartmentName
	private String address;// DepartAddress
	private String phone;// DepartPhone

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
