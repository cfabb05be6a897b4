/*
 * Draws the letters in equal slices of the height and maps a touch to a letter by its position.
 * While a finger is down the bar shades its background, highlights the chosen letter and calls the
 * listener only when the letter under the finger changes; up or cancel clears it.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.MIRIVO.sphhd.R;

/**
 * A–Z and "#" index bar beside the pinyin-sorted brand list. Touching or sliding over a letter
 * reports it once per change.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division can leave a few pixels unused at the bottom; each baseline sits at the
		// bottom of its slot.
		int singleHeight = getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.side_bar_text_size));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.GRAY);
			float x = getWidth() / 2 - paint.measureText(LETTERS[i]) / 2;
			canvas.drawText(LETTERS[i], x, singleHeight * i + singleHeight, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Index from the touch's share of the height, e.g. y 270 in a 540 px bar of 27 letters
		// gives 13, "N".
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
		} else {
			setBackgroundColor(0x22000000);
			// Touches above or below the bar give out-of-range indexes and keep the last choice.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
		}
		// Always consuming the event keeps the moves and the final up coming to this view.
		return true;
	}
}
