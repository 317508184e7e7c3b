package com.fm1031.app.pay;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Alipay payment screen of the app. Payments go through {@link Pay}; this screen is never started
 * and is used only for its trade number maker, which names a new order (time to the second and
 * five random digits, 15 digits in all).
 */
public class ALiPayActivity extends Activity {

	private static final Random RANDOM = new Random();

	/** A new merchant trade number (商户交易流水号): MMddHHmmss followed by five random digits. */
	public static String getOutTradeNo() {
		// A new format per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		String key = format.format(new Date());
		synchronized (RANDOM) {
			// %05d zero-pads, so 42 gives 00042 and the number is always 10 time digits plus five;
			// Locale.US keeps these digits ASCII.
			key = key + String.format(Locale.US, "%05d", RANDOM.nextInt(100000));
		}
		return key;
	}
}
