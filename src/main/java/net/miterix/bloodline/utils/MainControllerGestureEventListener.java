/*
 * Callback contract for swipe, tap and scroll gestures. onScroll receives both events' coordinates
 * plus the scroll distances.
 */
package net.miterix.bloodline.utils;

import java.util.EventListener;

public interface MainControllerGestureEventListener extends EventListener {
	   public void onSwipeBottom();
	   public void onSwipeRight();
	   public void onSwipeLeft();
	   public void onSwipeTop();
	   public void tapUp();
	   public void onScroll (float e1X,float e1Y, float e2X, float e2Y,float distX, float distY);
	}
