package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

/**
 * One row of the brand page: type "1" recommend (TypeBrand_RecommandBean), "2" a pair of ads
 * (this class, left and right), "3" a followed brand (TypeBrand_FocusBean). Lists of it are cached
 * by serialization.
 */
public class TypeBrandBean implements Serializable {
	/**
	 * Changing this value makes copies serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -1846232185610934871L;

	private String type;
	private String imgUrl;
	private String protocalUrl;
	private String rightImgUrl;
	private String rightProtocalUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getProtocalUrl() {
		return protocalUrl;
	}

	public void setProtocalUrl(String protocalUrl) {
		this.protocalUrl = protocalUrl;
	}

	public String getRightImgUrl() {
		return rightImgUrl;
	}

	public void setRightImgUrl(String rightImgUrl) {
		this.rightImgUrl = rightImgUrl;
	}

	public String getRightProtocalUrl() {
		return rightProtocalUrl;
	}

	public void setRightProtocalUrl(String rightProtocalUrl) {
		this.rightProtocalUrl = rightProtocalUrl;
	}
}
