/*
 * Moves an overlay by changing the shared window layout params and updating the window, and treats
 * a touch that never passes the touch slop as a click. Raw screen coordinates are used because the
 * view itself moves under the finger.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.MIRIVO.sphhd.util.WindowUtils;

/**
 * The debug overlay icon (WindowUtils). It can be dragged around the screen; a tap without a drag
 * is a click.
 */
public class FloatView extends ImageView {
	private float mStartX, mStartY;
	private int mParamX, mParamY;
	private boolean mMoved;
	private int mTouchSlop;

	public FloatView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WindowManager.LayoutParams params = WindowUtils.getWindowParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getRawX();
			mStartY = event.getRawY();
			mParamX = params.x;
			mParamY = params.y;
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mStartX;
			float dy = event.getRawY() - mStartY;
			// Once moved is set, each later move follows the finger even within the slop, so the
			// icon does not stick when dragged back near its start.
			if (mMoved || Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
				mMoved = true;
				params.x = mParamX + (int) dx;
				params.y = mParamY + (int) dy;
				((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
						.updateViewLayout(this, params);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			break;
		}
		return true;
	}
}
