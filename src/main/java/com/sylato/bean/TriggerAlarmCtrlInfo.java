/*
 * Holds one alarm trigger's index, active window in seconds and trigger type; the index
 * constructor fills a whole-day default, the empty one leaves everything at zero.
 */
package com.sylato.bean;

import com.baidu.push.SoundTriggerCallback_Manager;

public class TriggerAlarmCtrlInfo {
	private int dwTriggerIndex;
	private int uStartTimeSec;
	private int uEndTimeSec;
	private int bTriggerType;

	
	
	public TriggerAlarmCtrlInfo(int dwTriggerIndex) {
		super();
		this.dwTriggerIndex = dwTriggerIndex;
		uStartTimeSec = 0;
		// 86400 seconds is 24 hours, so the default window spans the full day from 0.
		uEndTimeSec = 86400;
		bTriggerType = SoundTriggerCallback_Manager.eTRIGGER_ALARM_CTRL_TYPE_PROMPT;
	}
	
	public TriggerAlarmCtrlInfo() {
		super();
	}

	public int getbTriggerType() {
		return bTriggerType;
	}
	public void setbTriggerType(int bTriggerType) {
		this.bTriggerType = bTriggerType;
	}
	public int getDwTriggerIndex() {
		return dwTriggerIndex;
	}
	public void setDwTriggerIndex(int dwTriggerIndex) {
		this.dwTriggerIndex = dwTriggerIndex;
	}
	public int getuStartTimeSec() {
		return uStartTimeSec;
	}
	public void setuStartTimeSec(int uStartTimeSec) {
		this.uStartTimeSec = uStartTimeSec;
	}
	public int getuEndTimeSec() {
		return uEndTimeSec;
	}
	public void setuEndTimeSec(int uEndTimeSec) {
		this.uEndTimeSec = uEndTimeSec;
	}
	
	
	
}
