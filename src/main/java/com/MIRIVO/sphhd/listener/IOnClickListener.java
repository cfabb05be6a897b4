package com.MIRIVO.sphhd.listener;

import android.view.View;

/** A click that carries a string (v may be null). */
public interface IOnClickListener {
	void onClick(View v, String str);
}
