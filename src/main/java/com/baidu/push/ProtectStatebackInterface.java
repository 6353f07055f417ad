package com.baidu.push;

/**
 * Listener for the armed state of one channel on the device identified by uid.
 */
public interface ProtectStatebackInterface {
	/**
	 * 
	 * @param uid
	 * @param channel
	 * @param isAlarm 是否是在设防状态
	 */
	public void getAlarmProtectcallback(String uid, int channel, boolean isAlarm);
}
