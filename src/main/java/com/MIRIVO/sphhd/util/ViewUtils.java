/*
 * Keeps one loading dialog in a static field for the whole app: showing a new one dismisses the
 * previous, dismissLoadingDialog hides it, and releaseLoadingDialog drops the reference when its
 * owning activity goes away. Also plays a short scale pulse on a view.
 */
package com.MIRIVO.sphhd.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

/**
 * 全局唯一的加载框，以及点赞动画
 */
public class ViewUtils {
	private static Dialog loadingDialog;

	/**
	 * @param isCancelable 返回键能否关闭加载框
	 */
	public static void showLoadingDialog(Context context, boolean isCancelable) {
		// A finishing activity can't show a dialog, so the call is ignored.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// A dialog that is still showing is dismissed and replaced, never reused.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new Dialog(context, R.style.dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = Util.dip2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		layout.addView(tv);
		loadingDialog.setContentView(layout);
		loadingDialog.setCancelable(isCancelable);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The owner is recorded so releaseLoadingDialog can match it later; a non-activity context
		// leaves the owner null.
		if (context instanceof Activity) {
			loadingDialog.setOwnerActivity((Activity) context);
		}
		loadingDialog.show();
	}

	/** 页面销毁时放开它的加载框，使页面可被回收 */
	public static void releaseLoadingDialog(Activity activity) {
		// Clears the reference only when it belongs to this activity, so a dialog shown for
		// another page is kept; it does not dismiss.
		if (loadingDialog != null && loadingDialog.getOwnerActivity() == activity) {
			loadingDialog = null;
		}
	}

	public static void dismissLoadingDialog(Context context) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			try {
				// Dismissing after the window is gone can throw IllegalArgumentException; it is
				// caught and logged.
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public static Dialog getLoadingDialog() {
		return loadingDialog;
	}

	/** 心跳动画：放大后复原 */
	public static void playHeartbeatAnimation(View view) {
		// Scales from 1.0 to 1.4 around the centre over 150 ms, then reverses once, so the pulse
		// takes about 300 ms and ends at normal size.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
