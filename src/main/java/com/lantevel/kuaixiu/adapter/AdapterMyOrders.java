/*
 * Binds a list of WeixinOrder entries to item_myorders rows. Each row shows the repair order id, a
 * type label, the order time, a head icon loaded through ImageDownloader and a state label.
 * getView reads all of these from the order's WeixinOrderRepair, so every list element needs a
 * non-null one. The id list and the 0/1 view flag are set through their notify methods, and each
 * of those methods ends by asking the list to redraw.
 */
package com.lantevel.kuaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.bean.WeixinOrderRepair;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class AdapterMyOrders extends BaseAdapter {

	/**
	 * The caller's list is stored by reference, so later changes to it appear after a
	 * notifyDataSetChanged call.
	 */
	public List<WeixinOrder> mNotices;
	public LayoutInflater mInflater;

	public AdapterMyOrders(Context context, List<WeixinOrder> notices) {
		this.mNotices = notices;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getItem or getView for a
		// position.
		return (mNotices == null) ? 0 : mNotices.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private int type = 0;

	/**
	 * Only 0 and 1 are stored; any other value leaves type as it was, and the refresh still runs.
	 */
	public void notifyViewSetChanged(int type) {
		switch (type) {
		case 0:
			this.type = 0;
			break;
		case 1:
			this.type = 1;
			break;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Filled only by notifyDataSetChangedIds and searched by check.
	 */
	public List<String> ids = new ArrayList<String>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// On first use the row is inflated and its child views are cached in the tag; a recycled
		// row gets them back from the tag, so every field below is rewritten on each bind to
		// replace the previous order's values.
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = mInflater.inflate(R.layout.item_myorders, null);
			holder.tv_ordernumber = (TextView) convertView
					.findViewById(R.id.tv_ordernumber);
			holder.tv_ordertype = (TextView) convertView
					.findViewById(R.id.tv_ordertype);
			holder.tv_ordertime = (TextView) convertView
					.findViewById(R.id.tv_ordertime);
			holder.tv_orderstate = (TextView) convertView
					.findViewById(R.id.tv_orderstate);
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		WeixinOrder order = mNotices.get(position);
		WeixinOrderRepair orderRepair = order.getOrderRepair();
		holder.tv_ordernumber.setText(orderRepair.getOrderId());
		// Type codes 1 to 4 map to fixed labels; any other code reads as unknown.
		switch (orderRepair.getOrdertype()) {
		default:
		case 0:
			holder.tv_ordertype.setText("未知");
			break;
		case 1:
			holder.tv_ordertype.setText("电脑报修");
			break;
		case 2:
			holder.tv_ordertype.setText("服务器报修");
			break;
		case 3:
			holder.tv_ordertype.setText("手机报修");
			break;
		case 4:
			holder.tv_ordertype.setText("其它报修");
			break;
		}
		holder.tv_ordertime.setText(orderRepair.getOrdertime());
		// The head icon URL and the target view go to the shared downloader together with the
		// icon_order_default drawable resource.
		ImageDownloader.getDefaultImageDownloader().downloadImage(
				orderRepair.getHeadicon(), holder.iv_image,
				R.drawable.icon_order_default);
		// Only states 2 to 6 have a state label; other states clear the recycled one.
		if (orderRepair.getState() == 2) {
			holder.tv_orderstate.setText("待修复");
		} else if (orderRepair.getState() == 3) {
			holder.tv_orderstate.setText("待付款");
		} else if (orderRepair.getState() == 4) {
			holder.tv_orderstate.setText("待评价");
		} else if (orderRepair.getState() == 5) {
			holder.tv_orderstate.setText("服务完成");
		}else if (orderRepair.getState() == 6){
			holder.tv_orderstate.setText("保修期中");
		} else {
			holder.tv_orderstate.setText("");
		}
		return convertView;
	}

	/**
	 * Linear scan with String.equals, returning false on an empty list; id must not be null
	 * because equals is called on it.
	 */
	private boolean check(String id) {
		for (int j = 0; j < ids.size(); j++) {
			if (id.equals(ids.get(j))) {
				return true;
			}
		}
		return false;
	}

	private static class MyViewHolder {
		public TextView tv_ordernumber;
		public TextView tv_ordertype;
		public TextView tv_ordertime;
		public TextView tv_orderstate;
		public ImageView iv_image;
	}

	/**
	 * Clears and then copies, so the adapter keeps its own list and later edits to the argument do
	 * not reach it; a redraw follows.
	 */
	public void notifyDataSetChangedIds(List<String> ids) {
		this.ids.clear();
		this.ids.addAll(ids);
		this.notifyDataSetChanged();
	}
}
