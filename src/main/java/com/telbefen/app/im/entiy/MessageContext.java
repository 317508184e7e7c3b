package com.telbefen.app.im.entiy;

import android.content.Context;

import com.telbefen.app.im.view.IVoiceHandler;

/**
 * What the chat list's item views need from their screen: the context to inflate and start
 * screens with, and the voice handler that plays voice messages (its current uri tells a voice
 * row whether it is the one playing).
 */
public class MessageContext {

	private Context context;
	private IVoiceHandler voiceHandler;

	public MessageContext(Context context, IVoiceHandler voiceHandler) {
		this.context = context;
		this.voiceHandler = voiceHandler;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * May be null; voice rows then never show as playing.
	 */
	public IVoiceHandler getVoiceHandler() {
		return voiceHandler;
	}
}
