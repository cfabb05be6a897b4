/*
 * Holds a customer id, payee name and account, and three money totals, all as strings with plain
 * getters and setters. Each total is stored exactly as given; none is computed from the others, so
 * for example TotalRevenue is never checked against TotalWithDraw.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 我的收益类
 * 
 */
public class MyEarmBean {
	private String CustomerID;
	private String PayRealName;
	private String PayAccount;
	/**
	 * Money is kept as text, so parse these values before comparing or adding them, because string
	 * order differs from numeric order: "9" sorts after "10".
	 */
	private String TotalFinancialMoney;
	private String TotalRevenue;
	private String TotalWithDraw;

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	public String getPayRealName() {
		return PayRealName;
	}

	public void setPayRealName(String payRealName) {
		PayRealName = payRealName;
	}

	public String getPayAccount() {
		return PayAccount;
	}

	public void setPayAccount(String payAccount) {
		PayAccount = payAccount;
	}

	public String getTotalFinancialMoney() {
		return TotalFinancialMoney;
	}

	public void setTotalFinancialMoney(String totalFinancialMoney) {
		TotalFinancialMoney = totalFinancialMoney;
	}

	public String getTotalRevenue() {
		return TotalRevenue;
	}

	public void setTotalRevenue(String totalRevenue) {
		TotalRevenue = totalRevenue;
	}

	public String getTotalWithDraw() {
		return TotalWithDraw;
	}

	public void setTotalWithDraw(String totalWithDraw) {
		TotalWithDraw = totalWithDraw;
	}
}
