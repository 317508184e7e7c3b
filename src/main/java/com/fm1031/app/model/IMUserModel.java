package com.fm1031.app.model;

/**
 * Chat partner's card as /v32/User/InfoIM returns it: user id, display name and avatar media
 * key, used for the chat title, the avatars of the other side and the message list rows.
 */
public class IMUserModel {

	/** The user's id (the chat row of this user in the message list has it as id). */
	public int uid;

	/**
	 * Name shown as the chat title and in the message list row.
	 */
	public String userName;

	/** Media key of the avatar (shown through get.php?id=). */
	public String userIcon;

	/**
	 * Prints all three fields.
	 */
	@Override
	public String toString() {
		return "IMUserModel [uid=" + uid + ", userName=" + userName + ", userIcon=" + userIcon + "]";
	}
}
