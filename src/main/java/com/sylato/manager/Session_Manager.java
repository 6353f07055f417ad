/*
 * Forwards session-channel events (channel creation, exit, and reconnection for a device id) to
 * one SessionManagerInterface listener registered on a shared singleton. When isLog is true and a
 * listener exists, each event is first logged through LogHelper.tipOutPut and then passed on.
 * Without a listener, the event is neither logged nor forwarded.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.SessionManagerInterface;
import com.sylato.util.LogHelper;

/**
 * 会话层管理类
 */
public class Session_Manager implements SessionManagerInterface {

	private SessionManagerInterface mCallback = null;

	private static Session_Manager manager = null;

	/**
	 * 启用日志信息
	 */
	public static boolean isLog = true;
	
	public SessionManagerInterface getCallback() {
		if (mCallback != null) {
			return mCallback;
		} else {
			return null;
		}
	}

	public void setmCallback(SessionManagerInterface mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * Synchronized at method level, so concurrent first calls cannot each create a separate
	 * instance.
	 */
	public synchronized static Session_Manager getInstance() {

		if (manager == null) {
			synchronized (Session_Manager.class) {
				manager = new Session_Manager();
			}
		}

		return manager;
	}

	@Override
	public void creatSessionChannel(boolean bNeedResendHead) {
		SessionManagerInterface callback = getCallback();
		if (callback != null) {
			if(isLog){
			LogHelper.tipOutPut(
					getClass().getSimpleName(),
					"Session respon creatChannel result = "+bNeedResendHead);
			}
			callback.creatSessionChannel(bNeedResendHead);
		}
	}

	@Override
	public void exitSessionChannel(boolean bResult) {
		SessionManagerInterface callback = getCallback();
		if (callback != null) {
			if(isLog){
			LogHelper.tipOutPut(
					getClass().getSimpleName(),
					"Session respon exitChannel result = "+bResult);
			}
			callback.exitSessionChannel(bResult);
		}
	}

	@Override
	public void channelReCon(String vid,boolean result) {
		SessionManagerInterface callback = getCallback();
		if (callback != null) {
			if(isLog){
			// The log line carries both the id and the result, so a failed reconnect can be
			// matched to its device.
			LogHelper.tipOutPut(
					getClass().getSimpleName(),
					"Session respon channelReCon uid = "+vid+" , result = "+result);
			}
			callback.channelReCon(vid, result);
		}
	}
}
