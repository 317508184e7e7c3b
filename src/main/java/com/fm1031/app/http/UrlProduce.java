package com.fm1031.app.http;

/**
 * URL building under the package name some screens import; the one implementation is
 * {@link com.telbefen.app.http.UrlProduce} (getUrl(String, HashMap) is inherited).
 */
public class UrlProduce extends com.telbefen.app.http.UrlProduce {
}
