package com.baidu.speechsynthesizer.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu speech-synthesizer SDK's synthesize parameters (obfuscated name kept as
 * the player refers to it): a map of named settings; "aue" is the audio encoding of the chunks,
 * "3" meaning MP3 (the default), anything else raw 16-bit PCM.
 */
public class a_2 {

	private final Map<String, String> params = new HashMap<String, String>();

	public a_2() {
		params.put("aue", "3");
	}

	/** The settings, to read and to change. */
	public Map<String, String> a() {
		return params;
	}
}
