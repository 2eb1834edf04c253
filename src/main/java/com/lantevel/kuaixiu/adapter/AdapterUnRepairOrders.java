/*
 * Binds a list of WeixinOrder items to list rows built from R.layout.item_unrepairorders, and
 * reuses each inflated row through a MyViewHolder stored as its tag. getView reads the order's
 * WeixinOrderRepair and picks one of two layouts. Ids starting with "wx" show a kind label, order
 * time and contact address. All other ids show server name, device name and creation time. The
 * repair state drives both the kind label and the action button text. The orders list is shared
 * with the caller, while the ids list is refilled through notifyDataSetChangedIds.
 */
package com.lantevel.kuaixiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.bean.WeixinOrderRepair;
import com.lantevel.kuaixiu.utils.common.MyDateUtil;
import com.lantevel.kuaixiu.utils.common.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterUnRepairOrders extends BaseAdapter {

	public List<WeixinOrder> orders = new ArrayList<WeixinOrder>();
	public List<String> ids = new ArrayList<String>();
	public LayoutInflater mInflater;
	private int type=0;
	private Context context;
	public AdapterUnRepairOrders(Context c, List<WeixinOrder> list) {
		// Keeps the caller's list reference rather than a copy, so edits the caller makes to that
		// list appear after the next notify.
		this.orders = list;
		mInflater = LayoutInflater.from(c);
		this.context=c;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Stores only 0 or 1 in type; any other value keeps the previous type but still triggers a
	 * refresh.
	 */
	public void notifyViewSetChanged(int type){
		switch (type) {
		case 0:
			this.type=0;
			break;
		case 1:
			this.type=1;
			break;
		default:
			break;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder = null;
		// Child views are looked up once per newly inflated row; recycled rows take them back from
		// the tag and skip the findViewById calls.
		if (convertView == null) {
			holder = new MyViewHolder();
			convertView = mInflater
					.inflate(R.layout.item_unrepairorders, null);
			holder.title= (TextView) convertView.findViewById(R.id.numberTv);
			holder.tv_orderkind= (TextView) convertView.findViewById(R.id.tv_orderkind);
			holder.tv_desc= (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_picktype= (TextView) convertView.findViewById(R.id.tv_picktype);
			holder.tv_ordertime= (TextView) convertView.findViewById(R.id.tv_ordertime);
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holder.tv_ordertype= (TextView) convertView.findViewById(R.id.tv_ordertype);
			holder.tv_contactaddress= (TextView) convertView.findViewById(R.id.tv_contactaddress);
			holder.tv_servername= (TextView) convertView.findViewById(R.id.tv_servername);
			holder.tv_devicename= (TextView) convertView.findViewById(R.id.tv_devicename);
			holder.tv_createtime= (TextView) convertView.findViewById(R.id.tv_createtime);
			holder.ll_servername=(LinearLayout) convertView.findViewById(R.id.ll_servername);
			holder.ll_devicename=(LinearLayout) convertView.findViewById(R.id.ll_devicename);
			holder.ll_ordertime=(LinearLayout) convertView.findViewById(R.id.ll_ordertime);
			holder.ll_contactaddress=(LinearLayout) convertView.findViewById(R.id.ll_contactaddress);
			holder.ll_createtime=(LinearLayout) convertView.findViewById(R.id.ll_createtime);
			holder.ll_divider=(LinearLayout) convertView.findViewById(R.id.ll_divider);
			holder.iv_voice= (ImageView) convertView.findViewById(R.id.iv_voice);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		WeixinOrder orderitem=orders.get(position);
		WeixinOrderRepair data = orderitem.getOrderRepair();
		// Rows are recycled, so both branches set the visibility of every toggled section; if one
		// is left out, a reused row keeps the previous order's layout.
		if (checkOrder(orderitem)) {
			holder.ll_servername.setVisibility(View.GONE);
			holder.ll_devicename.setVisibility(View.GONE);
			holder.ll_createtime.setVisibility(View.GONE);
			holder.tv_orderkind.setVisibility(View.VISIBLE);
			holder.tv_orderkind.setVisibility(View.VISIBLE);
			holder.ll_ordertime.setVisibility(View.VISIBLE);
			holder.ll_contactaddress.setVisibility(View.VISIBLE);
			
			// States 0 and 1 each get a labelled badge with its own colored background; any other
			// state shows the unknown label and clears the background with resource 0.
			if(data.getState() ==0){
				holder.tv_orderkind.setText("公有订单");
				holder.tv_orderkind.setBackgroundResource(R.drawable.item_order_kind_bg_yellow);
			}else if(data.getState()==1){
				holder.tv_orderkind.setText("我店订单");
				holder.tv_orderkind.setBackgroundResource(R.drawable.item_order_kind_bg_green);
			}else{
				holder.tv_orderkind.setText("未知订单");
				holder.tv_orderkind.setBackgroundResource(0);
			}
			holder.tv_ordertime.setText(data.getOrdertime());
		} else {
			holder.tv_orderkind.setText("");
			holder.tv_orderkind.setVisibility(View.GONE);
			holder.ll_ordertime.setVisibility(View.GONE);
			holder.ll_contactaddress.setVisibility(View.GONE);
			holder.ll_servername.setVisibility(View.VISIBLE);
			holder.ll_devicename.setVisibility(View.VISIBLE);
			holder.ll_createtime.setVisibility(View.VISIBLE);
			holder.tv_orderkind.setVisibility(View.GONE);
		}
		
		holder.tv_desc.setText(data.getDes());
		// Builds the address from parts only when province, city and district are all non-empty,
		// e.g. A, B, C with detail D gives "A B C D". If any part is empty, the single
		// contactaddress field is shown instead.
		if(!StrUtils.isStrNull(data.getProvince())&&!StrUtils.isStrNull(data.getCity())&&!StrUtils.isStrNull(data.getDistrict())){
			holder.tv_contactaddress.setText(data.getProvince()+" "+data.getCity()+" "+data.getDistrict()+" "+data.getDetailaddress());
		}else{
			holder.tv_contactaddress.setText(data.getContactaddress());
		}
		
		// default sits before case 0 and falls through into it, so any ordertype outside 1 to 4,
		// such as 7, gets the same unknown label as 0.
		switch (data.getOrdertype()) {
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
		
		// 0 and 1 map to the two pickup labels; every other value shows the pending label.
		switch (data.getPickuptype()) {
		case 0:
			holder.tv_picktype.setText("自己送修");
			break;
		case 1:
			holder.tv_picktype.setText("上门取件");
			break;
		default:
			holder.tv_picktype.setText("待定");
			break;
		}
		holder.tv_servername.setText(data.getRepairServerName());
		holder.tv_devicename.setText(data.getDevicename());
		holder.tv_createtime.setText(MyDateUtil.getDateStr(data.getCreatetime()));

		
		// States 0 and 1 both show the active grab button; any other state shows the taken label
		// on the disabled background.
		if (data.getState() ==0) {
			holder.statusTv.setText("立即抢单");
			holder.statusTv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.item_order_bt_bg));
			
		}else if(data.getState()==1){
				holder.statusTv.setText("立即抢单");
				holder.statusTv.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.item_order_bt_bg));
		} else {
			holder.statusTv.setText("已抢单");
			holder.statusTv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.item_order_bt_bg_disable));
		}
		holder.title.setText("订单号:"+orders.get(position).getOrderRepair().getOrderId());
		// no divider below the last item
		if(position!=orders.size()-1){
			holder.ll_divider.setVisibility(View.VISIBLE);
		}else{
			holder.ll_divider.setVisibility(View.GONE);
		}
		
		// The voice icon appears only when the order has a non-empty voice_loc.
		if(StrUtils.isStrNull(data.getVoice_loc())){
			holder.iv_voice.setVisibility(View.GONE);
		}else{
			holder.iv_voice.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private boolean check(String orderid) {
		boolean f = false;
		for (int j = 0; j < ids.size(); j++) {
			if (orderid.equals(ids.get(j))) {
				f = true;
				return f;
			}
		}
		return f;
	}
	
	

	/**
	 * Caches a row's child views so a recycled row skips repeated lookups.
	 */
	private static class MyViewHolder {
		public TextView title;
		public TextView statusTv;
		public TextView tv_ordertype;
		public TextView tv_orderkind;
		public TextView tv_desc;
		public TextView tv_picktype;
		public TextView tv_contactaddress;
		public TextView tv_ordertime;
		public TextView tv_servername;
		public TextView tv_devicename;
		public TextView tv_createtime;
		public LinearLayout ll_servername;
		public LinearLayout ll_devicename;
		public LinearLayout ll_ordertime;
		public LinearLayout ll_contactaddress;
		public LinearLayout ll_createtime;
		public LinearLayout ll_divider;
		
		public ImageView iv_voice;
	}
	
	// orders whose id starts with "wx" come from WeChat
	private boolean checkOrder(WeixinOrder order) {
		String orderid=order.getOrderRepair().getOrderId();
		// Lower-cases the id first, so an id like "WX12" matches too.
		if(orderid.toLowerCase().startsWith("wx")){
			return true;
		}
		return false;
	}
	/**
	 * Copies the given ids into the adapter's own list, replacing the old ones, so later changes
	 * to the caller's list do not carry over; then refreshes the rows.
	 */
	public void notifyDataSetChangedIds(List<String> ids){
		this.ids.clear();
		this.ids.addAll(ids);
		this.notifyDataSetChanged();
	}
	
	
	
}
