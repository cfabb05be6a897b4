package com.MIRIVO.sphhd.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.MIRIVO.sphhd.R;

/**
 * Bottom sheet with two choices (拍照 / 从相册选择) and 取消. The caller's listener gets the clicks
 * of both choices and tells them apart by R.id.dialog_double_item_top_btn / _bottom_btn.
 */
public class DoubleItemDialog extends Dialog {

	public DoubleItemDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_double_item);
		findViewById(R.id.dialog_double_item_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	public void setOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.dialog_double_item_top_btn).setOnClickListener(listener);
		findViewById(R.id.dialog_double_item_bottom_btn).setOnClickListener(listener);
	}

	public void showDialog() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		show();
	}
}
