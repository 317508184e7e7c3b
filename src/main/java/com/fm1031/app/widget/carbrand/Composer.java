/*
 * Pairs a series' display name with the code that identifies it.
 */
package com.fm1031.app.widget.carbrand;

public class Composer {
	public static final String TAG = Composer.class.getSimpleName();
	
	public String name;

	public String code;

	public Composer(String name, String code) {
		this.name = name;
		this.code = code;
	}
}
