/*
 * Holds one banner advert of the second-hand list. Every field is a string set through its setter,
 * including the image and share links. The shown code does not read or check the advert type or
 * the parameter, so their values are kept exactly as received.
 */
package com.MIRIVO.sphhd.bean;

/**
 * Banner advert of the second-hand list.
 */
public class SecondHandBannerBean {
	private String AdvertID;
	private String AdvertType;
	private String HomeDescription;
	private String imgUrl;
	private String Parameter;
	private String ShareUrl;

	public String getAdvertID() {
		return AdvertID;
	}

	public void setAdvertID(String advertID) {
		AdvertID = advertID;
	}

	public String getAdvertType() {
		return AdvertType;
	}

	public void setAdvertType(String advertType) {
		AdvertType = advertType;
	}

	public String getHomeDescription() {
		return HomeDescription;
	}

	public void setHomeDescription(String homeDescription) {
		HomeDescription = homeDescription;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getParameter() {
		return Parameter;
	}

	public void setParameter(String parameter) {
		Parameter = parameter;
	}

	public String getShareUrl() {
		return ShareUrl;
	}

	public void setShareUrl(String shareUrl) {
		ShareUrl = shareUrl;
	}
}
