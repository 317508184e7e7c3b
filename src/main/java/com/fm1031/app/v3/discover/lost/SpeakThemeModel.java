/*
 * Gson-bound post record carrying the author's profile fields, time, content, status and a list of
 * attached images. Every field is marked @Expose and the class is Serializable, so it can travel
 * in an Intent.
 */
package com.fm1031.app.v3.discover.lost;

import com.fm1031.app.model.ImageInfoModel;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子
 */
public class SpeakThemeModel implements Serializable {
	public static final long serialVersionUID = 1L;

	@Expose
	public int id;
	
	@Expose
	public String avatar;
	
	@Expose
	public int sex;
	
	@Expose
	public String userName;
	
	@Expose
	public String mobile;
	
	@Expose
	public String createtime;
	
	@Expose
	public String carNo;

	@Expose
	public int questionId;
	
	@Expose
	public String street;
	
	/**
	 * 内容
	 */
	@Expose
	public String content;
	
	@Expose
	public int status;

	@Expose
	public int userId;
	
	@Expose
	public ArrayList<ImageInfoModel> pic;


	}
