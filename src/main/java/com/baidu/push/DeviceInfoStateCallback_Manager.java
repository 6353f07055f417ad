/*
 * Singleton relay for device connection-state changes. DeviceInfoStatecallback passes the uid and
 * state to the single listener set by setmCallback and does nothing while none is set, so changes
 * that arrive before registration are lost.
 */
package com.baidu.push;

public class DeviceInfoStateCallback_Manager implements DeviceInfoStatecallbackInterface{

private static DeviceInfoStateCallback_Manager manager = null;
public static boolean isLog = true;
private DeviceInfoStatecallbackInterface mCallback = null;
	/**
	 * 获取当前的回调
	 * @return
	 */
	public DeviceInfoStatecallbackInterface getCallback(){
		
		if(mCallback != null)
			return mCallback;
		else {
			return null;
		}
	} 
	
	public void setmCallback(DeviceInfoStatecallbackInterface mCallback) {
		this.mCallback = mCallback;
	}
	
	public static synchronized DeviceInfoStateCallback_Manager getInstance(){
		if(manager == null){
			synchronized (DeviceInfoStateCallback_Manager.class) {
				manager = new DeviceInfoStateCallback_Manager();
				
			}
		}
		
		// Once created, the same instance is returned on every call.
		return manager;
		
	}
	@Override
	public void DeviceInfoStatecallback(String uid, int state) {
		DeviceInfoStatecallbackInterface l = getCallback();
		if( l != null){
			l.DeviceInfoStatecallback(uid, state);
		}
	}

}
