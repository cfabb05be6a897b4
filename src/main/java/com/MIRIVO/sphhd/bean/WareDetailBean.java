/*
 * Holds the detail of one product: ids for product, service and type, title, current and original
 * prices, image and thumbnail, promotion, description, characteristic, label, parameter text, and
 * an int recording where it came from. Everything except that int is a string stored as given.
 * Unlike SeriesBean and SupplierBean, it does not implement Serializable, so it cannot be put into
 * a Bundle as a Serializable without changing the class.
 */
package com.MIRIVO.sphhd.bean;

public class WareDetailBean {
	/**
	 * Fields use capitalized names while setter parameters are lowercase, which lets each setter
	 * assign without this; renaming a parameter to the field's name would silently make that
	 * setter a no-op.
	 */
	private String ProductPromotion;

	private String ProductImage;

	private String Thumbnail;

	private String ProductId;

	private String ProductServiceId;

	private String ProductTypeId;

	private String ProductTtitle;

	private String ProductPrice;

	private String Description;

	private String Characteristic;

	private String OriginalPrice;

	private String ProductLable;// 商品信息
	
	private String Parameter;

	/**
	 * Defaults to 0 when never set, so readers see 0 both for an unset source and for a source
	 * coded as 0.
	 */
	private int from;

	public String getParameter() {
		return Parameter;
	}

	public void setParameter(String parameter) {
		Parameter = parameter;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public String getProductPromotion() {
		return ProductPromotion;
	}

	public void setProductPromotion(String productPromotion) {
		ProductPromotion = productPromotion;
	}

	public String getProductImage() {
		return ProductImage;
	}

	public void setProductImage(String productImage) {
		ProductImage = productImage;
	}

	public String getThumbnail() {
		return Thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductServiceId() {
		return ProductServiceId;
	}

	public void setProductServiceId(String productServiceId) {
		ProductServiceId = productServiceId;
	}

	public String getProductTypeId() {
		return ProductTypeId;
	}

	public void setProductTypeId(String productTypeId) {
		ProductTypeId = productTypeId;
	}

	public String getProductTtitle() {
		return ProductTtitle;
	}

	public void setProductTtitle(String productTtitle) {
		ProductTtitle = productTtitle;
	}

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCharacteristic() {
		return Characteristic;
	}

	public void setCharacteristic(String characteristic) {
		Characteristic = characteristic;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}

	public String getProductLable() {
		return ProductLable;
	}

	public void setProductLable(String productLable) {
		ProductLable = productLable;
	}

}
