package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoView: the ImageView of a zoomable picture. In this app every
 * PhotoView gets its zoom, rotation and taps from a PhotoViewAttacher that the screen attaches to
 * it, so the view itself is a plain ImageView.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		// Unlike the library's PhotoView, this creates no attacher of its own, so the view alone
		// does not zoom.
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
