/*
 * Orders SortModelBrand entries by sort letter with "#" last. Entries sharing a letter compare
 * equal, so a stable sort keeps their input order.
 */
package com.lantevel.kuaixiu.utils;

import com.lantevel.kuaixiu.bean.SortModelBrand;

import java.util.Comparator;

/**
 * 按拼音首字母排序, "#" 排在最后
 */
public class PinyinComparatorBrand implements Comparator<SortModelBrand> {

	public int compare(SortModelBrand o1, SortModelBrand o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
