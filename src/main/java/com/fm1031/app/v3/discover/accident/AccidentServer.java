package com.fm1031.app.v3.discover.accident;

import com.fm1031.app.BaseApp;
import com.fm1031.app.util.StringUtil;

/**
 * Base address of the traffic police accident server (Accident.ashx), which every accident call
 * reads: the app's KV setting "accident_server_base" when set, else the server's fixed address.
 */
public class AccidentServer {

	/** KV key of the accident server's base address, e.g. "http://127.0.0.1:7011". */
	public static final String KV_KEY = "accident_server_base";
	public static final String DEFAULT_BASE = "http://203.0.113.10:7011";

	/** The base address without a trailing slash; the callers append "/Accident.ashx?...". */
	public static String base() {
		String base = null;
		if (BaseApp.mApp != null && BaseApp.mApp.kv != null) {
			// When the app or its KV is not ready, base stays null and the default is used.
			base = BaseApp.mApp.kv.getString(KV_KEY, DEFAULT_BASE);
		}
		// A blank or "null" setting also falls back to the default.
		if (StringUtil.emptyAll(base)) {
			return DEFAULT_BASE;
		}
		base = base.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base;
	}
}
