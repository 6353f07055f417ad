/*
 * Stand-in for the Ximalaya open SDK's AlbumList model (not on Maven Central): one page of /v2/albums/list.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class AlbumList {
	private List<Album> albums;

	public List<Album> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Album> albums) {
		this.albums = albums;
	}
}
