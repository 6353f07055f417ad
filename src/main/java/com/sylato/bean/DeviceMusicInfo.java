/*
 * Carries one song's metadata and playback state between screens. Being Serializable, everything
 * except the transient cover drawable travels with it, so a receiver gets mDrawable as null and
 * must supply the cover itself. Getters and setters store values without checks, while
 * isCurPlaying and baiduType are public fields that callers write directly.
 */
package com.sylato.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 音箱/门铃上的一首歌（喜马拉雅、百度音乐或设备存储里的），以及它的播放状态（随 Intent 传给专辑页）
 */
public class DeviceMusicInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized objects stay readable across builds as long as field changes remain
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String songName;
	private String singerName;
	private String albumName;
	private int track_id;
	private String cover_url_large;
	private String coverUrlSmall;
	private int total_time_sec;
	private int cur_play_sec;
	private int play_count;
	private boolean can_download;
	private boolean collection;
	/** 0 未下载，1 已下载，2 下载中，3 下载失败，4 设备自带 */
	private int downloadedState;
	/** 歌曲来源类型，-1 表示设备没有报 */
	private int musicType = -1;
	/** 播放模式：顺序/随机/单曲循环 */
	private int playMode;

	/**
	 * Unlike the private fields, these two public fields are read and written directly, and both
	 * are serialized with the rest of the object.
	 */
	public boolean isCurPlaying;
	public int baiduType;
	/** 专辑封面（不随对象传递） */
	public transient Drawable mDrawable;

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getTrack_id() {
		return track_id;
	}

	public void setTrack_id(int track_id) {
		this.track_id = track_id;
	}

	public String getCover_url_large() {
		return cover_url_large;
	}

	public void setCover_url_large(String cover_url_large) {
		this.cover_url_large = cover_url_large;
	}

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public int getTotal_time_sec() {
		return total_time_sec;
	}

	public void setTotal_time_sec(int total_time_sec) {
		this.total_time_sec = total_time_sec;
	}

	public int getCur_play_sec() {
		return cur_play_sec;
	}

	public void setCur_play_sec(int cur_play_sec) {
		this.cur_play_sec = cur_play_sec;
	}

	public void setPlay_count(int play_count) {
		this.play_count = play_count;
	}

	public void setCan_download(boolean can_download) {
		this.can_download = can_download;
	}

	public boolean isCollection() {
		return collection;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}

	public int getDownloadedState() {
		return downloadedState;
	}

	public void setDownloadedState(int downloadedState) {
		this.downloadedState = downloadedState;
	}

	public int getMusicType() {
		return musicType;
	}

	public void setMusicType(int musicType) {
		this.musicType = musicType;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}
}
