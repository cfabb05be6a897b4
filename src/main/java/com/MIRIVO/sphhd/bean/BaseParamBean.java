/*
 * Holds one reply of the newer interface: a numeric code, its message and a time stamp, with the
 * payload left as a JSONObject for the caller to read.
 */
package com.MIRIVO.sphhd.bean;

import org.json.JSONObject;

/**
 * 新接口返回的数据外壳：{code, msg, timestamp, data}
 */
public class BaseParamBean {
	private int code;
	private String msg;
	private long timeStamp;
	private JSONObject data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
}
