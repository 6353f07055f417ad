/*
 * One slot of a lock user record: the key fields describe a password slot, the ID fields a
 * fingerprint slot, and index is its position in its array.
 */
package com.sylato.bean;

import java.io.Serializable;

public class FingerLockKey implements Serializable {
	
	public byte bitKeyValid;
    public byte bitKeyEnable;
    public byte bTypeKey = 2;
    public String cKey = "";
	
    public short wId;
    public byte bitIDValid;
    public byte bitIDEnable;
    public byte bTypeID;
    public int index;
}
