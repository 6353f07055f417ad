/*
 * Holds one NVR user account, built through setters or from a response buffer whose first 32 bytes
 * are the name, followed by the manager byte and the user index byte.
 */
package com.sylato.bean;

import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;

public class NvrUser {

	String userName ;
	String userPwd ;
	int manager  ;
	int userIndex  ;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public int getManager() {
		return manager;
	}
	public void setManager(int manager) {
		this.manager = manager;
	}
	public int getUserIndex() {
		return userIndex;
	}
	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}
	public NvrUser() {
		super();
	}
	/**
	 * Needs at least 34 bytes. This layout carries no password, so userPwd stays null. Bytes are
	 * signed, so a stored 0xFF becomes -1 in manager or userIndex.
	 */
	public NvrUser(byte[] bytes) {
		byte[] nvrRespone  = new byte[32];
		System.arraycopy(bytes, 0, nvrRespone, 0, 32);
		userName = StringUtils.getStringFromByte(nvrRespone);
		manager = bytes[32];
		userIndex = bytes[33];
		LogHelper.tipOutPut(getClass().getSimpleName(), "NvrUser respon Get userIndex = "+userIndex+
				" , userName = "+userName+" , manager = "+manager);
	}
	
	
}
