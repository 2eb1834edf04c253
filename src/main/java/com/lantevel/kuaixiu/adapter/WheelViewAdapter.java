package com.lantevel.kuaixiu.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @param cachedView the cached view, if possible to reuse it
	 * @param parent the parent ViewGroup
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Gives the view for a wheel position that has no item. cachedView is offered for reuse as in
	 * getItem.
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * Registers an observer that is called when changing an adapter content
	 * @param observer the object that gets notifications
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer
	 * @param observer the object to unregister
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
