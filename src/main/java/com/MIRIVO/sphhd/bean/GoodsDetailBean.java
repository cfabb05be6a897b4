/*
 * Holds three text values (a type, an amount and a date) with getters and setters. Nothing is
 * parsed or validated, so the amount and date stay strings until a caller converts them.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 商品详情页MODEL
 * 
 */

public class GoodsDetailBean {
	private String FinancialType;
	private String FinancialMoney;
	private String OperateDate;

	public String getFinancialType() {
		return FinancialType;
	}

	public void setFinancialType(String financialType) {
		FinancialType = financialType;
	}

	public String getFinancialMoney() {
		return FinancialMoney;
	}

	public void setFinancialMoney(String financialMoney) {
		FinancialMoney = financialMoney;
	}

	public String getOperateDate() {
		return OperateDate;
	}

	public void setOperateDate(String operateDate) {
		OperateDate = operateDate;
	}
}
