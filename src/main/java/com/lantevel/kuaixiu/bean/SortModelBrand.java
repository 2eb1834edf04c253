package com.lantevel.kuaixiu.bean;

/**
 * 品牌/型号选择列表的一行: 显示名称, 拼音首字母和对应的设备字典项
 */
public class SortModelBrand {
	private String name;
	private WeixinDeviceDic deviceDic;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WeixinDeviceDic getDeviceDic() {
		return deviceDic;
	}

	public void setDeviceDic(WeixinDeviceDic deviceDic) {
		this.deviceDic = deviceDic;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
