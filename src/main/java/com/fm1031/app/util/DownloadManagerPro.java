package com.fm1031.app.util;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the state of a system DownloadManager download by its id.
 */
public class DownloadManagerPro {

	private DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * 获取下载状态
	 * @return one of DownloadManager.STATUS_*, or -1 when the download is unknown
	 */
	public int getStatusById(long downloadId) {
		int status = -1;
		Cursor c = null;
		try {
			c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			// An id the manager no longer knows gives an empty cursor, and status stays -1.
			if (c != null && c.moveToFirst()) {
				status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			// The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
			if (c != null) {
				c.close();
			}
		}
		return status;
	}
}
