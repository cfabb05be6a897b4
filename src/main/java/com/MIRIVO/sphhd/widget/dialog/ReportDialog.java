package com.MIRIVO.sphhd.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.util.SToast;

/**
 * Report dialog: one of the "|"-separated reasons is chosen and 提交 closes it; 取消 closes it
 * without a choice. The caller gets no result.
 */
public class ReportDialog extends Dialog {
	private RadioGroup reasonGroup;

	public ReportDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_report);
		reasonGroup = (RadioGroup) findViewById(R.id.dialog_report_reasons);
		findViewById(R.id.dialog_report_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dialog_report_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reasonGroup.getCheckedRadioButtonId() == -1) {
					SToast.showToast("请选择举报原因", getContext());
				} else {
					SToast.showToast("举报已提交", getContext());
					dismiss();
				}
			}
		});
	}

	public void setReason(String reasons) {
		reasonGroup.removeAllViews();
		for (String reason : reasons.split("\\|")) {
			RadioButton rb = new RadioButton(getContext());
			rb.setId(View.generateViewId());
			rb.setText(reason);
			reasonGroup.addView(rb);
		}
	}

	/** Opens the dialog with no reason chosen; called on every open. */
	public void showDialog() {
		reasonGroup.clearCheck();
		setCanceledOnTouchOutside(true);
		show();
	}
}
