/*
 * Holds one seller's profile: address, license image, numeric id, chat, Sina and tb link ids,
 * identity details with front and back images, and a verification status with its message. Being
 * Serializable, it can be placed whole into an Intent extra or Bundle. Every accessor just stores
 * or returns its field.
 */
package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

public class SupplierBean implements Serializable {

	/**
	 * Deserialization checks this id against the class, so changing it makes previously serialized
	 * copies unreadable.
	 */
	private static final long serialVersionUID = -6572354784673420516L;

	/**
	 * 卖家详细地址
	 */
	private String detailAddress;   
	/**
	 * 营业执照图片
	 */
	private String licenseImg;
	/**
	 * 卖家id
	 */
	private int supplierId;
	
	/**
	 * Unlike supplierId, these fields are strings and stay null until set.
	 */
	private String chatId;
	
	private String sinaId;
	
	private String tbLink;
	
	private String realName;
	
	private String personID;
		
	private String personImgFrontImg;
	
	private String personImgBackImg;

	/**
	 * An int, so an unset status reads as 0 and cannot be told apart from a status that really is
	 * 0; verifyMsg is the text paired with it.
	 */
	private int verifyStatus;
	
	private String verifyMsg ;
	
	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public String getVerifyMsg() {
		return verifyMsg;
	}

	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}


	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPersonID() {
		return personID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getPersonImgFrontImg() {
		return personImgFrontImg;
	}

	public void setPersonImgFrontImg(String personImgFrontImg) {
		this.personImgFrontImg = personImgFrontImg;
	}

	public String getPersonImgBackImg() {
		return personImgBackImg;
	}

	public void setPersonImgBackImg(String personImgBackImg) {
		this.personImgBackImg = personImgBackImg;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getSinaId() {
		return sinaId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public String getTbLink() {
		return tbLink;
	}

	public void setTbLink(String tbLink) {
		this.tbLink = tbLink;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getLicenseImg() {
		return licenseImg;
	}

	public void setLicenseImg(String licenseImg) {
		this.licenseImg = licenseImg;
	}

	public int getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(int supplierId) {
		this.supplierId = supplierId;
	}

}
