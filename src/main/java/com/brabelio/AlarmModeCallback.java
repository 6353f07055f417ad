/*
 * Declares two callbacks for the result of setting a device alarm mode and for reporting it back.
 */
package com.brabelio;

/**
 *     func :设备设置回调
 *
 */

public interface AlarmModeCallback {
	
	void SetAlarmmodecallback(boolean scallback);	
	
	void GetAlarmmodecallback(int noalarmmode,boolean mode);
	
}
