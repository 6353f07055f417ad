/*
 * Stand-in for the Ximalaya open SDK's SubordinatedAlbum model (not on Maven Central): the album a track belongs to
 * (JSON "subordinated_album": id, album_title).
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
	private long albumId;
	private String albumTitle;

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}
}
