package com.MIRIVO.sphhd.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.widget.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Express number entry for a white-gloves booking: the number (typed or scanned) and the courier
 * picked from the list. The OK button is the caller's.
 */
public class GlovesOrderDialog extends Dialog {
	private EditText numberEt;
	private PickerView pickerView;

	public GlovesOrderDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_gloves_order);
		numberEt = (EditText) findViewById(R.id.dialog_gloves_order_numberEt);
		pickerView = (PickerView) findViewById(R.id.dialog_gloves_order_picker);
	}

	public void setGloveNumber(String number) {
		numberEt.setText(number);
		numberEt.setSelection(number.length());
	}

	public String getNumber() {
		return numberEt.getText().toString().trim();
	}

	/** The courier names; the picker shows them padded with an empty row at each end. */
	public void setDataList(List<String> list) {
		List<String> data = new ArrayList<String>();
		data.add("");
		data.addAll(list);
		data.add("");
		pickerView.setData(data);
	}

	public PickerView getPickerView() {
		return pickerView;
	}

	public void setOkBtnOnClickListener(View.OnClickListener listener) {
		findViewById(R.id.dialog_gloves_order_okBtn).setOnClickListener(listener);
	}

	public void showDialog() {
		show();
	}
}
