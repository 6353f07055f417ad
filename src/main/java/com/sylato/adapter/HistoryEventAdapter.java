/*
 * Lists doorbell alarm log entries as rows, each with a time label, an event-type text, an icon
 * and an arrow that marks entries with a picture. setData copies and sorts the caller's list, then
 * refreshes. getView reads that list and the device info given by setDeviceInfo, so the device
 * should be set before data for the refresh to see it. In Keeperplus mode a row shows only the
 * time, and a tap on an entry with a picture opens DoorBellPictureActivity; otherwise the row
 * shows date and time. The helpers below turn the log's alarm seconds into display text.
 */
package com.sylato.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.DoorBellPictureActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.util.DateUtils;
import com.sylato.util.MessageUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HistoryEventAdapter extends BaseAdapter
{
	/**
	 * Owned copy of the logs, replaced wholesale by setData and indexed by list position in
	 * getView.
	 */
	private List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();
	private Context mContext = null;
	private DeviceInfo mDeviceInfo;

	public HistoryEventAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo)
	{
		this.mDeviceInfo = deviceInfo;
	}

	public void setData(List<DoorBellLog> list)
	{
		// Copies before sorting so the caller's list keeps its order; Collections.sort needs
		// DoorBellLog to be Comparable and uses its ordering.
		this.mDoorBellLogList.clear();
		this.mDoorBellLogList.addAll(list);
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder stored in the tag.
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.item_history_event, null);
			holder.time_tv=(TextView)convertView.findViewById(R.id.doorbell_time_tv);
			holder.history_event_tv=(TextView)convertView.findViewById(R.id.history_event_tv);
			holder.event_img_iv=(ImageView)convertView.findViewById(R.id.event_img_iv);
			holder.history_event_arrow_iv=(ImageView)convertView.findViewById(R.id.history_event_arrow_iv);
			holder.bottom_line=(View)convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		final DoorBellLog mDoorBellLog=mDoorBellLogList.get(position);
		if (UIFuntionUtil.isKeeperplus())
		{
			holder.time_tv.setText(getTime(mDoorBellLog));
			// The divider is shown only under the last row and hidden on every other, so a
			// recycled row does not keep it.
			if (position==mDoorBellLogList.size()-1)
			{
				holder.bottom_line.setVisibility(View.VISIBLE);
			}else{
				holder.bottom_line.setVisibility(View.GONE);
			}
		}else{
			holder.time_tv.setText(getDate(mDoorBellLog)
					+ " "
					+ getTime(mDoorBellLog));
		}
		
		String type=MessageUtils.getMessageType(mContext, mDoorBellLog.getbAlarmType(),mDoorBellLog.userName);
		holder.history_event_tv.setText(type);
		
		switch (MessageUtils.getMessageLevel(mDoorBellLog.getbAlarmType()))
		{
		case 1://doorbell
			holder.event_img_iv.setBackgroundResource(R.drawable.doorbell_button_eventbell);
			break;
		case 2://motion
			holder.event_img_iv.setBackgroundResource(R.drawable.doorbell_button_eventmotion);
			break;
		case 3://alarm
			holder.event_img_iv.setBackgroundResource(R.drawable.doorbell_button_eventalarm);
			break;
		default:
			break;
		}
		// The picture check's first argument is true for a low-power device or one whose
		// fgSupportDbFpLock is 1; with no device info the arrow stays hidden.
		if (mDeviceInfo!=null&&AVIOCTRLDEFs.eSENSORALARM.typeWithPicture(mDeviceInfo.isLowPowerDevice||mDeviceInfo.getFgSupportDbFpLock()==1, mDoorBellLog.getbAlarmType())==true)
		{
			holder.history_event_arrow_iv.setVisibility(View.VISIBLE);
		}else{
			holder.history_event_arrow_iv.setVisibility(View.GONE);
		}
		
		if (UIFuntionUtil.isKeeperplus())
		{
			if (mDeviceInfo!=null&&AVIOCTRLDEFs.eSENSORALARM.typeWithPicture(mDeviceInfo.isLowPowerDevice||mDeviceInfo.getFgSupportDbFpLock()==1, mDoorBellLog.getbAlarmType())==true)
			{
				// The listener captures this row's final log, so the tap opens the entry that was
				// bound when the row was drawn.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(mContext,
								DoorBellPictureActivity.class);
						intent.putExtra("mDoorBellLog", mDoorBellLog);
						intent.putExtra("mDeviceInfo",
								HistoryEventAdapter.this.mDeviceInfo);
						mContext.startActivity(intent);
					}
				});
			}else{
				// Clears any listener a recycled row kept from another position, so entries
				// without a picture do nothing on tap.
				convertView.setOnClickListener(null);
			}
		
		}
		
		
		return convertView;
	}
	
	class ViewHolder
	{
		TextView time_tv;
		TextView history_event_tv;
		ImageView event_img_iv;
		ImageView history_event_arrow_iv;
		View bottom_line;
	}
	
	public String getDate(DoorBellLog mDoorBellLog) {
		String strDate = "";
		// Casts to long before multiplying, so seconds become milliseconds without int overflow;
		// e.g. 1,700,000,000 s gives 1,700,000,000,000 ms.
		long time = (long) mDoorBellLog.getDwAlarmTime() * 1000;
		String day = isCurrentDay(mDoorBellLog);
		strDate = DateUtils.getLocalTime(time);

		return strDate;
	}
	
	public String getTime(DoorBellLog mDoorBellLog) {
		String strTime = "";
		int time=mDoorBellLog.getDwAlarmTime();
		// 转换成本地的时间
		time+=TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000;
		// 得到当前是一天中的几秒
		int s = time % 86400;
		// The zone offset is in milliseconds at the current moment, so UTC+8 adds 28800 seconds;
		// time % 86400 then gives seconds since local midnight, e.g. 30000 gives hours 8 and mins
		// 20.
		int hours = s / 3600;
		int mins = s / 60 % 60;
		if (hours * 3600 + mins * 60 > 46740) {
			strTime = DateUtils.utc_SecToTimeNoSec(mDoorBellLog.getDwAlarmTime());
		} else {
			strTime = DateUtils.utc_SecToTimeNoSec(mDoorBellLog.getDwAlarmTime());
		}

		return strTime;
	}
	
	/**
	 * Returns the today string for times from local midnight t through t + 86400, the yesterday
	 * string for the day before t, and an empty string for anything else.
	 */
	public String isCurrentDay(DoorBellLog mDoorBellLog) {
		String day = "";
		long time=mDoorBellLog.getDwAlarmTime();
		int t = this.getStartTime();
		if (time >= t && time <= t + 86400) {
			day = mContext.getString(R.string.JinTian);
		} else if (time < t && time >= t - 86400) {
			day = mContext.getString(R.string.ZuoTian);
		}
		return day;
	}

	/**
	 * Finds today's local midnight as epoch seconds by subtracting the elapsed local hours,
	 * minutes and seconds from now; e.g. at 10:30:15, 37815 s are removed, and the final division
	 * drops the leftover milliseconds.
	 */
	public int getStartTime() {
		Date date = new Date();
		long now = date.getTime();
		int h = date.getHours() * 3600;
		int m = date.getMinutes() * 60;
		int s = date.getSeconds();
		int num = h + m + s;
		long zeroTime = now - num * 1000;
		return (int) (zeroTime / 1000);// 得到今天0点的时间
	}


}
