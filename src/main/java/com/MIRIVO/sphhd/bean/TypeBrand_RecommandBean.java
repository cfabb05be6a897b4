package com.MIRIVO.sphhd.bean;

import java.util.ArrayList;

/**
 * Recommended brand with its series.
 */
public class TypeBrand_RecommandBean extends TypeBrandBean {
	/**
	 * Changing this value makes copies serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 6658017412380936115L;

	private ArrayList<SeriesBean> seriesList;

	public ArrayList<SeriesBean> getSeriesList() {
		return seriesList;
	}

	public void setSeriesList(ArrayList<SeriesBean> seriesList) {
		this.seriesList = seriesList;
	}
}
