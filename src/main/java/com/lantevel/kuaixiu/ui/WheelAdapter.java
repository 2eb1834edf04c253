package com.lantevel.kuaixiu.ui;

/**
 * 
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * 得到数组的item
	 * @param index
	 *            item's index.
	 * @return item's value or null.
	 */
	String getItem(int index);

	/**
	 * 得到数组的个数
	 * @return Wheel数组的长度
	 */
	int getItemsCount();

	/**
	 * 得到最大长度
	 * 
	 * @return
	 */
	int getMaximumLength();
}
