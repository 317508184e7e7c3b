package com.amap.api.maps.offlinemap;

/**
 * Stand-in for the AMap map SDK's OfflineMapStatus: the states of a city's offline map.
 */
public final class OfflineMapStatus {

	/** The download failed. */
	public static final int ERROR = -1;
	/** Downloading; the complete code tells the percentage. */
	public static final int LOADING = 0;
	/** Downloaded, being unpacked. */
	public static final int UNZIP = 1;
	/** Queued behind another city's download. */
	public static final int WAITING = 2;
	/** Download paused. */
	public static final int PAUSE = 3;
	/** Downloaded and ready. */
	public static final int SUCCESS = 4;
	/** Not downloaded (never started, or removed). */
	public static final int STOP = 5;

	private OfflineMapStatus() {
	}
}
