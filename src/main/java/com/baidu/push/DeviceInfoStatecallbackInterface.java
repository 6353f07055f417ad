/*
 * Listener for a device's connection state, keyed by its uid.
 */
package com.baidu.push;

public interface DeviceInfoStatecallbackInterface {

	/**设备连接状态变化的回调**/
	public void DeviceInfoStatecallback(String uid, int state);
}
