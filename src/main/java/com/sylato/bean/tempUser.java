/*
 * Immutable wrapper around one temporary user name, set once in the constructor. It is
 * Serializable so it can be passed or stored as a whole.
 */
package com.sylato.bean;

import java.io.Serializable;

/**
 * 设备为分享/扫码登录生成的临时用户
 */
public class tempUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cTempUserName;

	public tempUser(String cTempUserName) {
		this.cTempUserName = cTempUserName;
	}

	public String getcTempUserName() {
		return cTempUserName;
	}
}
