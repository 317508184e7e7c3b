/*
 * Stores instant-messaging voice clips and temporary images in folders on external storage, and
 * turns raw voice bytes into WAV data. Loading the class creates both folders. The voice write and
 * the existence check resolve file names against the voice folder. The WAV helper works only in
 * memory and does not touch the disk.
 */
package com.telbefen.app.im.view;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	// sd card path
	public static final String SDPATH = Environment
			.getExternalStorageDirectory() + File.separator;
	public static final String FILE_ROOT = SDPATH + "fm103";
	public static final String IM_VOICE_DIR = FILE_ROOT + "/im/voice";
	public static final String IM_IMAG_TEMP = FILE_ROOT + "/im/image";
	static {
		// Runs once when the class loads, so the static write method can rely on the folders
		// already being there; the results of mkdirs are not checked.
		File vfile = new File(IM_VOICE_DIR);
		if (!vfile.exists()) {
			vfile.mkdirs();
		}
		File ifile = new File(IM_IMAG_TEMP);
		if (!ifile.exists()) {
			ifile.mkdirs();
		}
	}

	public FileUtil() {
	}

	public boolean isVoiceFileExist(String path) {
		File f = new File(new File(IM_VOICE_DIR), path);
		return f.exists();
	}

	public static File writeVoiceToSDfromInput(String fileName,
			InputStream inputstream) {
		File file = new File(new File(IM_VOICE_DIR), fileName);
		OutputStream output = null;
		try {
			// If the file already exists it is kept and overwritten by the stream below; if it
			// cannot be created, the method returns null at once.
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}

		try {
			output = new FileOutputStream(file);
			// 读取文件内容
			byte[] buffer = new byte[1024];
			while (true) {
				int temp = inputstream.read(buffer);
				if (temp == -1) {
					break;
				}

				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (FileNotFoundException e) {
			file = null;
		} catch (IOException e) {
			file = null;
		} finally {
			// A failing close also turns the result into null, so callers get a File only when the
			// copy and the closes succeed.
			try {
				if (output != null) {
					output.close();
				}
				inputstream.close();
			} catch (IOException e) {
				file = null;
			}
		}
		return file;
	}

	/**
	 * Prepends a 44-byte WAV header (16 kHz, mono, 16-bit PCM) to the raw
	 * voice data.
	 */
	public static byte[] decodeBaiDu(byte[] mVoiceBuff) {
		// Null or empty input gives null rather than a header with no audio.
		if (mVoiceBuff == null || mVoiceBuff.length == 0) {
			return null;
		}
		byte[] out = null;
		long audioLen = mVoiceBuff.length;
		long totalAudioLen = audioLen + 44;
		long longSampleRate = 16000;
		int channels = 1;
		// Bytes per second: 16 bits × 16000 samples × 1 channel ÷ 8 = 32000.
		long byteRate = 16 * longSampleRate * channels / 8;
		
		byte pcm[] = new byte[44];
		
		pcm[0] = 'R'; 
		pcm[1] = 'I';
		pcm[2] = 'F';
		pcm[3] = 'F';
		// Multi-byte fields are written low byte first; for example, 1000 audio bytes give 1044 =
		// 0x414, stored as 0x14, 0x04, 0, 0.
		pcm[4] = (byte) (totalAudioLen & 0xff);
		pcm[5] = (byte) ((totalAudioLen >> 8) & 0xff);
		pcm[6] = (byte) ((totalAudioLen >> 16) & 0xff);
		pcm[7] = (byte) ((totalAudioLen >> 24) & 0xff);
		pcm[8] = 'W'; 
		pcm[9] = 'A';
		pcm[10] = 'V';
		pcm[11] = 'E';
		pcm[12] = 'f'; 
		pcm[13] = 'm';
		pcm[14] = 't';
		pcm[15] = ' ';
		// The format chunk is 16 bytes long; format code 1 means PCM.
		pcm[16] = 16; 
		pcm[17] = 0;
		pcm[18] = 0;
		pcm[19] = 0;
		pcm[20] = 1; 
		pcm[21] = 0;
		pcm[22] = (byte) channels;
		pcm[23] = 0;
		pcm[24] = (byte) (longSampleRate & 0xff);
		pcm[25] = (byte) ((longSampleRate >> 8) & 0xff);
		pcm[26] = (byte) ((longSampleRate >> 16) & 0xff);
		pcm[27] = (byte) ((longSampleRate >> 24) & 0xff);
		pcm[28] = (byte) (byteRate & 0xff);
		pcm[29] = (byte) ((byteRate >> 8) & 0xff);
		pcm[30] = (byte) ((byteRate >> 16) & 0xff);
		pcm[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align is 1 channel × 16 / 8 = 2 bytes per sample frame; byte 34 holds the bits per
		// sample.
		pcm[32] = (byte) (channels * 16 / 8); 
		pcm[33] = 0;
		pcm[34] = 16; 
		pcm[35] = 0;
		pcm[36] = 'd';
		pcm[37] = 'a';
		pcm[38] = 't';
		pcm[39] = 'a';
		// The data chunk size counts the raw audio alone, without the header.
		pcm[40] = (byte) (audioLen & 0xff);
		pcm[41] = (byte) ((audioLen >> 8) & 0xff);
		pcm[42] = (byte) ((audioLen >> 16) & 0xff);
		pcm[43] = (byte) ((audioLen >> 24) & 0xff);
		
		// The result is the header followed by the audio, so its length is the input length plus
		// 44.
		out = new byte[pcm.length + mVoiceBuff.length];
		System.arraycopy(pcm, 0, out, 0, pcm.length);
		System.arraycopy(mVoiceBuff, 0, out, pcm.length, mVoiceBuff.length);
		return out;
	}
}
