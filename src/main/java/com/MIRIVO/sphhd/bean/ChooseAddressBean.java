package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

/**
 * 收货地址. Carried as a Serializable extra under "key_addr_bean" (result and broadcast).
 * The address is shown as getCity() + getDetailAddress().
 */
public class ChooseAddressBean implements Serializable {
	/**
	 * Changing this value makes copies serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 4172660148237513209L;

	private String Consignee;// 收货人
	private String Phone;
	private String City;// 省市区
	private String DetailAddress;// 详细地址
	private String AddressID;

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

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getDetailAddress() {
		return DetailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		DetailAddress = detailAddress;
	}

	public String getAddressID() {
		return AddressID;
	}

	public void setAddressID(String addressID) {
		AddressID = addressID;
	}
}
