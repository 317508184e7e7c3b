/*
 * Gson-mapped detail record for an activity. It holds the name, counts, date, address, status and
 * ids as text, a list of ImageInfoModel pictures, and the fields of one comment flattened in.
 * @Expose marks the fields that Gson reads and writes when it is built to skip unmarked fields.
 * Serializable, so it can be put in an Intent or Bundle.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动详情类
 */
public class ActivityDetailModel implements Serializable {
	@Expose
	public String name;
	@Expose
	public ArrayList<ImageInfoModel> pic;
	@Expose
	public String total;
	@Expose
	public String number;
	@Expose
	public String date;
	@Expose
	public String address;
	@Expose
	public String hits;
	@Expose
	public String status;
	@Expose
	public String id;
	@Expose
	public String questionId;
	
	//评论信息
	@Expose
	public String comment_total;
	@Expose
	public String comment_content; 
	@Expose
	public String comment_userName;
	@Expose
	public String comment_pic;
	@Expose
	public String comment_time; 
	
	@Override
	public String toString() {
		// Joins every field into one line for logging; pic prints through the list's own toString.
		return "ActivityDetailModel [name=" + name + ", pic=" + pic
				+ ", total=" + total + ", number=" + number + ", date=" + date
				+ ", address=" + address + ", hits=" + hits + ", status="
				+ status + ", id=" + id + ", questionId=" + questionId
				+ ", comment_total=" + comment_total + ", comment_content="
				+ comment_content + ", comment_userName=" + comment_userName
				+ ", comment_pic=" + comment_pic + ", comment_time="
				+ comment_time + "]";
	}
}
