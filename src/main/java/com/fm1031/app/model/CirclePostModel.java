/*
 * Gson-mapped square post with author, content, pictures, creation time, city code and praise
 * count, all kept as text except the picture list.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 广场帖子
 */
public class CirclePostModel implements Serializable{
	@Expose
	public String id;
	@Expose
	public String userId;
	@Expose
	public String userName;
	/**
	 * The JSON key Brand_logo_name fills avatar, so the avatar URL comes from that key.
	 */
	@SerializedName("Brand_logo_name")
	@Expose
	public String avatar;
	@Expose
	public String content;
	@Expose
	public ArrayList<ImageInfoModel>  pic;
	/**
	 * The lower-case JSON key createtime maps to createTime.
	 */
	@SerializedName("createtime")
	@Expose
	public String createTime;
	@Expose
	public String cityCode;
	@Expose
	public String praise;
	/**
	 * Logs only id, userName, avatar, content, createTime and praise.
	 */
	@Override
	public String toString() {
		return "CirclePostModel [id=" + id + ", userName=" + userName + ", avatar=" + avatar + ", content=" + content
				+ ", createTime=" + createTime + ", praise=" + praise + "]";
	}
	
}
