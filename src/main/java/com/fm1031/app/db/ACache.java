package com.fm1031.app.db;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A small file cache under the app's cache dir ("ACache"): one file per key holding a String or a
 * serialized object, optionally with a lifetime in seconds. An expired entry reads as null and is
 * deleted; when the cache grows past its size or file count the oldest files go first.
 */
public class ACache {


	/**
	 * Default limits used by get(Context): 50,000,000 bytes and, with Integer.MAX_VALUE, no real
	 * file count limit.
	 */
	private static final long MAX_SIZE = 50 * 1000 * 1000L; // 50 MB
	private static final int MAX_COUNT = Integer.MAX_VALUE;

	/** Separates the "created-lifetime" header from the value. */
	private static final char SEPARATOR = ' ';

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * One instance per directory and limit pair, so callers with the same arguments share one
	 * object and its synchronized reads and writes. Different limits on the same directory give
	 * separate instances that share files but not locks.
	 */
	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File cacheDir;
	private final long sizeLimit;
	private final int countLimit;

	public static ACache get(Context ctx) {
		return get(ctx, MAX_SIZE, MAX_COUNT);
	}

	public static ACache get(Context ctx, long maxSize, int maxCount) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (mInstanceMap) {
			String key = dir.getAbsolutePath() + "_" + maxSize + "_" + maxCount;
			ACache cache = mInstanceMap.get(key);
			if (cache == null) {
				cache = new ACache(dir, maxSize, maxCount);
				mInstanceMap.put(key, cache);
			}
			return cache;
		}
	}

	private ACache(File cacheDir, long maxSize, int maxCount) {
		// Without its directory every later write would only print a stack trace, so construction
		// fails at once instead.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
		}
		this.cacheDir = cacheDir;
		this.sizeLimit = maxSize;
		this.countLimit = maxCount;
	}

	// ---------------- String ----------------

	public void put(String key, String value) {
		// A null value is stored as an empty body, so getAsString then returns "" rather than
		// null. header(0) means the entry never expires.
		writeBytes(key, header(0), value == null ? new byte[0] : value.getBytes(UTF8));
	}

	/** Stores the text for saveTime seconds. */
	public void put(String key, String value, int saveTime) {
		writeBytes(key, header(saveTime), value == null ? new byte[0] : value.getBytes(UTF8));
	}

	/** The text, or null when absent or expired. */
	public String getAsString(String key) {
		byte[] data = readValidBytes(key);
		return data == null ? null : new String(data, UTF8);
	}

	// ---------------- Serializable ----------------

	public void put(String key, Serializable value) {
		put(key, value, 0);
	}

	/** Stores the object for saveTime seconds (0 = no limit). */
	public void put(String key, Serializable value, int saveTime) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.flush();
			// The object is serialized into memory first, so a value that fails to serialize
			// leaves the existing file untouched.
			writeBytes(key, header(saveTime), baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(oos);
		}
	}

	/** The object, or null when absent, expired or unreadable. */
	public Object getAsObject(String key) {
		byte[] data = readValidBytes(key);
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(ois);
		}
	}

	// ---------------- files ----------------

	private File fileOf(String key) {
		// The file name is the key's hashCode, so keys with equal hash codes share one file and
		// the later put replaces the earlier one.
		return new File(cacheDir, key.hashCode() + "");
	}

	/** "created-lifetime " at the start of every file; lifetime 0 = no limit. */
	private static byte[] header(int saveTime) {
		// A negative saveTime is stored as 0, meaning no limit. Example: created at 1000 ms with
		// saveTime 60 gives "1000-60 ".
		String h = System.currentTimeMillis() + "-" + Math.max(0, saveTime) + SEPARATOR;
		return h.getBytes(UTF8);
	}

	private synchronized void writeBytes(String key, byte[] header, byte[] value) {
		File file = fileOf(key);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(header);
			out.write(value);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
		// Marks the file as newest so trim() deletes it last.
		file.setLastModified(System.currentTimeMillis());
		// Runs after every write and lists the whole directory each time.
		trim();
	}

	private synchronized byte[] readValidBytes(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		byte[] data;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
		// Data without a valid header gives 0: the whole file is returned as the value and never
		// expires.
		int start = headerLength(data);
		if (start > 0) {
			String h = new String(data, 0, start - 1, UTF8);
			int dash = h.indexOf('-');
			long created = Long.parseLong(h.substring(0, dash));
			long saveTime = Long.parseLong(h.substring(dash + 1));
			// The lifetime is in seconds: created 1000 ms with saveTime 60 expires once now passes
			// 1000 + 60 * 1000 = 61000.
			if (saveTime > 0 && System.currentTimeMillis() > created + saveTime * 1000) {
				file.delete();
				return null;
			}
		}
		return Arrays.copyOfRange(data, start, data.length);
	}

	/** Length of the "digits-digits " header at the start of data (with the separator), else 0. */
	private static int headerLength(byte[] data) {
		int i = 0;
		boolean dash = false;
		// A millisecond time, a dash, an int lifetime and the separator take at most 31 bytes, so
		// 40 is enough to find the header.
		int len = Math.min(data.length, 40);
		while (i < len) {
			byte b = data[i];
			if (b >= '0' && b <= '9') {
				i++;
			} else if (b == '-' && !dash && i > 0) {
				dash = true;
				i++;
			} else if (b == SEPARATOR && dash && data[i - 1] != '-') {
				return i + 1;
			} else {
				return 0;
			}
		}
		return 0;
	}

	/** Drops the oldest files while the cache is over its size or count. */
	private void trim() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= sizeLimit && files.length <= countLimit) {
			return;
		}
		// Sorting only happens when a limit is exceeded; oldest lastModified comes first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		int count = files.length;
		for (File f : files) {
			// Deletes until both limits hold. The file just written is newest and goes last,
			// though it is deleted too if it alone exceeds sizeLimit.
			if (total <= sizeLimit && count <= countLimit) {
				break;
			}
			total -= f.length();
			count--;
			f.delete();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
