package com.fm1031.app.http;

/**
 * The common request parameters under the package name some screens import; the one
 * implementation is {@link com.telbefen.app.http.AHttpParams} (getInstance() is inherited).
 */
public class AHttpParams extends com.telbefen.app.http.AHttpParams {
}
