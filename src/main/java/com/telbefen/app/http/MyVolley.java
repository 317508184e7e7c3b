/*
 * Distinct integer tags for usual, fragment and download request types.
 */
package com.telbefen.app.http;

public class MyVolley {

	public final static int USUAL_TYPE = 0x3E9;

	public final static int FRAGMENT_TYPE = 0x3EA;

	public final static int DOWNLOAD_TYPE = 0x3EB;
}
