/*
 * Describes one queued voice clip: its file sits in the voice directory under the MD5 of its name,
 * and isLasting keeps that file after playback.
 */
package com.telbefen.app.audio;

import com.telbefen.app.im.util.MD5;
import com.telbefen.app.im.view.FileUtil;

public class AudioModel {
	public String name;

	public int type;

	/**
	 * 是否需要保存
	 */
	public boolean isLasting;

	public static final int TYPE_DEFAULT = 0;

	public static final int TYPE_VOICEKEY = 1;

	public String getRealPath() {
		return FileUtil.IM_VOICE_DIR + "/" + MD5.getMD5Str(name);
	}
}
