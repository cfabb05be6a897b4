package com.MIRIVO.sphhd.widget.swipemenulv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/** One button of a swipe menu: title, its size (sp) and colour, background and width (px). */
public class SwipeMenuItem {
	private String title;
	private int titleSize = 15;
	private int titleColor = Color.WHITE;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
	}

	String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
