/*
 * Hands user-information change notifications, identified by an int type, to a single
 * Push_UserInofChangeInterface listener registered on a shared singleton.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.Push_UserInofChangeInterface;
import com.sylato.util.LogHelper;

public class Push_UserInfoChangeCallback_Manager implements
		Push_UserInofChangeInterface {

	
	private Push_UserInofChangeInterface mCallback = null;

	private static Push_UserInfoChangeCallback_Manager manager = null;

	/**
	 * Public and static, so setting it false anywhere turns off the debug line for every later
	 * notification.
	 */
	public static boolean isLog = true;
	
	public Push_UserInofChangeInterface getCallback() {
		if (mCallback != null) {
			return mCallback;
		} else {
			return null;
		}
	}

	public void setmCallback(Push_UserInofChangeInterface mCallback) {
		this.mCallback = mCallback;
	}
	
	public synchronized static Push_UserInfoChangeCallback_Manager getInstance() {

		if (manager == null) {
			synchronized (Push_UserInfoChangeCallback_Manager.class) {
				manager = new  Push_UserInfoChangeCallback_Manager();
			}
		}

		return manager;
	}
	
	@Override
	public void push_UserInofChange(int type) {
		Push_UserInofChangeInterface callback = getCallback();
		if (callback != null) {
			// Logging happens only when a listener exists, because a notification with no listener
			// skips this whole block.
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "\u56de\u8c03 push_UserInofChange  ");
			}
			callback.push_UserInofChange(type);
		}
	}

}
