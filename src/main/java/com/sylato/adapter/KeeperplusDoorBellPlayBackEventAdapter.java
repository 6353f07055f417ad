/*
 * Lists playback events as rows showing start time, event text, an event-type icon and a
 * play-state image. setData replaces the list in the caller's order without sorting. getView binds
 * each EventInfo: its isselect flag picks the image on the arrow view, and its eventType picks one
 * of three icons. getTime formats the event's start seconds.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.bean.EventInfo;
import com.sylato.util.DateUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class KeeperplusDoorBellPlayBackEventAdapter extends BaseAdapter
{
	/**
	 * Owned copy of the events, replaced by setData and read by position in getView.
	 */
	private List<EventInfo> mEventInfoList = new ArrayList<EventInfo>();
	private Context mContext = null;

	public KeeperplusDoorBellPlayBackEventAdapter(Context context)
	{
		super();
		this.mContext = context;
	}

	public void setData(List<EventInfo> list)
	{
		this.mEventInfoList.clear();
		this.mEventInfoList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mEventInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mEventInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.item_history_event, null);
			holder.time_tv=(TextView)convertView.findViewById(R.id.doorbell_time_tv);
			holder.history_event_tv=(TextView)convertView.findViewById(R.id.history_event_tv);
			holder.event_img_iv=(ImageView)convertView.findViewById(R.id.event_img_iv);
			holder.history_event_arrow_iv=(ImageView)convertView.findViewById(R.id.history_event_arrow_iv);
			holder.bottom_line=(View)convertView.findViewById(R.id.bottom_line);
			holder.rel_root=(RelativeLayout)convertView.findViewById(R.id.rel_root);
			// The white background is set once at inflate, since it does not vary per row.
			holder.rel_root.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		final EventInfo mEventInfo=mEventInfoList.get(position);
		
		holder.time_tv.setText(getTime(mEventInfo));
		
		// The image is set in both branches, so a recycled row never shows another event's play
		// state.
		if (mEventInfo.isselect)
		{
			holder.history_event_arrow_iv.setImageResource(R.drawable.keeperlive_yinyue_zanting);
		}else{
			holder.history_event_arrow_iv.setImageResource(R.drawable.keeperlive_yinyue_bofang);
		}
		
		String type=mEventInfo.getEventString(mContext, mEventInfo.eventType);
		holder.history_event_tv.setText(type);
		

		// Type codes fall into three icon groups; unlisted codes get the same icon as the second
		// group, so every row's background is set.
		switch (mEventInfo.eventType)
		{
		case 0:
		case 5:
		case 7:
		case 43:
		case 44:
			holder.event_img_iv.setBackgroundResource(R.drawable.doorbell_button_eventmotion);
			break;
		case 1:
		case 4:
		case 11:
		case 14:
		case 16:
		case 18:
		case 50:
			holder.event_img_iv.setBackgroundResource(R.drawable.keeperlive_xiaoxijilu_menling);
			break;
			
		case 2:
		case 6:
		case 8:
		case 9:
		case 10:
		case 12:
		case 13:
		case 15:
		case 17:
		case 39:
		case 46:
		case 47:
		case 48:
		case 49:
		case 51:
		case 52:
		case 53:
		case 54:
		case 127:
			holder.event_img_iv.setBackgroundResource(R.drawable.doorbell_button_eventalarm);
			break;
		default:
			holder.event_img_iv.setBackgroundResource(R.drawable.keeperlive_xiaoxijilu_menling);
			break;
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
		RelativeLayout rel_root;
	}
	
	public String getTime(EventInfo event) {
		String strTime = "";
		int time=event.eventStartTime;
		// 转换成本地的时间
		time+=TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000;
		// 得到当前是一天中的几秒
		int s = time % 86400;
		// With the local offset added, s holds seconds since local midnight; e.g. s = 45000 gives
		// hours 12 and mins 30.
		int hours = s / 3600;
		int mins = s / 60 % 60;
		if (hours * 3600 + mins * 60 > 46740) {
			strTime = DateUtils.utc_SecToTimeNoSec((int) event.eventStartTime);
		} else {
			strTime = DateUtils.utc_SecToTimeNoSec((int)event.eventStartTime);
		}

		return strTime;
	}

}
