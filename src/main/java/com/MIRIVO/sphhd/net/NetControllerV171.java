/*
 * Runs form-encoded GET or POST requests against a fixed server base address on an AsyncTask, adds
 * signed header fields to each one, and keeps one serialized result object per request in a cache
 * file. A caller invokes requestNet, which cancels any running task, hands the listener whatever
 * object the named cache file holds, then starts a NetTask. The task wraps the reply's code, msg,
 * timestamp and data fields in a BaseParamBean for onNetResult, then calls onNetComplete.
 * cacheFile is shared state: requestNet sets it and saveCacheData writes to it, so a save targets
 * the file of the latest cached request.
 */
package com.MIRIVO.sphhd.net;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SphApplication;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.security.SecurityTools;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NetControllerV171 {
	/**
	 * Only one request task is tracked; a new request or cancelTask replaces or clears it.
	 */
	private NetTask mNetTask;
	/**
	 * Set by cancelTask. requestNet clears it on entry and checks it again just before starting
	 * the task, so a cancel made from inside onLoadCache stops that request.
	 */
	private boolean isCancel = false;
	private static final String URL = "http://api.service.example/";
	/**
	 * Cache file of the latest requestNet call that had caching on and a non-empty name;
	 * saveCacheData writes here.
	 */
	private File cacheFile;

	/**
	 * Base address for every request, derived by NetConstant.serverUrl from the URL constant; each
	 * NetTask reads it once when it is created.
	 */
	private static String getURL() {
		return com.MIRIVO.sphhd.constant.NetConstant.serverUrl(URL);
	}

	/**
	 * 请求网络
	 * 
	 * @param isPost
	 *            ture是post方式，false是get方式
	 * @param urlStr
	 *            请求的网络地址
	 * @param keys
	 *            请求的参数key，排序后按key=&的格式拼装
	 * @param values
	 *            请求的参数value
	 * @param netResultListener
	 *            请求的回调监听
	 * @param isNeedCache
	 *            该次请求是否需要考虑加载缓存
	 * @param isNeedSaveCache
	 *            该次请求成功后是否要保存缓存
	 * @param flag
	 *            请求的唯一标记
	 * @param cacheFileName
	 *            缓存的文件名
	 */
	public void requestNet(boolean isPost, String urlStr, String[] keys,
			String[] values, OnNetResultListenerV170 netResultListener,
			boolean isNeedCache, boolean isNeedSaveCache, int flag,
			String cacheFileName) {
		isCancel = false;
		// Only a task still RUNNING is cancelled; a finished one is simply replaced below.
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
			mNetTask = null;
		}
		// The cache is read on the calling thread before the network task starts, so the listener
		// gets onLoadCache before any network callback.
		if (isNeedCache && netResultListener != null) {
			String dirPath = FileUtils.getDir("cache_data");
			// A missing directory or an empty name still gives onLoadCache(null), so the listener
			// gets exactly one cache callback whenever caching was asked for.
			if (dirPath != null && cacheFileName != null
					&& !cacheFileName.equals("")) {
				File objFile = new File(dirPath, cacheFileName);
				cacheFile = objFile;
				// An existing file is deserialized; getCacheObj gives null if it cannot be read,
				// for example the empty file created on an earlier first run.
				if (objFile.exists()) {
					Object obj = getCacheObj(objFile);
					netResultListener.onLoadCache(obj);
				} else {
					netResultListener.onLoadCache(null);
					try {
						// Creates an empty file so a later saveCacheData has a target; reading it
						// before anything is saved yields null.
						objFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				netResultListener.onLoadCache(null);
			}
		}
		if (isCancel) {
			isCancel = false;
		} else {
			mNetTask = new NetTask(isPost, urlStr, keys, values,
					netResultListener, flag, isNeedSaveCache);
			mNetTask.execute();
		}
	}

	/**
	 * 将数据保存到缓存中
	 * 
	 * @param obj
	 *            要保存的数据对象
	 */
	public void saveCacheData(Object obj) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Overwrites the previous contents of cacheFile. If cacheFile was never set, the
			// constructor throws, the exception is only printed, and nothing is saved.
			fos = new FileOutputStream(cacheFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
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
	 * Reads one serialized object. Any failure, such as an empty file hitting end of stream or an
	 * unknown class, is printed and gives null.
	 */
	static Object getCacheObj(File file) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 取消所有未完成的请求
	 */
	public void cancelTask() {
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
			mNetTask = null;
		}
		// The flag only matters while a requestNet call is running, because requestNet clears it
		// on entry.
		isCancel = true;
	}

	public String getUrl(String action) {
		return getURL() + action;
	}

	/**
	 * Varargs pass-through, handy for building the keys and values arrays inline.
	 */
	public String[] getStrArr(String... params) {
		return params;
	}

	/**
	 * Holds one request's parameters. doInBackground makes the call and parses it, then calls
	 * onNetResult on the worker thread. onNetComplete follows on the main thread, and it is
	 * skipped if the task was cancelled.
	 */
	static class NetTask extends AsyncTask<Void, Void, String> {
		/**
		 * Captured once per task; urlStr is appended to it as a relative path.
		 */
		private final String URL = NetControllerV171.getURL();
		String urlStr;
		String[] keys;
		String[] values;
		boolean isPost;
		OnNetResultListenerV170 netResultListener;
		int flag;
		boolean isNeedSaveCache;

		public NetTask(boolean isPost, String urlStr, String[] keys,
				String[] values,
				OnNetResultListenerV170 netResultListener, int flag,
				boolean isNeedSaveCache) {
			super();
			this.isPost = isPost;
			this.urlStr = urlStr;
			this.keys = keys;
			this.values = values;
			this.netResultListener = netResultListener;
			this.flag = flag;
			this.isNeedSaveCache = isNeedSaveCache;
		}

		public String getUrl(String action) {
			return URL + action;
		}

		private StringBuffer requestPostUrl(String urlStr, String[] keys,
				String[] values) throws IOException {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Headers, including sign, are added and the body is built before anything is sent,
			// because request properties cannot be added once the connection is open.
			String content = getParams(conn, keys, values);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Post 请求不能使用缓存
			conn.setUseCaches(false);
			// 1000 ms for both connect and read; a slower server ends in an IOException and so in
			// an empty result.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			DataOutputStream out = null;
			BufferedReader reader = null;
			try {
				// Opening the output stream starts the request; the body is the encoded string
				// from getParams, written as bytes.
				out = new DataOutputStream(conn.getOutputStream());
				// 发送请求参数
				out.writeBytes(content);
				// flush输出流的缓冲
				out.flush();
				out.close();
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String line = "";

				// Lines are joined without separators, so a multi-line reply loses its line breaks
				// before JSON parsing.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				return sb;
			} finally {
				FileUtils.closeQuietly(out, reader);
				conn.disconnect();
			}

		}

		private StringBuffer requestGetUrl(String urlStr, String[] keys,
				String[] values) throws IOException {
			// Parameters enter the query string only if both arrays exist with equal length. For
			// example, keys {a,b} and values {1,"x y"} give ?a=1&b=x+y. Values are encoded but
			// keys are not.
			if (keys != null && values != null && keys.length == values.length) {
				for (int j = 0; j < values.length; j++) {
					if (j == 0) {
						urlStr += "?";
					} else {
						urlStr += "&";
					}
					urlStr += keys[j] + "=";
					urlStr += URLEncoder.encode(values[j], "UTF-8");
				}
			}

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Called only for its headers and signature; the returned body string is discarded
			// because the parameters are already in the URL.
			getParams(conn, keys, values);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuffer sb = new StringBuffer();
				String line = "";

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				return sb;
			} finally {
				FileUtils.closeQuietly(reader);
				conn.disconnect();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Starts empty, so any caught exception leaves an empty buffer, which is reported as a
			// network error below.
			StringBuffer sb = new StringBuffer();
			if (urlStr != null && !urlStr.equals("")) {
				try {
					if (isPost) {
						sb = requestPostUrl(URL + urlStr, keys, values);
					} else {
						sb = requestGetUrl(URL + urlStr, keys, values);
					}

				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (netResultListener != null) {
					// An empty reply gives ERROR_CODE_1 with the net_err message.
					if (sb.toString() == null || sb.toString().equals("")) {
						BaseParamBean baseBean = new BaseParamBean();
						baseBean.setCode(NetConstant.ERROR_CODE_1);
						baseBean.setMsg(SphApplication.getInstance()
								.getResources().getString(R.string.net_err));
						netResultListener.onNetResult(baseBean, flag);
					} else {
						// Defaults are set first so the bean still holds ERROR_CODE_1 and net_err
						// if parsing stops partway.
						BaseParamBean baseBean = new BaseParamBean();
						baseBean.setCode(NetConstant.ERROR_CODE_1);
						baseBean.setMsg(SphApplication.getInstance()
								.getResources().getString(R.string.net_err));
						try {
							// Text that is not a JSON object throws JSONException and falls back
							// to the defaults in the catch block.
							JSONObject baseObj = new JSONObject(sb.toString());
							if (baseObj.has("code")) {
								baseBean.setCode(baseObj.getInt("code"));
							} else {
								baseBean.setCode(NetConstant.ERROR_CODE_1);
							}
							if (baseObj.has("msg")) {
								baseBean.setMsg(baseObj.getString("msg"));
							} else {
								baseBean.setMsg(SphApplication.getInstance()
										.getResources()
										.getString(R.string.net_err));
							}
							// A timestamp field schedules an action_time broadcast one second
							// later on the elapsed-real-time clock. Because the same action,
							// request code 0 and no flags give the same PendingIntent, a newer
							// alarm replaces one still pending.
							if (baseObj.has("timestamp")) {
								// 一秒后发送时间同步广播
								AlarmManager am = (AlarmManager) SphApplication.applicationContext
										.getSystemService(Context.ALARM_SERVICE);
								Intent intent = new Intent(
										"com.MIRIVO.sphhd.action_time");
								PendingIntent pIntent = PendingIntent
										.getBroadcast(
												SphApplication.applicationContext,
												0, intent, 0);
								am.set(AlarmManager.ELAPSED_REALTIME,
										SystemClock.elapsedRealtime() + 1000,
										pIntent);
								baseBean.setTimeStamp(baseObj
										.getLong("timestamp"));
							}
							if (baseObj.has("data")) {
								// getJSONObject throws if data is not an object, such as an array,
								// and that sends the whole reply to the error defaults.
								baseBean.setData(baseObj.getJSONObject("data"));
							} else {
								baseBean.setData(new JSONObject());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							baseBean.setCode(NetConstant.ERROR_CODE_1);
							baseBean.setMsg(SphApplication.getInstance()
									.getResources().getString(R.string.net_err));
						}

						netResultListener.onNetResult(baseBean, flag);
					}
					// This value only reaches onPostExecute, which ignores it.
					return urlStr + "\n" + sb.toString();
				}
			} else {
				// An empty urlStr gives ERROR_CODE_2 with the param_err message and makes no
				// network call.
				if (netResultListener != null) {
					BaseParamBean baseBean = new BaseParamBean();
					baseBean.setCode(NetConstant.ERROR_CODE_2);
					baseBean.setMsg(SphApplication.getInstance().getResources()
							.getString(R.string.param_err));
					netResultListener.onNetResult(baseBean, flag);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread after onNetResult has already been called from the worker.
			if (netResultListener != null) {
				netResultListener.onNetComplete(isNeedSaveCache,flag);
			}
		}

		private String getParams(HttpURLConnection conn, String[] keys,
				String[] values) throws UnsupportedEncodingException {
			// The timestamp comes from stored preferences, not the device clock, and is used both
			// as a header and inside the signature.
			long timeStamp = PreferenceUtils
					.getPublicTimeStamp(SphApplication.getInstance());
			conn.addRequestProperty("timeStamp", timeStamp + "");
			// The channel header is "2" when the package name equals com.MIRIVO.sphhd and "5"
			// otherwise.
			conn.addRequestProperty("channel", SphApplication.getInstance()
					.getPackageName().equals("com.MIRIVO.sphhd") ? "2"
					: "5");
			try {
				ApplicationInfo appInfo = SphApplication.getInstance()
						.getPackageManager()
						.getApplicationInfo(
								SphApplication.getInstance().getPackageName(),
								PackageManager.GET_META_DATA);
				// The market header comes from an application meta-data entry in the manifest.
				conn.addRequestProperty("market",
						appInfo.metaData.getString("UMENG_CHANNEL"));
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			conn.addRequestProperty("deviceToken",
					CommonUtils.getDeviceID(SphApplication.getInstance()));
			conn.addRequestProperty("deviceType", "2");
			conn.addRequestProperty("machineType", Build.MODEL);
			String curVer = "";
			PackageManager manager = SphApplication.getInstance()
					.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(SphApplication.getInstance()
						.getPackageName(), 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// Falls back to "1.0" when the package info cannot be read.
			if (info == null) {
				curVer = "1.0";
			} else {
				curVer = info.versionName;
			}
			conn.addRequestProperty("appVersion", curVer);
			conn.addRequestProperty("appId", SphApplication.getInstance()
					.getPackageName());
			String s;
			String sign;
			// 签名为排序后的参数名 + 时间戳 + 盐值的MD5
			if (keys != null && values != null && keys.length == values.length
					&& keys.length > 0) {
				List<BasicNameValuePair> paramList = getParamList(keys, values);
				if (paramList != null && paramList.size() > 0) {
					ParamComparator mComparator = new ParamComparator();
					Collections.sort(paramList, mComparator);
					sign = "";
					int i = 0;
					s = "";
					// For keys {uid,page} and values {7,2}, if ParamComparator puts page first,
					// sign becomes "pageuid", then the timestamp, then the salt, and s becomes
					// page=2&uid=7. Only names, not values, enter the signature.
					for (BasicNameValuePair basicNameValuePair : paramList) {
						sign += basicNameValuePair.getName();
						if (i != 0) {
							s = s + "&";
						}
						s = s + basicNameValuePair.getName() + "="
								+ URLEncoder.encode(basicNameValuePair.getValue(), "UTF-8");
						i++;
					}
					sign += timeStamp;
					sign += "YOUR_SIGN_SALT";
					conn.addRequestProperty("sign",
							SecurityTools.EncoderByMd5(sign));
				} else {
					s = "";
					sign = timeStamp + "YOUR_SIGN_SALT";
					conn.addRequestProperty("sign",
							SecurityTools.EncoderByMd5(sign));
				}
			} else {
				// With no usable parameters, the signature covers only the timestamp and salt, and
				// the body is empty.
				s = "";
				sign = timeStamp + "YOUR_SIGN_SALT";
				conn.addRequestProperty("sign",
						SecurityTools.EncoderByMd5(sign));
			}
			return s;
		}

		private List<BasicNameValuePair> getParamList(String[] keys,
				String[] values) {
			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			// Pairs keys and values by index. Mismatched or null arrays give an empty list rather
			// than an error.
			if (keys != null && values != null && keys.length == values.length) {
				for (int i = 0; i < keys.length; i++) {
					paramList.add(new BasicNameValuePair(keys[i], values[i]));
				}
			}
			return paramList;
		}
	}

	/**
	 * Any parse failure is swallowed and gives null, so callers must check for null.
	 */
	public static <T> T parseJsonToObj(String jsonStr, Class<T> cls) {
		T p_Info = null;
		try {
			Gson gson = new Gson();
			p_Info = gson.fromJson(jsonStr, cls);
		} catch (Exception e) {
		}
		return p_Info;
	}

	/**
	 * Evaluated once when the class loads.
	 */
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().toString();
	private static File dir;

	/**
	 * Writes info to sph/debug/toserver or sph/debug/fromserver on external storage, only when it
	 * is mounted. Files are named per second, so two writes in the same second go to one file and
	 * the later write replaces the earlier one.
	 */
	private static void saveInfoToSD(boolean isToServer, String info) {

		StringBuffer sb = new StringBuffer();
		sb.append(info);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(SDCARD_ROOT + File.separator + "sph"
					+ File.separator + "debug" + File.separator
					+ (isToServer ? "toserver" : "fromserver")
					+ File.separator);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			try {
				String fileName = dir.toString()
						+ File.separator
						+ paserTime(System.currentTimeMillis())
						+ ".txt";
				FileOutputStream fos = new FileOutputStream(fileName);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String paserTime(long milliseconds) {
		// Sets the process-wide default time zone to Asia/Shanghai as a side effect, which affects
		// every later use of the default zone in the process.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		// Produces names that sort by time, one per second.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return format.format(new Date(milliseconds));
	}
}
