/*
 * Carries one advert slot: its image, parameter, share link, description, product brand, price and
 * state, all as strings. It can travel in a Parcel. writeToParcel writes the eleven strings in
 * field order. CREATOR calls the protected constructor, which reads them back in that same order
 * when the platform rebuilds the bean.
 */
package com.MIRIVO.sphhd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告位（启动页、首页浮层、推荐位）
 */
public class HomeListHeadBean implements Parcelable {
	private String modularType;
	private String advertID;
	private String imageurl;
	private String parameter;
	private String advertType;
	private String homeDescription;
	private String shareUrl;
	/**
	 * Kept as text, unlike the long time stamp of BaseParamBean; nothing here parses it.
	 */
	private String timeStamp;
	private String productBrand;
	private String productPrice;
	private String productStateID;

	public HomeListHeadBean() {
	}

	/**
	 * Reads must mirror writeToParcel one for one. Moving, adding or dropping a field on one side
	 * only shifts every later value; for example, swapping imageurl and parameter here would load
	 * the parameter where the image goes. A null field survives the trip, because readString gives
	 * back the null that writeString wrote.
	 */
	protected HomeListHeadBean(Parcel in) {
		modularType = in.readString();
		advertID = in.readString();
		imageurl = in.readString();
		parameter = in.readString();
		advertType = in.readString();
		homeDescription = in.readString();
		shareUrl = in.readString();
		timeStamp = in.readString();
		productBrand = in.readString();
		productPrice = in.readString();
		productStateID = in.readString();
	}

	public String getModularType() {
		return modularType;
	}

	public void setModularType(String modularType) {
		this.modularType = modularType;
	}

	public String getAdvertID() {
		return advertID;
	}

	public void setAdvertID(String advertID) {
		this.advertID = advertID;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getAdvertType() {
		return advertType;
	}

	public void setAdvertType(String advertType) {
		this.advertType = advertType;
	}

	public String getHomeDescription() {
		return homeDescription;
	}

	public void setHomeDescription(String homeDescription) {
		this.homeDescription = homeDescription;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getProductBrand() {
		return productBrand;
	}

	public void setProductBrand(String productBrand) {
		this.productBrand = productBrand;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductStateID() {
		return productStateID;
	}

	public void setProductStateID(String productStateID) {
		this.productStateID = productStateID;
	}

	@Override
	public int describeContents() {
		// Zero, because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(modularType);
		dest.writeString(advertID);
		dest.writeString(imageurl);
		dest.writeString(parameter);
		dest.writeString(advertType);
		dest.writeString(homeDescription);
		dest.writeString(shareUrl);
		dest.writeString(timeStamp);
		dest.writeString(productBrand);
		dest.writeString(productPrice);
		dest.writeString(productStateID);
	}

	public static final Creator<HomeListHeadBean> CREATOR = new Creator<HomeListHeadBean>() {
		@Override
		public HomeListHeadBean createFromParcel(Parcel in) {
			return new HomeListHeadBean(in);
		}

		@Override
		public HomeListHeadBean[] newArray(int size) {
			// Lets the platform build a typed array of beans, for example when a parcel carries
			// several of them.
			return new HomeListHeadBean[size];
		}
	};
}
