/*
 * Wraps an image chat message. The JSON body is parsed into a BaseMsgEntit whose key serves as the
 * image path, and it is kept with the RongIMClient message it came with. encode yields null rather
 * than bytes.
 */
package com.telbefen.app.im.model;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.MessageTag;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;

@SuppressWarnings("serial")
@MessageTag(value = "message_category_image", flag = 3)
public class ImageMessage extends RongIMClient.MessageContent {
	private RongIMClient.Message message;

    private String localImageUri;
    private BaseMsgEntit bme ;

	protected ImageMessage() {
	}

	public ImageMessage(String msg, RongIMClient.Message message) {
        Log.e("--------ImageView----"," path is: "+msg.toString());
		this.message = message;
        bme = (BaseMsgEntit)GsonUtil.json2Object(msg, BaseMsgEntit.class);
	}

	/**
	 * Prefers localImageUri when it is non-empty, then the parsed key. It returns null when
	 * neither is set.
	 */
	public String getImgPath() {
		if (!StringUtil.empty(localImageUri)) {
			return localImageUri;
		} else if (bme != null && !StringUtil.empty(bme.key)) {
			return bme.key;
		}
		return null;
	}

	/**
	 * Unlike getImgPath, this ignores localImageUri and returns only the parsed key.
	 */
	public String getRealImgPath() {
		if (bme != null && !StringUtil.empty(bme.key)) {
			return bme.key;
		}
		return null;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	/**
	 * Needs a body that parsed to a non-null entity, because bme is used without a null check.
	 */
	public String getImageUploadStr() {
		return bme.toJson();
	}

}
