package com.lorvolin.mprepubreader.entity;

import java.util.Comparator;

/**首字母 排序
 */
public class SharePinyinComparator implements Comparator<SortPersonEntity> {

	/*
	 * "@" 排在前面, "#" 排在后面, 其余按首字母排序
	 */
	public int compare(SortPersonEntity lhs, SortPersonEntity rhs) {
		// When lhs is "@" and rhs is "#", the first branch wins and the result is -1. Two equal
		// letters, such as two "@" values, compare as equal.
		if (lhs.sortLetters.equals(rhs.sortLetters)) {
			return 0;
		} else if (lhs.sortLetters.equals("@")
				|| rhs.sortLetters.equals("#")) {
			return -1;
		} else if (lhs.sortLetters.equals("#")
				|| rhs.sortLetters.equals("@")) {
			return 1;
		} else {
			return lhs.sortLetters.compareTo(rhs.sortLetters);
		}
	}

}
