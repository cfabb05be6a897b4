package com.MIRIVO.sphhd.bean;

/**
 * One accessory (配件) the seller can tick when releasing a product.
 */
public class FittingBean {
	private String serviceName;
	private boolean selected;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
