package com.MIRIVO.sphhd.listener;

/** Told when an accessory cell is tapped. */
public interface FittingOnCliCkListener {
	void onFittingOnClick(int position, boolean isSelected);
}
