/*
 * Shows thumbnails of selected photo paths followed by one "add" cell, up to MAX cells in all.
 * getCount adds the extra cell only while there are fewer than MAX paths, and getItem returns null
 * for it, so a caller can tell the add cell from a photo. setDatas replaces the list and redraws.
 */
package com.lantevel.kuaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.utils.PictureUtil;

import java.util.List;

/**
 * 已选照片的缩略图，最后加一个"添加照片"格子（满 9 张时不再显示）
 */
public class GridAdapter extends BaseAdapter {

	private static final int MAX = 9;

	private LayoutInflater inflater;
	private List<String> datas;

	public GridAdapter(Context context, List<String> datas) {
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	/**
	 * Notifying even when the same list is passed again lets a caller redraw after changing that
	 * list in place.
	 */
	public void setDatas(List<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 3 paths give 4 cells with the last one the add icon; 9 paths give 9 cells and
		// no add cell.
		return datas.size() < MAX ? datas.size() + 1 : MAX;
	}

	@Override
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// Any position at or past the number of paths is the add cell.
		if (position >= datas.size()) {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			image.setImageBitmap(PictureUtil.getSmallBitmap(datas.get(position)));
		}
		return convertView;
	}
}
