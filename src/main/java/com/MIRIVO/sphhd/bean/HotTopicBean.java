/*
 * Plain holder for one topic advert: image, title, time, advert type and parameter, button text,
 * share link, id and description, all strings without logic.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 热门专题/活动: one advert of the hot topic list. title and homeDescription both hold
 * "HomeDescription".
 */
public class HotTopicBean {
	private String imageUrl;
	private String title;
	/**
	 * The time is kept as the string it was given, not parsed into a date, so ordering by it means
	 * comparing text.
	 */
	private String time;
	private String advertType;
	private String parameter;
	/**
	 * Every field stays null until its setter runs.
	 */
	private String buttonText;
	private String shareUrl;
	private String advertID;
	/**
	 * A bean holds two copies of that text, and setting one leaves the other as it was.
	 */
	private String homeDescription;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAdvertType() {
		return advertType;
	}

	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getAdvertID() {
		return advertID;
	}

	public void setAdvertID(String advertID) {
		this.advertID = advertID;
	}

	public String getHomeDescription() {
		return homeDescription;
	}

	public void setHomeDescription(String homeDescription) {
		this.homeDescription = homeDescription;
	}
}
