/*
 * Mutable holder for the track a Bluetooth speaker reports as current: its position, play order,
 * play state, song and singer names, and two second counters. Every field starts at zero or null
 * and changes only through its own setter, so a reader sees whatever the last call stored. No
 * setter checks its range.
 */
package com.sylato.bean;

/**
 * 蓝牙音箱当前播放的歌：序号、播放顺序、播放状态（1 播放，0 暂停）、已播放/总时长（秒）
 */
public class DeviceBlueToothMusicInfo {

	private int curIndex;
	private int playOrder;
	private int playState;
	private String songName;
	private String singerName;
	private int wCurrSec;
	private int wSecNs;

	public int getCurIndex() {
		return curIndex;
	}

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

	public int getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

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

	public int getwCurrSec() {
		return wCurrSec;
	}

	public void setwCurrSec(int wCurrSec) {
		this.wCurrSec = wCurrSec;
	}

	public int getwSecNs() {
		return wSecNs;
	}

	public void setwSecNs(int wSecNs) {
		this.wSecNs = wSecNs;
	}
}
