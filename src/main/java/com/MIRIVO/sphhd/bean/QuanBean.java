/*
 * Carries one coupon's details as text: its id, number, amount and amount description, source
 * type, description, end time, type name, and a used flag with a matching display name. Values are
 * stored and returned exactly as given, with no parsing, so the end time and amount stay strings.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 优惠券bean
 * 
 *
 */
public class QuanBean {
	private String QuanID;

	private String QuanMoneyDesc;

	private String QuanNumber;

	private String Quanmoney;

	private String SourceType;

	private String Description;

	private String EndTime;

	private String QuanTypeName;

	private String IsUsed;

	private String IsUsedName;

	public String getQuanID() {
		return QuanID;
	}

	/**
	 * Field names start with a capital letter and parameters do not, so the bare assignment
	 * reaches the field; renaming a parameter to match its field would make it a self-assignment
	 * that leaves the field null.
	 */
	public void setQuanID(String quanID) {
		QuanID = quanID;
	}

	public String getQuanMoneyDesc() {
		return QuanMoneyDesc;
	}

	public void setQuanMoneyDesc(String quanMoneyDesc) {
		QuanMoneyDesc = quanMoneyDesc;
	}

	public String getQuanNumber() {
		return QuanNumber;
	}

	public void setQuanNumber(String quanNumber) {
		QuanNumber = quanNumber;
	}

	public String getQuanmoney() {
		return Quanmoney;
	}

	public void setQuanmoney(String quanmoney) {
		Quanmoney = quanmoney;
	}

	public String getSourceType() {
		return SourceType;
	}

	public void setSourceType(String sourceType) {
		SourceType = sourceType;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getQuanTypeName() {
		return QuanTypeName;
	}

	public void setQuanTypeName(String quanTypeName) {
		QuanTypeName = quanTypeName;
	}

	public String getIsUsed() {
		return IsUsed;
	}

	public void setIsUsed(String isUsed) {
		IsUsed = isUsed;
	}

	public String getIsUsedName() {
		return IsUsedName;
	}

	public void setIsUsedName(String isUsedName) {
		IsUsedName = isUsedName;
	}

}
