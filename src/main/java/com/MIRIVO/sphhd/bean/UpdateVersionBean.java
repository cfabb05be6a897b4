/*
 * Read-only version-check data with no setters, so values arrive only by reflection. Unfilled ints
 * stay 0 and strings stay null.
 */
package com.MIRIVO.sphhd.bean;

/**
 * 版本更新信息（由Gson按data中的字段名填充）
 */
public class UpdateVersionBean {
	private int version;
	private String url;
	private String description;
	private String appId;
	private int forceUpdate;

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getAppId() {
		return appId;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}
}
