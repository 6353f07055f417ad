/*
 * Relays PTZ argument responses to one registered listener: a value read back as an int, and a set
 * result as a boolean. Both are dropped when no listener is set.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.PTZargsInterface;

public class PTZargsCallback implements PTZargsInterface {
	  
	private static PTZargsCallback manager = null;
	  
	private PTZargsInterface mCallback = null; 

	 public PTZargsInterface getCallback() {
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(PTZargsInterface mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized PTZargsCallback getInstance() {
	        
			if (manager == null) {
	            // The synchronized method already serialises creation. This inner block locks on
	            // Nvr_Manager.class rather than on this class.
	            synchronized(Nvr_Manager.class){
	            	manager = new PTZargsCallback();
	            }
	        }
	        return manager;
	  }

	@Override
	public void getPTZargs(int mCamareModel_ptz) {
		PTZargsInterface callback = getCallback();
		if(callback!=null){
			// The int is forwarded as received, with no range check here.
			callback.getPTZargs(mCamareModel_ptz);
		}
	}
	

	@Override
	public void setPTZargs(boolean isResult) {
		PTZargsInterface callback = getCallback();
		if(callback!=null){
			callback.setPTZargs(isResult);
		}
	}
}
