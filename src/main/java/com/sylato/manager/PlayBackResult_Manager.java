/*
 * Passes a playback result, made of three ints (offline timeout, playback file and SD protection),
 * to one registered listener. It does nothing when no listener is set.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.PlaybackResultInterface;

public class PlayBackResult_Manager implements PlaybackResultInterface {
	public static boolean isLog = true;
	private static PlayBackResult_Manager manager = null;
	  
	private PlaybackResultInterface mCallback = null; 

	 public PlaybackResultInterface getCallback() {
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(PlaybackResultInterface mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized PlayBackResult_Manager getInstance() {
	        
			// The method-level lock ensures concurrent first calls create only one instance.
			if (manager == null) {
	            synchronized(PlayBackResult_Manager.class){
	            	manager = new PlayBackResult_Manager();
	            }
	        }
	        return manager;
	  }
	
	@Override
	public void push_PlaybackResult(int offlineTimeout, int playBackFile, int sdProtected) {
		PlaybackResultInterface callback = getCallback();
		if(callback!=null){
			// The three values are forwarded in the same order, without checks.
			callback.push_PlaybackResult( offlineTimeout,  playBackFile,  sdProtected);
		}
	}

}
