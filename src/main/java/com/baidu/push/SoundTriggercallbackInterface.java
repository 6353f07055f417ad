/*
 * Callback contract for sound-triggered alarm settings: reading them per channel and alarm type
 * together with the control info array, and the integer results of setting, enabling and deleting
 * them.
 */
package com.baidu.push;

import com.sylato.bean.TriggerAlarmCtrlInfo;

public interface SoundTriggercallbackInterface {

	/**获取声音触发告警的回调**/
	public void getTriggerSoundInfocallback(String uid, int channelIndex, int alarmType, TriggerAlarmCtrlInfo[] mTriggerAlarcCtrInfoArray);
	/**设置声音触发告警的回调**/
	public void setTriggerSoundInfocallback(String uid, int isSuccessful,int channelIndex);
	/**设置声音触发告警使能的回调**/
	public void setTriggerSoundInfoEnablecallback(String uid, int isSuccessful);
	/**删除声音触发告警的回调**/
	public void delTriggerSoundInfocallback(String uid, int isSuccessful);
}
