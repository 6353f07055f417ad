/*
 * Relays SD-card status reports to a single SDCardInfoInterface listener held by a
 * private-constructor singleton. The reports include capacity, remaining space, recording state
 * and timing values.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.SDCardInfoInterface;

public class SDCardInfoCallBck_Manager implements SDCardInfoInterface {

	private SDCardInfoInterface mCallback = null;

	private static SDCardInfoCallBck_Manager manager = null;

	private SDCardInfoCallBck_Manager() {
	}
	
	public SDCardInfoInterface getCallback() {
		if (mCallback != null) {
			return mCallback;
		} else {
			return null;
		}
	}

	public void setmCallback(SDCardInfoInterface mCallback) {
		this.mCallback = mCallback;
	}

	public synchronized static SDCardInfoCallBck_Manager getInstance() {

		if (manager == null) {
			synchronized (SDCardInfoCallBck_Manager.class) {
				manager = new SDCardInfoCallBck_Manager();
			}
		}

		return manager;
	}
	
	@Override
	public void getSDCardInfo(String vid, int result, int state, int totalMemSize, int remainderMemSize, int recordState, int remCaptTime, int recordTime) {
		// Reads the field directly rather than through getCallback, with the same effect: all
		// eight arguments are forwarded unchanged, but only while a listener is set.
		if (mCallback!=null) {
			mCallback.getSDCardInfo(vid, result, state, totalMemSize, remainderMemSize, recordState, remCaptTime, recordTime);
		}
	}

}
