/*
 * Shows a web page passed in by intent extras inside a WebView with pull-to-refresh, an error
 * panel and an optional share button. init reads the extras, appends CustomerID and AdvertID query
 * arguments to the source URL and loads it. WebView callbacks post messages to a Handler that
 * toggles the spinner and error panel. A broadcast receiver rebuilds the URL from sourceUrlStr on
 * login or share-success broadcasts and reloads it. Share results and Weibo authorization come
 * back through the listener callbacks at the end of the class.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.AccessTokenKeeper;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.util.WeiboUtils;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe listener, share-button click listener, Weibo auth listener and Weibo
 * request listener, so the share dialog and SDK calls are handed this instance.
 */
public class WebViewClientAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnClickListener,
		WeiboAuthListener, RequestListener {

	private TextView titleTv;
	private WebView wv;
	private RelativeLayout errLayout;
	private String titleStr;
	private ImageButton rightBtn;
	private ImageView errBar, errImg;
	private TextView errText;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * The share button stays usable only when both shareUrl and shareImg arrived as extras;
	 * shareDesc falls back to an empty string when shared.
	 */
	private String shareUrl, shareImg, shareDesc;
	private SharedDialog sharedialog;
    /**
     * urlStr is what the WebView loads, with query arguments appended. sourceUrlStr keeps the bare
     * extra so the receiver can rebuild from it and isSameHost can compare against its host.
     */
    private String urlStr, sourceUrlStr;
	private Oauth2AccessToken mAccessToken;

	/**
	 * Handler message ids for page started, page finished and load error, posted from the
	 * WebViewClient callbacks.
	 */
	private static final int WEBVIEW_ACTION = 0x123;
	private static final int WEBVIEW_FINISHED = 0x124;
	private static final int WEBVIEW_ERR = 0x125;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_web_view);
		ExitAppUtils.getInstance().addActivity(this);
        // Reports a view with type "1" only when Util.isNeedUpHistory accepts the advert id and
        // modular type; the share click reports the same pair with "3".
        if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))){
            GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
        }
		// Registered here and unregistered in onDestroy, so broadcasts reach only a live instance
		// of this screen.
		registReReceiver();
	}

	@Override
	protected void findView() {
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		errLayout = (RelativeLayout) findViewById(R.id.activity_web_view_neterr);
		errBar = (ImageView) findViewById(R.id.net_err_iv);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);

		findViewById(R.id.top_bar_backBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		wv = (WebView) findViewById(R.id.activity_wev_view_wv);
		mRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.activity_webview_swipe_ly);
	}


	@Override
	protected void init() {
		titleStr = getIntent().getStringExtra("key_title");
		urlStr = getIntent().getStringExtra("key_url");
        sourceUrlStr = getIntent().getStringExtra("key_url");
		shareUrl = getIntent().getStringExtra("shareUrl");
		shareImg = getIntent().getStringExtra("shareImg");
		shareDesc = getIntent().getStringExtra("desc");

		if(Util.isEmpty(shareUrl) || Util.isEmpty(shareImg)){
			// INVISIBLE rather than GONE keeps the button's space in the top bar.
			rightBtn.setVisibility(View.INVISIBLE);
		}

		if (titleStr != null && !"".equals(titleStr)) {
			titleTv.setText(titleStr);
		}
        if (!"版本信息".equals(titleStr)){
            String customerArg = "";
            String advertArg = "";
            if (PreferenceUtils.getCustomerID(this) != null
                    && !PreferenceUtils.getCustomerID(this).equals("")) {
                customerArg = "CustomerID=" + PreferenceUtils.getCustomerID(this);
            }
            if (getIntent().getStringExtra("key_advertID") != null
                    && !getIntent().getStringExtra("key_advertID").equals("")) {
                advertArg = "AdvertID=" + getIntent().getStringExtra("key_advertID");
            }

            if (!customerArg.equals("") && !advertArg.equals("")) {
                urlStr += "?" + customerArg + "&" + advertArg;
            } else if (!customerArg.equals("")) {
                urlStr += "?" + customerArg;
            } else if (!advertArg.equals("")){
                urlStr += "?" + advertArg;
            }
        }
		wv.loadUrl(urlStr);

		errBar.setVisibility(View.GONE);
		// Enlarge the pull distance needed to trigger a refresh (private field, set via reflection)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final ViewTreeObserver vo = mRefreshLayout.getViewTreeObserver();
			vo.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					DisplayMetrics metrics = getResources().getDisplayMetrics();

					// Trigger distance is the smaller of 40% of the parent height and 300dp. For
					// example, a parent 1000px tall at density 2 gives min(400, 600) = 400px.
					Float mDistanceToTriggerSync = Math.min(((View) mRefreshLayout.getParent()).getHeight() * 0.4f,
							300 * metrics.density);
					try {
						Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");

						field.setAccessible(true);

						field.setFloat(mRefreshLayout, mDistanceToTriggerSync);

						// The listener is removed only after the field is written; if reflection
						// throws, it stays attached and tries again on the next layout pass.
						vo.removeOnGlobalLayoutListener(this);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		if (wv != null) {
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setPluginsEnabled(true);
			wv.requestFocus();

			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setDisplayZoomControls(false);
			// Pages can call sph.getCustomerId() from JavaScript to read the stored customer id.
			wv.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public String getCustomerId() {
					return PreferenceUtils.getCustomerID(WebViewClientAct.this);
				}
			}, "sph");
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every branch returns true, so the WebView never navigates on its own.
					// App-scheme links go to an ACTION_VIEW intent, same-host links load in this
					// WebView, and any other host opens in an external app; a missing handler is
					// caught and only logged.
					if (url.startsWith("sph://xinShangApp")) {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (isSameHost(url)) {
						view.loadUrl(url);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Callbacks only post messages, so all view changes happen in the Handler.
					handler.sendEmptyMessage(WEBVIEW_ACTION);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					handler.sendEmptyMessage(WEBVIEW_FINISHED);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					handler.sendEmptyMessage(WEBVIEW_ERR);
				}

			});
			wv.setWebChromeClient(new WebChromeClient() {
				// Hidden WebChromeClient callback invoked by older WebView versions for <input type="file">
				public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				}
			});
		}

	}

	private ValueCallback mUploadMessage;
	static final int FILECHOOSER_RESULTCODE = 291;

	/**
	 * Compares hosts case-insensitively. A URL without a host, or a null sourceUrlStr, gives
	 * false, so such links are sent to an external app.
	 */
	private boolean isSameHost(String url) {
		String host = Uri.parse(url).getHost();
		String home = sourceUrlStr == null ? null : Uri.parse(sourceUrlStr).getHost();
		return host != null && host.equalsIgnoreCase(home);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (WeiboUtils.mSsoHandler != null) {
			// The Weibo SSO handler sees every result first, before the upload callback check.
			WeiboUtils.mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
		if (requestCode == WEBVIEW_ACTION) {
			if (mUploadMessage == null)
				return;
			// Hands the picked Uri to the page, or null when the user cancelled or no intent came
			// back, then clears the callback so it is answered once.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * Runs on the main thread that created it, where the refresh layout, error panel and WebView
	 * are changed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEBVIEW_ACTION:
				// Setting the spinner only when it is not already showing avoids restarting it
				// during a user-started pull.
				if (!mRefreshLayout.isRefreshing()) {
					mRefreshLayout.setRefreshing(true);
				}
				errLayout.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
				break;
			case WEBVIEW_FINISHED:
				mRefreshLayout.setRefreshing(false);

				break;
			case WEBVIEW_ERR:
				mRefreshLayout.setRefreshing(false);
				errLayout.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				// Tapping the error panel reloads the current urlStr, which may have been rebuilt
				// by the receiver since the first load.
				errLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						wv.loadUrl(urlStr);
					}
				});
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the share dialog and loading dialog on return to this screen, for example after
		// switching to a share target.
		if (sharedialog != null)
			sharedialog.dismiss();

		// 销毁ProgressDialog
        ViewUtils.dismissLoadingDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (wv != null) {
			// Releases the WebView after the activity leaves the exit list, then drops the
			// broadcast receiver.
			wv.destroy();
		}
		unregistReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_rightBtn:
            // Logs the share click with type "3" before the image is fetched.
            GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "3", getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_title"));

			// The share image is loaded first because the dialog needs a bitmap. A null bitmap or
			// a failed load falls back to the launcher icon, and a missing title falls back to a
			// default caption; a cancelled load shows a toast and opens no dialog.
			ImageLoader.getInstance().loadImage(shareImg, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					ViewUtils.showLoadingDialog(WebViewClientAct.this, true);
				}
				@Override
				public void onLoadingCancelled(String s, View view) {
                    ViewUtils.dismissLoadingDialog(WebViewClientAct.this);
					SToast.showToast("分享已取消", WebViewClientAct.this);
				}
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    ViewUtils.dismissLoadingDialog(WebViewClientAct.this);
					if(bitmap!=null){
						sharedialog = Util.showSharedDialog(WebViewClientAct.this, bitmap, 
								titleStr!=null&&!titleStr.equals("")?titleStr:"分享给你，点开看看", 
										shareDesc==null?"":shareDesc, shareUrl, null, WebViewClientAct.this, WebViewClientAct.this);
					}else{
						sharedialog = Util.showSharedDialog(WebViewClientAct.this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
								titleStr!=null&&!titleStr.equals("")?titleStr:"分享给你，点开看看", 
										shareDesc==null?"":shareDesc, shareUrl, null, WebViewClientAct.this, WebViewClientAct.this);
					}
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
                    ViewUtils.dismissLoadingDialog(WebViewClientAct.this);
					sharedialog = Util.showSharedDialog(WebViewClientAct.this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
							titleStr!=null&&!titleStr.equals("")?titleStr:"分享给你，点开看看", 
									shareDesc==null?"":shareDesc, shareUrl, null, WebViewClientAct.this, WebViewClientAct.this);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull calls the page's own refresh() function instead of reloading the URL, so the page
		// decides what to fetch. The spinner is cleared by the page-finished and error messages.
		wv.loadUrl("javascript:refresh()");
	}

	private RefreshReceiver refreshReceiver = null;

	/*
	 * 界面刷的action
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Login rebuilds urlStr from sourceUrlStr with the current customer id, so a user who
			// signs in elsewhere gets the argument on reload. Starting from sourceUrlStr avoids
			// stacking arguments from earlier loads.
			if (intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_login")) {
                urlStr = sourceUrlStr;

                if (!"版本信息".equals(titleStr)){
                    String customerArg = "";
                    String advertArg = "";
                    if (PreferenceUtils.getCustomerID(context) != null
                            && !PreferenceUtils.getCustomerID(context).equals("")) {
                        customerArg = "CustomerID=" + PreferenceUtils.getCustomerID(context);
                    }
                    if (getIntent().getStringExtra("key_advertID") != null
                            && !getIntent().getStringExtra("key_advertID").equals("")) {
                        advertArg = "AdvertID=" + getIntent().getStringExtra("key_advertID");
                    }

                    if (!customerArg.equals("") && !advertArg.equals("")) {
                        urlStr += "?" + customerArg + "&" + advertArg;
                    } else if (!customerArg.equals("")) {
                        urlStr += "?" + customerArg;
                    } else if (!advertArg.equals("")){
                        urlStr += "?" + advertArg;
                    }
                }
                wv.loadUrl(urlStr);

			} else if (intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_share_suc")) {
                urlStr = sourceUrlStr;

                if (!"版本信息".equals(titleStr)){
                    String customerArg = "";
                    String advertArg = "";
                    if (PreferenceUtils.getCustomerID(context) != null
                            && !PreferenceUtils.getCustomerID(context).equals("")) {
                        customerArg = "CustomerID=" + PreferenceUtils.getCustomerID(context);
                    }
                    if (getIntent().getStringExtra("key_advertID") != null
                            && !getIntent().getStringExtra("key_advertID").equals("")) {
                        advertArg = "AdvertID=" + getIntent().getStringExtra("key_advertID");
                    }

                    if (!customerArg.equals("") && !advertArg.equals("")) {
                        urlStr += "?" + customerArg + "&" + advertArg;
                    } else if (!customerArg.equals("")) {
                        urlStr += "?" + customerArg;
                    } else if (!advertArg.equals("")){
                        urlStr += "?" + advertArg;
                    }
                }
                urlStr += (urlStr.contains("?") ? "&" : "?") + "ShareResult=1";

                wv.loadUrl(urlStr);
			}
		}
	}

	private void registReReceiver() {

		// The null check keeps the receiver from being registered twice if this runs again.
		if (refreshReceiver == null) {
			refreshReceiver = new RefreshReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_share_suc");
			filter.addAction("com.MIRIVO.sphhd.action_login");
			registerReceiver(refreshReceiver, filter);
		}
	}

	private void unregistReceiver() {
		if (refreshReceiver != null)
			unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onComplete(String arg0) {
		WindowUtils.setText(arg0);
        ViewUtils.dismissLoadingDialog(this);
		SToast.showToast("分享成功", this);
		if (sharedialog != null)
			sharedialog.dismiss();
	}

	@Override
	public void onCancel() {
		SToast.showToast("取消授权", this);
	}

	@Override
	public void onComplete(Bundle values) {

		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken(WebViewClientAct.this, mAccessToken);
			SToast.showToast("授权成功", this);
			WeiboUtils.share2Weibo(
					titleStr != null && !titleStr.equals("") ? titleStr + shareUrl : "分享给你，点开看看", this,WebViewClientAct.this,  WebViewClientAct.this, this, null);
			if(sharedialog!=null){
				sharedialog.showDialog();
			}
		} else {
			String code = values.getString("code", "");
			WindowUtils.setText(code);
			SToast.showToast("授权失败", this);
		}
	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		// The exception message is treated as a JSON body. One specific error_code gets its own
		// toast, and any other code, a missing code or unparseable text gets the generic failure
		// toast.
		WindowUtils.setText(arg0.getMessage());
        ViewUtils.dismissLoadingDialog(WebViewClientAct.this);
		try {
			JSONObject jobj = new JSONObject(arg0.getMessage());
			if (CommonUtils.checkKey(jobj, "error_code")) {
				String error_code = jobj.getString("error_code");

				if ("20019".equals(error_code)) {
					SToast.showToast("不要太贪心哦，发一次就够啦", this);
				} else {
					SToast.showToast("分享失败了", this);
				}
			} else {
				SToast.showToast("分享失败了", this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SToast.showToast("分享失败了", this);
		}
		if (sharedialog != null)
			sharedialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history, and leaves the screen only when there is no
		// earlier page.
		if (wv != null && wv.canGoBack()) {
			wv.goBack();
		} else {
			back();
		}
	}
}
