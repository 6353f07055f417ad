/*
 * Relays results of get, set, enable and delete operations on sound-triggered alarm settings to
 * one listener kept by a lazily created singleton, and drops them while none is registered. Also
 * holds the trigger alarm control type codes as public static ints, shared by every class that
 * reads them.
 */
package com.baidu.push;

import com.sylato.bean.TriggerAlarmCtrlInfo;

public class SoundTriggerCallback_Manager implements SoundTriggercallbackInterface {

	/**
	 * Has the same value as eTRIGGER_ALARM_CTRL_TYPE_PROMPT; the type codes declared below run
	 * from 0 to 5.
	 */
	public static int  eTRIGGER_ALARM_CTRL_TYPE_MAX_NUM = 3 ; /*支持最大类型数量*/

	public static int   eTRIGGER_ALARM_CTRL_TYPE_NONE=0;    /*无实际意义*/
	public static int eTRIGGER_ALARM_CTRL_TYPE_ALARM=1; /*告警*/
	public static int   eTRIGGER_ALARM_CTRL_TYPE_WARN=2;  /*警告*/
	public static int eTRIGGER_ALARM_CTRL_TYPE_PROMPT=3; /*提示*/
	public static int eTRIGGER_ALARM_CTRL_TYPE_AREA_ALARM=4;/*区域告警*/
	public static int  eTRIGGER_ALARM_CTRL_TYPE_WARMING_LINE=5;/*警戒线*/

	/**
	 * Sits one past the highest listed code, eTRIGGER_ALARM_CTRL_TYPE_WARMING_LINE at 5, so
	 * counting from 0 while below 6 visits every code declared above.
	 */
	public static int  eTRIGGER_ALARM_CTRL_TYPE_MAX =6;

	private static SoundTriggerCallback_Manager manager = null;
	public static boolean isLog = true;
	private SoundTriggercallbackInterface mCallback = null;
		/**
		 * 获取当前的回调
		 * @return
		 */
		public SoundTriggercallbackInterface getCallback(){
			
			if(mCallback != null)
				return mCallback;
			else {
				return null;
			}
		} 
		
		public void setmCallback(SoundTriggercallbackInterface mCallback) {
			this.mCallback = mCallback;
		}
		
		 public static synchronized SoundTriggerCallback_Manager getInstance(){
			if(manager == null){
				synchronized ( SoundTriggerCallback_Manager.class) {
					manager = new SoundTriggerCallback_Manager();
					
				}
			}
			
			return manager;
			
		}
		 
		 
	
	@Override
	public void delTriggerSoundInfocallback(String uid, int isSuccessful) {
		SoundTriggercallbackInterface l = getCallback();
		if( l != null){
		l.delTriggerSoundInfocallback(uid, isSuccessful);}

	}

	@Override
	public void setTriggerSoundInfoEnablecallback(String uid, int isSuccessful) {
		SoundTriggercallbackInterface l = getCallback();
		if( l != null){
			l.setTriggerSoundInfoEnablecallback(uid, isSuccessful);}
	}

	@Override
	public void setTriggerSoundInfocallback(String uid, int isSuccessful, int alarmType) {
		SoundTriggercallbackInterface l = getCallback();
		if( l != null){
			l.setTriggerSoundInfocallback(uid, isSuccessful, alarmType);
		}
	}

	@Override
	public void getTriggerSoundInfocallback(String uid, int channel, int alarmType, TriggerAlarmCtrlInfo[] obj) {
		SoundTriggercallbackInterface l = getCallback();
		if( l != null){
			l.getTriggerSoundInfocallback(uid, channel, alarmType, obj);
		}
	}
}
