package com.MIRIVO.sphhd.bean;

import java.io.Serializable;

/**
 * One tab of the home or special-topic title bar. HomeCacheBean and SpecialTopicBean serialize it.
 */
public class TypeBean implements Serializable {
	/**
	 * Changing this value makes copies serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = -807342297213604652L;

	private String typeId;
	private String typeName;
	private boolean selected;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
