/*
 * Passes only the new vertical offset t to an optional IScrollChangeListener after normal scroll
 * handling, e.g. 300 once the content has scrolled 300 px up.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.MIRIVO.sphhd.listener.IScrollChangeListener;

/** ScrollView that reports its vertical scroll offset on every scroll. */
public class TopScrollView extends ScrollView {
	private IScrollChangeListener listener;

	public TopScrollView(Context context) {
		super(context);
	}

	public TopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIScrollChangeListener(IScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Without a listener scrolling works as usual and nothing is reported.
		if (listener != null) {
			listener.ScrollChanged(t);
		}
	}
}
