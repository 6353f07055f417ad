/*
 * Immutable snapshot of a speaker's connection flag, mode and volume. All three are set once in
 * the constructor and only read afterwards, so a new state needs a new object.
 */
package com.sylato.bean;

/**
 * 蓝牙音箱的系统状态：蓝牙是否连上（1 连上）、模式（1 蓝牙，2 MP3（存储卡音乐），3 AUX/网络音乐）、音量
 */
public class DeviceBlueToothSystemInfo {

	private int fgBtConn;
	private int mode;
	private int bVol;

	public DeviceBlueToothSystemInfo(int fgBtConn, int mode, int bVol) {
		this.fgBtConn = fgBtConn;
		this.mode = mode;
		this.bVol = bVol;
	}

	public int getFgBtConn() {
		return fgBtConn;
	}

	public int getMode() {
		return mode;
	}

	public int getbVol() {
		return bVol;
	}
}
