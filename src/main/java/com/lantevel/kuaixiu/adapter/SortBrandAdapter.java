/*
 * Lists brand or model names with a letter header on the first row of each letter group. getView
 * asks getPositionForSection for the first row whose sort letter matches this row's, and shows the
 * header only when that row is the current one. The search scans from the top each time, so
 * grouping works only when equal letters sit together. updateListView replaces the whole list and
 * redraws.
 */
package com.lantevel.kuaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.SortModelBrand;

import java.util.List;

/**
 * 品牌/型号列表, 每个字母分组的第一行显示该字母
 */
public class SortBrandAdapter extends BaseAdapter {
    /**
     * Read without a null check, so the constructor and updateListView must pass a real list.
     */
    private List<SortModelBrand> list;
    private LayoutInflater mInflater;

    public SortBrandAdapter(Context context, List<SortModelBrand> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 列表数据变化时调用
     */
    public void updateListView(List<SortModelBrand> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each entry is one row; there are no separate header rows, because headers live inside
        // the item layout.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row's TextViews are cached in a ViewHolder set as the tag, so recycled rows
            // reuse them.
            convertView = mInflater.inflate(R.layout.item_sort_brand, null);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModelBrand model = list.get(position);
        // 该分组第一次出现时显示字母
        if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(model.getSortLetters());
        } else {
            // The header is hidden explicitly because a recycled row may have shown one.
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(model.getName());
        return convertView;
    }

    /**
     * 字母第一次出现的位置, 没有时返回-1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            // Each entry's first letter is uppercased and compared with section as a char code, so
            // 'c' matches 'C'.
            if (sortStr.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        // -1 never matches a row position, so no header is shown for that letter.
        return -1;
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }
}
