package com.fm1031.app.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Ready-made intents: the dialer with a number filled in (the user still taps call).
 */
public class IntentFactory {

	public static Intent getDialIntent(String tel) {
		String number = tel == null ? "" : tel.trim();
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
	}
}
