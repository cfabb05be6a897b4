package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView for use inside a ScrollView: it is as tall as all its rows. */
public class NestGridView extends GridView {

	public NestGridView(Context context) {
		super(context);
	}

	public NestGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
