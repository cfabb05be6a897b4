/*
 * Gathers the values for one order: product, pricing, coupon, delivery, payment and resulting
 * order ids. Most fields are strings that are passed through unchanged. Four getters
 * (getQuanDiscountPrice, getTotalPrice, getDoorPrice and getCardDiscountPrice) return "0" in place
 * of null, so callers can parse them as numbers without a null check, while any other String
 * getter can return null. AppointmentTime starts as an empty string, priceALL is a boxed Double
 * that can be null, and the int and boolean fields start at 0 and false.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 订单
 * 
 */
public class OrderBean {
	/**
	 * No named constants exist for this int, so each value's meaning lies with the code that sets
	 * and reads it, and it is 0 until setCurPayType runs.
	 */
	private int curPayType;

	private String shopId;
	/**
	 * It is likewise 0 until set.
	 */
	private int goodsType;
	private String productId;
	private String ProductNumber;
	private String ProductSinglePrice;
	private String ProductServiceID;
	private String PromotionProductID;// 促销商品id

	/**
	 * Declaring this field between methods does not change its behaviour, because Java field order
	 * in the class body does not matter here.
	 */
	private String addId;// 地址id

	public String getAddId() {
		return addId;
	}

	public void setAddId(String addId) {
		this.addId = addId;
	}

	/**
	 * It is false until setCanpay is called, and the accessors are named isCanpay and setCanpay.
	 */
	private boolean isCanpay;
	/**
	 * The delivery id here and DeliverTypeName are stored separately, and this class does not keep
	 * them consistent.
	 */
	private String DeliverTypID;
	private String Consignee;
	private String Cphone;
	private String DetailAdress;
	private String ProductTitle;
	/**
	 * It starts as "" so that getAppointmentTime returns an empty string rather than null until a
	 * setter replaces it, but passing null to setAppointmentTime removes that guarantee.
	 */
	private String AppointmentTime = "";
	private String QuanDiscountPrice;
	private String QuanNumber;
	private String DeliverTypeName;
	private String QuanDescription;
	private String TotalPrice;
	private String PriceDescription;
	private String DoorPrice;
	private String CustomerLevelName;
	private String CardDiscountPrice;
	private String MemberDiscount;// 会员升级优惠
	private String PayTerm;
	private String CustomerBalance;
	private String DeliverPrompt;
	private String OrderId;// 订单id
	private String OrderNumber;
	private String fenQiLeUrl;

	private String ThumbnailUrl;
	/**
	 * This is a boxed Double kept apart from the TotalPrice string, and the class does not keep
	 * the two consistent.
	 */
	private Double priceALL;
	private String phone;

	public boolean isCanpay() {
		return isCanpay;
	}

	public void setCanpay(boolean isCanpay) {
		this.isCanpay = isCanpay;
	}

	public String getDeliverTypID() {
		return DeliverTypID;
	}

