/*
 * Shows door-bell logs grouped under string keys, one row per group, with the newest key first.
 * setData copies the caller's TreeMap and builds a key list that row positions index into. getView
 * fills each row's header from the group's first log. It then gives the row's nested ListView a
 * fresh VelbevoDoorBellLogInfoMsgAdapter holding that group's logs.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.bean.DoorBellLog;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class VelbevoDoorBellLogInfoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Adapter-owned copy of the groups. Clearing it never touches the caller's map, but the log
     * lists inside are the caller's own objects.
     */
    private TreeMap<String, ArrayList<DoorBellLog>> mGroupLogsMap = new TreeMap<>();
    /**
     * Position-to-key index for getCount, getItem and getView, rebuilt on each setData.
     */
    private List<String> mKeyList = new ArrayList<>();

    public VelbevoDoorBellLogInfoAdapter(Context context) {
        mContext = context;
    }

    public void setData(TreeMap<String, ArrayList<DoorBellLog>> groupLogsMap) {
        mGroupLogsMap.clear();
        mKeyList.clear();
        mGroupLogsMap.putAll(groupLogsMap);
        Set<String> keySet = mGroupLogsMap.keySet();
        mKeyList.addAll(keySet);
        // keySet iterates in ascending natural String order, so reversing gives descending order.
        // For keys "a", "b", "c", row 0 shows "c".
        Collections.reverse(mKeyList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mKeyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeyList.get(position);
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
            // The layout is inflated without a parent and is recycled through the ViewHolder tag.
            convertView = View.inflate(mContext, R.layout.item_velbevo_doorbell_log_info, null);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.week_tv = (TextView) convertView.findViewById(R.id.week_tv);
            holder.msg_lv = (ListView) convertView.findViewById(R.id.msg_lv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = mKeyList.get(position);
        List<DoorBellLog> doorBellLogs = mGroupLogsMap.get(key);
        // A null or empty group leaves the header and nested list as they are, so a recycled row
        // keeps what it showed last.
        if (doorBellLogs != null && doorBellLogs.size() > 0) {
            DoorBellLog doorBellLog = doorBellLogs.get(0);
            holder.date_tv.setText(doorBellLog.dateString);
            holder.week_tv.setText(doorBellLog.JudgeDate());
            // A new inner adapter is built on every bind. Its setData sorts its own copy of the
            // logs and notifies the nested list.
            VelbevoDoorBellLogInfoMsgAdapter velbevoDoorBellLogInfoMsgAdapter = new VelbevoDoorBellLogInfoMsgAdapter(mContext);
            holder.msg_lv.setAdapter(velbevoDoorBellLogInfoMsgAdapter);
            velbevoDoorBellLogInfoMsgAdapter.setData(doorBellLogs);
        }
        return convertView;
    }

    class ViewHolder {
        TextView week_tv, date_tv;
        ListView msg_lv;
    }
}
