/*
 * Passes device error notifications to one registered Push_ErrorMessageInterface listener through
 * a shared singleton, optionally logging each one first.
 */
package com.sylato.manager;

import android.util.Log;

import com.sylato.manager.callbackif.Push_ErrorMessageInterface;
import com.sylato.util.LogHelper;

public class Push_ErrorMessageCallback_Manager implements
		Push_ErrorMessageInterface {

	private Push_ErrorMessageInterface mCallback = null;

	private static Push_ErrorMessageCallback_Manager manager = null;

	public static boolean isLog = true;
	
	public Push_ErrorMessageInterface getCallback() {
		if (mCallback != null) {
			return mCallback;
		} else {
			return null;
		}
	}

	public void setmCallback(Push_ErrorMessageInterface mCallback) {
		this.mCallback = mCallback;
	}

	public synchronized static Push_ErrorMessageCallback_Manager getInstance() {

		if (manager == null) {
			synchronized (Push_ErrorMessageCallback_Manager.class) {
				manager = new Push_ErrorMessageCallback_Manager();
			}
		}

		return manager;
	}

	@Override
	public void push_ErrorMessage(String vuid, int errorCode) {
		Push_ErrorMessageInterface callback = getCallback();
		if (callback != null) {
			
			if(isLog){
				// When isLog is true, every error that reaches a registered listener is written to
				// both the project log helper and Android's log, including codes that are then not
				// forwarded.
				LogHelper.d(getClass().getSimpleName(), "\u56de\u8c03 push_ErrorMessage ErrorCode= "+ errorCode);
				Log.i("re", errorCode+"====================ErrorCode");
			}
			
			// Only negative codes reach the listener: -3 is forwarded, while 0 or 5 are logged and
			// dropped.
			if (errorCode < 0) {
				callback.push_ErrorMessage(vuid, errorCode);
			}

		}
	}

}
