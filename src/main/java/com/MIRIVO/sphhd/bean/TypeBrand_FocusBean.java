package com.MIRIVO.sphhd.bean;

/**
 * A brand the customer can follow. sortLetter is set on the first brand of each letter only.
 */
public class TypeBrand_FocusBean extends TypeBrandBean {
	/**
	 * Changing this value makes copies serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 2710913865447069230L;

	private String sortLetter;
	private String brandTitle;
	private String brandId;
	private String isFocus;// "1" 已关注

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public String getBrandTitle() {
		return brandTitle;
	}

	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}
}
