/*
 * Hosts a payment web page in a WebView. It loads the "key_url" extra and carries the order type,
 * title and number from the intent. Navigating to any URL starting with URL_START counts as a
 * finished payment: PayresultActivity opens with result true and this activity finishes, while
 * other URLs load in the same WebView. Page start, finish and error callbacks post messages to
 * handler, which drives the swipe-refresh spinner, and a pull reloads the page. Back steps through
 * WebView history; once none is left, a confirmation dialog appears whose right button opens
 * OrderMaintainActivity for the order.
 */
package com.MIRIVO.sphhd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;

import java.lang.reflect.Field;

@SuppressLint("SetJavaScriptEnabled")
public class FenQiLeWebViewAct extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


	private static final String URL_START = "http://www.shop.example";
	/**
	 * Message codes for handler: page started, page finished, load error.
	 */
	private static final int WEBVIEW_ACTION = 291;
	private static final int WEBVIEW_FINISHED = 292;
	private static final int WEBVIEW_ERR = 293;
	private TextView titleT;
	private WebView wv;
	private ImageButton exitBtn;
	private SPHDialog exitDialog;
	private int Ordertype;
	private String url;
	private String productTitle;
	private String OrderNubmer;
	private SwipeRefreshLayout mSwipeLayout;

	/**
	 * Messages are handled on the main thread, so the helper threads in the WebView callbacks can
	 * change the spinner only through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEBVIEW_ACTION:
				if (!mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(true);
				}
				break;
			case WEBVIEW_FINISHED:
				mSwipeLayout.setRefreshing(false);
				break;
			case WEBVIEW_ERR:
				mSwipeLayout.setRefreshing(false);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_fenqile);
		// destory() runs on the shared ExitAppUtils instance before this activity is added to it.
		ExitAppUtils.getInstance().destory();
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		exitBtn = (ImageButton) findViewById(R.id.webview_fenqile_exit);
		wv = (WebView) findViewById(R.id.webview_fenqile_web);
		titleT = (TextView) findViewById(R.id.webview_fenqile_title);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.webview_fenqile_swipe_ly);
	}

	@Override
	protected void init() {
		exitBtn.setOnClickListener(this);
		url = getIntent().getStringExtra("key_url");
		Intent intent = getIntent();
		Ordertype = intent.getIntExtra("Ordertype", 0);
		productTitle = intent.getStringExtra("productTitle");
		OrderNubmer = intent.getStringExtra("OrderNubmer");

		// removeOnGlobalLayoutListener needs API 16, so the pull-distance change applies only from
		// Jelly Bean on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final ViewTreeObserver vto = mSwipeLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {

			    	// Shorten the pull distance needed to trigger a refresh
			    	DisplayMetrics metrics = getResources().getDisplayMetrics();
			    	// The trigger distance is 40% of the parent's height, capped at 300dp.
			    	// Example: a 1000px parent at density 2 gives min(400, 600) = 400px.
			    	Float mDistanceToTriggerSync = Math.min(((View) mSwipeLayout.getParent()).getHeight() * 0.4f,
			                300 * metrics.density);

			        try {
			        	// Writes SwipeRefreshLayout's private field by reflection. The listener is
			        	// removed only after the write succeeds, so a failure retries on the next
			        	// layout pass.
			        	Field field = SwipeRefreshLayout.class.getDeclaredField("mDistanceToTriggerSync");
			            field.setAccessible(true);
			            field.setFloat(mSwipeLayout, mDistanceToTriggerSync);
			            mSwipeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			    }
			});
		}

		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		wv.loadUrl(url);
		if (wv != null) {
			wv.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// For the completion URL, returning false lets the WebView load it while the
					// result screen starts and this activity finishes.
					if (url.startsWith(URL_START)) {
						Intent intent = new Intent();
						intent.setClass(FenQiLeWebViewAct.this, PayresultActivity.class);
						intent.putExtra("result", true);
						intent.putExtra("Ordertype", Ordertype);
						intent.putExtra("title", productTitle);
						intent.putExtra("OrderNubmer", OrderNubmer);
						startActivity(intent);
						finish();
						return false;
					} else {
						// Other URLs are loaded explicitly in this WebView, and returning true
						// tells the WebView the navigation was handled here.
						wv.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					new Thread() {

						@Override
						public void run() {
							handler.sendEmptyMessage(WEBVIEW_ACTION);
						}
					}.start();

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					new Thread() {

						@Override
						public void run() {
							handler.sendEmptyMessage(WEBVIEW_FINISHED);
						}
					}.start();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					handler.sendEmptyMessage(WEBVIEW_ERR);
				}

			});

			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// A null or empty title leaves the previous title in place.
					if (title != null && !"".equals(title)) {
						titleT.setText(title);
					}
				}
			});

			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setJavaScriptEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_fenqile_exit:
			exit();
			break;
		// The left button only hides the dialog, so the user stays on the payment page.
		case R.id.dialog_sph_btn_left:
			exitDialog.hide();
			break;
		case R.id.dialog_sph_btn_right:
			exitDialog.hide();
			// The right button leaves the payment for the order screen, passing the same order
			// type and number.
			Intent intent = new Intent(FenQiLeWebViewAct.this, OrderMaintainActivity.class);
			intent.putExtra("type", Ordertype);
			intent.putExtra("OrderNumber", OrderNubmer);
			startActivity(intent);
			finish();

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			exit();
		}

	}

	/**
	 * Built once and reused. Passing this as the listener routes both dialog buttons to onClick.
	 */
	private void exit() {
		if (exitDialog == null) {
			exitDialog = new SPHDialog(this, this, this);
			exitDialog.setMessage("确认退出付款 ？");
			exitDialog.setleftBtnText("取消");
			exitDialog.setrightBtnText("确认");
			exitDialog.setCancelable(true);

		}
		exitDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wv != null) {
			wv.destroy();
		}
		// Dismissed so the dialog window does not outlive the activity.
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	public void onRefresh() {
		wv.reload();
	}
}
