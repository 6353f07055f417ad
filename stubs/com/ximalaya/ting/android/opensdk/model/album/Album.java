/*
 * Stand-in for the Ximalaya open SDK's Album model (not on Maven Central): an album as /v2/albums/list gives it
 * (id, album_title, album_intro, cover_url_small/middle/large, play_count, category_id, composed_price_type).
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
	private long id;
	private String albumTitle;
	private String albumIntro;
	private String coverUrlSmall;
	private String coverUrlMiddle;
	private String coverUrlLarge;
	private long playCount;
	private long categoryId;
	private int composedPriceType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumIntro() {
		return albumIntro;
	}

	public void setAlbumIntro(String albumIntro) {
		this.albumIntro = albumIntro;
	}

	public String getCoverUrlSmall() {
		return coverUrlSmall;
	}

	public void setCoverUrlSmall(String coverUrlSmall) {
		this.coverUrlSmall = coverUrlSmall;
	}

	public String getCoverUrlMiddle() {
		return coverUrlMiddle;
	}

	public void setCoverUrlMiddle(String coverUrlMiddle) {
		this.coverUrlMiddle = coverUrlMiddle;
	}

	public String getCoverUrlLarge() {
		return coverUrlLarge;
	}

	public void setCoverUrlLarge(String coverUrlLarge) {
		this.coverUrlLarge = coverUrlLarge;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public int getComposedPriceType() {
		return composedPriceType;
	}

	public void setComposedPriceType(int composedPriceType) {
		this.composedPriceType = composedPriceType;
	}
}
