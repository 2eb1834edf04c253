/*
 * Turns a list of EngineerChangPriceItem into single-line text rows using the platform
 * simple_list_item_1 layout, one row per price change.
 */
package com.lantevel.kuaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantevel.kuaixiu.bean.EngineerChangPriceItem;

import java.util.List;

/**
 * 订单的改价记录，每行一条："改价:原价元->新价元 原因"
 */
public class AdapterChangePriceItem extends BaseAdapter {

	private LayoutInflater inflater;
	private List<EngineerChangPriceItem> items;

	public AdapterChangePriceItem(Context context, List<EngineerChangPriceItem> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list is used without a null check, so the constructor must receive a real list.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, so the cast below also holds for
			// recycled rows.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		EngineerChangPriceItem item = items.get(position);
		((TextView) convertView).setText("改价:" + item.getPreprice() + "元->" + item.getCgprice() + "元 "
				+ item.getCpdesc());
		return convertView;
	}
}
