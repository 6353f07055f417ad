/*
 * Decodes a fixed-layout sensor match-code record from raw bytes into fields: event, index, type
 * and count bytes followed by a 32-byte name. One constructor reads a record that starts four
 * bytes into a buffer, tags it with the sending uid and channel, and logs it. The other reads from
 * offset zero and also takes two signal-strength bytes after the name.
 */
package com.sylato.manager;

import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;

import java.io.Serializable;

public class sSensorMatchCodeInfoType implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 4 single bytes, 32 name bytes, 2 strength bytes and the 2 bytes of bBak add up to 40.
	 */
	public static final int Size= 40;
	public byte event;
	public byte sensorindex; 
	public byte sensortype;
	public byte existcount;
	byte AlreadyStudySensorName[];
	
	public String fromUid;
	public int fromChannel;
	
	public byte bZibeeSignalStrength[] = new byte[2];  
	byte bBak[] = new byte[2];
	
	
	/**
	 * Needs data of at least 40 bytes (offset 8 plus 32 name bytes), or the reads throw;
	 * bZibeeSignalStrength stays zero here.
	 */
	public sSensorMatchCodeInfoType(String uid, int channel, byte[] data)
	{
		AlreadyStudySensorName = new byte[32];
		fromUid = uid;
		fromChannel = channel;
		
		this.event = data[4];
		this.sensorindex = data[5];
		this.sensortype = data[6];
		this.existcount = data[7];
		
		System.arraycopy(data, 8, AlreadyStudySensorName, 0, 32);
		
		LogHelper.tipOutPut(this.getClass().getSimpleName(), " learnCode uid = " + fromUid + " , channel = " + fromChannel + " , event = " + event + " , name = " + StringUtils.getStringFromByte(AlreadyStudySensorName) +
				" , sensorindex = " + sensorindex + " , sensortype = " + sensortype + " , existcount = " + existcount);
		
	}
	
	/**
	 * Needs at least 38 bytes, because the name ends at offset 35 and the strength bytes occupy
	 * offsets 36 and 37.
	 */
	public sSensorMatchCodeInfoType(byte[] data)
	{
		AlreadyStudySensorName = new byte[32];
		
		this.event = data[0];
		this.sensorindex = data[1];
		this.sensortype = data[2];
		this.existcount = data[3];
		
		System.arraycopy(data, 4, AlreadyStudySensorName, 0, 32);
		
		System.arraycopy(data, 36, bZibeeSignalStrength, 0, 2);
	}


	public byte getEvent() {
		return event;
	}


	public void setEvent(byte event) {
		this.event = event;
	}


	public byte getSensorindex() {
		return sensorindex;
	}


	public void setSensorindex(byte sensorindex) {
		this.sensorindex = sensorindex;
	}


	public byte getSensortype() {
		return sensortype;
	}


	public void setSensortype(byte sensortype) {
		this.sensortype = sensortype;
	}


	public byte getExistcount() {
		return existcount;
	}


	public void setExistcount(byte existcount) {
		this.existcount = existcount;
	}


	/**
	 * Returns the internal array itself, so a caller's changes show up in this object; the setter
	 * likewise keeps the array it is given.
	 */
	public byte[] getAlreadyStudySensorName() {
		return AlreadyStudySensorName;
	}


	public void setAlreadyStudySensorName(byte[] alreadyStudySensorName) {
		AlreadyStudySensorName = alreadyStudySensorName;
	}
	
	
}
