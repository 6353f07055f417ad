/*
 * Pushes a playback result together with its status and session ID, all as ints.
 */
package com.sylato.manager.callbackif;

public interface PlaybackResultInterface {
	void push_PlaybackResult(int result, int Pstatus, int Seesion_ID);
}
