/*
 * Backs a list of repeat-time choices, where each row is a Fixation. Its time text is shown, and
 * its isSelect flag shows or hides a check image. setData replaces the contents with a copy of the
 * given list.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.Fixation;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SmartLockRepeatTimeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Fixation> mRepeatTimeList = new ArrayList<>();
    private TreeMap<String, Boolean> mRepeatTimeMap = new TreeMap<String, Boolean>();

    public SmartLockRepeatTimeAdapter(Context Context) {
        mContext = Context;
    }

    public void setData(List<Fixation> mList) {
        mRepeatTimeList.clear();
        mRepeatTimeList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRepeatTimeList.size();
    }

    @Override
    public Object getItem(int i) {
        return mRepeatTimeList.get(i);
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
            // The holder is built once per inflated view and stored as its tag, so recycled views
            // skip the findViewById lookups.
            convertView = View.inflate(mContext, R.layout.item_smart_locak_repeat_time, null);
            holder.repeat_time_tv = convertView.findViewById(R.id.repeat_time_tv);
            holder.select_img = convertView.findViewById(R.id.select_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Fixation fixation = mRepeatTimeList.get(position);
        // Visibility is set in both branches because a recycled view may still show the previous
        // row's state.
        if (fixation.isSelect) {
            holder.select_img.setVisibility(View.VISIBLE);
        } else {
            holder.select_img.setVisibility(View.GONE);
        }
        holder.repeat_time_tv.setText(fixation.time);
        return convertView;
    }

    class ViewHolder {
        TextView repeat_time_tv;
        ImageView select_img;
    }
}
