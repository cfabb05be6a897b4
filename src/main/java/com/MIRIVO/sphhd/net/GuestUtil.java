/*
 * Sends browse-history log entries to "ApiConfig/AddGuestHistory" through one shared, lazily
 * created instance. uploadHistory builds a JSON parameter from its arguments, the device ID, an IP
 * address and the current time, replacing null arguments with defaults. A queue links requests:
 * uploadHistory sends only when the queue is empty, and onNetComplete sends the next queued entry,
 * if any, after each request finishes.
 */
package com.MIRIVO.sphhd.net;

import com.MIRIVO.sphhd.SphApplication;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

public class GuestUtil implements OnNetResultListener {
	
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static GuestUtil INSTANCE;
	private NetController mNetController;
	private Queue<String> paramQueue;
	
	public static GuestUtil getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GuestUtil();
		}
		
		return INSTANCE;
	}
	
	/**
	 * 进入界面的时候上传浏览历史
	 */
	public void uploadHistory(String BrowseEntryID,String BrowseAction,String BrowsePageID,String BrowsePageDescription){
		if (mNetController == null) {
			mNetController = new NetController();
		}
		String[] keys = mNetController.getStrArr("LogType",
				"BrowseEntryID", "UID", "ClientIP",
				"BrowseAction", "BrowseTime",
				"BrowsePageID", "BrowsePageDescription",
				"DeviceTypeExt");
		
		// Local time to the second, in a 19-character "yyyy-MM-dd HH:mm:ss" form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String BrowseTime = sdf.format(date);
		
		// Matches keys by position: LogType "1", DeviceTypeExt "2"; null arguments become ""
		// except BrowsePageID, which becomes "0"; the stored IP is used unless it is null or
		// empty, in which case the phone's IP is used.
		String[] values = mNetController.getStrArr("1",
				BrowseEntryID == null ? "" : BrowseEntryID,
				CommonUtils.getDeviceID(SphApplication.applicationContext),
				PreferenceUtils.getIp(SphApplication.applicationContext) == null || PreferenceUtils.getIp(SphApplication.applicationContext).equals("") ? CommonUtils.getPhoneIp() : PreferenceUtils.getIp(SphApplication.applicationContext) ,
				BrowseAction == null ? "" :BrowseAction, BrowseTime,
				BrowsePageID == null ? "0" : BrowsePageID,
				BrowsePageDescription == null ? "" : BrowsePageDescription,
				"2");
		
		// If JSON building throws, this empty string is what gets sent.
		String uploadParam = "";
		try {
			uploadParam = mNetController.getJsonStr(keys, values);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(paramQueue == null) {
			paramQueue = new ConcurrentLinkedQueue<String>();
		}
		// The entry is offered and polled at once, so it goes straight to requestNet.
		if(paramQueue.isEmpty()) {
			paramQueue.offer(uploadParam);
			mNetController.requestNet("ApiConfig/AddGuestHistory",
					paramQueue.poll(), this, 0);
		}
	}
	
	/**
	 * The server's reply is not read.
	 */
	@Override
	public void onNetResult(String jsonResult, int flag) {
		
	}

	@Override
	public void onNetComplete(int flag) {
		if(paramQueue == null) {
			paramQueue = new ConcurrentLinkedQueue<String>();
		}
		// Sends at most one queued entry each time a request completes.
		if(!paramQueue.isEmpty()) {
			if (mNetController == null) {
				mNetController = new NetController();
			}
			mNetController.requestNet("ApiConfig/AddGuestHistory",
					paramQueue.poll(), this, 0);
		}
	}

}
