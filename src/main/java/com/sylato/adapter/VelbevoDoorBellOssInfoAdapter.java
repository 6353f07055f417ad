/*
 * Shows cloud-stored door-bell files grouped by string key, one row per group. Keys stay in
 * ascending TreeMap order, unlike the log adapter, which reverses them. Each row's nested ListView
 * gets a new VelbevoDoorBellOssInfoMsgAdapter holding the group's files, the stored OssStorage and
 * the click callback. Because these are handed over only when a row binds, setOssService and
 * setOnitemClickInterface must be called before the rows are drawn, or before a later refresh, to
 * reach the inner adapters.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvivia.storage.OssStorage;
import com.sylato.bean.FileInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class VelbevoDoorBellOssInfoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Adapter-owned copy of the caller's groups, replaced wholesale by setData.
     */
    private TreeMap<String, List<FileInfo>> mFileTreeMap = new TreeMap<>();
    /**
     * Keys in the map's ascending String order; row position indexes into this list.
     */
    private List<String> mKeyList = new ArrayList<>();
    private OnitemClickInterface mOnitemClickInterface;
    private OssStorage ossService;
    public VelbevoDoorBellOssInfoAdapter(Context context) {
        mContext = context;
    }

    public void setOnitemClickInterface(OnitemClickInterface onitemClickInterface){
        mOnitemClickInterface = onitemClickInterface;
    }

    public void setData(TreeMap<String, List<FileInfo>> filelistTreeMap) {
        mFileTreeMap.clear();
        mKeyList.clear();
        mFileTreeMap.putAll(filelistTreeMap);
        Set<String> keySet = mFileTreeMap.keySet();
        mKeyList.addAll(keySet);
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
            convertView = View.inflate(mContext, R.layout.item_doorbell_oss_info, null);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.msg_lv = (ListView) convertView.findViewById(R.id.msg_lv);
            holder.space_view = convertView.findViewById(R.id.space_view);
            holder.date_ll = (LinearLayout) convertView.findViewById(R.id.date_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = mKeyList.get(position);
        List<FileInfo> fileInfos = mFileTreeMap.get(key);
        // Row 0 hides both its date header and spacer, so the key set into date_tv below is not
        // visible for the first group. Other rows show both, which also resets recycled views.
        if (position == 0) {
            holder.date_ll.setVisibility(View.GONE);
            holder.space_view.setVisibility(View.GONE);
        } else {
            holder.date_ll.setVisibility(View.VISIBLE);
            holder.space_view.setVisibility(View.VISIBLE);
        }
        // For a null or empty group, the date text and nested adapter from a recycled view stay in
        // place.
        if (fileInfos != null && fileInfos.size() > 0) {
            holder.date_tv.setText(key);
            VelbevoDoorBellOssInfoMsgAdapter velbevoDoorBellOssInfoMsgAdapter = new VelbevoDoorBellOssInfoMsgAdapter(mContext);
            holder.msg_lv.setAdapter(velbevoDoorBellOssInfoMsgAdapter);
            velbevoDoorBellOssInfoMsgAdapter.setData(fileInfos);
            velbevoDoorBellOssInfoMsgAdapter.setOssService(ossService);
            // Without a callback, the inner adapter keeps its null listener and row clicks do
            // nothing.
            if(mOnitemClickInterface!=null){
                velbevoDoorBellOssInfoMsgAdapter.setOnitemClickInterface(mOnitemClickInterface);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public LinearLayout date_ll;
        TextView date_tv;
        ListView msg_lv;
        View space_view;
    }

    /**
     * Receives the FileInfo of a tapped file row from the inner adapter.
     */
    public interface OnitemClickInterface{
        void onItemClick(FileInfo fileInfo);
    }

    /**
     * Stored here and passed to each inner adapter when its row binds; it may be null.
     */
    public void setOssService(OssStorage ossService) {
        this.ossService = ossService;
    }
}
