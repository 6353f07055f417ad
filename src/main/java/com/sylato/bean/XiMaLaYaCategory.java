/*
 * One library category: an id and name through accessors, plus a public isOpen flag and album list
 * that callers set directly. The list is null until assigned, and serializing a category also
 * serializes every album in it.
 */
package com.sylato.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 音乐库的一个分类，展开后显示它的专辑
 */
public class XiMaLaYaCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cat_id;
	private String category_name;

	public boolean isOpen;
	public List<XiMaLaYaAlbum> mXiMaLaYaAlbumList;

	public int getCat_id() {
		return cat_id;
	}

	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
