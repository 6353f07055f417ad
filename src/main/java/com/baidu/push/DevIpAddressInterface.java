/*
 * Result callbacks for device IP queries, IP with network type, network-setting requests and
 * gateway last-update state; the relay manager implements them too.
 */
package com.baidu.push;

import com.sylato.bean.DevIpInfo;

public interface DevIpAddressInterface {

	/**获取设备IP地址的回调**/
	public void getDevIpAddress(boolean isSuccessful, String ipAddress);

	/**获取设备IP及网络类型的回调**/
	public void getDevIpAndType(DevIpInfo devIpInfo);

	/**设置网络信息的回调**/
	public void setNetWorkInfo(boolean isSuccessful);

	/**获取网关最近升级状态的回调**/
	public void getNetGateLastUpdateState(boolean isSuccessful, boolean isSupported);
}
