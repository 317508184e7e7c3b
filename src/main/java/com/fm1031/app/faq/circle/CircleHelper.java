/*
 * Holds a single static, mutable icon string shared through the class.
 */
package com.fm1031.app.faq.circle;

public class CircleHelper {
	public static String CIRCLE_ICON ="";
}
