/*
 * Shows one row per FingerLockBean, labelled with its name, followed by one extra row with the add
 * layout, so the list always has at least one row. setData copies the caller's list and redraws.
 * getView chooses the layout by comparing the position with the list size.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.bean.FingerLockBean;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class FingerLockAdapter extends BaseAdapter{
    
    private Context mContext ;
    private List<FingerLockBean> mFingerLockList = new ArrayList<FingerLockBean>() ;

    public FingerLockAdapter(Context context){
        this.mContext = context ;
    }

    public void setData(List<FingerLockBean> list){
		mFingerLockList.clear();
		mFingerLockList.addAll(list);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Adds one row for the trailing add row: with 2 locks the count is 3, and position 2 is
        // the add row.
        return mFingerLockList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // The add row has no bean, so its position comes back as an Integer; callers must check
        // the type before casting.
        return position<mFingerLockList.size()?mFingerLockList.get(position) : position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView==null){
            holder = new ViewHolder() ;
            convertView = View.inflate(mContext, R.layout.item_finger_lock, null) ;
            holder.finger_lock_name_tv = convertView.findViewById(R.id.finger_lock_name_tv) ;
            holder.fing_lock_rel = convertView.findViewById(R.id.fing_lock_rel) ;
            holder.lock_root_ll = convertView.findViewById(R.id.lock_root_ll) ;
            holder.add_finger_lock_rel = convertView.findViewById(R.id.add_finger_lock_rel);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch sets the visibility of both layouts, so a recycled view always shows exactly
        // one of them.
        if (position == mFingerLockList.size()){//添加项
            holder.add_finger_lock_rel.setVisibility(View.VISIBLE);
            holder.fing_lock_rel.setVisibility(View.GONE);
        }else{
            FingerLockBean fingerLockBean = mFingerLockList.get(position) ;
            holder.finger_lock_name_tv.setText(fingerLockBean.getName());
            holder.add_finger_lock_rel.setVisibility(View.GONE);
            holder.fing_lock_rel.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    class ViewHolder{
        LinearLayout lock_root_ll ;
        TextView finger_lock_name_tv ;
        RelativeLayout fing_lock_rel ;
        RelativeLayout add_finger_lock_rel ;
    }
}
