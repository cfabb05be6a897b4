/*
 * Passes each size change to an optional listener after the normal handling, so a listener can
 * compare h with oldh to tell a shrinking layout from a growing one.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Root layout that reports size changes (the soft keyboard showing or hiding). */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes are simply not reported.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
