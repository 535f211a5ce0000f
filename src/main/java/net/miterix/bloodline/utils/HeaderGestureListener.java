/*
 * Sorts touch gestures into taps, scrolls and four-way swipes and passes each one on to a
 * MainControllerGestureEventListener. GestureDetector calls these methods. onDown returns true so
 * the detector keeps following the gesture; a false there would stop the later scroll and fling
 * callbacks.
 */
package net.miterix.bloodline.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

// Turns the header's gestures into MainControllerGestureEventListener calls
public class HeaderGestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Raw pixels and pixels per second, not scaled by screen density.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private final MainControllerGestureEventListener listener;

	public HeaderGestureListener(MainControllerGestureEventListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		listener.tapUp();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 can be null when the detector missed the down event; with no start point the gesture
		// is left unhandled.
		if (e1 == null) {
			return false;
		}
		listener.onScroll(e1.getX(), e1.getY(), e2.getX(), e2.getY(), distanceX, distanceY);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// The larger displacement picks the axis. A fling moving 80 px right and 30 px down is
		// horizontal, passes the 50 px and 100 px/s limits along x only if its x speed is high
		// enough, and then calls onSwipeRight.
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY) {
				return false;
			}
			if (dx > 0) {
				listener.onSwipeRight();
			} else {
				listener.onSwipeLeft();
			}
		} else {
			if (Math.abs(dy) < SWIPE_MIN_DISTANCE || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
				return false;
			}
			if (dy > 0) {
				listener.onSwipeBottom();
			} else {
				listener.onSwipeTop();
			}
		}
		return true;
	}
}
