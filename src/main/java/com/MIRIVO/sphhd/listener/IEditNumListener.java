package com.MIRIVO.sphhd.listener;

/** Told when a number editor goes up or down. */
public interface IEditNumListener {
	void onAdd();

	void onDel();
}
