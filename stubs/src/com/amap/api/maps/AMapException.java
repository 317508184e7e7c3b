package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's AMapException: an error of the map services, with an error code
 * (0 means no error; AMapLocation.getAMapException() carries 0 for a good fix).
 */
public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AMapException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
