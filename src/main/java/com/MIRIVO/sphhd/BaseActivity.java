/*
 * Base for the app's screens. onCreate builds each page by running the subclass's setContentView,
 * findView and init hooks in that fixed order, so init can rely on views found in findView.
 * Closing goes through back(), which the system back key also uses, giving every page the same
 * exit animation.
 */
package com.MIRIVO.sphhd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.MIRIVO.sphhd.util.ViewUtils;

/**
 * 页面基类：onCreate中依次调用setContentView()、findView()、init()
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		findView();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets ViewUtils drop any loading dialog kept for this activity once the page is gone.
		ViewUtils.releaseLoadingDialog(this);
	}

	/** 设置布局 */
	protected abstract void setContentView();

	/** 查找控件 */
	protected abstract void findView();

	/** 初始化数据 */
	protected abstract void init();

	/** 返回：关闭页面 */
	protected void back() {
		finish();
		overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
