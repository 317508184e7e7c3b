package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's SwipeRefreshLayout (newer than the support-v4 r7 on the class
 * path): holds one scrolling child (a list). Pulling down while the child is at its top shows a
 * thin strip at the top that grows with the pull; let go past the trigger distance (120 dp, or 60%
 * of the height if less), it turns into the refreshing bar (the scheme colours side by side) and
 * the listener's onRefresh runs. setRefreshing shows or hides the bar without calling the
 * listener.
 */
public class SwipeRefreshLayout extends FrameLayout {

	/** Told when the user pulled to refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DEFAULT_COLOR = Color.rgb(0x33, 0x99, 0xCC);

	private final Paint paint = new Paint();
	private final float density;
	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean refreshing;
	private int[] colors = { DEFAULT_COLOR };
	private float downY;
	private boolean pulling;
	private float pullProgress;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows (true) or hides the refreshing bar; the listener is not called. */
	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			pullProgress = 0;
			invalidate();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Colours of the refreshing bar, as colour resource ids (the older name of the call). */
	public void setColorScheme(int... colorResIds) {
		setColorSchemeResources(colorResIds);
	}

	/** Colours of the refreshing bar, as colour resource ids. */
	public void setColorSchemeResources(int... colorResIds) {
		int[] resolved = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			resolved[i] = getResources().getColor(colorResIds[i]);
		}
		colors = resolved.length > 0 ? resolved : new int[] { DEFAULT_COLOR };
		invalidate();
	}

	private View target() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean canChildScrollUp() {
		View child = target();
		return child != null && child.canScrollVertically(-1);
	}

	private float triggerDistance() {
		float max = 120 * density;
		return getHeight() > 0 ? Math.min(max, getHeight() * 0.6f) : max;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only one pointer is followed here; the library also handles a second finger going
			// down or up.
			if (ev.getY() - downY > touchSlop) {
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			pullProgress = Math.max(0f, Math.min(1f, (ev.getY() - downY) / triggerDistance()));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			boolean trigger = ev.getY() - downY >= triggerDistance();
			pulling = false;
			pullProgress = 0;
			if (trigger) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			pullProgress = 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float h = 4 * density;
		int w = getWidth();
		paint.setStyle(Paint.Style.FILL);
		if (refreshing) {
			// The bar is drawn still, colours side by side, while the library's refreshing
			// indicator animates.
			float seg = (float) w / colors.length;
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				canvas.drawRect(i * seg, 0, (i + 1) * seg, h, paint);
			}
		} else if (pullProgress > 0) {
			float half = w * pullProgress / 2f;
			paint.setColor(colors[0]);
			canvas.drawRect(w / 2f - half, 0, w / 2f + half, h, paint);
		}
	}
}
