/*
 * Holds an SSID from the constructor and a label the instance initializer fixes for every object.
 */
package com.sylato.bean;

public class SoftApInfo {

	public SoftApInfo(String ssid) {
		super();
		this.ssid = ssid;
	}

	public String ssid;
	public String myap;

	{
		this.myap = "摄像机";
	}
}
