package com.MIRIVO.sphhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Year / month picker dialog. The caller passes both lists padded with "" at each end (years
 * newest first) and listens to cancel and ok itself; getCurrentItem() gives "YYYY年M月".
 */
public class NewPickTime extends Dialog {
	public TextView cancel;
	public TextView ok;
	public TextView titleTv;
	private PickerView yearPv;
	private PickerView monthPv;
	private List<String> months;
	private List<String> allMonths = new ArrayList<String>();

	/**
	 * @param monthsOfFirstYear true when months holds only the months reached so far in the first
	 *            (current) year; the other years then offer all twelve months.
	 */
	public NewPickTime(Context context, List<String> years, List<String> months,
			boolean monthsOfFirstYear) {
		super(context, R.style.dialog);
		this.months = months;
		setContentView(R.layout.dialog_picktime_new);
		cancel = (TextView) findViewById(R.id.picktime_new_cancel);
		ok = (TextView) findViewById(R.id.picktime_new_ok);
		titleTv = (TextView) findViewById(R.id.picktime_new_title);
		yearPv = (PickerView) findViewById(R.id.picktime_new_year);
		monthPv = (PickerView) findViewById(R.id.picktime_new_month);
		monthPv.setData(months);
		if (monthsOfFirstYear) {
			allMonths.add("");
			for (int i = 1; i <= 12; i++) {
				allMonths.add(i + "月");
			}
			allMonths.add("");
			yearPv.setOnSelectListener(new PickerView.OnSelectListener() {
				@Override
				public void onSelect(int index) {
					List<String> data = index == 0 ? NewPickTime.this.months : allMonths;
					if (monthPv.getCount() != data.size()) {
						monthPv.setData(data);
					}
				}
			});
		}
		yearPv.setData(years);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** The selected year and month, e.g. "2015年3月". */
	public String getCurrentItem() {
		return yearPv.getCenterItem() + monthPv.getCenterItem();
	}
}
