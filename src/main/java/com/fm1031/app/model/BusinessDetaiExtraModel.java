/*
 * Gson-mapped extra figures for a business: trade, take and drill counts, a comment count, three
 * scores, and one comment's author, time, content and avatar.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BusinessDetaiExtraModel implements Serializable {
	/**
	 * Explicit no-argument constructor that Gson can use to create instances; the int fields stay
	 * 0 when absent.
	 */
	public BusinessDetaiExtraModel() {
	}

	@Expose
	public int trade_number;
	@Expose
	public int take_number;
	@Expose
	public int drill;
	@Expose
	public int comment_count;

	@Expose
	public int comment_score;
	@Expose
	public int service_score;
	@Expose
	public int pro_score;
	@Expose
	public String comment_userName;
	@Expose
	public String comment_time;
	@Expose
	public String comment_content;
	@Expose
	public String comment_avatar;

}
