/*
 * Stand-in for the SHIX echo SDK's AudioPacket (not on Maven Central): one audio frame from the device, as encoded
 * by it, with its head.
 */
package com.shix.echo;

public class AudioPacket {
	public AudioFrameInfo frameInfo;
	public byte[] data;
}
