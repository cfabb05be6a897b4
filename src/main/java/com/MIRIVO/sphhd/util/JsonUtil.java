/*
 * Turns the ad array under a given key into AdvBean objects, copying each field only when it is
 * present and not null. A missing or null array gives an empty list. JSONException still escapes
 * when the value isn't an array, an element isn't an object or ratio isn't numeric.
 */
package com.MIRIVO.sphhd.util;

import com.MIRIVO.sphhd.bean.AdvBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口数据解析
 */
public class JsonUtil {

	/**
	 * 解析广告列表 obj[key]：imgUrl, protocalUrl, titleName, typeId, ratio
	 */
	public static ArrayList<AdvBean> getAdvList(String key, JSONObject obj) throws JSONException {
		ArrayList<AdvBean> list = new ArrayList<AdvBean>();
		if (!CommonUtils.checkKey(obj, key)) {
			return list;
		}
		JSONArray arr = obj.getJSONArray(key);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject advObj = arr.getJSONObject(i);
			AdvBean bean = new AdvBean();
			// Fields that are missing or null keep the bean's defaults.
			if (CommonUtils.checkKey(advObj, "imgUrl")) {
				bean.setImgUrl(advObj.getString("imgUrl"));
			}
			if (CommonUtils.checkKey(advObj, "protocalUrl")) {
				bean.setProtocalUrl(advObj.getString("protocalUrl"));
			}
			if (CommonUtils.checkKey(advObj, "titleName")) {
				// titleName is stored through setCateName, so it is read back as the bean's cate
				// name.
				bean.setCateName(advObj.getString("titleName"));
			}
			if (CommonUtils.checkKey(advObj, "typeId")) {
				bean.setTypeId(advObj.getString("typeId"));
			}
			if (CommonUtils.checkKey(advObj, "ratio")) {
				// Read as a double and narrowed to float; a non-numeric value throws and aborts
				// the whole list.
				bean.setRatio((float) advObj.getDouble("ratio"));
			}
			list.add(bean);
		}
		return list;
	}
}
