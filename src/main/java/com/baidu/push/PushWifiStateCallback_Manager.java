/*
 * Passes a device's Wi-Fi state report, identified by uid and device type, to one listener held in
 * a lazily created singleton. Without a listener set through setmCallback, the report is
 * discarded.
 */
package com.baidu.push;

public class PushWifiStateCallback_Manager  implements PushWifiStatebackInterface {

	private static PushWifiStateCallback_Manager manager = null;
	  public static boolean isLog = true;
	private PushWifiStatebackInterface mCallback = null;
		/**
		 * 获取当前的回调
		 * @return
		 */
		public PushWifiStatebackInterface getCallback(){
			
			if(mCallback != null)
				return mCallback;
			else {
				return null;
			}
		} 
		
		public void setmCallback(PushWifiStatebackInterface mCallback) {
			this.mCallback = mCallback;
		}
		
		 public static synchronized PushWifiStateCallback_Manager getInstance(){
			if(manager == null){
				synchronized ( PushWifiStateCallback_Manager.class) {
					manager = new PushWifiStateCallback_Manager();
					
				}
			}
			
			return manager;
			
		}
		 
		 
	
	@Override
	public void PushWifiStatecallback(String uid, int deviceType) {
		PushWifiStatebackInterface l = getCallback();
		// A null listener simply ends the call, so reports sent before a listener registers are
		// neither queued nor replayed.
		if( l != null){
		l.PushWifiStatecallback(uid, deviceType);}
	}

}
