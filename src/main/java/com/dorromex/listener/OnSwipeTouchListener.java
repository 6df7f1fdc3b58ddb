/*
 * Passes every touch event to a GestureDetector and turns a fling into a call to onSwipeRight or
 * onSwipeLeft, both empty here and meant to be overridden by subclasses.
 */
package com.dorromex.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/** Calls onSwipeLeft or onSwipeRight when a touch flings across the view. */
public class OnSwipeTouchListener implements OnTouchListener {

	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event makes onTouch claim the gesture, so the view keeps
			// receiving the moves that make up a fling.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// e1 can be null when the detector saw no down event, which leaves no start point to
			// measure from.
			if (e1 == null)
				return false;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// A fling counts only when it is more horizontal than vertical, spans at least 100 px
			// sideways, and moves at least 100 px per second sideways. For example, dx 150 and dy
			// 40 at 800 px/s to the right calls onSwipeRight, while dx 90 is ignored.
			if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
				return false;
			if (dx > 0)
				onSwipeRight();
			else
				onSwipeLeft();
			return true;
		}
	});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
