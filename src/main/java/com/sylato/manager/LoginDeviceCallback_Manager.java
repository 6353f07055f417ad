/*
 * Relays login-device results (password confirmation, new security password, private-mode password
 * check and reset) to one listener registered through setmCallback, using a single process-wide
 * instance from getInstance. Each relay method reads the listener when it is called and quietly
 * drops the event if none is set, so results that arrive before registration or after it is
 * cleared are lost. Only one listener is held, and setting a new one replaces the previous one.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.LoginDeviceCallback;

public class LoginDeviceCallback_Manager implements LoginDeviceCallback{
	public static boolean isLog = true;
	private static LoginDeviceCallback_Manager manager = null;
	  
	/**
	 * The one registered listener. Null means every relay below discards its event.
	 */
	private LoginDeviceCallback mCallback = null; 

	 public LoginDeviceCallback getCallback() {
         // Returns the field unchanged, which is null when nothing is registered.
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(LoginDeviceCallback mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized LoginDeviceCallback_Manager getInstance() {
	        
			// The method-level lock makes concurrent first calls create only one instance.
			if (manager == null) {
	            synchronized(LoginDeviceCallback_Manager.class){
	            	manager = new LoginDeviceCallback_Manager();
	            }
	        }
	        return manager;
	  }

	@Override
	public void charmPassword(String uid, boolean success) {
		// Reading the listener into a local once means another thread clearing it between the
		// check and the call cannot cause a NullPointerException here.
		LoginDeviceCallback callback = getCallback();
		if(callback!=null){
			callback.charmPassword(uid, success);
		}
		
	}

	@Override
	public void CallBack_SetNewSecurityPassword(String uid, boolean success) {
		LoginDeviceCallback callback = getCallback();
		if(callback!=null){
			callback.CallBack_SetNewSecurityPassword(uid, success);
		}
		
	}

	@Override
	public void checkPrivateModePassword(String uid, int checkResult, boolean isEin) {
		LoginDeviceCallback callback = getCallback();
		if(callback!=null){
			callback.checkPrivateModePassword(uid, checkResult, isEin);
		}
	}
	@Override
	public void resetPrivateModePassword(String uid, boolean isEin) {
		LoginDeviceCallback callback = getCallback();
		if(callback!=null){
			callback.resetPrivateModePassword(uid, isEin);
		}
	}

}
