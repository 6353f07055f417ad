/*
 * Forwards user registration pushes to one registered Push_UserInfoInterface through a shared
 * singleton. Callers get the instance with getInstance and register a listener with setmCallback,
 * which replaces any earlier listener. Each push method then relays its arguments to that
 * listener, logging first while isLog is set. When no listener is registered, pushes are dropped
 * without notice.
 */
package com.sylato.manager.callbackif;

import com.sylato.manager.Push_UserInfoInterface;
import com.sylato.util.LogHelper;

public class PushCallback_Manager implements Push_UserInfoInterface{
	/**
	 * Static, so it switches logging for every caller of the singleton; it starts enabled.
	 */
	public static boolean isLog = true;
	
	private static PushCallback_Manager manager = null;
	private Push_UserInfoInterface mCallback = null;
	
	public Push_UserInfoInterface getCallback()
	{
		if (mCallback != null) {
			return mCallback;
		}
		
		return null;
	}
	
	public void setmCallback(Push_UserInfoInterface callback)
	{
		mCallback = callback;
	}
	
	public static synchronized PushCallback_Manager getInstance()
	{
		if (manager == null) {
			synchronized (PushCallback_Manager.class) {
				manager = new PushCallback_Manager();
			}
		}
		
		return manager;
	}
	
	@Override
	public void push_admin_registerUser(String msg, String token) {
		Push_UserInfoInterface callback = getCallback();
		if (callback != null) {
			if (isLog) {
				LogHelper.d(getClass().getSimpleName(), "回调 push_admin_registerUser");
			}
			callback.push_admin_registerUser(msg, token);
		}
	}
	
	@Override
	public void push_guest_registerUser(boolean result) {
		Push_UserInfoInterface callback = getCallback();
		if (callback != null) {
			if (isLog) {
				LogHelper.d(getClass().getSimpleName(), "回调 push_guest_registerUser");
			}
			callback.push_guest_registerUser(result);
		}
	}

}
