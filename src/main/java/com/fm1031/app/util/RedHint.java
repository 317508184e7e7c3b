package com.fm1031.app.util;

/**
 * The red badge flags of the app, filled by {@link RedHintHelper} from the RedHint/Index reply
 * and cleared as the user opens what they point at. One shared instance.
 */
public class RedHint {

	private static RedHint instance;

	/** Unread messages. */
	public int message;

	/** A new shake prize was won. */
	public boolean isShakeGoodsShow;

	/** A newer app version is available. */
	public boolean isUpdateShow;

	/** There are activities the user has not seen. */
	public boolean isActivityShow;

	/** There are goods/prizes of the user not yet looked at. */
	public boolean isMyGoodShow;

	/** There is an unread announcement. */
	public boolean isNoticeShow;

	/** There is news from the partner shops. */
	public boolean isBusinessShow;

	private RedHint() {
	}

	public static synchronized RedHint getInstance() {
		if (instance == null) {
			instance = new RedHint();
		}
		return instance;
	}

	/** Dot on the personal centre: messages, own goods or an update. */
	public boolean isMyShow() {
		return message > 0 || isMyGoodShow || isUpdateShow;
	}

	/** Dot on the discover tab: a new prize, activity, announcement or shop news. */
	public boolean isDiscoverShow() {
		return isShakeGoodsShow || isActivityShow || isNoticeShow || isBusinessShow;
	}

	@Override
	public String toString() {
		return "RedHint [message=" + message + ", isShakeGoodsShow=" + isShakeGoodsShow
				+ ", isUpdateShow=" + isUpdateShow + ", isActivityShow=" + isActivityShow
				+ ", isMyGoodShow=" + isMyGoodShow + ", isNoticeShow=" + isNoticeShow
				+ ", isBusinessShow=" + isBusinessShow + "]";
	}
}
