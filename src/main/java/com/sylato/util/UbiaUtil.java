package com.sylato.util;

import android.media.AudioManager;

public class UbiaUtil {

	/**
	 * 调音量用的音频流：在通话（对讲）中用通话音量，否则用媒体音量
	 */
	public static int getMasterStreamType(AudioManager audioManager) {
		if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
			return AudioManager.STREAM_VOICE_CALL;
		}
		return AudioManager.STREAM_MUSIC;
	}
}
