/*
 * Gson-mapped comment on a business post: content, source and target types as coded strings,
 * author details, picture, reply target name and like count.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

public class Comment {
	public String id;
	@Expose
	public String Business_comment_content;
	@Expose
	public String comment_source;//'0车商2检测机构3驾校4汽修5代办点',
	@Expose
	public String comment_purpose;//'用户类型：0用户1车商',
	@Expose
	public String comment_type;//'评论类型：0对帖子1对评论',
	@Expose
	public String origin;//'用户id/车商id/机构id',
	@Expose
	public String createtime;
	@Expose
	public String source_pet_name;//'用户名/车商id/机构id',
	@Expose
	public String source_sex;
	@Expose
	public String source_avatar;
	@Expose
	public String picurl;//'用户名/车商id/机构id',
	@Expose
	public String purpose_pet_name;//'回复的用户名',
	/**
	 * int, so it stays 0 when the JSON leaves it out.
	 */
	@Expose
	public int total;//'点赞数',

	@Override
	public String toString() {
		return "Comment [id=" + id + ", Business_comment_content=" + Business_comment_content + ", comment_source="
				+ comment_source + ", comment_purpose=" + comment_purpose + ", comment_type=" + comment_type
				+ ", origin=" + origin + ", createtime=" + createtime + ", source_pet_name=" + source_pet_name
				+ ", source_sex=" + source_sex + ", source_avatar=" + source_avatar + ", picurl=" + picurl
				+ ", purpose_pet_name=" + purpose_pet_name + ", total=" + total + "]";
	}

}
