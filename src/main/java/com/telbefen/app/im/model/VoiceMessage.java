/*
 * Wraps a voice chat message. Its JSON body is parsed into a BaseMsgEntit; len gives the clip
 * length, and key builds the playback address and feeds the upload data.
 */
package com.telbefen.app.im.model;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.MessageTag;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;

import java.io.Serializable;

@SuppressWarnings("serial")
@MessageTag(value = "message_category_voice", flag = 3)
public class VoiceMessage extends RongIMClient.MessageContent implements Serializable {
	public static final String TAG = "VoiceMessage";
    private BaseMsgEntit bme;
	private RongIMClient.Message message;

	private String playPath;

	protected VoiceMessage() {
	}

	public VoiceMessage(String data, RongIMClient.Message message) {
		Log.e(TAG, "---" + data);

        bme = (BaseMsgEntit)GsonUtil.json2Object(data, BaseMsgEntit.class);
		this.message = message;
	}

	/**
	 * Missing or non-positive lengths come back as 0; for example, len -1 gives 0.
	 */
	public int getDuration() {
		Log.e(TAG, "-------length" + (bme != null ? bme.len : 0));
		if (bme != null && bme.len > 0) {
			return bme.len;
		}
		return 0;
	}

	/**
	 * Checks the key with emptyAll rather than empty. It returns null when there is no parsed body
	 * or the key is empty, and otherwise the media server address with the key as the id
	 * parameter.
	 */
	public String getPlayPath() {
		if (bme != null && !StringUtil.emptyAll(bme.key)) {
			return "http://media.example/get.php?id=" + bme.key;
		}

		return null;
	}

	/**
	 * This is gated on len, not on key. A body with a key but len 0 gives null here, while
	 * getPlayPath still builds an address.
	 */
	public String getKey(){
		if (bme != null && bme.len > 0) {
			return bme.key;
		}
		return null;
	}

	/**
	 * Needs a parsed body, because bme is dereferenced without a check.
	 */
	public String getVoiceUploadData() {
		return bme.toJson();
	}

	@Override
	public byte[] encode() {
		return null;
	}
}
