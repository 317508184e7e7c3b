package com.baidu.speechsynthesizer.utility;

/**
 * Stand-in for the Baidu speech-synthesizer SDK's audio utility (obfuscated name kept as the
 * player refers to it): a(pcm) wraps raw 16 kHz, 16-bit, mono PCM in a WAV (RIFF) header.
 */
public class a_2 {

	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	private a_2() {
	}

	public static byte[] a(byte[] pcm) {
		int dataLen = pcm.length;
		int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		byte[] wav = new byte[44 + dataLen];
		putAscii(wav, 0, "RIFF");
		putInt(wav, 4, 36 + dataLen);
		putAscii(wav, 8, "WAVE");
		putAscii(wav, 12, "fmt ");
		putInt(wav, 16, 16);
		putShort(wav, 20, 1);
		putShort(wav, 22, CHANNELS);
		putInt(wav, 24, SAMPLE_RATE);
		putInt(wav, 28, byteRate);
		putShort(wav, 32, CHANNELS * BITS / 8);
		putShort(wav, 34, BITS);
		putAscii(wav, 36, "data");
		putInt(wav, 40, dataLen);
		System.arraycopy(pcm, 0, wav, 44, dataLen);
		return wav;
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int k = 0; k < s.length(); k++) {
			b[off + k] = (byte) s.charAt(k);
		}
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
