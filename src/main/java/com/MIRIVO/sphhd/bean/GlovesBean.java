/*
 * Gathers an address id, a type string, an agreement flag and a list of BoxBean entries for one
 * request. getData does not return that list; it converts it to a JSONArray of objects keyed
 * BoxType and BoxNumber.
 */
package com.MIRIVO.sphhd.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlovesBean {
	private String addressId;
	private List<BoxBean> data;
	private String glovesType;
	private boolean isAgreecharge;

	public boolean isAgreecharge() {
		return isAgreecharge;
	}

	public void setAgreecharge(boolean isAgreecharge) {
		this.isAgreecharge = isAgreecharge;
	}

	public String getGlovesType() {
		return glovesType;
	}

	public void setGlovesType(String glovesType) {
		this.glovesType = glovesType;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	/**
	 * Builds a new array on each call, with one object per box in list order, and an empty list
	 * gives an empty array. setData must be called first, because iterating a null list throws
	 * NullPointerException.
	 */
	public JSONArray getData() throws JSONException {
		JSONArray jsonarr = new JSONArray();
		for (BoxBean bean : data) {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("BoxType", bean.BoxType);
			jsonobj.put("BoxNumber", bean.BoxNumber);
			jsonarr.put(jsonobj);
		}
		return jsonarr;
	}

	public void setData(List<BoxBean> data) {
		this.data = data;
	}

	/**
	 * BoxNumber starts at 0 when never set, and getData reads these private fields directly, which
	 * the enclosing class is allowed to do.
	 */
	public static class BoxBean {
		private String BoxType;
		private int BoxNumber = 0;

		public String getBoxType() {
			return BoxType;
		}

		public void setBoxType(String boxType) {
			BoxType = boxType;
		}

		public int getBoxNumber() {
			return BoxNumber;
		}

		public void setBoxNumber(int boxNumber) {
			BoxNumber = boxNumber;
		}
	}
}
