package com.telbefen.app.im.base;

import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.TextMessage;
import com.telbefen.app.im.model.VoiceMessage;

/**
 * Message model of the app's own IM layer (not the RongCloud SDK, whose names it keeps): the chat
 * message with its ids, times, direction and send/receive states, the content base class and the
 * enums the chat screen and the socket manager use.
 */
public class RongIMClient {

	/** objectName of a text message (also the category UIMessage reports). */
	public static final String OBJECT_NAME_TEXT = "message_category_text";
	/** objectName of an image message. */
	public static final String OBJECT_NAME_IMAGE = "message_category_image";
	/** objectName of a voice message. */
	public static final String OBJECT_NAME_VOICE = "message_category_voice";

	/**
	 * Direction of a message: SEND = written by the current user, RECEIVE = from the other side.
	 */
	public enum MessageDirection {
		/**
		 * setValue maps these numbers back, so they must stay stable.
		 */
		SEND(1), RECEIVE(2);

		private int value;

		MessageDirection(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps 1 to SEND and 2 to RECEIVE; any other value gives null.
		 */
		public static MessageDirection setValue(int code) {
			for (MessageDirection d : values()) {
				if (d.value == code) {
					return d;
				}
			}
			// Callers must handle null for any code other than 1 or 2.
			return null;
		}
	}

	/**
	 * Sending state of an own message: bubble with progress, acknowledged by the server, or failed.
	 */
	public enum SentStatus {
		SENDING, SENT, FAILED
	}

	/**
	 * Receive state of a message as bit flags: 1 = read, 2 = listened (voice played). A message
	 * arriving live is created with flag 1, one loaded from history with flag 2.
	 */
	public static class ReceivedStatus {
		/**
		 * Flags combine; 3 means read and listened.
		 */
		public static final int FLAG_READ = 0x1;
		public static final int FLAG_LISTENED = 0x2;

		private int flag;
		private int id;

		public ReceivedStatus(int flag, int id) {
			this.flag = flag;
			this.id = id;
		}

		public int getFlag() {
			return flag;
		}

		public int getId() {
			return id;
		}

		public boolean isRead() {
			return (flag & FLAG_READ) == FLAG_READ;
		}

		public boolean isListened() {
			return (flag & FLAG_LISTENED) == FLAG_LISTENED;
		}

		public void setListened() {
			// Only sets the bit, never clears it, so calling it again changes nothing.
			flag = flag | FLAG_LISTENED;
		}
	}

	/**
	 * Content of a message (text, image or voice). encode gives the bytes of the content or null
	 * when the content is carried as its raw string.
	 */
	public abstract static class MessageContent {

		protected MessageContent() {
		}

		/**
		 * May return null; see the class comment.
		 */
		public abstract byte[] encode();
	}

	/**
	 * One chat message. The raw content string is kept as it came (text, or the JSON of a media
	 * message) and the content object is built from it by the objectName, so setObjectName must be
	 * called before setContent.
	 */
	public static class Message {
		private int messageId;
		private int seq;
		private String objectName;
		private String senderUserId;
		private String targetId;
		private String targetIcon;
		/**
		 * Epoch milliseconds; the time header formats it with new Date.
		 */
		private long sentTime;
		private long receivedTime;
		private SentStatus sentStatus;
		private ReceivedStatus receivedStatus;
		private MessageDirection messageDirection;
		private String contentStr;
		private MessageContent content;

		public int getMessageId() {
			return messageId;
		}

		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		public int getSeq() {
			return seq;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public String getObjectName() {
			return objectName;
		}

		public void setObjectName(String objectName) {
			this.objectName = objectName;
		}

		public String getSenderUserId() {
			return senderUserId;
		}

		public void setSenderUserId(String senderUserId) {
			this.senderUserId = senderUserId;
		}

		public String getTargetId() {
			return targetId;
		}

		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}

		public String getTargetIcon() {
			return targetIcon;
		}

		public void setTargetIcon(String targetIcon) {
			this.targetIcon = targetIcon;
		}

		public long getSentTime() {
			return sentTime;
		}

		public void setSentTime(long sentTime) {
			this.sentTime = sentTime;
		}

		public long getReceivedTime() {
			return receivedTime;
		}

		public void setReceivedTime(long receivedTime) {
			this.receivedTime = receivedTime;
		}

		public SentStatus getSentStatus() {
			return sentStatus;
		}

		public void setSentStatus(SentStatus sentStatus) {
			this.sentStatus = sentStatus;
		}

		public ReceivedStatus getReceivedStatus() {
			return receivedStatus;
		}

		public void setReceivedStatus(ReceivedStatus receivedStatus) {
			this.receivedStatus = receivedStatus;
		}

		public MessageDirection getMessageDirection() {
			return messageDirection;
		}

		public void setMessageDirection(MessageDirection messageDirection) {
			this.messageDirection = messageDirection;
		}

		public MessageContent getContent() {
			return content;
		}

		/**
		 * Keeps the raw string and builds the content for the current objectName: image and voice
		 * parse the JSON payload, anything else is text.
		 */
		public void setContent(String str) {
			// objectName is read at this moment only. Changing it later does not rebuild the
			// content.
			this.contentStr = str;
			if (OBJECT_NAME_IMAGE.equals(objectName)) {
				content = new ImageMessage(str, this);
			} else if (OBJECT_NAME_VOICE.equals(objectName)) {
				content = new VoiceMessage(str, this);
			} else {
				// A null or unknown objectName yields a TextMessage.
				content = new TextMessage(str, this);
			}
		}

		/**
		 * The raw content string as sent or received (text, or the media JSON).
		 */
		public String getCopyContentStr() {
			return contentStr;
		}

		@Override
		public String toString() {
			// Includes the raw content string, so the printed text carries the message body.
			return "Message [messageId=" + messageId + ", seq=" + seq + ", objectName=" + objectName
					+ ", senderUserId=" + senderUserId + ", targetId=" + targetId + ", sentTime="
					+ sentTime + ", sentStatus=" + sentStatus + ", direction=" + getMessageDirection()
					+ ", content=" + contentStr + "]";
		}
	}
}
