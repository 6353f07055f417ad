/*
 * Parses a 56-byte user record: int id at 0, a 24-byte name at 8 and a 24-byte password at 32;
 * bytes 4-7 are not read.
 */
package com.sylato.bean;

import com.tutk.IOTC.Packet;
import com.sylato.util.StringUtils;

public class HaichUserBean {
	public HaichUserBean(){
		
	}
	public String name = "";
	public String pwd = "";
	/**
	 * Stays -1 when the bean is built without data.
	 */
	public int id = -1;
	
	public static final int size = 56;
	public HaichUserBean(byte[] data) {
		id = Packet.byteArrayToInt_Little(data, 0);
		byte [] mnames = new byte[24];
		System.arraycopy(data, 8, mnames, 0, 24);
		name = StringUtils.getStringFromByte(mnames);
		
		byte [] mpwds = new byte[24];
		System.arraycopy(data, 32, mpwds, 0, 24);
		pwd = StringUtils.getStringFromByte(mpwds);
	}
}
