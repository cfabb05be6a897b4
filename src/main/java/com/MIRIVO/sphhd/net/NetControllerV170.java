/*
 * Sends requests to the newer API and wraps each answer in a BaseParamBean. requestNet first
 * reports any cached object for cacheFileName through onLoadCache, on the calling thread. It then
 * starts a NetTask that POSTs the JSON param with the stored customer ID as a header and parses
 * the code, msg, timestamp and data fields. onNetResult runs on the worker thread and
 * onNetComplete on the UI thread with isNeedSaveCache, after which the caller can hand data to
 * saveCacheData, which writes to the file chosen by the last caching request. cancelTask stops a
 * running task and also makes the next requestNet skip the network.
 */
package com.MIRIVO.sphhd.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SphApplication;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新接口的网络请求：POST param=JSON到BASE_URL_NEW，请求头带customerId；返回{code,msg,data}，可读写缓存
 */
public class NetControllerV170 {
	private NetTask mNetTask;
	/**
	 * Set by cancelTask and consumed by the next requestNet, which then still loads the cache but
	 * sends no request.
	 */
	private boolean isCancel = false;
	/**
	 * Kept across calls: a request with isNeedCache false leaves the previous file in place, so
	 * saveCacheData still writes there.
	 */
	private File cacheFile;

	/**
	 * 请求网络
	 * 
	 * @param action
	 *            接口名，如homePage/advList
	 * @param param
	 *            getParams得到的参数
	 * @param netResultListener
	 *            回调监听，可为null
	 * @param isNeedCache
	 *            该次请求是否需要考虑加载缓存
	 * @param isNeedSaveCache
	 *            该次请求成功后是否要保存缓存
	 * @param flag
	 *            请求的唯一标记
	 * @param cacheFileName
	 *            缓存的文件名
	 */
	public void requestNet(String action, String param,
			OnNetResultListenerV170 netResultListener, boolean isNeedCache,
			boolean isNeedSaveCache, int flag, String cacheFileName) {
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
			mNetTask = null;
		}
		if (isNeedCache && netResultListener != null) {
			String dirPath = FileUtils.getDir("cache_data");
			// Without a directory or a non-empty name the listener still gets onLoadCache(null),
			// so a non-null listener hears exactly once whenever isNeedCache is set.
			if (dirPath != null && cacheFileName != null && !cacheFileName.equals("")) {
				File objFile = new File(dirPath, cacheFileName);
				cacheFile = objFile;
				if (objFile.exists()) {
					netResultListener.onLoadCache(NetControllerV171.getCacheObj(objFile));
				} else {
					netResultListener.onLoadCache(null);
					try {
						// The empty file is created at once, so the next request for the same name
						// takes the exists branch and reads it through getCacheObj.
						objFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				netResultListener.onLoadCache(null);
			}
		}
		// For example, cancelTask then requestNet clears the flag and starts no task; the request
		// after that runs normally.
		if (isCancel) {
			isCancel = false;
		} else {
			mNetTask = new NetTask(action, param, netResultListener, flag, isNeedSaveCache);
			mNetTask.execute();
		}
	}

	/**
	 * 将数据保存到缓存中
	 */
	public void saveCacheData(Object obj) {
		if (cacheFile == null) {
			return;
		}
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates the file first; obj must be Serializable, otherwise
			// writeObject throws and the exception is only printed.
			oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
			oos.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取消未完成的请求；下一次requestNet只读缓存，不请求网络
	 */
	public void cancelTask() {
		// Unlike NetController, a task that is not running is left alone, but the skip flag is set
		// either way.
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
			mNetTask = null;
		}
		isCancel = true;
	}

	/**
	 * keys与values按位置组成JSON对象，值保留类型；(null,null)为{}
	 */
	public String getParams(String[] keys, Object[] values)
			throws UnsupportedEncodingException, JSONException {
		return new NetController().getJsonStr(keys, values);
	}

	public String[] getStrArr(String... params) {
		return params;
	}

	public Object[] getObjArr(Object... params) {
		return params;
	}

	static class NetTask extends AsyncTask<Void, Void, String> {
		String action;
		String param;
		OnNetResultListenerV170 netResultListener;
		int flag;
		boolean isNeedSaveCache;

		public NetTask(String action, String param, OnNetResultListenerV170 netResultListener,
				int flag, boolean isNeedSaveCache) {
			this.action = action;
			this.param = param;
			this.netResultListener = netResultListener;
			this.flag = flag;
			this.isNeedSaveCache = isNeedSaveCache;
		}

		@Override
		protected String doInBackground(Void... params) {
			Context context = SphApplication.applicationContext;
			BaseParamBean baseBean = new BaseParamBean();
			// A null or empty action ends with ERROR_CODE_2 and the param_err text without any
			// network call.
			if (action == null || action.equals("")) {
				baseBean.setCode(NetConstant.ERROR_CODE_2);
				baseBean.setMsg(context.getResources().getString(R.string.param_err));
			} else {
				// Unlike NetController.getUrl no PHP suffix is appended, and the stored customer
				// ID goes into the customerId header.
				String result = NetController.post(
						NetConstant.serverUrl(NetConstant.BASE_URL_NEW) + action, param,
						PreferenceUtils.getCustomerID(context));
				// These defaults stand when post returns "", which covers any network failure.
				baseBean.setCode(NetConstant.ERROR_CODE_1);
				baseBean.setMsg(context.getResources().getString(R.string.net_err));
				if (!result.equals("")) {
					try {
						JSONObject baseObj = new JSONObject(result);
						if (baseObj.has("code")) {
							baseBean.setCode(baseObj.getInt("code"));
						} else {
							// A body without code counts as a failure even when msg and data are
							// present.
							baseBean.setCode(NetConstant.ERROR_CODE_1);
						}
						if (baseObj.has("msg")) {
							baseBean.setMsg(baseObj.getString("msg"));
						}
						if (baseObj.has("timestamp")) {
							// 一秒后发送时间同步广播
							AlarmManager am = (AlarmManager) context
									.getSystemService(Context.ALARM_SERVICE);
							PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
									new Intent("com.MIRIVO.sphhd.action_time"), 0);
							// Request code 0 with the same action yields the same PendingIntent
							// each time, so a later response replaces a pending alarm rather than
							// adding one.
							am.set(AlarmManager.ELAPSED_REALTIME,
									SystemClock.elapsedRealtime() + 1000, pIntent);
							baseBean.setTimeStamp(baseObj.getLong("timestamp"));
						}
						if (baseObj.has("data")) {
							// getJSONObject throws when data is not an object, which sends control
							// to the catch and resets code and msg, though an alarm set above
							// stays set.
							baseBean.setData(baseObj.getJSONObject("data"));
						} else {
							baseBean.setData(new JSONObject());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						baseBean.setCode(NetConstant.ERROR_CODE_1);
						baseBean.setMsg(context.getResources().getString(R.string.net_err));
					}
				}
			}
			if (netResultListener != null && !isCancelled()) {
				netResultListener.onNetResult(baseBean, flag);
			}
			// The return value is unused; results travel only through the listener.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (netResultListener != null) {
				// The listener decides from isNeedSaveCache whether to call saveCacheData; a
				// cancelled task never reaches this.
				netResultListener.onNetComplete(isNeedSaveCache, flag);
			}
		}
	}
}
