/*
 * Stand-in for the Ximalaya open SDK's Track model (not on Maven Central): a track as /v2/albums/browse and
 * /v2/search/tracks give it (id, track_title, play_url_64, play_count, cover_url_small, duration in seconds,
 * can_download, subordinated_album). getDownloadStatus() is 1 for a track that may be downloaded, else 0.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track {
	private long dataId;
	private String trackTitle;
	private String playUrl64;
	private int playCount;
	private String coverUrlSmall;
	private int duration;
	private int downloadStatus;
	private SubordinatedAlbum album;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}

	public String getTrackTitle() {
		return trackTitle;
	}

	public void setTrackTitle(String trackTitle) {
		this.trackTitle = trackTitle;
	}

	public String getPlayUrl64() {
		return playUrl64;
	}

	public void setPlayUrl64(String playUrl64) {
		this.playUrl64 = playUrl64;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getCoverUrlSmall() {
		return coverUrlSmall;
	}

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public SubordinatedAlbum getAlbum() {
		return album;
	}

	public void setAlbum(SubordinatedAlbum album) {
		this.album = album;
	}
}
