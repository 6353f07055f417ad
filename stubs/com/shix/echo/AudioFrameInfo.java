/*
 * Stand-in for the SHIX echo SDK's AudioFrameInfo (com.shix.echo, a native audio SDK not on Maven Central): the head
 * of one audio frame queued for playback: payload length, start code (0x00FF00FF) and device timestamp.
 */
package com.shix.echo;

public class AudioFrameInfo {
	public int dataLength;
	public int startCode;
	public long timestamp;
}
