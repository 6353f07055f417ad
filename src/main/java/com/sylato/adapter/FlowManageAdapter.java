/*
 * Shows a fixed list of 3 package rows that depends on no data; only the styling of each row
 * changes. Row 0 gets skin_text_color, the shiyongzhong background and the label 使用中. Every other
 * row gets gray text, the yishiyongkuan background and 已使用. The name and date texts are never set
 * here, so they show whatever the layout holds.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wise.brasalix.R;

public class FlowManageAdapter extends BaseAdapter {
    private Context mContext;

    public FlowManageAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public int getCount() {
        // Always 3 rows, because the adapter holds no list.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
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
            convertView = View.inflate(mContext, R.layout.item_flow_pakg, null);
            holder.pakge_name_tv = (TextView) convertView.findViewById(R.id.pakge_name_tv);
            holder.valid_date_tv = (TextView) convertView.findViewById(R.id.valid_date_tv);
            holder.using_tv = (TextView) convertView.findViewById(R.id.using_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set every colour, background and label, so a recycled view never keeps row
        // 0's styling.
        if (position != 0) {
            holder.pakge_name_tv.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.valid_date_tv.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.using_tv.setTextColor(mContext.getResources().getColor(R.color.gray));
            holder.using_tv.setBackgroundResource(R.drawable.keeperlive_4g1_yishiyongkuan);
            holder.using_tv.setText("已使用");
        }else{
            holder.pakge_name_tv.setTextColor(mContext.getResources().getColor(R.color.skin_text_color));
            holder.valid_date_tv.setTextColor(mContext.getResources().getColor(R.color.skin_text_color));
            holder.using_tv.setTextColor(mContext.getResources().getColor(R.color.skin_text_color));
            holder.using_tv.setBackgroundResource(R.drawable.keeperlive_4g1_shiyongzhong);
            holder.using_tv.setText("使用中");

        }
        return convertView;
    }

    class ViewHolder {
        TextView pakge_name_tv, valid_date_tv, using_tv;
    }

}
