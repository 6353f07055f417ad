/*
 * Relays the network-traffic over-limit flag to one registered listener. When isLog is true it
 * logs the flag first. With no listener set, nothing is logged or forwarded.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.NetWorkTrafficInterface;
import com.sylato.util.LogHelper;

public class NetworkTraffic_Manager implements NetWorkTrafficInterface {
	/**
	 * A public static switch read on each relay. Setting it to false silences the traffic log line
	 * for every caller, but the flag is still forwarded.
	 */
	public static boolean isLog = true;
	private static NetworkTraffic_Manager manager = null;
	  
	private NetWorkTrafficInterface mCallback = null; 

	 public NetWorkTrafficInterface getCallback() {
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(NetWorkTrafficInterface mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized NetworkTraffic_Manager getInstance() {
	        
			if (manager == null) {
	            synchronized(NetworkTraffic_Manager.class){
	            	manager = new NetworkTraffic_Manager();
	            }
	        }
	        return manager;
	  }
	
	@Override
	public void isOverweight(boolean isOverweight) {		
		NetWorkTrafficInterface callback = getCallback();
		if(callback!=null){
			// Logging sits inside the null check, so events dropped for lack of a listener leave
			// no log entry.
			if(isLog)LogHelper.tipOutPut_NWTraffic(getClass().getSimpleName(), "NWTraffic isOverweight = "+isOverweight);
			callback.isOverweight(isOverweight);
		}

	}

}
