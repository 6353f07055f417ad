/*
 * Singleton relay for device IP, IP-and-network-type, network-setting and gateway-update results.
 * Producers call the manager, and each method forwards the call to the one listener stored by
 * setmCallback. While no listener is set, the call is dropped. A later setmCallback replaces the
 * earlier listener, so only the last one registered hears results.
 */
package com.baidu.push;

import com.sylato.bean.DevIpInfo;

public class DevIpAddressCallback_Manager implements DevIpAddressInterface{

private static DevIpAddressCallback_Manager manager = null;
public static boolean isLog = true;
private DevIpAddressInterface mCallback = null;
	/**
	 * 获取当前的回调
	 * @return
	 */
	public DevIpAddressInterface getCallback(){
		
		if(mCallback != null)
			return mCallback;
		else {
			return null;
		}
	} 
	
	public void setmCallback(DevIpAddressInterface mCallback) {
		this.mCallback = mCallback;
	}
	
	public static synchronized DevIpAddressCallback_Manager getInstance(){
		if(manager == null){
			synchronized (DevIpAddressCallback_Manager.class) {
				manager = new DevIpAddressCallback_Manager();
				
			}
		}
		
		return manager;
		
	}
	@Override
	public void getDevIpAddress(boolean isSuccessful, String ipAddress) {
		// Read into a local once so the null check and the forwarded call use the same listener.
		DevIpAddressInterface l = getCallback();
		if( l != null){
			l.getDevIpAddress(isSuccessful, ipAddress);
		}
	}

	@Override
	public void getDevIpAndType(DevIpInfo devIpInfo) {
		DevIpAddressInterface l = getCallback();
		if( l != null){
			l.getDevIpAndType(devIpInfo);
		}
	}

	@Override
	public void setNetWorkInfo(boolean isSuccessful) {
		DevIpAddressInterface l = getCallback();
		if( l != null){
			l.setNetWorkInfo(isSuccessful);
		}
	}

	@Override
	public void getNetGateLastUpdateState(boolean isSuccessful, boolean isSupported) {
		DevIpAddressInterface l = getCallback();
		if( l != null){
			l.getNetGateLastUpdateState(isSuccessful, isSupported);
		}
	}

}
