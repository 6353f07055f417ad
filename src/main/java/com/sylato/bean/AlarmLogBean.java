/*
 * Plain getters and setters for an alarm entry's text and creation time; the time is kept as a
 * string and never parsed here.
 */
package com.sylato.bean;

/**
 * 本地保存的一条报警记录：内容和时间
 */
public class AlarmLogBean {

	private String content;
	private String createtime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
