/*
 * Keeps one shared list of open activities, each added once, so they can be finished all together
 * or one at a time.
 */
package com.MIRIVO.sphhd.reporterror;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的页面，用于一次关闭全部页面
 */
public class ExitAppUtils {
	private static ExitAppUtils instance;
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	public static synchronized ExitAppUtils getInstance() {
		if (instance == null) {
			instance = new ExitAppUtils();
		}
		return instance;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes affect the registry.
	 */
	public List<Activity> getList() {
		return mActivityList;
	}

	public void addActivity(Activity activity) {
		if (activity != null && !mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public void delActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/** 关闭所有页面 */
	public void destory() {
		// The loop walks a copy taken before clearing, so any removal from mActivityList while
		// activities finish cannot disturb it.
		List<Activity> list = new ArrayList<Activity>(mActivityList);
		mActivityList.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 关闭指定页面（可为null） */
	public void destory(Activity activity) {
		if (activity != null) {
			mActivityList.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 启动时关闭之前留下的所有页面 */
	public void destroyAll() {
		destory();
	}
}
