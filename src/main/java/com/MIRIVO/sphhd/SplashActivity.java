/*
 * Shows the launch screen for at least three seconds while an upgrade check and a startup config
 * request run, then opens the guide, a second splash or the main screen. onCreate starts a hidden
 * WebView that records the device IP, clears external data on first start off the main thread, and
 * posts to the handler, which runs init. init fires the upgrade request, whose completion starts
 * the config request; that request's completion sets requestNetSuc, while a timer thread sets
 * timesUp. Whichever of the two comes second calls go2MainAct, under a lock on the activity. The
 * config response also caches splash and float images, stores search keywords in a local database
 * and updates preferences that later screens read.
 */
package com.MIRIVO.sphhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.MIRIVO.sphhd.bean.UpdateVersionBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.db.SearchKeyConn;
import com.MIRIVO.sphhd.db.SearchKeyProvider;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.net.NetControllerV171;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements two listener interfaces: the String-based callbacks serve the config request and the
 * BaseParamBean-based ones serve the upgrade request, so the two are told apart by overload rather
 * than by flag.
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity implements OnNetResultListener,
		OnNetResultListenerV170 {
	private NetController mNetController;
	private NetControllerV171 mNetControllerV171;
	/**
	 * Minimum time in milliseconds the splash stays up; navigation waits for both this delay and
	 * the config request.
	 */
	private final int sleep_time = 3000;
	/**
	 * Starts true, but init clears it before any request, and only onNetComplete(int) sets it
	 * again. It is read and written inside synchronized blocks on the activity, together with
	 * timesUp.
	 */
	private boolean requestNetSuc = true;
	private boolean timesUp = false;
	private int unReadSysMsgCount = 0;
	/**
	 * Filled from the config response. The A100 item becomes secondStartPageBean, and an A101 item
	 * becomes homeFloatPageBean only when isHomeFloatShow allows it. Both are passed on as intent
	 * extras.
	 */
	private HomeListHeadBean secondStartPageBean, homeFloatPageBean;
	private UpdateVersionBean uVsionBean;
	/**
	 * Copied from uVsionBean in onNetComplete(boolean, int). When no bean was parsed they keep
	 * their defaults of 0 and null, and go2MainAct still forwards them.
	 */
	private int VersionCode, forceUpdate;
	private String DownloadURL, UpdateDescription, appId;
	/**
	 * Request flag for the upgrade call; onNetResult(BaseParamBean, int) does not check it.
	 */
	private static final int FLAG_UPDATE = 291;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getIpInfo();

		// Calls destroyAll on the registry before adding this activity; onDestroy removes it
		// again.
		ExitAppUtils.getInstance().destroyAll();
		ExitAppUtils.getInstance().addActivity(this);

		// Deletion runs on a worker thread. The handler message afterwards brings control back to
		// the main thread for init, so the network requests start only after the first-start
		// cleanup has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (PreferenceUtils.isFirstStar(SplashActivity.this)) {// 第一次使用app删除外部存储的数据
					deleteRoot();
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 获取IP
	 */
	private void getIpInfo() {
		// Clears any IP stored by a previous launch, so an old value does not survive if the page
		// never reports one.
		PreferenceUtils.setIp(this, "");
		// webview 获取ip
		WebView ipWv = (WebView) findViewById(R.id.activity_splash_wv);
		ipWv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		ipWv.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The bridge is named sph, and its getIp stores whatever string a page script passes
			// in. It is added only on API 17 and above, where just @JavascriptInterface methods
			// are exposed; on older devices the stored IP stays empty.
			ipWv.addJavascriptInterface(new Object() {
				@SuppressWarnings("unused")
				@JavascriptInterface
				public void getIp(String ip) {
					PreferenceUtils.setIp(SplashActivity.this, ip);
				};
			}, "sph");
		}
		// 设置可以支持缩放
		ipWv.getSettings().setSupportZoom(true);
		ipWv.getSettings().setDomStorageEnabled(true);// 支持html5存储
		ipWv.getSettings().setPluginsEnabled(true);
		ipWv.requestFocus();
		// 此处两个方法联合使用能将网页更好的适配
		ipWv.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
		ipWv.getSettings().setLoadWithOverviewMode(true);
		ipWv.getSettings().setSupportZoom(true);// 设置可以支持缩放
		ipWv.getSettings().setBuiltInZoomControls(true);// 设置出现缩放工具
		// Links followed inside the page load in this same view.
		ipWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page load resets the IP until the page reports again.
				PreferenceUtils.setIp(SplashActivity.this, "");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once the page has loaded, its getIpInfo() script function is called; this is the
				// step through which the page can call back into the sph bridge.
				ipWv.loadUrl("javascript:getIpInfo()");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				PreferenceUtils.setIp(SplashActivity.this, "");
			}
		});

		// 获取IP
		ipWv.loadUrl("http://ip.example/GetIP1.html");
	}

	/** 删除外部存储中sph下面的文件 */
	private void deleteRoot() {
		// Targets the sph entry directly under external storage. A directory is removed
		// recursively, a plain file is deleted, and a missing entry is left alone.
		File rootDirFile = new File(Environment.getExternalStorageDirectory()
				+ "/sph");
		if (rootDirFile.exists() && rootDirFile.isDirectory()) {
			deleteDir(rootDirFile);
		} else if (rootDirFile.exists() && rootDirFile.isFile()) {
			rootDirFile.delete();
		}
	}

	/** 递规的方式删除文件夹 */
	private boolean deleteDir(File dir) {
		// Works depth-first, removing children before their parent. list() returns null for a
		// plain file, so a file skips the loop and is deleted directly. The first child that fails
		// to delete stops the walk and returns false, leaving the remaining entries in place.
		String[] children = dir.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Created as a field on the main thread, so the message sent from onCreate's worker thread
	 * runs init on the main thread. The message content is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			init();
		};
	};

	private void init() {
		if (mNetController == null) {
			mNetController = new NetController();
		}
		// 友盟策略
		MobclickAgent.updateOnlineConfig(SplashActivity.this);
		// 请求接口数据
		requestNetSuc = false;
		// requestNetSuc was just cleared, so the timer cannot navigate until the config request
		// completes. The upgrade request's completion chains into requestAppVersion.
		requestAppVersionV171();
		// Timer thread: after sleep_time it sets timesUp, and it navigates itself only if the
		// config request has already completed; otherwise onNetComplete(int) does it. An interrupt
		// only shortens the wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(sleep_time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (SplashActivity.this) {
					timesUp = true;
					if (requestNetSuc) {
						go2MainAct();
					}
				}
			}
		}).start();
	}

	/** 检测版本 */
	private void requestAppVersionV171() {
		if (mNetControllerV171 == null) {
			mNetControllerV171 = new NetControllerV171();
		}
		// Uses the V171 controller with FLAG_UPDATE; results arrive through
		// onNetResult(BaseParamBean, int) and then onNetComplete(boolean, int).
		mNetControllerV171.requestNet(true, "app/upgrade/latest", null, null,
				SplashActivity.this, false, false, FLAG_UPDATE, null);
	}

	/** 检测版本 */
	private void requestAppVersion() {
		try {
			// Builds a one-pair JSON parameter, TimeStamp set to the current time in milliseconds
			// as a decimal string, and posts it with flag 0. The response is handled by
			// onNetResult(String, int).
			String[] keys = mNetController.getStrArr("TimeStamp");
			String[] values = mNetController.getStrArr(System
					.currentTimeMillis() + "");
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("ApiConfig/GetAppVersion", param,
					SplashActivity.this, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty, so Back does nothing while the splash is showing.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			// Every top-level key is optional, and each field is read only when checkKey passes. A
			// JSONException at any point skips the rest of the method, including the update-dialog
			// flag at the end.
			JSONObject jsonObj = new JSONObject(jsonResult);

			if (CommonUtils.checkKey(jsonObj, "WashPrompt")) {
				PreferenceUtils.setWashPrompt(this,
						jsonObj.getString("WashPrompt"));

			}
			if (jsonObj.has("MessageCount")) {
				this.unReadSysMsgCount = jsonObj.getInt("MessageCount");
			}
			// The response TimeStamp is attached to beans only when it has exactly 13 characters,
			// the length of a millisecond epoch value. The same check gates isHomeFloatShow.
			String TimeStamp = null;
			if (CommonUtils.checkKey(jsonObj, "TimeStamp")) {
				TimeStamp = jsonObj.getString("TimeStamp");
			}
			if (CommonUtils.checkKey(jsonObj, "data")) {
				JSONArray dataArr = jsonObj.getJSONArray("data");
				if (dataArr != null) {
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject dataObj = dataArr.getJSONObject(i);
						HomeListHeadBean hbean = new HomeListHeadBean();
						if (CommonUtils.checkKey(dataObj, "modularID")) {
							hbean.setModularType(dataObj
									.getString("modularID")); // modular
																// type
						}
						if (CommonUtils.checkKey(dataObj, "AdvertID")) {
							hbean.setAdvertID(dataObj.getString("AdvertID")); // modular
																				// id
						}
						if (CommonUtils.checkKey(dataObj, "imgUrl")) {
							hbean.setImageurl(dataObj.getString("imgUrl"));
						}
						if (CommonUtils.checkKey(dataObj, "protocalUrl")) {
							hbean.setParameter(dataObj.getString("protocalUrl"));
						}
						if (CommonUtils.checkKey(dataObj, "AdvertType")) {
							hbean.setAdvertType(dataObj.getString("AdvertType")); // advert
																					// type
						}
						if (CommonUtils.checkKey(dataObj, "HomeDescription")) {
							hbean.setHomeDescription(dataObj
									.getString("HomeDescription"));
						}
						if (CommonUtils.checkKey(dataObj, "ShareUrl")) {
							hbean.setShareUrl(dataObj.getString("ShareUrl"));
						}
						if (TimeStamp != null && !TimeStamp.equals("")
								&& TimeStamp.length() == 13) {
							hbean.setTimeStamp(TimeStamp);
						}

						// A100 marks the second splash image. It is downloaded into the conf
						// directory under a name built from the URL by filterStr, and the saved
						// path is stored for go2MainAct to check. An empty URL or a null directory
						// stores null instead.
						if ("A100".equals(hbean.getModularType())) {
							secondStartPageBean = hbean;
							if (hbean.getImageurl() != null
									&& !hbean.getImageurl().equals("")) {
								InputStream is = null;
								BufferedOutputStream bos = null;
								try {
									is = new URL(
											hbean.getImageurl())
											.openConnection().getInputStream();
									String dirPath = FileUtils
											.getDir("conf");
									if (dirPath != null) {
										File imgFile = new File(
												dirPath,
												CommonUtils.filterStr(hbean
														.getImageurl()));
										// An existing file with the same name is reused without
										// downloading. New data goes to a .tmp file that is
										// renamed only after the stream ends, so a copy cut short
										// by an IOException never appears under the final name,
										// and the preference is not updated in that case.
										if (!imgFile.exists()) {
											File tmpFile = new File(imgFile.getPath() + ".tmp");
											byte[] buf = new byte[8 * 1024];
											bos = new BufferedOutputStream(
													new FileOutputStream(
															tmpFile));
											while (true) {
												int len = is.read(buf);
												if (len != -1) {
													bos.write(buf, 0, len);
												} else {
													bos.flush();
													bos.close();
													is.close();
													tmpFile.renameTo(imgFile);
													break;
												}
											}
										}
										PreferenceUtils
												.setSecondSplashUrl(
														SplashActivity.this,
														imgFile.getAbsolutePath());
									} else {
										PreferenceUtils
												.setSecondSplashUrl(
														SplashActivity.this,
														null);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									// Reached on success and failure alike, so both streams go to
									// closeQuietly even when the copy stops midway.
									FileUtils.closeQuietly(bos, is);
								}
							} else {
								PreferenceUtils.setSecondSplashUrl(
										SplashActivity.this, null);
							}
						} else if ("A101".equals(hbean.getModularType())) {
							// A101 is the home float image. It is saved the same way as A100, but
							// only when isHomeFloatShow returns true; otherwise homeFloatPageBean
							// stays unset and the stored float path is left as it was.
							if (isHomeFloatShow(TimeStamp)) {
								homeFloatPageBean = hbean;
								if (hbean.getImageurl() != null
										&& !hbean.getImageurl().equals("")) {
									InputStream is = null;
									BufferedOutputStream bos = null;
									try {
										is = new URL(hbean
												.getImageurl())
												.openConnection()
												.getInputStream();
										String dirPath = FileUtils
												.getDir("conf");
										if (dirPath != null) {
											File imgFile = new File(
													dirPath,
													CommonUtils
															.filterStr(hbean
																	.getImageurl()));
											if (!imgFile.exists()) {
												File tmpFile = new File(imgFile.getPath() + ".tmp");
												byte[] buf = new byte[8 * 1024];
												bos = new BufferedOutputStream(
														new FileOutputStream(
																tmpFile));
												while (true) {
													int len = is.read(buf);
													if (len != -1) {
														bos.write(buf, 0, len);
													} else {
														bos.flush();
														bos.close();
														is.close();
														tmpFile.renameTo(imgFile);
														break;
													}
												}
											}
											PreferenceUtils
													.setHomeFloatUrl(
															SplashActivity.this,
															imgFile.getAbsolutePath());
										} else {
											PreferenceUtils.setHomeFloatUrl(
													SplashActivity.this, null);
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										FileUtils.closeQuietly(bos, is);
									}
								} else {
									PreferenceUtils.setHomeFloatUrl(
											SplashActivity.this, null);
								}
							}
						}
					}
				}
			}
			// searchKey entries are written to the local keyword table inside one transaction.
			// Rows with parent ids row1 and row2 are deleted first. The first two entries reuse
			// those ids and later entries use their index, so the third entry gets parent id 2. An
			// empty or absent array leaves the table untouched.
			if (CommonUtils.checkKey(jsonObj, "searchKey")) {
				JSONArray searchKeyArr = jsonObj.getJSONArray("searchKey");
				if (searchKeyArr != null && searchKeyArr.length() > 0) {
					getContentResolver().delete(SearchKeyProvider.URI,
							"parent_id = ? or parent_id = ?",
							new String[] { "row1", "row2" });

					SearchKeyConn skc = new SearchKeyConn(this);
					SQLiteDatabase db = skc.getWritableDatabase();
					db.beginTransaction(); // 手动设置开始事务
					for (int i = 0; i < searchKeyArr.length(); i++) {
						JSONObject searchKeyObj = searchKeyArr
								.getJSONObject(i);

						String parentID = null;
						if (i == 0) {
							parentID = "row1";
						} else if (i == 1) {
							parentID = "row2";
						} else {
							parentID = i + "";
						}
						String SearchTitle = "";
						if (CommonUtils.checkKey(searchKeyObj, "SearchTitle")) {
							SearchTitle = searchKeyObj.getString("SearchTitle");
						}
						String SearchImg = "";
						if (CommonUtils.checkKey(searchKeyObj, "SearchImg")) {
							SearchImg = searchKeyObj.getString("SearchImg");
						}
						if (CommonUtils.checkKey(searchKeyObj, "data")) {
							JSONArray searchKeyDataArr = searchKeyObj
									.getJSONArray("data");
							if (searchKeyDataArr != null) {
								for (int j = 0; j < searchKeyDataArr.length(); j++) {
									String keyWords = searchKeyDataArr
											.getString(j);
									// Each keyword becomes its own row, carrying the entry's title
									// and image, which default to empty strings when missing.
									db.execSQL("REPLACE INTO search_key_table ('parent_id', 'SearchTitle', 'SearchImg', 'keyWords') VALUES (?, ?, ?, ?);",
											new Object[] { parentID, SearchTitle,
													SearchImg, keyWords });
								}
							}
						}
					}
					// Marking success before endTransaction makes endTransaction commit the writes
					// instead of rolling them back.
					db.setTransactionSuccessful(); // 设置事务标记为成功
					db.endTransaction(); // 结束事务

					if (db != null) {
						db.close();
					}
				}
			}

			// 检查更新前设置成可以检查
			PreferenceUtils.setShowUpdateDialogState(this, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Shares the lock with the timer thread, so go2MainAct runs from whichever of the two sees
		// the other's flag already set.
		synchronized (this) {
			requestNetSuc = true;
			if (timesUp) {
				go2MainAct();
			}
		}
	}

	private void go2MainAct() {
		Intent intent;
		// A first start goes to the guide with the update data and any float bean. Later starts
		// choose between the second splash and the main screen.
		if (PreferenceUtils.isFirstStar(this)) {
			intent = new Intent(SplashActivity.this, GuideAct.class);
			intent.putExtra("VersionCode", VersionCode);
			intent.putExtra("DownloadURL", DownloadURL);
			intent.putExtra("UpdateDescription", UpdateDescription);
			intent.putExtra("unReadSysMsgCount", unReadSysMsgCount);
			intent.putExtra("forceUpdate", forceUpdate);
			intent.putExtra("appId", appId);
			if (homeFloatPageBean != null) {
				intent.putExtra("homeFloatPageBean", homeFloatPageBean);
			}
			startActivity(intent);
			finish();
		} else {
			// The second splash is chosen only when this launch produced an A100 bean and the
			// stored path names an existing regular file; otherwise the main screen opens.
			if (secondStartPageBean != null
					&& PreferenceUtils.getSecondSplashUrl(this) != null
					&& !PreferenceUtils.getSecondSplashUrl(this).equals("")
					&& new File(PreferenceUtils.getSecondSplashUrl(this))
							.exists()
					&& new File(PreferenceUtils.getSecondSplashUrl(this))
							.isFile()) {
				intent = new Intent(SplashActivity.this, Splash2Activity.class);
				if (secondStartPageBean != null) {
					intent.putExtra("secondStartPageBean", secondStartPageBean);
				}
				if (homeFloatPageBean != null) {
					intent.putExtra("homeFloatPageBean", homeFloatPageBean);
				}
			} else {
				intent = new Intent(SplashActivity.this, MainActivity.class);
				if (homeFloatPageBean != null) {
					intent.putExtra("homeFloatPageBean", homeFloatPageBean);
				}
			}
			// The update fields and the unread count go to whichever screen was chosen.
			intent.putExtra("VersionCode", VersionCode);
			intent.putExtra("DownloadURL", DownloadURL);
			intent.putExtra("UpdateDescription", UpdateDescription);
			intent.putExtra("unReadSysMsgCount", unReadSysMsgCount);
			intent.putExtra("forceUpdate", forceUpdate);
			intent.putExtra("appId", appId);
			startActivity(intent);
			finish();
		}
	}

	/** 判断首页浮窗是否显示 */
	private boolean isHomeFloatShow(String timeStamp) {
		// Returns true when no valid 13-character stamp is stored yet, or when the new stamp falls
		// on a different local calendar day from the stored one. A stamp that fails to parse gives
		// false. Any valid new stamp is saved, so a second A101 item in the same response compares
		// against itself and returns false.
		boolean isShow = false;
		if (timeStamp != null && !timeStamp.equals("")
				&& timeStamp.length() == 13) {
			String oldTimeStamp = PreferenceUtils.getTimeStamp(this);
			if (oldTimeStamp == null || oldTimeStamp.equals("")
					|| oldTimeStamp.length() != 13) {
				isShow = true;
			} else {
				// Both stamps become yyyyMMdd numbers. Two stamps 3600000 ms apart within one
				// local day format to the same number, so the float stays hidden.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				try {
					long oldTimeL = Long.valueOf(sdf.format(new Date(Long
							.valueOf(oldTimeStamp))));
					long timeL = Long.valueOf(sdf.format(new Date(Long
							.valueOf(timeStamp))));
					if (oldTimeL == timeL) {
						isShow = false;
					} else {
						isShow = true;
					}
				} catch (NumberFormatException e) {
					isShow = false;
				}
			}
			PreferenceUtils.setTimeStamp(this, timeStamp);
		}
		return isShow;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent, pairing the two calls for each visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the activity registry and cancels the config controller's task.
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	@Override
	public void onLoadCache(Object obj) {
		
	}

	@Override
	public void onNetResult(BaseParamBean baseBean, int flag) {
		// Only a success code yields an UpdateVersionBean, parsed from the data payload; any other
		// code leaves uVsionBean null.
		if(baseBean.getCode()==NetConstant.ERROR_CODE_OK) {
			uVsionBean = NetControllerV171.parseJsonToObj(baseBean.getData().toString(), UpdateVersionBean.class);
		}		
	}

	@Override
	public void onNetComplete(boolean isNeedSaveCache, int flag) {
		// Copies the version fields when a bean was parsed, then starts the config request, so the
		// config request never begins before this upgrade callback.
		if (uVsionBean != null) {
			VersionCode = uVsionBean.getVersion();
			DownloadURL = uVsionBean.getUrl();
			UpdateDescription = uVsionBean.getDescription();
			appId = uVsionBean.getAppId();
			forceUpdate = uVsionBean.getForceUpdate();
		}
		requestAppVersion();
	}
}
