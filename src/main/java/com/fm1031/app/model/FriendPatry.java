/*
 * Gson-mapped friend party or activity entry. It joins the organiser's id, name, sex, avatar and
 * join state with the activity's id, topic, title, type, cost, distance, head count, address,
 * times and first picture. Every exposed field is text, so codes such as sex and is_join arrive as
 * strings.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class FriendPatry {
	@Expose
	public String userId;//: 用户id
	@Expose
	public String userName;//: 姓名
	@Expose
	public String sex;//: 性别（0：男，1：女）
	@Expose
	public String Brand_logo_name;//: 头像URL
	@Expose
	public String is_join;//: 是否已加群（0：否  ;1: 是）
	@Expose
	public String id;//: 活动id
	@Expose
	public String questionId;//: 话题id
	@Expose
	public String content;//: 话题内容
	@Expose
	public String title;//: 标题
	@Expose
	public String type;//: 活动类型id
	@Expose
	public String cost	;//		String	费用AA
	@Expose
	public String distance;//: 距离（米）
	@Expose
	public String number;//;//: 人数（“线上”为-1）
	@Expose
	public String address;//;//: 地址
	@Expose
	public String time;//: 开始时间（MM-DD hh:mm）
	@Expose
	public String createtime;//: 创建时间（N分钟前）
	@Expose
	public String pic;//: 首图
	public ArrayList<ImageInfo> picList;//: 首图
	
	/**
	 * Logs every field except Brand_logo_name.
	 */
	@Override
	public String toString() {
		return "FriendPatry [userId=" + userId + ", userName=" + userName
				+ ", sex=" + sex + ", is_join=" + is_join + ", id=" + id
				+ ", questionId=" + questionId + ", content=" + content
				+ ", title=" + title + ", type=" + type + ", cost=" + cost
				+ ", distance=" + distance + ", number=" + number
				+ ", address=" + address + ", time=" + time + ", createtime="
				+ createtime + ", pic=" + pic + ", picList=" + picList + "]";
	}

}
