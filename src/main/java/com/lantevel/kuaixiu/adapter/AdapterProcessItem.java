/*
 * Lists an engineer's process steps for one order. Each row shows the step text, its time, up to
 * nine pictures, an optional price-change note and a separator line that is hidden on the last
 * row. setDatas swaps in a new list and redraws. getView collects the non-empty picture URLs into
 * the shared bmps field, fills the image slots in that order, and shows the image row only when at
 * least one picture exists. Because bmps is shared, every getView call rebuilds it from scratch
 * before using it.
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
import com.lantevel.kuaixiu.bean.EnginnerProcessItem;
import com.lantevel.kuaixiu.ui.MyUnScrollGridView;
import com.lantevel.kuaixiu.utils.common.MyDateUtil;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class AdapterProcessItem extends BaseAdapter {

    private LayoutInflater inflater;
    private List<EnginnerProcessItem> items;

    /**
     * items must not be null, because getCount calls size on it without a check.
     */
    public AdapterProcessItem(Context context, List<EnginnerProcessItem> items){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The new list replaces the old one by reference, and the redraw picks up its size and
     * contents.
     */
    public void setDatas(List<EnginnerProcessItem> items){
        this.items = items;
        this.notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the step object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow list order.
        return position;
    }
    private Context context;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its child views cached in the tag; a recycled row
        // takes the holder from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_processitem,null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.iv_1 = (ImageView) convertView.findViewById(R.id.iv_1);
            holder.iv_2 = (ImageView) convertView.findViewById(R.id.iv_2);
            holder.iv_3 = (ImageView) convertView.findViewById(R.id.iv_3);
            holder.iv_4 = (ImageView) convertView.findViewById(R.id.iv_4);
            holder.iv_5 = (ImageView) convertView.findViewById(R.id.iv_5);
            holder.iv_6 = (ImageView) convertView.findViewById(R.id.iv_6);
            holder.iv_7 = (ImageView) convertView.findViewById(R.id.iv_7);
            holder.iv_8 = (ImageView) convertView.findViewById(R.id.iv_8);
            holder.iv_9 = (ImageView) convertView.findViewById(R.id.iv_9);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.ll_images = (LinearLayout) convertView.findViewById(R.id.ll_images);
            holder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            // A recycled row may still show pictures from its previous step, so all nine slots are
            // hidden before the new ones are made visible.
            holder.iv_1.setVisibility(View.INVISIBLE);
            holder.iv_2.setVisibility(View.INVISIBLE);
            holder.iv_3.setVisibility(View.INVISIBLE);
            holder.iv_4.setVisibility(View.INVISIBLE);
            holder.iv_5.setVisibility(View.INVISIBLE);
            holder.iv_6.setVisibility(View.INVISIBLE);
            holder.iv_7.setVisibility(View.INVISIBLE);
            holder.iv_8.setVisibility(View.INVISIBLE);
            holder.iv_9.setVisibility(View.INVISIBLE);
        }
        final EnginnerProcessItem item = items.get(position);
        // The shared buffer is emptied first, then the nine picture fields are taken in order,
        // skipping any that StrUtils.isStrNull flags. For example, with pic1 empty and pic2 and
        // pic5 set, the result is [pic2, pic5].
        bmps.clear();
        if(!StrUtils.isStrNull(item.getPic1())){
            bmps.add(item.getPic1());
        }
        if(!StrUtils.isStrNull(item.getPic2())){
            bmps.add(item.getPic2());
        }
        if(!StrUtils.isStrNull(item.getPic3())){
            bmps.add(item.getPic3());
        }
        if(!StrUtils.isStrNull(item.getPic4())){
            bmps.add(item.getPic4());
        }
        if(!StrUtils.isStrNull(item.getPic5())){
            bmps.add(item.getPic5());
        }
        if(!StrUtils.isStrNull(item.getPic6())){
            bmps.add(item.getPic6());
        }
        if(!StrUtils.isStrNull(item.getPic7())){
            bmps.add(item.getPic7());
        }
        if(!StrUtils.isStrNull(item.getPic8())){
            bmps.add(item.getPic8());
        }
        if(!StrUtils.isStrNull(item.getPic9())){
            bmps.add(item.getPic9());
        }
        // Slots in display order: the n-th collected URL goes to the n-th slot, so in the example
        // above iv_1 and iv_2 are filled and the rest stay hidden.
        ImageView[] ivs = new ImageView[]{
                holder.iv_1,
                holder.iv_2,
                holder.iv_3,
                holder.iv_4,
                holder.iv_5,
                holder.iv_6,
                holder.iv_7,
                holder.iv_8,
                holder.iv_9
        };
        // bmps can hold at most nine entries, so the upper bound always holds; the deciding test
        // is whether any picture was found, and with none the whole image row is removed.
        if(bmps.size() <= ivs.length && bmps.size() > 0){
            holder.ll_images.setVisibility(View.VISIBLE);
            for(int i = 0;i < bmps.size();i ++){
                ImageDownloader.getDefaultImageDownloader().downloadImage(bmps.get(i),ivs[i]);
                ivs[i].setVisibility(View.VISIBLE);
            }
        }else{
            holder.ll_images.setVisibility(View.GONE);
        }
        // The separator is dropped only for the last row; with 3 steps, only position 2 hides it.
        if(position + 1 == items.size()){
            holder.ll_line.setVisibility(View.GONE);
        }else{
            holder.ll_line.setVisibility(View.VISIBLE);
        }
        holder.tv_content.setText(item.getDescr());
        holder.tv_time.setText(MyDateUtil.getDateStr(item.getCreatetime()));
        // A flag of 1 shows the price change, e.g. preprice 100 and cgprice 80 read as
        // 改价:100元->80元, with the reason on the next line. Any other value hides both lines, so a
        // recycled row loses its old note.
        if(item.getIsneedcg() == 1){
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_desc.setVisibility(View.VISIBLE);
            holder.tv_price.setText("改价:" + item.getPreprice() + "元->" + item.getCgprice() + "元");
            holder.tv_desc.setText("改价原因:" + item.getCpdesc());
        }else{
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_desc.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Scratch list of picture URLs for the row being bound; every getView call overwrites it, so
     * its contents only matter during that call.
     */
    private List<String> bmps = new ArrayList<String>();
    private class ViewHolder{
        public TextView tv_content;
        public TextView tv_time;
        public ImageView iv_1,iv_2,iv_3,iv_4,iv_5,iv_6,iv_7,iv_8,iv_9;
        public TextView tv_price,tv_desc;
        public MyUnScrollGridView gridView;
        public LinearLayout ll_images;
        public LinearLayout ll_line;
    }
}
