package com.lantevel.kuaixiu.bean;

/**
 * 工程师列表中的一行：显示的名字、工程师信息和拼音首字母
 */
public class SortModel {

	private String name;
	private SiteUserInfo info;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SiteUserInfo getInfo() {
		return info;
	}

	public void setInfo(SiteUserInfo info) {
		this.info = info;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
