/*
 * Shows doorbell logs grouped by date key, one row per group, each with a day number, a month
 * label and a nested list of that group's logs. setData copies the map and builds the key list in
 * reverse of the TreeMap's ascending string order. getView looks up each key's logs and hands
 * them, with the shared device info, to a new HistoryEventAdapter.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class KeeperplusLogHistoryDateAdapter extends BaseAdapter {
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupLogsMap = new TreeMap<String, ArrayList<DoorBellLog>>();
	private List<String> mKeyList = new ArrayList<String>();
	private Context mContext = null;
	private DeviceInfo mDeviceInfo;
	/**
	 * Month labels are indexed by month - 1; Month is used under the China setting and Month2
	 * otherwise.
	 */
	private String[] Month = {"一月", "二月", "三月", "四月",
			"五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月", };
	private String[] Month2 = {"Jan. ", "Feb.", "Mar.", "Apr.",
			"May.", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec.", };

	public KeeperplusLogHistoryDateAdapter(Context context) {
		super();
		this.mContext = context;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.mDeviceInfo = deviceInfo;
	}

	public void setData(TreeMap<String, ArrayList<DoorBellLog>> groupLogsMap) {
		this.mGroupLogsMap.clear();
		mKeyList.clear();
		this.mGroupLogsMap.putAll(groupLogsMap);
		Set<String> set = mGroupLogsMap.keySet();
		mKeyList.addAll(set);
		// TreeMap keys iterate in ascending order, so reversing puts the largest key at position
		// 0.
		Collections.reverse(mKeyList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mKeyList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mKeyList.get(position);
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
			convertView = View.inflate(mContext,
					R.layout.item_keeperplus_log_history, null);

			holder.date_day_tv = (TextView) convertView
					.findViewById(R.id.date_day_tv);
			holder.date_month_tv = (TextView) convertView
					.findViewById(R.id.date_month_tv);
			holder.msg_lv = (ListView) convertView.findViewById(R.id.msg_lv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final String mkey = this.mKeyList.get(position);
		ArrayList<DoorBellLog> aDoorBellLogs = this.mGroupLogsMap.get(mkey);
		// Missing or empty groups skip binding, and the row's views keep whatever they showed
		// before.
		if (aDoorBellLogs != null && aDoorBellLogs.size() > 0) {
			DoorBellLog firstLog = aDoorBellLogs.get(0);
			holder.date_day_tv.setText(firstLog.day);
			if (UbiaApplication.isChinaSetting()) {
				// firstLog.month must be 1 to 12, or the array index throws; day and month come
				// from the first log alone, so every log in a group should share its date.
				holder.date_month_tv.setText(Month[firstLog.month - 1]);
			} else {
				holder.date_month_tv.setText(Month2[firstLog.month - 1]);
			}
			// A fresh adapter is built on each bind; device info is set before setData so the
			// refresh that setData triggers sees the device.
			HistoryEventAdapter historyEventAdapter = new HistoryEventAdapter(
					mContext);
			holder.msg_lv.setAdapter(historyEventAdapter);
			historyEventAdapter.setDeviceInfo(mDeviceInfo);
			historyEventAdapter.setData(aDoorBellLogs);
		} 
		LogHelper.d("KeeperplusLogHistoryDateAdapter  mDeviceInfo:" );

		return convertView;
	}

	class ViewHolder {
		TextView date_day_tv;
		TextView date_month_tv;
		ListView msg_lv;

	}


}
