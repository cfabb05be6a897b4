package com.MIRIVO.sphhd.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

/** Examples of the photos and the description a seller gives when publishing an item. */
public class ReleaseEgDialog extends Dialog {
	private static final String[] EXAMPLES = { "1.正面：商品正面全貌，光线充足，背景干净",
			"2.背面：商品背面及底部", "3.细节：五金、logo、编码、磨损处特写", "4.配件：包装盒、防尘袋、票据等",
			"5.描述示例：九成新，2015年购于专柜，配件齐全，边角有轻微磨损" };

	public ReleaseEgDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Shows the example at index, or all of them for -1. */
	public void showDialog(int index) {
		setContentView(R.layout.dialog_release_eg);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.dialog_release_eg_list);
		for (int i = 0; i < EXAMPLES.length; i++) {
			if (index == -1 || index == i) {
				TextView tv = new TextView(getContext());
				tv.setText(EXAMPLES[i]);
				tv.setPadding(0, 8, 0, 8);
				listLayout.addView(tv);
			}
		}
		findViewById(R.id.dialog_release_eg_okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialogAccusationWindowAnim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		setCanceledOnTouchOutside(true);
		show();
	}
}
