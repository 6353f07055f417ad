/*
 * Singleton relay for playback state and recording-bitmap notifications to the one listener set by
 * setListener; with none set, they are dropped. The listener is read under the lock but called
 * outside it, so a long-running listener does not block setListener.
 */
package com.n.playback;

import com.sylato.bean.BitMapTimeData;

/**
 * 回放通知的中转：通道管理收到设备的录像时间位图、回放状态后调这里，转给当前页面设置的监听
 */
public class PlaybackDelegate implements PlaybackListener {
	private static PlaybackDelegate instance;
	private PlaybackListener listener;

	public static synchronized PlaybackDelegate getInstance() {
		if (instance == null) {
			instance = new PlaybackDelegate();
		}
		return instance;
	}

	public synchronized void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStateChanged(boolean state) {
		PlaybackListener target;
		synchronized (this) {
			target = listener;
		}
		if (target != null) {
			target.onStateChanged(state);
		}
	}

	@Override
	public void onBitmapReceived(BitMapTimeData noteInfoData, boolean state) {
		PlaybackListener target;
		synchronized (this) {
			target = listener;
		}
		if (target != null) {
			target.onBitmapReceived(noteInfoData, state);
		}
	}
}
