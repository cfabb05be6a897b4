/*
 * Inflates a fixed layout and keeps its title, message and two buttons so callers can set text,
 * listeners and how many buttons show. The title row hides itself when empty and the right button
 * hides for a count of one.
 */
package com.MIRIVO.sphhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

/**
 * 通用提示框：标题（可选）、内容、一个或两个按钮
 */
public class SPHDialog extends Dialog {
	private TextView titleTv;
	private TextView messageTv;
	private Button leftBtn;
	private Button rightBtn;

	public SPHDialog(Context context, View.OnClickListener leftListener,
			View.OnClickListener rightListener) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_sph);
		titleTv = (TextView) findViewById(R.id.dialog_sph_title);
		messageTv = (TextView) findViewById(R.id.dialog_sph_message);
		leftBtn = (Button) findViewById(R.id.dialog_sph_btn_left);
		rightBtn = (Button) findViewById(R.id.dialog_sph_btn_right);
		setLeftOnClickListener(leftListener);
		// Listeners may be null here; the setters replace them later.
		setRightOnClickListenr(rightListener);
	}

	/**
	 * 按钮个数：1 只显示左按钮，2、3 显示左右两个按钮
	 */
	public void setBtnCount(int count) {
		// Any count other than 1 shows the right button, so 0 or 4 behave like 2.
		rightBtn.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTv.setText(title);
		// A null or empty title hides the title view entirely.
		titleTv.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	public void setleftBtnText(String text) {
		leftBtn.setText(text);
	}

	public void setrightBtnText(String text) {
		rightBtn.setText(text);
	}

	public void setLeftOnClickListener(View.OnClickListener listener) {
		leftBtn.setOnClickListener(listener);
	}

	public void setRightOnClickListenr(View.OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
	}
}
