/*
 * A plain pair of public fields, set by the constructor and not checked.
 */
package com.sylato.bean;

/**
 * NVR 热点模式的一个 Wi-Fi 账号和密码
 */
public class APModeWifi {

	public String account;
	public String pwd;

	public APModeWifi(String account, String pwd) {
		this.account = account;
		this.pwd = pwd;
	}
}
