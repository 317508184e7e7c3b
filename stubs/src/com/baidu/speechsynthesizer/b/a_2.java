package com.baidu.speechsynthesizer.b;

import com.baidu.speechsynthesizer.d.b;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu speech-synthesizer SDK's queue of synthesizer listeners (obfuscated name
 * kept as the player refers to it): passes the player's events to every registered listener.
 */
public class a_2 {

	/** What a player tells about its playback. */
	public interface Listener {
		void onSpeechStart(b player);

		void onError(b player, int errorCode);

		/** Paused by the user, or waiting for more audio data. */
		void onSpeechPause(b player);

		/** Playing again after a pause or a wait. */
		void onSpeechResume(b player);

		void onSpeechFinish(b player);
	}

	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	public void add(Listener listener) {
		listeners.addIfAbsent(listener);
	}

	/** Playback of the first chunk starts. */
	public void a(b player) {
		for (Listener l : listeners) {
			l.onSpeechStart(player);
		}
	}

	public void a(b player, int errorCode) {
		for (Listener l : listeners) {
			l.onError(player, errorCode);
		}
	}

	public void b(b player) {
		for (Listener l : listeners) {
			l.onSpeechPause(player);
		}
	}

	public void c(b player) {
		for (Listener l : listeners) {
			l.onSpeechResume(player);
		}
	}

	public void d(b player) {
		for (Listener l : listeners) {
			l.onSpeechFinish(player);
		}
	}
}
