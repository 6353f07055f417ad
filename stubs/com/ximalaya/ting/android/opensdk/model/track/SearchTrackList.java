/*
 * Stand-in for the Ximalaya open SDK's SearchTrackList model (not on Maven Central): one page of a track search.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class SearchTrackList {
	private List<Track> tracks;

	public List<Track> getTracks() {
		return tracks;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
}
