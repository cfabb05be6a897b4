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

import java.util.List;

/**
 * Explains the property grades: one line per row ("name：desc"), the item's own property in red.
 */
public class PropertyEgDialog extends Dialog {
	private List<String[]> rows;
	private String property;

	public PropertyEgDialog(Context context, int theme, List<String[]> rows, String property) {
		super(context, theme);
		this.rows = rows;
		this.property = property;
	}

	public void showDialog() {
		setContentView(R.layout.dialog_property_eg);
		LinearLayout listLayout = (LinearLayout) findViewById(R.id.dialog_property_eg_list);
		for (String[] row : rows) {
			TextView tv = new TextView(getContext());
			tv.setText(row[0] + "：" + row[1]);
			tv.setPadding(0, 8, 0, 8);
			tv.setTextColor(getContext().getResources().getColor(
					row[0].equals(property) ? R.color.red : R.color.k));
			listLayout.addView(tv);
		}
		findViewById(R.id.dialog_property_eg_okBtn).setOnClickListener(new View.OnClickListener() {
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
