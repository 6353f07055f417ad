/*
 * Data for one album button: title, tags, image type and baidu type, plus selection and menu
 * flags. getImageSource turns imgType into the button's drawable, and getTypeTag returns imgType
 * unchanged.
 */
package com.sylato.bean;

import com.wise.brasalix.R;

/**
 * 音乐库首页的一个专辑分类按钮（新歌、老歌、欧美……）。
 * imgType 决定图片；baiduType > 0 时点击播放百度对应榜单
 */
public class CustomAlbum {

	private long id;
	private String albumTitle;
	private String albumTags;
	private int imgType;
	private boolean showMenu;

	public boolean isSelected;
	public int baiduType;

	public long getId() {
		return id;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public void setAlbumTags(String albumTags) {
		this.albumTags = albumTags;
	}

	public int getBaiduType() {
		return baiduType;
	}

	public void setBaiduType(int baiduType) {
		this.baiduType = baiduType;
	}

	public int getImgType() {
		return imgType;
	}

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	public boolean isShowMenu() {
		return showMenu;
	}

	/**
	 * “更多”页面的类别就是图片类型（7~9）
	 */
	public int getTypeTag() {
		return imgType;
	}

	public int getImageSource() {
		switch (imgType) {
		case 1:
			return R.drawable.music_album_new;
		case 2:
			return R.drawable.music_album_old;
		case 3:
			return R.drawable.music_album_western;
		default:
			// Types 1, 2 and 3 have their own images; any other value, such as 0 or 8, gets the
			// shared "other" album image.
			return R.drawable.music_album_other;
		}
	}
}
