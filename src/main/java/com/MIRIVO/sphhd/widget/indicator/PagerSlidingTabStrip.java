package com.MIRIVO.sphhd.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.util.Util;

/**
 * Tab strip for a ViewPager: one text tab per page title, a line under the selected tab that
 * follows the pager's scrolling, an underline across the strip and dividers between tabs. The
 * selected tab uses the text size of setTextSize, the others that of setDefaultTextSize (px).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	private int currentPosition = 0;
	private int selectedPosition = 0;
	private float currentPositionOffset = 0f;
	private Paint rectPaint = new Paint();
	private Paint dividerPaint = new Paint();
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private boolean shouldExpand = false;
	private boolean textAllCaps = true;
	private int indicatorHeight;
	private int underlineHeight;
	private int linePadding = 0;
	private int tabPadding;
	private int dividerPadding;
	private int scrollOffset;
	private int textSize;
	private int defaultTextSize;
	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(12);
		dividerPadding = dp(12);
		scrollOffset = dp(52);
		textSize = defaultTextSize = dp(14);
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int dp) {
		return Util.dip2px(getContext(), dp);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged(pager.getCurrentItem());
	}

	/** Rebuilds the tabs from the pager's titles and selects (and scrolls to) position. */
	public void notifyDataSetChanged(int position) {
		if (pager == null) {
			return;
		}
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		currentPosition = selectedPosition = position;
		currentPositionOffset = 0f;
		updateTabStyles();
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(currentPosition, 0);
			}
		});
		invalidate();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, shouldExpand ? new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1.0f) : new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setAllCaps(textAllCaps);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == selectedPosition ? textSize
					: defaultTextSize);
			tab.setTextColor(i == selectedPosition ? indicatorColor : textColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0 || position >= tabCount) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 选中标签下的横线，滑动时在两个标签之间过渡
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset)
					* lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset)
					* lineRight;
		}
		canvas.drawRect(lineLeft + linePadding, height - indicatorHeight, lineRight
				- linePadding, height, rectPaint);
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		dividerPaint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height
					- dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position)
					.getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}
	}

	public void setAllCaps(boolean textAllCaps) {
		this.textAllCaps = textAllCaps;
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	/** Text size in px of the selected tab. */
	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		updateTabStyles();
	}

	/** Text size in px of the other tabs. */
	public void setDefaultTextSize(int textSizePx) {
		this.defaultTextSize = textSizePx;
		updateTabStyles();
	}

	/** Inset of the selected-tab line from both edges of its tab, in px. */
	public void setLinePading(int linePaddingPx) {
		this.linePadding = linePaddingPx;
		invalidate();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		updateTabStyles();
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}
}
