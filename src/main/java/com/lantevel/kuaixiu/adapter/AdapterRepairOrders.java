/*
 * Binds a list of WeixinOrder repair orders to item_orders rows, showing the order id, contact
 * name, formatted creation time, description and a status text. The status comes from the repair's
 * state, and state 2 is broken down by the engineer's progress code. notifyViewSetChanged toggles
 * the row arrow, notifyDataSetChangedIds replaces the id list, and both redraw the list.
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
import com.lantevel.kuaixiu.utils.common.MyDateUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterRepairOrders extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so its later changes show after a redraw.
     */
    public List<WeixinOrder> mNotices;
    public LayoutInflater mInflater;

    public AdapterRepairOrders(Context context, List<WeixinOrder> notices) {
        this.mNotices = notices;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never called on it.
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

    /**
     * 界面状态，为0时显示箭头
     */
    private int type = 0;

    /**
     * 改变界面状态
     */
    public void notifyViewSetChanged(int type) {
        // Only 0 and 1 are stored; other values keep the current type, but the redraw still runs.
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

    public List<String> ids = new ArrayList<String>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        // New rows are inflated once and their child views cached in the tag; recycled rows reuse
        // the holder and have every field rewritten below.
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = mInflater.inflate(R.layout.item_orders, null);
            holder.title = (TextView) convertView.findViewById(R.id.numberTv);
            holder.publisher = (TextView) convertView.findViewById(R.id.nameTv);
            holder.publish_time = (TextView) convertView.findViewById(R.id.timeTv);
            holder.content = (TextView) convertView.findViewById(R.id.reasonTv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Set on every bind so that a recycled row follows the current type rather than its old
        // arrow state.
        if (type == 0) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }
        WeixinOrder order = mNotices.get(position);
        // State 2 shows the progress label: code -1 gives 用户主动撤单 and code 9 gives 用户未确认, while
        // codes outside -1 and 1 to 9 show 未知状态.
        if(order.getOrderRepair().getState() == 2){ // 工程维修单状态
            switch (order.getOrderRepair().getEngineerprocessstate()) {
                case -1:
                    holder.statusTv.setText("用户主动撤单");
                    break;
                case 1:
                    holder.statusTv.setText("工程师未处理");
                    break;
                case 2:
                    holder.statusTv.setText("工程师未收件");
                    break;
                case 3:
                    holder.statusTv.setText("设备外观未检查");
                    break;
                case 4:
                    holder.statusTv.setText("设备故障未重现");
                    break;
                case 5:
                    holder.statusTv.setText("设备部件未更换");
                    break;
                case 6:
                    holder.statusTv.setText("设备未测试");
                    break;
                case 7:
                    holder.statusTv.setText("设备未恢复状态");
                    break;
                case 8:
                    holder.statusTv.setText("工程师未确认修复");
                    break;
                case 9:
                    holder.statusTv.setText("用户未确认");
                    break;
                default:
                    holder.statusTv.setText("未知状态");
                    break;
            }
        } else if(order.getOrderRepair().getState() == 3){
            holder.statusTv.setText("客户未付款");
        }else if(order.getOrderRepair().getState() == 4){
            holder.statusTv.setText("客户未评价");
        }else if(order.getOrderRepair().getState() == 5){
            holder.statusTv.setText("维修完毕");
        }else if(order.getOrderRepair().getState() == 6){
            holder.statusTv.setText("保修期中");
        }else{
            holder.statusTv.setText("");
        }
        // The creation time goes through MyDateUtil.getDateStr; the other fields are shown as
        // stored.
        holder.title.setText(mNotices.get(position).getOrderRepair().getOrderId());
        holder.publisher.setText(mNotices.get(position).getOrderRepair().getContactname());
        holder.publish_time.setText(MyDateUtil.getDateStr(mNotices.get(position).getOrderRepair().getCreatetime()));
        holder.content.setText(mNotices.get(position).getOrderRepair().getDes());
        return convertView;
    }

    /**
     * Linear scan with String.equals; id must be non-null, and an empty list gives false.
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
        public TextView title;
        public TextView publish_time;
        public TextView publisher;
        public TextView content;
        public TextView statusTv;
        public ImageView arrow;
    }

    /**
     * Clears the adapter's own list and copies the argument into it, so the caller's list is not
     * shared; a redraw follows.
     */
    public void notifyDataSetChangedIds(List<String> ids) {
        this.ids.clear();
        this.ids.addAll(ids);
        this.notifyDataSetChanged();
    }
}
