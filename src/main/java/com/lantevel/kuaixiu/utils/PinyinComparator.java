/*
 * Orders SortModel entries by their sort letter, with "#" after every other letter. Ties between
 * equal letters are broken by comparing the pinyin of the names as returned by CharacterParser.
 */
package com.lantevel.kuaixiu.utils;

import com.lantevel.kuaixiu.bean.SortModel;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后；首字母相同的按名字的拼音排序
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			CharacterParser parser = CharacterParser.getInstance();
			return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