	public void setDeliverTypID(String deliverTypID) {
		DeliverTypID = deliverTypID;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public int getCurPayType() {
		return curPayType;
	}

	public void setCurPayType(int curPayType) {
		this.curPayType = curPayType;
	}

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	public String getOrderNumber() {
		return OrderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		OrderNumber = orderNumber;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductNumber() {
		return ProductNumber;
	}

	public void setProductNumber(String productNumber) {
		ProductNumber = productNumber;
	}

	public String getProductSinglePrice() {
		return ProductSinglePrice;
	}

	public void setProductSinglePrice(String productSinglePrice) {
		ProductSinglePrice = productSinglePrice;
	}

	public String getProductServiceID() {
		return ProductServiceID;
	}

	public void setProductServiceID(String productServiceID) {
		ProductServiceID = productServiceID;
	}

	public String getPromotionProductID() {
		return PromotionProductID;
	}

	public void setPromotionProductID(String promotionProductID) {
		PromotionProductID = promotionProductID;
	}

	public String getConsignee() {
		return Consignee;
	}

	public void setConsignee(String consignee) {
		Consignee = consignee;
	}

	public String getCphone() {
		return Cphone;
	}

	public void setCphone(String cphone) {
		Cphone = cphone;
	}

	public String getDetailAdress() {
		return DetailAdress;
	}

	public void setDetailAdress(String detailAdress) {
		DetailAdress = detailAdress;
	}

	public String getProductTitle() {
		return ProductTitle;
	}

	public void setProductTitle(String productTitle) {
		ProductTitle = productTitle;
	}

	public String getAppointmentTime() {
		return AppointmentTime;
	}

	public void setAppointmentTime(String appointmentTime) {
		AppointmentTime = appointmentTime;
	}

	public String getQuanDiscountPrice() {
		// Substitutes "0" for an unset discount, so Double.parseDouble(getQuanDiscountPrice())
		// gives 0.0 instead of throwing NullPointerException. An empty or non-numeric string is
		// returned unchanged.
		return QuanDiscountPrice != null ? QuanDiscountPrice : "0";
	}

	public void setQuanDiscountPrice(String quanDiscountPrice) {
		QuanDiscountPrice = quanDiscountPrice;
	}

	public String getQuanNumber() {
		return QuanNumber;
	}

	public void setQuanNumber(String quanNumber) {
		QuanNumber = quanNumber;
	}

	public String getDeliverTypeName() {
		return DeliverTypeName;
	}

	public void setDeliverTypeName(String deliverTypeName) {
		DeliverTypeName = deliverTypeName;
	}

	public String getQuanDescription() {
		return QuanDescription;
	}

	public void setQuanDescription(String quanDescription) {
		QuanDescription = quanDescription;
	}

	public String getFenQiLeUrl() {
		return fenQiLeUrl;
	}

	public void setFenQiLeUrl(String fenQiLeUrl) {
		this.fenQiLeUrl = fenQiLeUrl;
	}

	public String getTotalPrice() {
		// Applies the same null-to-"0" rule. The total is never computed here: a
		// ProductSinglePrice of "50" and a ProductNumber of "2" give "100" only if a caller sets
		// it.
		return TotalPrice != null ? TotalPrice : "0";
	}

	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}

	public String getPriceDescription() {
		return PriceDescription;
	}

	public void setPriceDescription(String priceDescription) {
		PriceDescription = priceDescription;
	}

	public String getDoorPrice() {
		// Applies the same defaulting, so an unset door price reads as "0".
		return DoorPrice != null ? DoorPrice : "0";
	}

	public void setDoorPrice(String doorPrice) {
		DoorPrice = doorPrice;
	}

	public String getCustomerLevelName() {
		return CustomerLevelName;
	}

	public void setCustomerLevelName(String customerLevelName) {
		CustomerLevelName = customerLevelName;
	}

	public String getCardDiscountPrice() {
		// Applies the same defaulting, but code that reads the CardDiscountPrice field directly
		// instead of this getter still sees null.
		return CardDiscountPrice != null ? CardDiscountPrice : "0";
	}

	public void setCardDiscountPrice(String cardDiscountPrice) {
		CardDiscountPrice = cardDiscountPrice;
	}

	public String getMemberDiscount() {
		return MemberDiscount;
	}

	public void setMemberDiscount(String memberDiscount) {
		MemberDiscount = memberDiscount;
	}

	public String getCustomerBalance() {
		return CustomerBalance;
	}

	public void setCustomerBalance(String customerBalance) {
		CustomerBalance = customerBalance;
	}

	public String getPayTerm() {
		return PayTerm;
	}

	public void setPayTerm(String payTerm) {
		PayTerm = payTerm;
	}

	public String getDeliverPrompt() {
		return DeliverPrompt;
	}

	public void setDeliverPrompt(String deliverPrompt) {
		DeliverPrompt = deliverPrompt;
	}

	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	public Double getPriceALL() {
		// Returns null until setPriceALL is called, and unboxing it in that state, as in double p
		// = getPriceALL(), throws NullPointerException.
		return priceALL;
	}

	public void setPriceALL(Double priceALL) {
		this.priceALL = priceALL;
	}

}
