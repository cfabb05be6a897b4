/*
 * Runs a single app-wide debug overlay through static state: a small floating icon that, when
 * clicked, is swapped for a bottom panel showing appended text, and a hide button on that panel
 * swaps the icon back. initPopupWindow must run first, because it builds both views and their
 * layout params and attaches the icon; the other methods rely on that setup. isShown records which
 * of the two views is attached to the window manager, so each swap removes one view before adding
 * the other. setText only has an effect once the panel's text view has been inflated.
 */
package com.MIRIVO.sphhd.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.widget.FloatView;

public class WindowUtils {
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static FloatView floatIConIv = null;
	private static TextView contentTv = null;
	/**
	 * True while the panel is attached, and false while the icon is attached; destroyWindow and
	 * the swap methods use it to choose which view to remove.
	 */
	private static boolean isShown = false;
	private static WindowManager.LayoutParams params = null;
	private static WindowManager.LayoutParams floatParams = null;
	/**
	 * Guards initPopupWindow so a second call does not build and attach a second icon; it is
	 * cleared again by destroyWindow.
	 */
	private static boolean isInit = false;

	/**
	 * Creates an empty params object if init has not run yet; after init, it returns the icon's
	 * own params, so changes to them affect the attached icon.
	 */
	public static WindowManager.LayoutParams getWindowParams() {
		if (floatParams == null) {
			floatParams = new WindowManager.LayoutParams();
		}
		return floatParams;
	}

	/**
	 * Detaches whichever view is currently attached and clears isInit, so that a later
	 * initPopupWindow builds everything again.
	 */
	public static void destroyWindow() {
		if (isInit) {
			isInit = false;
		}
		if (isShown) {
			mWindowManager.removeView(mView);
			isShown = false;
		} else {
			mWindowManager.removeView(floatIConIv);
		}
	}

	public static void initPopupWindow(Activity activity) {
		if (!isInit) {
			isInit = true;
			mActivity = activity;
			mContext = activity.getApplicationContext();
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			mView = setUpView(mContext);

			params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			// Not focusable and not touch-modal, so the overlay takes no key input and touches
			// outside it reach the windows behind.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.format = PixelFormat.TRANSLUCENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			// The panel is half of the height that Util.getHeight reports, anchored to the bottom
			// edge.
			params.height = Util.getHeight(mActivity) / 2;
			params.gravity = Gravity.BOTTOM;

			floatParams = new WindowManager.LayoutParams();
			floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			floatParams.format = PixelFormat.TRANSLUCENT;
			floatParams.width = 100;
			floatParams.height = 100;
			floatParams.gravity = Gravity.TOP | Gravity.LEFT;// ——设置显示的起始位置为左上角
			floatIConIv = new FloatView(mContext);
			floatIConIv.setLayoutParams(new WindowManager.LayoutParams(100, 100));
			floatIConIv.setImageResource(R.drawable.debug_float_icon);
			floatIConIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPop();
				}
			});
			mWindowManager.addView(floatIConIv, floatParams);
		}
	}

	/**
	 * The icon is removed before the panel is added, which keeps only one overlay view attached at
	 * a time.
	 */
	private static void showPop() {
		if ((!isShown) && (mWindowManager != null) && (params != null)
				&& (mView != null)) {
			mWindowManager.removeView(floatIConIv);
			isShown = true;
			mWindowManager.addView(mView, params);// 根据LayoutParams将View添加到WindowManager中
		}
	}

	private static void hidePopupWindow() {
		if (isShown && (null != mView)) {
			mWindowManager.removeView(mView);
			isShown = false;
			mWindowManager.addView(floatIConIv, floatParams);
		}
	}

	/**
	 * Text is appended, not replaced, so the panel keeps a running log; a null argument is shown
	 * as the literal "null".
	 */
	public static void setText(String text) {
		if (contentTv != null) {
			contentTv.append(text == null ? "null" : text);
		}
	}

	/**
	 * Inflates the panel with no parent, because it is added straight to the window manager; it
	 * also stores the text view that setText and the clear button use.
	 */
	private static View setUpView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popupwindow, null);
		contentTv = (TextView) view.findViewById(R.id.popupwindow_content);
		Button hideBtn = (Button) view.findViewById(R.id.popupwindow_hideBtn);
		hideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
		Button clearBtn = (Button) view.findViewById(R.id.popupwindow_clearBtn);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contentTv.setText("");
			}
		});
		return view;
	}
}
