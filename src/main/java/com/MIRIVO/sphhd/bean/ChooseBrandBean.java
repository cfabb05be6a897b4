package com.MIRIVO.sphhd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 品牌: one brand of the release screen's brand list. Passed between ReleaseSecondHandAct and
 * ChooseBrandAct as a Parcelable extra "brand". sortLetter is an "A"-"Z" letter or "#".
 */
public class ChooseBrandBean implements Parcelable {
	private String id;// BrandID
	private String name;// BrandName
	private String sortLetter;// 首字母

	public ChooseBrandBean() {
	}

	private ChooseBrandBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		sortLetter = in.readString();
	}

	public static final Parcelable.Creator<ChooseBrandBean> CREATOR = new Parcelable.Creator<ChooseBrandBean>() {
		@Override
		public ChooseBrandBean createFromParcel(Parcel in) {
			return new ChooseBrandBean(in);
		}

		@Override
		public ChooseBrandBean[] newArray(int size) {
			return new ChooseBrandBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(sortLetter);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
