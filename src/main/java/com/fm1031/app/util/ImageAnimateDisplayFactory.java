package com.fm1031.app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Image loading listeners for Universal Image Loader. Type 1 (TYPE_FADE_IN_FIRST) fades an image
 * in the first time its URI is shown; later displays of the same URI appear at once. It is the
 * only kind, so every type gets the one shared listener.
 */
public class ImageAnimateDisplayFactory {

	public static final int TYPE_FADE_IN_FIRST = 1;

	private static final int FADE_IN_MS = 500;

	private static ImageLoadingListener animateFirstListener;

	/**
	 * type is not looked at: every caller shares the one listener and therefore one set of already
	 * shown URIs.
	 */
	public static synchronized ImageLoadingListener getInstance(int type) {
		if (animateFirstListener == null) {
			animateFirstListener = new AnimateFirstDisplayListener();
		}
		return animateFirstListener;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/** URIs already shown once in this run. */
		private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				// add returns false for a URI already shown, so scrolling back to a picture does
				// not fade it in again.
				boolean firstDisplay = displayedImages.add(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, FADE_IN_MS);
				}
			}
		}
	}
}
