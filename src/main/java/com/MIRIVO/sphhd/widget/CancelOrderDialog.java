/*
 * Adds one padded TextView per hint to the hints container, gives the confirm button the caller's
 * listener and makes the other button dismiss; showDialog also lets a tap outside close it.
 */
package com.MIRIVO.sphhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

import java.util.List;

/**
 * Confirmation before cancelling an order: the notice lines, 确认取消 (the caller's listener, which
 * dismisses) and 再想想 (dismisses).
 */
public class CancelOrderDialog extends Dialog {

	public CancelOrderDialog(Context context, View.OnClickListener onConfirm, List<String> hints) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_cancel_order);
		LinearLayout hintLayout = (LinearLayout) findViewById(R.id.dialog_cancel_order_hints);
		// hints must not be null; an empty list leaves the container empty.
		for (String hint : hints) {
			TextView tv = new TextView(context);
			tv.setText(hint);
			tv.setPadding(0, 0, 0, 8);
			hintLayout.addView(tv);
		}
		// Closing the dialog on confirm is left to onConfirm; nothing here dismisses it.
		findViewById(R.id.dialog_cancel_order_ok).setOnClickListener(onConfirm);
		findViewById(R.id.dialog_cancel_order_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	public void showDialog() {
		setCanceledOnTouchOutside(true);
		show();
	}
}
