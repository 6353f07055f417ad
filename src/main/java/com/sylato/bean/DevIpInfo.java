package com.sylato.bean;

import java.io.Serializable;

/**
 * 设备的 IP 与网络类型（设备回调给界面，现在的界面不读它的内容）；随 DeviceInfo 序列化
 */
public class DevIpInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
