package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher: makes an ImageView's picture zoomable. The picture
 * is shown whole and centred (turned by the rotation), then scaled by the zoom factor around the
 * view's centre and moved by drags, all through the image matrix. A double tap switches the zoom
 * between 1x and 2x; a drag moves a zoomed picture, never past its edges; a tap (or a click on the
 * view) goes to the view-tap listener. Every new matrix is told to the matrix listener as the
 * rectangle the picture fills on the view.
 */
public class PhotoViewAttacher {

	/**
	 * This stub knows only 1x and 2x and has no pinch zoom, unlike the library, whose double tap
	 * steps through min, mid and max scales and which also zooms on pinch.
	 */
	private static final float MAX_ZOOM = 2f;

	/** Hears the rectangle the picture fills after each change. */
	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	/** Hears a tap on the view, with its position on the view. */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final GestureDetector gestures;
	private final Matrix matrix = new Matrix();
	private OnMatrixChangedListener matrixListener;
	private OnViewTapListener viewTapListener;
	private float rotation;
	private float zoom = 1f;
	private float dx;
	private float dy;
	private float tapX = -1;
	private float tapY = -1;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		gestures = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tapX = e.getX();
				tapY = e.getY();
				PhotoViewAttacher.this.imageView.performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom = zoom > 1f ? 1f : MAX_ZOOM;
				dx = 0;
				dy = 0;
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (zoom <= 1f) {
					return false;
				}
				dx -= distanceX;
				dy -= distanceY;
				apply();
				return true;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestures.onTouchEvent(event);
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float x = tapX >= 0 ? tapX : v.getWidth() / 2f;
				float y = tapY >= 0 ? tapY : v.getHeight() / 2f;
				tapX = -1;
				tapY = -1;
				if (viewTapListener != null) {
					viewTapListener.onViewTap(v, x, y);
				}
			}
		});
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom) {
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					apply();
				}
			}
		});
		apply();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		matrixListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/** Turns the picture to the given angle in degrees (clockwise). */
	public void setPhotoViewRotation(float degrees) {
		rotation = degrees % 360;
		apply();
	}

	/** Whether there is a picture to zoom. */
	public boolean canZoom() {
		// The library's canZoom reports whether zooming is enabled, not whether a drawable is set.
		return imageView.getDrawable() != null;
	}

	/** Fits the (new) picture again, back to zoom 1x. */
	public void update() {
		zoom = 1f;
		dx = 0;
		dy = 0;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		apply();
	}

	private void apply() {
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.reset();
		matrix.postRotate(rotation, bounds.centerX(), bounds.centerY());
		RectF turned = new RectF();
		matrix.mapRect(turned, bounds);
		float fit = Math.min(vw / turned.width(), vh / turned.height());
		matrix.postTranslate(-turned.left, -turned.top);
		matrix.postScale(fit, fit);
		matrix.postTranslate((vw - turned.width() * fit) / 2f, (vh - turned.height() * fit) / 2f);
		matrix.postScale(zoom, zoom, vw / 2f, vh / 2f);
		RectF shown = new RectF();
		matrix.mapRect(shown, bounds);
		dx = clampShift(dx, shown.left, shown.right, vw);
		dy = clampShift(dy, shown.top, shown.bottom, vh);
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);
		if (matrixListener != null) {
			RectF rect = new RectF();
			matrix.mapRect(rect, bounds);
			matrixListener.onMatrixChanged(rect);
		}
	}

	/** A shift that keeps the picture's edges from coming inside the view when it is larger. */
	private static float clampShift(float shift, float start, float end, int size) {
		if (end - start <= size) {
			return 0;
		}
		float min = size - end;
		float max = -start;
		return Math.max(min, Math.min(max, shift));
	}
}
