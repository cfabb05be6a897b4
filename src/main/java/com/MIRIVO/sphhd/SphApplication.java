/*
 * Application subclass that keeps static handles to itself and its context and sets up the shared
 * image loader with default settings when the process starts.
 */
package com.MIRIVO.sphhd;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SphApplication extends Application {
	/**
	 * Set in onCreate and null until the application object has been created.
	 */
	public static Context applicationContext;
	private static SphApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		applicationContext = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public static SphApplication getInstance() {
		return instance;
	}

	/** 退出环信登录，callback可为null */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
