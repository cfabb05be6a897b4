/*
 * Adds swipe-to-close to BaseActivity by watching raw touch events before any view sees them. A
 * gesture counts only if it starts in the left edge strip and is released far enough to the right
 * and mostly horizontal; then back() runs and the release is consumed.
 */
package com.MIRIVO.sphhd;

import android.os.Bundle;
import android.view.MotionEvent;

import com.MIRIVO.sphhd.constant.KeyConstant;
import com.MIRIVO.sphhd.util.Util;

/**
 * 可右滑返回的页面：从屏幕左边缘向右滑过屏宽的1/4即返回。
 * Intent中key_touchback为false时关闭此功能
 */
public abstract class BaseTouchBackActivity extends BaseActivity {
	/** 左边缘的宽度（dp），只有从这里开始的滑动才算返回，不影响ViewPager等 */
	private static final int EDGE_DP = 24;
	private boolean isCanTouchBack = true;
	private boolean isEdgeDown = false;
	private float downX, downY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the flag is already set when the subclass hooks run.
		isCanTouchBack = getIntent().getBooleanExtra(KeyConstant.KEY_ISCANTB, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isCanTouchBack) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Only a press inside the edge strip (24 dp converted to pixels) arms the gesture;
				// move events are never inspected, only the down and up points.
				isEdgeDown = downX < Util.dip2px(this, EDGE_DP);
				break;
			case MotionEvent.ACTION_UP:
				if (isEdgeDown) {
					isEdgeDown = false;
					float dx = ev.getX() - downX;
					float dy = Math.abs(ev.getY() - downY);
					// Example: with a width of 1080 the finger must end more than 270 right of
					// where it started and drift vertically less than half that distance, so 300
					// right and 100 down closes while 300 right and 160 down does not.
					if (dx > Util.getwidth(this) / 4 && dy < dx / 2) {
						back();
						// Returning true keeps the release from reaching child views, so no click
						// fires under the finger.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture disarms, so a later up event can't close the page.
				isEdgeDown = false;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
