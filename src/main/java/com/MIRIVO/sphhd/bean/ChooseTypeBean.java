package com.MIRIVO.sphhd.bean;

import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类型: a category of the release screen. A parent (ParentID, ParentName) holds its children
 * (CategoryID, CategoryName) in categoryList, which is parcelled with it and comes back as an
 * ArrayList.
 */
public class ChooseTypeBean implements Parcelable {
	private String id;
	private String name;
	private List<ChooseTypeBean> categoryList;// 子类型

	public ChooseTypeBean() {
	}

	private ChooseTypeBean(Parcel in) {
		id = in.readString();
		name = in.readString();
		categoryList = in.createTypedArrayList(CREATOR);
	}

	public static final Parcelable.Creator<ChooseTypeBean> CREATOR = new Parcelable.Creator<ChooseTypeBean>() {
		@Override
		public ChooseTypeBean createFromParcel(Parcel in) {
			return new ChooseTypeBean(in);
		}

		@Override
		public ChooseTypeBean[] newArray(int size) {
			return new ChooseTypeBean[size];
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
		dest.writeTypedList(categoryList);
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

	public List<ChooseTypeBean> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<ChooseTypeBean> categoryList) {
		this.categoryList = categoryList;
	}
}
