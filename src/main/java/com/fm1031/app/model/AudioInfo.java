/*
 * Gson-mapped voice clip reference: a key and a length, both kept as text.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AudioInfo implements Serializable {
	@Expose
	public String voiceKey;
	@Expose
	public String voiceLen;

	@Override
	public String toString() {
		return "AudioInfo [voiceKey=" + voiceKey + ", voiceLen=" + voiceLen + "]";
	}
}
