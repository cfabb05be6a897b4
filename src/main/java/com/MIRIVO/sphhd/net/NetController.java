/*
 * Sends requests to the old-style API. getJsonStr builds a JSON string from parallel key and value
 * arrays. requestNet appends the action to the base URL and runs a NetTask, which POSTs the JSON
 * as the form field param on a worker thread. The listener gets the raw response body through
 * onNetResult on that worker thread, then onNetComplete on the UI thread. Each controller keeps
 * only its latest task, so starting a request cancels one still running, and cancelTask drops it;
 * post is also used by NetControllerV170, which adds a customerId header.
 */
package com.MIRIVO.sphhd.net;

import android.os.AsyncTask;

import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧接口的网络请求：POST param=JSON，结果在onNetResult（子线程）和onNetComplete（主线程）中返回
 */
public class NetController {
	/**
	 * Only the most recent task is held; a finished task is simply replaced by the next one.
	 */
	private NetTask mNetTask;

	/**
	 * 请求网络
	 * 
	 * @param action
	 *            接口名，如Customer/LoginCustomer
	 * @param param
	 *            getJsonStr得到的参数
	 * @param netResultListener
	 *            回调监听，可为null
	 * @param flag
	 *            请求的唯一标记，原样回调
	 */
	public void requestNet(String action, String param, OnNetResultListener netResultListener,
			int flag) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the superseded
		// request's listener never receives onNetComplete.
		if (mNetTask != null && mNetTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetTask.cancel(true);
		}
		mNetTask = new NetTask(getUrl(action), param, netResultListener, flag);
		mNetTask.execute();
	}

	/**
	 * 取消未完成的请求，之后不再回调
	 */
	public void cancelTask() {
		if (mNetTask != null) {
			mNetTask.cancel(true);
			mNetTask = null;
		}
	}

	public String getUrl(String action) {
		return NetConstant.serverUrl(NetConstant.BASE_URL) + action + NetConstant.PHP_END_WITH;
	}

	/**
	 * keys与values按位置组成JSON对象（值可以是JSONArray等对象）
	 */
	public String getJsonStr(String[] keys, Object[] values)
			throws UnsupportedEncodingException, JSONException {
		JSONObject obj = new JSONObject();
		if (keys != null && values != null) {
			// Pairs stop at the shorter array, so three keys and two values give two entries; a
			// repeated key keeps its last value, and a null value removes that key.
			for (int i = 0; i < keys.length && i < values.length; i++) {
				obj.put(keys[i], values[i]);
			}
		}
		return obj.toString();
	}

	public String[] getStrArr(String... params) {
		return params;
	}

	public Object[] getObjArr(Object... params) {
		return params;
	}

	/**
	 * POST param=URL编码后的参数，返回响应体，失败时为""
	 * 
	 * @param customerId
	 *            不为null时作为请求头customerId发送
	 */
	static String post(String urlStr, String param, String customerId) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (customerId != null) {
				conn.setRequestProperty("customerId", customerId);
			}
			OutputStream out = conn.getOutputStream();
			// Encoding turns {"a":1} into param=%7B%22a%22%3A1%7D; a null param is sent as an
			// empty field.
			out.write(("param=" + URLEncoder.encode(param == null ? "" : param, "UTF-8"))
					.getBytes("UTF-8"));
			out.flush();
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O failure, including a timeout or an HTTP error status that makes
			// getInputStream throw, yields "", which callers cannot tell apart from an empty body.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	static class NetTask extends AsyncTask<Void, Void, String> {
		String urlStr;
		String param;
		OnNetResultListener netResultListener;
		int flag;

		public NetTask(String urlStr, String param, OnNetResultListener netResultListener,
				int flag) {
			this.urlStr = urlStr;
			this.param = param;
			this.netResultListener = netResultListener;
			this.flag = flag;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = post(urlStr, param, null);
			// A task cancelled while posting skips onNetResult.
			if (netResultListener != null && !isCancelled()) {
				netResultListener.onNetResult(result, flag);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (netResultListener != null) {
				netResultListener.onNetComplete(flag);
			}
		}
	}
}
