/*
 * A bottom-anchored share sheet with three share buttons and a cancel button; the caller supplies
 * the three share click listeners. All view binding, listener wiring and window setup happen in
 * showDialog, not in the constructor, so showDialog is the only way to display it. After show, the
 * button container slides up from below with an anticipate-overshoot motion.
 */
package com.MIRIVO.sphhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.MIRIVO.sphhd.R;

public class SharedDialog extends Dialog {

	private Button share2Friends;
	private Button share2FriendsCircle;
	private Button share2WeiboBtn;
	private Button cancelBtn;
	private LinearLayout shareLayout;
	private android.view.View.OnClickListener share2FriendsListener;
	private android.view.View.OnClickListener share2FriendsCircleListener;
	private android.view.View.OnClickListener share2WeiboListener;
	private AnimationSet animationSet;

	/**
	 * A null listener leaves its button without a click handler; the buttons are only wired once
	 * showDialog runs.
	 */
	public SharedDialog(Context context, int theme,
			android.view.View.OnClickListener share2FriendsListener,
			android.view.View.OnClickListener share2FriendsCircleListener,
			android.view.View.OnClickListener share2WeiboListener) {
		super(context, theme);
		this.share2FriendsListener = share2FriendsListener;
		this.share2FriendsCircleListener = share2FriendsCircleListener;
		this.share2WeiboListener = share2WeiboListener;
	}

	public void showDialog() {
		setContentView(R.layout.dialog_share);
		share2Friends = (Button) findViewById(R.id.shared_dialog_shared2friend);
		share2FriendsCircle = (Button) findViewById(R.id.shared_dialog_shared2friendcircle);
		shareLayout = (LinearLayout) findViewById(R.id.shared_dialog_linear);
		share2WeiboBtn = (Button) findViewById(R.id.shared_dialog_shared2weibo);

		// The translation moves along Y from three times the container's own height down to zero
		// over one second, so the container starts well below its final place; the interpolator
		// first pulls back, then overshoots and settles.
		animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 3, Animation.RELATIVE_TO_SELF, 0);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(1000);
		animationSet.setInterpolator(new AnticipateOvershootInterpolator());

		cancelBtn = (Button) findViewById(R.id.shared_dialog_cancel);
		if (share2FriendsListener != null) {
			share2Friends.setOnClickListener(share2FriendsListener);
		}
		if (share2FriendsCircleListener != null) {
			share2FriendsCircle.setOnClickListener(share2FriendsCircleListener);
		}
		if (share2WeiboListener != null) {
			share2WeiboBtn.setOnClickListener(share2WeiboListener);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 对话框设置页
		setCancelable(true);// 设置关闭后退键
		setCanceledOnTouchOutside(false);// 设置拒绝点外部关闭
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.anim_dialog);
		// Bottom gravity with full width makes the dialog span the screen's lower edge instead of
		// sitting in the centre.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		show();
		// The animation starts only after show(), when the container is attached and its own
		// height is known.
		shareLayout.startAnimation(animationSet);
	}
}
