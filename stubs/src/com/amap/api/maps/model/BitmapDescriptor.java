package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the AMap map SDK's BitmapDescriptor: the image of a marker. It is made from a
 * drawable resource and decoded the first time the map draws it.
 */
public final class BitmapDescriptor {

	private final int resourceId;
	private Bitmap bitmap;
	private boolean decoded;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The decoded image, or null when the resource cannot be decoded as a bitmap (the map then
	 * draws a plain pin).
	 */
	public Bitmap getBitmap(Context context) {
		if (!decoded && context != null) {
			decoded = true;
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
			} catch (RuntimeException e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
}
