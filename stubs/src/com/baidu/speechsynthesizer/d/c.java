package com.baidu.speechsynthesizer.d;

import java.util.LinkedList;

/**
 * Stand-in for the Baidu speech-synthesizer SDK's queue of synthesized audio chunks (obfuscated
 * name kept as the player refers to it). The synthesizing side offers chunks and finally calls
 * finish(); the player asks whether a chunk is there (d), takes it (e) and whether all data has
 * arrived (c).
 */
public class c {

	private final LinkedList<byte[]> chunks = new LinkedList<byte[]>();
	private boolean finished;

	public synchronized void offer(byte[] chunk) {
		chunks.add(chunk);
	}

	/** No more chunks will come. */
	public synchronized void finish() {
		finished = true;
	}

	/** True once finish() was called. */
	public synchronized boolean c() {
		return finished;
	}

	/** True when a chunk is waiting, or all data has arrived (then e() gives an empty last chunk). */
	public synchronized boolean d() {
		return !chunks.isEmpty() || finished;
	}

	/** The next chunk; an empty one when none is left. */
	public synchronized byte[] e() {
		return chunks.isEmpty() ? new byte[0] : chunks.removeFirst();
	}
}
