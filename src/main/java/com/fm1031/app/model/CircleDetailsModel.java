/*
 * Gson-mapped circle header: name, owner, member and post counts, picture, and a list of member
 * avatars. Each @SerializedName maps a snake_case JSON key to a camelCase field.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CircleDetailsModel {

	@Expose
	public String id;
	@Expose
	@SerializedName("circle_name")
	public String circleName;
	@Expose
	@SerializedName("circle_userName")
	public String circleUserName;
	@Expose
	@SerializedName("circle_user_count")
	public String circleUserCount;
	@Expose
	@SerializedName("circle_post_count")
	public String circlePostCount;
	@Expose
	@SerializedName("circle_pic")
	public String circlePic;
	
	/**
	 * One Avatar per member entry from the JSON list user_lists.
	 */
	@Expose
	@SerializedName("user_lists")
	public ArrayList<Avatar> userLists ;

	
	
	
	
	
}
