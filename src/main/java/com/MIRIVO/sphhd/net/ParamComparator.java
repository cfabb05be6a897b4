/*
 * Orders name/value pairs by name with String.compareTo, which is case-sensitive, so "Zeta" sorts
 * before "alpha".
 */
package com.MIRIVO.sphhd.net;

import java.util.Comparator;

import org.apache.http.message.BasicNameValuePair;

/**
 * 参数按参数名升序排序
 */
public class ParamComparator implements Comparator<BasicNameValuePair> {

	@Override
	public int compare(BasicNameValuePair lhs, BasicNameValuePair rhs) {
		return lhs.getName().compareTo(rhs.getName());
	}
}
