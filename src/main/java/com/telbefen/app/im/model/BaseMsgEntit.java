/*
 * Holds a chat message's JSON body: key, length, content type ic, and width and height. It is
 * turned to JSON and parsed back through GsonUtil, and the image, voice and chat packet classes
 * parse the same shape.
 */
package com.telbefen.app.im.model;

import android.net.Uri;

import com.fm1031.app.util.GsonUtil;
import com.google.gson.annotations.Expose;

public class BaseMsgEntit {
	@Expose
	public String key;
	@Expose
	public int len;
	public Uri voiceUri;
	public String imagePath;
	@Expose
	/**
	 * content type: 2 image, 3 voice, otherwise text
	 */
	public int ic;

	@Expose
	public float w;
	@Expose
	public float h;

	public BaseMsgEntit(String key, int len, Uri voiceUri) {
		this.key = key;
		this.len = len;
		this.voiceUri = voiceUri;
	}

	public BaseMsgEntit(String imgPath) {
		this.imagePath = imgPath;
	}

	public String toJson() {
		return GsonUtil.objectToJson(this);
	}

    /**
     * An instance method that never reads this object's fields. It only parses json into a new
     * BaseMsgEntit.
     */
    public BaseMsgEntit fromJson(String json){
		return (BaseMsgEntit)GsonUtil.json2Object(json, BaseMsgEntit.class);
	}

}
