/*
 * After each scroll change, passes only the new horizontal offset to an IScrollChangeListener,
 * dropping the vertical and previous values. Setting a listener replaces the earlier one.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.MIRIVO.sphhd.listener.IScrollChangeListener;

/** HorizontalScrollView that reports its horizontal scroll offset; a null listener detaches. */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {
	private IScrollChangeListener listener;

	public ScrollListenerHorizontalScrollView(Context context) {
		super(context);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIScrollChangeListener(IScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// l is the new left offset in pixels, e.g. 120 after scrolling 120 px right from the
			// start.
			listener.ScrollChanged(l);
		}
	}
}
