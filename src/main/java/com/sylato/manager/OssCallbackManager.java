/*
 * Relays OSS switch-setting and flag-clearing results, each a uid with a success flag, to one
 * registered listener, and drops them while none is registered. It has no isLog switch and writes
 * no log.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.OSSInterface;

public class OssCallbackManager implements OSSInterface {
	private static OssCallbackManager manager = null;
	  
	private OSSInterface mCallback = null; 

	 public OSSInterface getCallback() {
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(OSSInterface mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized OssCallbackManager getInstance() {
	        
			if (manager == null) {
	            // Creation is already guarded by the synchronized method. The inner block locks on
	            // Nvr_Manager.class, which is the same lock Nvr_Manager's getInstance uses.
	            synchronized(Nvr_Manager.class){
	            	manager = new OssCallbackManager();
	            }
	        }
	        return manager;
	  }

	@Override
	public void setOssSwitchCallback(String uid, boolean result) {
		// Fetching the listener once keeps the null check and the call on the same reference.
		OSSInterface callback = getCallback();
		if(callback!=null){
			callback.setOssSwitchCallback(uid, result);
		}
	}
	@Override
	public void clearOssFlagCallback(String uid, boolean result) {
		OSSInterface callback = getCallback();
		if(callback!=null){
			callback.clearOssFlagCallback(uid, result);
		}
	}
}
