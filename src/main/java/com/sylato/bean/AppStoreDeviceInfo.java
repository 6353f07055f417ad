/*
 * Plain holder of a store product's name, description text and two images, each with a getter and
 * a setter. The Bitmaps are kept by reference, so they stay in memory as long as the holder can be
 * reached.
 */
package com.sylato.bean;

import android.graphics.Bitmap;

/**
 * 商城里的一个产品：名称、介绍、缩略图和详情图
 */
public class AppStoreDeviceInfo {

	private String deviceName;
	private String devicedetail;
	private Bitmap deviceSnapshort;
	private Bitmap deviceDetailSnapshort;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDevicedetail() {
		return devicedetail;
	}

	public void setDevicedetail(String devicedetail) {
		this.devicedetail = devicedetail;
	}

	public Bitmap getDeviceSnapshort() {
		return deviceSnapshort;
	}

	public void setDeviceSnapshort(Bitmap deviceSnapshort) {
		this.deviceSnapshort = deviceSnapshort;
	}

	public Bitmap getDeviceDetailSnapshort() {
		return deviceDetailSnapshort;
	}

	public void setDeviceDetailSnapshort(Bitmap deviceDetailSnapshort) {
		this.deviceDetailSnapshort = deviceDetailSnapshort;
	}
}
