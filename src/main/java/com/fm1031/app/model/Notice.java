package com.fm1031.app.model;

/**
 * One announcement of the radio station (/v32/Announce/lists): id (opens its detail page),
 * title, picture media key, creation time text and summary.
 */
public class Notice {

	/**
	 * Id that opens the announcement's detail page.
	 */
	public int id;

	public String title;

	public String pic;

	public String createtime;

	public String content;

	/**
	 * Prints every field.
	 */
	@Override
	public String toString() {
		return "Notice [id=" + id + ", title=" + title + ", pic=" + pic + ", createtime=" + createtime
				+ ", content=" + content + "]";
	}
}
