/*
 * Stand-in for the Ximalaya open SDK's Tag model (not on Maven Central): a tag of a category (JSON "tag_name").
 */
package com.ximalaya.ting.android.opensdk.model.tag;

public class Tag {
	private String tagName;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
