/*
 * Lists the logs of one group, sorted by DoorBellLog's own ordering. Each row shows the log's
 * time, a type label and an icon from MessageUtils for its alarm type. The separator line is
 * hidden on the last row. The outer log adapter creates one of these per group row and feeds it
 * through setData, which must run before the rows show anything.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.bean.DoorBellLog;
import com.sylato.util.MessageUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VelbevoDoorBellLogInfoMsgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Private copy, so sorting here never reorders the caller's list.
     */
    private List<DoorBellLog> mDoorBellLogList = new ArrayList<>();

    public VelbevoDoorBellLogInfoMsgAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<DoorBellLog> doorBellLogList) {
        mDoorBellLogList.clear();
        mDoorBellLogList.addAll(doorBellLogList);
        // Collections.sort needs DoorBellLog to be Comparable; the order comes from its compareTo.
        Collections.sort(mDoorBellLogList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDoorBellLogList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDoorBellLogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_velbevo_doorbell_log_info_msg, null);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.week_tv = (TextView) convertView.findViewById(R.id.week_tv);
            holder.msg_lv = (ListView) convertView.findViewById(R.id.msg_lv);
            holder.bottom_line = convertView.findViewById(R.id.bottom_line);
            holder.type_img = (ImageView) convertView.findViewById(R.id.type_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoorBellLog doorBellLog = mDoorBellLogList.get(position);
        // The layout's nested list is hidden on every row because it is never filled here.
        holder.msg_lv.setVisibility(View.GONE);
        holder.date_tv.setText(doorBellLog.getTime());
        // Index of the final row. With 3 logs lastItem is 2, so only row 2 hides its bottom line.
        // The else branch restores the line when a recycled view moves to another position.
        int lastItem = mDoorBellLogList.size() - 1;
        if(position == lastItem){
           holder.bottom_line.setVisibility(View.GONE);
        }else{
            holder.bottom_line.setVisibility(View.VISIBLE);
        }
        // The label shown in week_tv comes from the alarm type plus the log's userName, not from
        // the date.
        String week = MessageUtils.getMessageType(mContext, doorBellLog.getbAlarmType(), doorBellLog.userName);
        holder.week_tv.setText(week);

        // Icon depends on the message level of the alarm type
        int messageLevel = MessageUtils.getMessageLevel(doorBellLog.getbAlarmType());
        // Levels 1 and 2 share door_information_01 and level 3 uses door_information_02. Level 4
        // and any other value set no image, so the row keeps the layout's image or the icon a
        // recycled view showed before.
        switch (messageLevel){
            case 1:
                holder.type_img.setImageResource(R.drawable.door_information_01);
                break;
            case 2:
                holder.type_img.setImageResource(R.drawable.door_information_01);
                break;
            case 3:
                holder.type_img.setImageResource(R.drawable.door_information_02);
                break;
            case 4:
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the looked-up child views on the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView week_tv, date_tv;
        ListView msg_lv;
        View bottom_line;
        ImageView type_img;
    }
}
