/*
 * Holds one recorded event from a camera or DVR: its type code, start and end times in epoch
 * seconds, status, clip length and file size. The three constructors each fill a different subset
 * of fields, matching the three ways recordings are fetched, and leave the rest at their defaults.
 * Instances sort newest first by start time, and each gets a random UUID at construction.
 * getDevice maps the DVR channel to a DeviceInfo from the device list held by MainCameraFragment.
 * getLocalTimeDownLoadShowFormat renders the start time as a compact local timestamp.
 */
package com.sylato.bean;

import android.content.Context;

import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.LogHelper;
import com.sylato.util.MessageUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

public class EventInfo implements Serializable,Comparable<EventInfo> {

	public String uid;
	public int eventSubordinateChannel=-1;//DVR用来属于DVR下哪个摄像头 
	public int eventType;

	public int eventStartTime;
	public int eventEndTime;
	public int filesize;

	public int Time;
	public int EventStatus;

	public short Mp4Time;
	
	public boolean isselect=false;//DVR模式选择
	/**
	 * Random per instance and not derived from any field, so two events with identical data still
	 * report different UUIDs.
	 */
	private UUID m_uuid = UUID.randomUUID();

	public static final int RECORD_EVENT_TYPE_MOTION 			= 0x00;
	public static final int RECORD_EVENT_TYPE_TIMER 			= 0x01;
	public static final int RECORD_EVENT_TYPE_ALARM 			= 0x02;
	public static final int RECORD_EVENT_TYPE_PRE 				= 0x03;
	public static final int RECORD_EVENT_TYPE_ALL 				= 0X04;	
	public static final int RECORD_EVENT_TYPE_PIR 				= 0X05;
	public static final int RECORD_EVENT_TYPE_SENSOR 			= 0X06;
	public static final int RECORD_EVENT_TYPE_MD 				= 0X07;
	public static final int RECORD_EVENT_TYPE_SOUND 			= 0X08;
	public static final int RECORD_EVENT_TYPE_FORCE 			= 0X09;
	public static final int RECORD_EVENT_TYPE_IO 				= 0X0a;

	public static final int RECORD_EVENT_TYPE_DOORBELL 			= 0X0b;
	public static final int RECORD_EVENT_TYPE_DOORBELL_LOW_POWER= 0X0c;
	public static final int RECORD_EVENT_TYPE_DOORBELL_PLUG_OUT = 0x0d;
	public static final int RECORD_EVENT_TYPE_KEYBOARD_OPEN_LOCK_SUCCESS = 14;
	public static final int RECORD_EVENT_TYPE_KEYBOARD_OPEN_LOCK_ERROR = 15;
	public static final int RECORD_EVENT_TYPE_FP_OPEN_LOCK_SUCCESS = 16;
	public static final int RECORD_EVENT_TYPE_FP_OPEN_LOCK_ERROR = 17;
	public static final int RECORD_EVENT_TYPE_FP_STRESS_OPEN_LOCK=18;
	
	/**
	 * This has the same value 15 as RECORD_EVENT_TYPE_KEYBOARD_OPEN_LOCK_ERROR, so comparing
	 * eventType against either constant gives the same result.
	 */
	public static final int RECORD_EVENT_TYPE_NULL 				= 15;

	public static final int EVENT_READED   = 1;	// 录像事件已读
	public static final int EVENT_NORECORD = 2;	// 事件录像已删除

	// 旧式获取录像(按录像个数获取)
	public EventInfo(int eventType, int timer, int ubiaEventStatus) {
		// This form sets only type, Time and status; eventStartTime stays 0, so such events all
		// compare equal under compareTo.
		this.eventType = eventType;
		this.Time = timer;
		this.EventStatus = ubiaEventStatus;
	}

	// 按天按小时获取录像
	public EventInfo(int siteIdx, int m_eventType, int ebtime, int edtime, int m_mp4Time){
		eventSubordinateChannel = siteIdx;
		eventType = m_eventType;
		eventStartTime = ebtime;
		eventEndTime = edtime;
		filesize = m_mp4Time;
		
		// Duration in seconds is narrowed to short, e.g. start 1000 and end 1060 give 60; a span
		// above 32767 seconds wraps to a negative value.
		Mp4Time = (short) (eventEndTime - eventStartTime);
	}

	// 按接口获取录像
	public EventInfo(int m_eventType, int m_starttime, int m_eventStatus, short m_mp4Time, int filesizeTmp){		
		eventType = m_eventType;
		eventStartTime=m_starttime;
		EventStatus = m_eventStatus;
		Mp4Time = m_mp4Time;
		filesize = filesizeTmp;
		
		LogHelper.d("录像文件类型"+"  this.eventType :" + this.eventType + "  this.eventStartTime：" + this.eventStartTime );
	}
	
	/**
	 * Walks the NVR list of the device looked up by the uid argument, not the uid field, and
	 * returns the first entry whose channel equals eventSubordinateChannel, or null when none
	 * matches.
	 */
	public DeviceInfo getDevice(String uid){
		DeviceInfo device = null;
		for (Iterator<DeviceInfo> iterator = MainCameraFragment.getexistDevice(uid).getNvrList().iterator(); iterator.hasNext();) {
			DeviceInfo info  = iterator.next();
			if(info.getiChannel()== eventSubordinateChannel){
				device = info;
				break;
			}
		}
		return device;
	}
	public String getUUID(){
		return m_uuid.toString();
	}
	@Override
	public int compareTo(EventInfo another) {
		// Reverse order on start time, so the newest comes first: events starting at 200 and 100
		// sort as 200, 100.
		return this.eventStartTime > another.eventStartTime ? -1 : (this.eventStartTime == another.eventStartTime) ? 0 : 1;
	}
	public String getLocalTimeDownLoadShowFormat() {
		String str = "", strFormat = "yyyyMMddHHmmss";
		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("gmt"));
		// The cast to long comes before multiplying by 1000, so second counts past about 2.1
		// million don't overflow int when converted to milliseconds.
		calendar.setTimeInMillis((long) this.eventStartTime * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				strFormat);
		// The GMT calendar only carries the instant; the formatter's default zone makes the
		// 14-digit yyyyMMddHHmmss result show device local time.
		simpleDateFormat.setTimeZone(TimeZone.getDefault());
		str = simpleDateFormat.format(calendar.getTime());

		return str;
	}
	public String getEventString(Context mContext,int type){
		// Uses the type argument, not this event's eventType.
		return MessageUtils.getMessageType(mContext, type, "");
	}
}
