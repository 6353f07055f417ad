/*
 * Forwards PIR sensitivity results to a listener held in a static field and set with setCallback:
 * the save outcome, and a level read back together with its success flag. getInstance creates the
 * singleton under the class lock. With no listener set, both relays do nothing.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.PirSensitivetyLevelInterface;

public class PirSensitivetyLevelCallback implements PirSensitivetyLevelInterface{
	 private static PirSensitivetyLevelCallback mKPirSensitivetyLevelCallback;
	 private static PirSensitivetyLevelInterface mPirSensitivetyLevelInterface;
	 /**
	  * The private constructor leaves getInstance as the only way to get the object.
	  */
	 private PirSensitivetyLevelCallback(){}
	 public static PirSensitivetyLevelCallback getInstance() {
	        synchronized (PirSensitivetyLevelCallback.class) {
	            if (mKPirSensitivetyLevelCallback == null) {
                	mKPirSensitivetyLevelCallback = new PirSensitivetyLevelCallback();
	            }
	            return mKPirSensitivetyLevelCallback;
	        }
	    }
	 public void setCallback(PirSensitivetyLevelInterface mPirSensitivetyLevelInterface) {
	        // Writes the static field through the class name. Passing null unregisters the
	        // listener.
	        PirSensitivetyLevelCallback.mPirSensitivetyLevelInterface = mPirSensitivetyLevelInterface;
	    }
	 public PirSensitivetyLevelInterface getCallback() {
		 return mPirSensitivetyLevelInterface != null? mPirSensitivetyLevelInterface: null;
	}
	@Override
	public void setPirSensitivetyCallback(boolean isSave) {
		// Fetching the listener once keeps the null check and the call on the same reference.
		PirSensitivetyLevelInterface  callback = getCallback();
		if(callback!=null){
			callback.setPirSensitivetyCallback(isSave);
		}
		
	}
	@Override
	public void getPirSensitivetyLevelCallback(boolean isFlag, int sensitivetyLevel) {
		PirSensitivetyLevelInterface  callback = getCallback();
		if(callback!=null){
			// The level is forwarded unchanged whatever the value of isFlag.
			callback.getPirSensitivetyLevelCallback(isFlag, sensitivetyLevel);
		}
	}
}
