/*
 * Callback contract for a pushed Wi-Fi state report about one device.
 */
package com.baidu.push;

public interface PushWifiStatebackInterface {

	/**获取推送Wifi状态的回调**/
	public void PushWifiStatecallback(String UID, int deviceType);
}
