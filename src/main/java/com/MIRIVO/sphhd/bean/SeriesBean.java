/*
 * Describes one series by an image address, a title and an agreement address, plus the View
 * currently built for it.
 */
package com.MIRIVO.sphhd.bean;

import android.view.View;

import java.io.Serializable;

public class SeriesBean implements Serializable {
	private static final long serialVersionUID = 7145132703706720170L;

	private String imgUrl;

	private String seriesTitle;

	private String protocalUrl;// 系列协议

	/**
	 * View is not Serializable, so transient keeps serialization from failing; after a round trip
	 * this field comes back null and the view has to be rebuilt.
	 */
	private transient View seriesView;

	public View getSeriesView() {
		return seriesView;
	}

	public void setSeriesView(View seriesView) {
		this.seriesView = seriesView;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}

	public String getProtocalUrl() {
		return protocalUrl;
	}

	public void setProtocalUrl(String protocalUrl) {
		this.protocalUrl = protocalUrl;
	}

}
