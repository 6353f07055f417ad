/*
 * Lazily creates and hands out one shared VoicePlayer for sound-wave network setup. The
 * synchronized getter stops concurrent first calls from creating two players.
 */
package com.sylato.util;

import voice.encoder.VoicePlayer;

/**
 * 声波配网播放器（全应用一个）
 */
public class MyVoicePlayer {
	private static VoicePlayer player;

	public static synchronized VoicePlayer getInstance() {
		if (player == null) {
			player = new VoicePlayer();
		}
		return player;
	}
}
