/*
 * Plain holder for one album entry whose public fields are filled directly. compareTo sorts by
 * lastModifed, descending, so a file modified at 200 comes before one at 100.
 */
package com.sylato.bean;

/**
 * 相册里的一张本地图片或一段录像。排序时新的在前
 */
public class ImageInfo implements Comparable<ImageInfo> {

	public String name;
	public String path;
	/** "file://" + path */
	public String uri;
	public long lastModifed;
	public DeviceInfo device;
	/** 是录像（mp4）而不是图片 */
	public boolean isRecodeImage;

	public String getPath() {
		return path;
	}

	public long getLastModifed() {
		return lastModifed;
	}

	@Override
	public int compareTo(ImageInfo another) {
		return lastModifed > another.lastModifed ? -1 : (lastModifed == another.lastModifed ? 0 : 1);
	}
}
