/*
 * Forwards pairing-code outcomes (success, timeout, already present, invalid) to a single
 * Match_codeInterface listener held by a process-wide singleton. The producer calls the push_
 * methods on getInstance(), and each call is passed on only if setmCallback has registered a
 * listener. With none set, events are discarded.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.Match_codeInterface;

public class PushMatchCode_Manager implements Match_codeInterface {

	private Match_codeInterface mCallback = null;

	private static PushMatchCode_Manager manager = null;

	public static boolean isLog = true;
	
	public Match_codeInterface getCallback() {
		if (mCallback != null) {
			return mCallback;
		} else {
			return null;
		}
	}

	public void setmCallback(Match_codeInterface mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * The whole method is synchronized on the class, so the null check and the creation run
	 * together, and every call after the first returns the same stored object.
	 */
	public synchronized static PushMatchCode_Manager getInstance() {

		if (manager == null) {
			synchronized (PushMatchCode_Manager.class) {
				manager = new PushMatchCode_Manager();
			}
		}

		return manager;
	}

	@Override
	public void push_MatchcodeSuccess(
			sSensorMatchCodeInfoType mSSensorMatchCodeInfoType) {
		Match_codeInterface callback = getCallback();
		if (callback != null) {
			callback.push_MatchcodeSuccess(mSSensorMatchCodeInfoType);
		}
	}

	@Override
	public void push_MatchcodeTimeout() {
		Match_codeInterface callback = getCallback();
		if (callback != null) {
			callback.push_MatchcodeTimeout();
		}
	}

	@Override
	public void push_MatchcodeExist(
			sSensorMatchCodeInfoType mSSensorMatchCodeInfoType) {
		Match_codeInterface callback = getCallback();
		if (callback != null) {
			callback.push_MatchcodeExist(mSSensorMatchCodeInfoType);
		}
	}

	@Override
	public void push_MatchcodeInvalid() {
		Match_codeInterface callback = getCallback();
		if (callback != null) {
			callback.push_MatchcodeInvalid();
		}
	}

}
