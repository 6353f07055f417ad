/*
 * Carries one video frame's bytes for a device id along with its length and dimensions.
 */
package com.sylato.bean;

public class FrameBuffer {
	public String did;
	public byte[] videobuf;
	public int len;
	public int width;
	public int heigth;
	public int dataType;

	public FrameBuffer(String did, byte[] videobuf, int videoHeight, int len, int width, int heigth) {
		this.did = did;
		this.videobuf = videobuf;
		this.len = len;
		// dataType takes the len argument, and the videoHeight argument is not stored.
		this.dataType=len;
		this.width=width;
		this.heigth=heigth;
		
		//不用videoHeight
	}
	
	

}
