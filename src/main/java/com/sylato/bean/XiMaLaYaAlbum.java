/*
 * Holds one album's id, name, cover URL, play count, type and category. Being Serializable, a
 * saved list keeps every field except the transient mBitmap, which reads as null after
 * deserialization and has to be set again before use.
 */
package com.sylato.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 喜马拉雅/百度音乐的一个专辑（收藏列表会存到文件里）
 */
public class XiMaLaYaAlbum implements Serializable {

	/**
	 * Fixed at 1 so stored albums deserialize across builds while field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int albumID;
	private String albumName;
	private String cover_url_large;
	private int play_count;
	private int baiduType;
	private long catagory_id;

	/** 已加载的封面，不随收藏保存 */
	public transient Bitmap mBitmap;

	public int getAlbumID() {
		return albumID;
	}

	public void setAlbumID(int albumID) {
		this.albumID = albumID;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	public int getPlay_count() {
		return play_count;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public int getBaiduType() {
		return baiduType;
	}

	public void setBaiduType(int baiduType) {
		this.baiduType = baiduType;
	}

	public void setCatagory_id(long catagory_id) {
		this.catagory_id = catagory_id;
	}
}
