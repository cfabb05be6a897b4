/*
 * Builds the minus, count and plus views in code with num and maxNum as its state. Every change
 * goes through update(), which shows the count and disables minus at 1 and plus at maxNum.
 */
package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.listener.IEditNumListener;

/**
 * Quantity picker "－ n ＋". The count starts at 1 and stays between 1 and the maximum; each
 * change is reported through IEditNumListener.onAdd / onDel, after which getNum() is current.
 */
public class SphEditNumber extends LinearLayout implements View.OnClickListener {
	private TextView delBtn;
	private TextView numTv;
	private TextView addBtn;
	private int num = 1;
	private int maxNum = Integer.MAX_VALUE;
	private IEditNumListener listener;

	public SphEditNumber(Context context) {
		super(context);
		init(context);
	}

	public SphEditNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SphEditNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// One dimension sets each cell's height and minimum width, so the buttons are at least
		// square.
		int size = getResources().getDimensionPixelSize(R.dimen.edit_number_btn_size);
		delBtn = createText(context, "－", size);
		numTv = createText(context, "", size);
		addBtn = createText(context, "＋", size);
		delBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		// Runs after the views exist so the count shows 1 with minus disabled from the start.
		update();
	}

	private TextView createText(Context context, String text, int size) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setMinWidth(size);
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
		return tv;
	}

	private void update() {
		numTv.setText(String.valueOf(num));
		delBtn.setEnabled(num > 1);
		addBtn.setEnabled(num < maxNum);
	}

	public int getNum() {
		return num;
	}

	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
		if (num > maxNum) {
			// Lowering the maximum pulls the count down to it but not below 1: maxNum 3 with num 5
			// gives 3, maxNum 0 gives 1. The listener is not called for this change.
			num = Math.max(1, maxNum);
		}
		update();
	}

	public void setIEditNumListener(IEditNumListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The bound checks keep num within its limits even when onClick is called directly.
		if (v == addBtn && num < maxNum) {
			num++;
			update();
			if (listener != null) {
				listener.onAdd();
			}
		} else if (v == delBtn && num > 1) {
			num--;
			update();
			if (listener != null) {
				listener.onDel();
			}
		}
	}
}
