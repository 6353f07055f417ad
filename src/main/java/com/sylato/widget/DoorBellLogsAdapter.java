/*
 * Shows a device's doorbell log entries as a list, sorted by integer key from highest to lowest.
 * setData copies the given map into a TreeMap and walks its descending key set to build the list
 * that getCount, getItem and getView read. Each row shows the alarm type text and the alarm time
 * converted by DateUtils.utc_SecToTime.
 */
package com.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DoorBellLogsAdapter extends BaseAdapter {

	private Context mContext;

	private DeviceInfo mDeviceInfo;

	private String mDevUID;

	private TreeMap<Integer, DoorBellLog> mDoorBellLogMap = new TreeMap<Integer, DoorBellLog>();

	private List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();

	public DoorBellLogsAdapter(Context context,DeviceInfo deviceInfo ) {
		this.mContext = context;
		this.mDeviceInfo = deviceInfo;
	}

	/**
	 * Replaces all previous entries. Example: keys {3, 10, 7} produce rows in the order 10, 7, 3;
	 * an empty map gives an empty list.
	 */
	public void setData(Map<Integer, DoorBellLog> dataMap) {
		mDoorBellLogList.clear();
		mDoorBellLogMap.clear();
		mDoorBellLogMap.putAll(dataMap);
		for (Integer key : mDoorBellLogMap.descendingMap().keySet()) {
			LogHelper.d("门铃日志：" + key);
			mDoorBellLogList.add(mDoorBellLogMap.get(key));
		}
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
		ViewHolder viewHolder = null;
		// Row views are created and looked up once, then reused through the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_doorbell_log, null);
			viewHolder.doorbell_log_type_tv = (TextView) convertView.findViewById(R.id.doorbell_log_type_tv);
			viewHolder.doorbell_log_time_tv = (TextView) convertView.findViewById(R.id.doorbell_log_time_tv);
			viewHolder.doorbell_see_img_tv = (TextView) convertView.findViewById(R.id.doorbell_see_img_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DoorBellLog doorBellLog = mDoorBellLogList.get(position);
		// A log with alarm type 51 hides the see-image text; every other type shows it.
		if (doorBellLog.getbAlarmType() == 51) {
			viewHolder.doorbell_see_img_tv.setVisibility(View.GONE);
		} else {
			viewHolder.doorbell_see_img_tv.setVisibility(View.VISIBLE);
		}
		viewHolder.doorbell_log_type_tv.setText(doorBellLog.getbAlarmTypeString(mContext) + "");
		viewHolder.doorbell_log_time_tv.setText(DateUtils.utc_SecToTime(doorBellLog.getDwAlarmTime()) + "");
		return convertView;
	}

	class ViewHolder {
		TextView doorbell_log_type_tv;
		TextView doorbell_log_time_tv;
		TextView doorbell_see_img_tv;

	}

}
