/*
 * A price picker dialog that links a seek bar to a text field between a minimum and a maximum
 * given as strings. showDialog parses those bounds, sets the bar position from the current price
 * and wires listeners; after that, moving the bar writes a price into the field, and editing the
 * field updates price, which callers read through getPrice. Click handling for both buttons is
 * left to the listeners the caller sets before showDialog.
 */
package com.MIRIVO.sphhd.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.util.Util;

public class ChangePriceDialog extends Dialog {

	private Context context;
	private TextView priceT;
	private EditText priceE;
	private SeekBar chooseBar;
	private Button agBtn;
	private Button disAgBtn;
	int maxPrice, minPrice;
	private View.OnClickListener agBtnOnClickListenr;
	private View.OnClickListener disAgBtnOnClickListener;
	private int price;
	private String MaxPrice, MinPrice;

	public ChangePriceDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.dialog_choose_price);
		priceE = (EditText) findViewById(R.id.dialog_choose_peicee);
		priceT = (TextView) findViewById(R.id.dialog_choose_pricet);
		chooseBar = (SeekBar) findViewById(R.id.dialog_choose_seekbar);
		agBtn = (Button) findViewById(R.id.dialog_choose_abtn);
		disAgBtn = (Button) findViewById(R.id.dialog_choose_disabtn);
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setMaxPrice(String MaxPrice) {
		this.MaxPrice = MaxPrice;
	}

	public void setMinPrice(String MinPrice) {
		this.MinPrice = MinPrice;
	}

	public void setAgBtnOnClickListener(View.OnClickListener agBtnOnClickListenr) {
		this.agBtnOnClickListenr = agBtnOnClickListenr;
	}

	public void setDisAgBtnOnClickListener(View.OnClickListener disAgBtnOnClickListenr) {
		this.disAgBtnOnClickListener = disAgBtnOnClickListenr;
	}

	public int getPrice() {
		return price;
	}

	public void showDialog() {
		if (agBtnOnClickListenr != null) {
			agBtn.setOnClickListener(agBtnOnClickListenr);
		}
		if (disAgBtnOnClickListener != null) {
			disAgBtn.setOnClickListener(disAgBtnOnClickListener);
		}
		priceT.setText("¥ " + price);
		
		// If MaxPrice is null or not an integer, the maximum defaults to 110% of price; for
		// example, price 100 gives 110.
		try {
			maxPrice = Integer.valueOf(MaxPrice);
		} catch (NumberFormatException e) {
			maxPrice = (int) (price * 1.1);
		}
		// If MinPrice is missing or cannot be parsed, the minimum falls back to 0.
		try {
			minPrice = Integer.valueOf(MinPrice);
		} catch (NumberFormatException e) {
			minPrice = 0;
		}
		
		chooseBar.setMax(maxPrice);
		// The bar runs from 0 to maxPrice, and the price is mapped linearly onto it; for example,
		// price 100 with min 50 and max 200 gives (100-50)*200/150 = 66 in integer math. Equal
		// bounds pin the bar to the end.
		chooseBar.setProgress(maxPrice == minPrice ? maxPrice
				: (price - minPrice)*maxPrice/(maxPrice - minPrice));
		priceE.setText("");
		chooseBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only changes made by the user and above zero are handled, so the reset in
				// dismiss does not change price.
				if (fromUser && progress != 0) {
					// Inverse of the mapping above, in integer math; for example, progress 66 with
					// min 50 and max 200 gives 50 + 150*66/200 = 99.
					int i = minPrice + (maxPrice - minPrice) * progress / maxPrice;
					price = i;
					// Clearing the field fires the watcher, which sets price to 0; the append then
					// sets it back to i.
					priceE.setText("");
					priceE.append("" + i);
				}
			}
		});

		priceE.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty or non-numeric text sets price to 0.
				try {
					price = Integer.valueOf(s.toString());
				} catch (Exception e) {
					price = 0;
				}
			}
		});
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dialog is four fifths of the width that Util.getwidth reports.
		lp.width = Util.getwidth(context) * 4 / 5;
		getWindow().setAttributes(lp);
		show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Resets the bar after closing; onProgressChanged ignores this because fromUser is false.
		chooseBar.setProgress(0);
	}
}
