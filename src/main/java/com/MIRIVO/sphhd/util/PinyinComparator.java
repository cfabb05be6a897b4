/*
 * Orders brand entries by their sort letter with plain string comparison, putting "#" after every
 * other letter.
 */
package com.MIRIVO.sphhd.util;

import com.MIRIVO.sphhd.bean.ChooseBrandBean;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<ChooseBrandBean> {

	@Override
	public int compare(ChooseBrandBean o1, ChooseBrandBean o2) {
		// The equality test runs first so two "#" entries compare as 0; e.g. "A" sorts before "Z",
		// which sorts before "#". A null sort letter on o1 would throw here.
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return 0;
		} else if (o1.getSortLetter().equals("#")) {
			return 1;
		} else if (o2.getSortLetter().equals("#")) {
			return -1;
		}
		return o1.getSortLetter().compareTo(o2.getSortLetter());
	}
}
