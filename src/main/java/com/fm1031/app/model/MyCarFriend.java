package com.fm1031.app.model;

import com.fm1031.app.BaseApp;
import com.fm1031.app.util.UserUtil;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's public profile as /v32/User/UserInfoiPhone returns it (shown by CarFriendDetail):
 * avatar (Brand_logo_name), background, level, signature, circle, car model, car photos (pic),
 * voice introduction, latest question (content) and whether the viewer follows him (is_friend).
 */
public class MyCarFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Profile id; updateUser compares it with the signed-in user's id.
	 */
	@Expose
	public int id;
	/** Set by the screen to the id it asked for; the server does not send it. */
	public int userId;
	@Expose
	public String userName;
	/** 1 = male, 2 = female. */
	@Expose
	public int sex;
	/** Head image key shown for the user (his avatar, or a car photo when he has none). */
	@Expose
	public String Brand_logo_name;
	@Expose
	public String background;
	/** Four digits, one per level icon. */
	@Expose
	public String level;
	@Expose
	public String signature;
	@Expose
	public String circle;
	@Expose
	public int circleId;
	@Expose
	public String circleLogo;
	@Expose
	public String Brand_Series_type;
	/** Not 0 for a radio host (主播). */
	@Expose
	public int role;
	/** "1" when the viewer follows this user, "0" when not. */
	@Expose
	public String is_friend;
	/** Car photos. */
	@Expose
	public ArrayList<ImageInfoModel> pic;
	@Expose
	public AudioInfo audio;
	/** Text of the latest question. */
	@Expose
	public String content;
	@Expose
	public ArrayList<RecentlyActivity> activity;

	/**
	 * When this profile is the signed-in user's own, copies its public fields into MobileUser and
	 * saves the user in KV so every screen shows the server's current values.
	 */
	public void updateUser() {
		// Runs before the id check, which compares against MobileUser.
		UserUtil.initUser();
		MobileUser mobileUser = MobileUser.getInstance();
		// id 0 means no one is signed in; another user's profile must never overwrite the
		// signed-in user.
		if (mobileUser.id == 0 || mobileUser.id != id) {
			return;
		}
		// Only values the reply carries replace the cached ones; null strings and sex 0 count as
		// absent.
		if (userName != null) {
			mobileUser.userName = userName;
		}
		if (sex != 0) {
			// sex is an int here but a String in User: 2 becomes "2".
			mobileUser.sex = String.valueOf(sex);
		}
		if (Brand_logo_name != null) {
			mobileUser.Brand_logo_name = Brand_logo_name;
		}
		if (background != null) {
			mobileUser.background = background;
		}
		if (level != null) {
			mobileUser.level = level;
		}
		if (signature != null) {
			mobileUser.signature = signature;
		}
		if (Brand_Series_type != null) {
			mobileUser.Brand_Series_type = Brand_Series_type;
		}
		if (audio != null) {
			mobileUser.audio = audio;
		}
		// Saving needs the application object; without it only the in-memory user changes.
		if (BaseApp.mApp != null) {
			UserUtil.saveUserSerializableStr(mobileUser);
		}
	}

	/**
	 * Leaves activity out of the printout.
	 */
	@Override
	public String toString() {
		return "MyCarFriend [id=" + id + ", userId=" + userId + ", userName=" + userName
				+ ", sex=" + sex + ", Brand_logo_name=" + Brand_logo_name + ", background="
				+ background + ", level=" + level + ", signature=" + signature + ", circle="
				+ circle + ", circleId=" + circleId + ", circleLogo=" + circleLogo
				+ ", Brand_Series_type=" + Brand_Series_type + ", role=" + role + ", is_friend="
				+ is_friend + ", pic=" + pic + ", audio=" + audio + ", content=" + content + "]";
	}
}
