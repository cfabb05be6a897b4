/*
 * Keeps the touch-down point and, on a move more horizontal than vertical, stops the parent from
 * intercepting so the list does not take the drag. A fling is replayed as one left or right d-pad
 * key press, so it steps a single item.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery inside a list header: a horizontal drag is kept from the parent list, and a fling moves
 * one item at a time.
 */
@SuppressWarnings("deprecation")
public class CanScrollGallery extends Gallery {
	private float mDownX, mDownY;

	public CanScrollGallery(Context context) {
		super(context);
	}

	public CanScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanScrollGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			// Both distances are measured from the down point, e.g. dx 30 and dy 10 keeps the
			// gesture in the gallery.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocity is a swipe to the right, which shows the previous item through
		// DPAD_LEFT.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
