package com.baidu.speechsynthesizer.d;

/**
 * Stand-in for the Baidu speech-synthesizer SDK's base of audio players (obfuscated names kept as
 * AudioPlayer refers to them): the data queue (a), the synthesize parameters (b), the listener
 * queue (c) and the playback flags: d started, e stopped by the user, f first chunk playing,
 * g paused, h waiting for data, i all data enqueued.
 */
public abstract class b {

	protected c a;
	protected com.baidu.speechsynthesizer.a.a_2 b;
	protected com.baidu.speechsynthesizer.b.a_2 c;
	protected boolean d;
	protected boolean e;
	protected boolean f;
	protected boolean g;
	protected boolean h;
	protected boolean i;

	protected b(com.baidu.speechsynthesizer.b.a_2 listenerQueue, com.baidu.speechsynthesizer.a.a_2 params,
			c dataQueue) {
		this.c = listenerQueue;
		this.b = params;
		this.a = dataQueue;
	}

	/** Sets the audio stream type of playback. */
	public abstract void a(int streamType);

	/** Starts playback, or resumes it when paused. */
	public abstract void a();

	/** Pauses playback. */
	public abstract void b();

	/** Stops playback. */
	public abstract void c();
}
