/*
 * Immutable record of one NVR disk. Capacity, free space and the fault flag are fixed in the
 * constructor and only read through getters, and nothing checks that free space stays within the
 * total.
 */
package com.sylato.bean;

/**
 * NVR 的一块硬盘：总容量、剩余容量（MB），是否损坏
 */
public class NvrDiskInfo {

	private int totalSpace;
	private int freeSpace;
	private boolean dIsAbnormal;

	public NvrDiskInfo(int totalSpace, int freeSpace, boolean dIsAbnormal) {
		this.totalSpace = totalSpace;
		this.freeSpace = freeSpace;
		this.dIsAbnormal = dIsAbnormal;
	}

	public int getTotalSpace() {
		return totalSpace;
	}

	public int getFreeSpace() {
		return freeSpace;
	}

	public boolean isdIsAbnormal() {
		return dIsAbnormal;
	}
}
