/*
 * Lists SortModel entries by name and shows a letter header above the first row carrying each sort
 * letter. getView asks getPositionForSection where that letter first appears and shows the header
 * only on that row, so contiguous groups need a list already ordered by letter. Each lookup scans
 * from the top of the list. updateListView swaps in another list, such as a filtered one.
 */
package com.lantevel.kuaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.SortModel;

import java.util.List;

/**
 * 按拼音首字母分组的工程师列表；每组第一行上方显示该字母
 */
public class SortAdapter extends BaseAdapter {

	/**
	 * Replaced as a whole by updateListView, and read without a null check.
	 */
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 换成过滤后的列表并刷新
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// The row's two TextViews are looked up once and kept in a ViewHolder attached as the
			// tag, so recycled rows skip findViewById.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sortengineer, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.tv_catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// 该行是本字母的第一行时显示字母
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());
		return view;
	}

	/**
	 * 首字母为 section 的第一行的位置，没有时为 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// The first letter is uppercased before the comparison, so "b" matches a section of
			// 'B'.
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// -1 equals no position, so a letter that is not found shows no header.
		return -1;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
