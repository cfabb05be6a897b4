/*
 * Carries one operation of a sold item as an id and a display name, and can travel through a
 * Parcel. The Parcel constructor reads the two strings in the same order that writeToParcel writes
 * them, ID first and name second, so the two must change together.
 */
package com.MIRIVO.sphhd.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One button of a sold item (OperationID "001"-"004"). Broadcast as a Parcelable list
 * "key_operation" after a tracking number is uploaded.
 */
public class OperationBean implements Parcelable {
	private String OperationID;
	private String OperationName;

	public OperationBean() {
	}

	private OperationBean(Parcel in) {
		OperationID = in.readString();
		OperationName = in.readString();
	}

	/**
	 * Lets Android rebuild instances and typed arrays when a list of them is read back from a
	 * Parcel or Bundle.
	 */
	public static final Parcelable.Creator<OperationBean> CREATOR = new Parcelable.Creator<OperationBean>() {
		@Override
		public OperationBean createFromParcel(Parcel in) {
			return new OperationBean(in);
		}

		@Override
		public OperationBean[] newArray(int size) {
			return new OperationBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(OperationID);
		dest.writeString(OperationName);
	}

	public String getOperationID() {
		return OperationID;
	}

	public void setOperationID(String operationID) {
		OperationID = operationID;
	}

	public String getOperationName() {
		return OperationName;
	}

	public void setOperationName(String operationName) {
		OperationName = operationName;
	}
}
