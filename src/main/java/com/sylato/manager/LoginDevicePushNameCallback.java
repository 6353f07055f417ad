/*
 * Forwards a device's push name, keyed by uid, to a listener registered through setCallback, and
 * drops the event when no listener is set. The listener sits in a static field, so every reference
 * to the singleton sees the same registration.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.LoginDevicePushNameInterface;

public class LoginDevicePushNameCallback implements LoginDevicePushNameInterface{
	
	 private static LoginDevicePushNameCallback mLoginDevicePushNameCallback;
	 private static LoginDevicePushNameInterface mLoginDevicePushNameInterface;
	
	 
	 /**
	  * The private constructor leaves getInstance as the only way to get the object.
	  */
	 private LoginDevicePushNameCallback(){
		 
	 }

	 public static LoginDevicePushNameCallback getInstance() {  
	        // The whole check-and-create runs under the class lock, so concurrent first calls
	        // still produce one instance.
	        synchronized (LoginDevicePushNameCallback.class) {  
	            if (mLoginDevicePushNameCallback == null) {  
	            	mLoginDevicePushNameCallback = new LoginDevicePushNameCallback();  
	            }  
	            return mLoginDevicePushNameCallback;  
	        }  
	    } 
	 public void setCallback(LoginDevicePushNameInterface mLoginDevicePushNameInterface) {  
	        // Writes the static field through the class name. Passing null unregisters the
	        // listener.
	        LoginDevicePushNameCallback.mLoginDevicePushNameInterface = mLoginDevicePushNameInterface;  
	    } 
	 
	 public LoginDevicePushNameInterface getCallback() {
		 
		 return mLoginDevicePushNameInterface != null? mLoginDevicePushNameInterface: null;
		 
	}
	@Override
	public void getLoginDevicePushNameCallback(String uid, String pushName) {
		// Fetching the listener once keeps the null check and the call on the same reference.
		LoginDevicePushNameInterface callback = getCallback();
		if(callback != null ){
			callback.getLoginDevicePushNameCallback(uid, pushName);
		}
	}
	 
	 

}
