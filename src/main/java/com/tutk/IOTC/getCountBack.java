package com.tutk.IOTC;

/** Receives the frame count and the play time (seconds) of a running stream or playback. */
public interface getCountBack {
	void countback(int count);

	void TimeTickback(int time);
}
