package com.MIRIVO.sphhd.widget.swipemenulv;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of SwipeMenuListView: the adapter's row view, with the menu laid out to its right.
 * The offset (0 .. menu width) moves both to the left, showing the menu.
 */
class SwipeMenuLayout extends ViewGroup {
	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mMenuWidth;
	private int mOffset;
	int position;

	SwipeMenuLayout(Context context, View contentView) {
		super(context);
		mContentView = contentView;
		mMenuView = new LinearLayout(context);
		addView(contentView);
		addView(mMenuView);
	}

	View getContentView() {
		return mContentView;
	}

	boolean hasMenu() {
		return mMenu != null;
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	/** Builds the buttons; a click on one is passed on with its index. */
	void setMenu(SwipeMenu menu, final OnClickListener itemClickListener) {
		mMenu = menu;
		mMenuWidth = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(item.getTitle());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			tv.setTextColor(item.getTitleColor());
			tv.setBackgroundDrawable(item.getBackground());
			tv.setTag(i);
			tv.setOnClickListener(itemClickListener);
			mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
					LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
	}

	int getMenuWidth() {
		return mMenuWidth;
	}

	int getOffset() {
		return mOffset;
	}

	void setOffset(int offset) {
		mOffset = Math.max(0, Math.min(offset, mMenuWidth));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		int contentHeightSpec = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(
				lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
		mContentView.measure(widthMeasureSpec, contentHeightSpec);
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(mContentView.getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(-mOffset, 0, width - mOffset, height);
		mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuWidth, height);
	}
}
