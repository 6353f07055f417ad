/*
 * Lists door bell log entries, showing each entry's time and the alarm text that DoorBellLog
 * builds from the context. setData replaces the contents with a copy of the given list, and at
 * most four rows are shown.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylato.bean.DoorBellLog;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class VelbevoDoorBellLogAdapter extends BaseAdapter {
    private Context mContext;
    private List<DoorBellLog> mDoorBellLogList = new ArrayList<>();

    public VelbevoDoorBellLogAdapter(Context Context) {
        mContext = Context;
    }

    public void setData(List<DoorBellLog> list) {
        mDoorBellLogList.clear();
        mDoorBellLogList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the rows at four: a list of 10 entries shows only its first four, and a list of 3
        // shows all three.
        return mDoorBellLogList.size() <= 4?mDoorBellLogList.size():4;
    }

    @Override
    public Object getItem(int i) {
        return mDoorBellLogList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_velbevo_doorbell_log, null);
            holder.time_tv = convertView.findViewById(R.id.time_tv);
            holder.info_tv = convertView.findViewById(R.id.info_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoorBellLog doorBellLog = mDoorBellLogList.get(position);
        holder.time_tv.setText(doorBellLog.getTime());
        // The context kept from the constructor is passed in to build the alarm text.
        String bAlarm = doorBellLog.getbAlarmTypeString(mContext);
        holder.info_tv.setText(bAlarm);
        return convertView;
    }

    class ViewHolder {
        TextView info_tv, time_tv;
    }
}
