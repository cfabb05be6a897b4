/*
 * Hosts the five main tabs in one content container, creating each tab's fragment on first visit
 * and then hiding or showing it so its state survives switches. Launch extras drive the first
 * screen: dealIntent picks the tab and stores a pending jump in public fields that tab fragments
 * read, checkVersion may show an update dialog, and showHomeFloat may add a floating ad window. A
 * static INSTANCE and a Handler let other code reach the running page and ask for a one-time tip
 * dialog. onNewIntent sends later launches through the same dealIntent path.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.constant.KeyConstant;
import com.MIRIVO.sphhd.fragment.HomeFragmentV170;
import com.MIRIVO.sphhd.fragment.HomeSpecialTopicFrag;
import com.MIRIVO.sphhd.fragment.MineFragmentV170;
import com.MIRIVO.sphhd.fragment.SecondHandFragment;
import com.MIRIVO.sphhd.fragment.SysMessageFragment;
import com.MIRIVO.sphhd.listener.IOnClickListener;
import com.MIRIVO.sphhd.listener.IRedPointListener;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.FloatView;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 主页：首页、专题、二手、消息、个人中心五个tab
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in init and cleared in onDestroy, so it is null whenever no main page is alive.
	 */
	public static MainActivity INSTANCE;
	/** 有待处理的跳转，对应tab的fragment在onResume中处理后置为false */
	public static boolean IS_NEED_REFRESH = false;
	/**
	 * Pending jump target filled by dealIntent; it is only meaningful while IS_NEED_REFRESH is
	 * true.
	 */
	public int dealTabId = Config.MAIN_TAB_HOME;
	public String dealTypeId;
	public String dealRequestModelType;
	/**
	 * Page number of the pending jump; it becomes "1" when the Intent has none or an empty one.
	 */
	public String dealPageIndex = "1";

	/**
	 * Both arrays are indexed by the Config.MAIN_TAB_* constants, which must be distinct values
	 * from 0 to 4 so every slot is filled before init loops over the tab labels.
	 */
	private TextView[] mTabTvs = new TextView[5];
	private Fragment[] mFragments = new Fragment[5];
	private View mMsgPointView;
	/**
	 * -1 means no tab is shown yet, so the first showTab call always runs.
	 */
	private int mCurTab = -1;
	private SPHDialog mUpdateDialog;
	private SPHDialog mTipDialog;
	private FloatView mFloatView;

	/** 消息0：首页首次加载成功后的一次性提示 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The tip is skipped if the page is closing or one of its dialogs is already up, so it
			// never stacks on the update dialog.
			if (msg.what == 0 && !isFinishing() && !IsShowDialog()) {
				mTipDialog = new SPHDialog(MainActivity.this, null, null);
				mTipDialog.setTitle("小提示");
				mTipDialog.setMessage("关注喜欢的品牌，它们的新品会出现在首页的“关注”里");
				mTipDialog.setBtnCount(1);
				mTipDialog.setleftBtnText("知道了");
				mTipDialog.setLeftOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipDialog.dismiss();
					}
				});
				mTipDialog.show();
			}
		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void findView() {
		mTabTvs[Config.MAIN_TAB_HOME] = (TextView) findViewById(R.id.activity_main_tab_home);
		mTabTvs[Config.MAIN_TAB_SPECIAL_TOPIC] = (TextView) findViewById(R.id.activity_main_tab_special);
		mTabTvs[Config.MAIN_TAB_MESSAGE] = (TextView) findViewById(R.id.activity_main_tab_message);
		mTabTvs[Config.MAIN_TAB_PROFILE] = (TextView) findViewById(R.id.activity_main_tab_profile);
		mTabTvs[Config.MAIN_TAB_SECOND_HAND] = (TextView) findViewById(R.id.activity_main_tab_secondhand);
		mMsgPointView = findViewById(R.id.activity_main_message_point);
	}

	@Override
	protected void init() {
		INSTANCE = this;
		ExitAppUtils.getInstance().addActivity(this);
		PreferenceUtils.setFirstStar(this, false);
		for (TextView tv : mTabTvs) {
			tv.setOnClickListener(this);
		}
		// The red dot starts from the unread count passed in by the launcher; the message tab's
		// listener updates it afterwards.
		mMsgPointView.setVisibility(getIntent().getIntExtra(
				"unReadSysMsgCount", 0) > 0 ? View.VISIBLE : View.GONE);
		// Cleared before dealIntent so only an explicit tab request in this launch sets it.
		IS_NEED_REFRESH = false;
		dealIntent(getIntent());
		checkVersion();
		showHomeFloat();
	}

	/** 启动页带来的首页浮窗广告：图片为启动页下载的文件，点击按广告跳转 */
	private void showHomeFloat() {
		final HomeListHeadBean floatBean = getIntent().getParcelableExtra("homeFloatPageBean");
		String path = PreferenceUtils.getHomeFloatUrl(this);
		// All three are needed: the ad bean, a stored image path and an existing file; otherwise
		// no float appears.
		if (floatBean == null || path == null || !new File(path).isFile()) {
			return;
		}
		mFloatView = new FloatView(this);
		mFloatView.setImageBitmap(BitmapFactory.decodeFile(path));
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click with no parameter does nothing; otherwise AdsUtil maps the parameter URI
				// to an Intent, and a null Intent is ignored.
				if (floatBean.getParameter() != null) {
					Intent intent = AdsUtil.go2NextAct(MainActivity.this, Uri.parse(floatBean.getParameter()));
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		});
		final WindowManager.LayoutParams params = WindowUtils.getWindowParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// Not focusable and not touch-modal, so key input and touches outside the small square
		// still reach the page.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = Util.dip2px(this, 70);
		params.height = Util.dip2px(this, 70);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// Places the square flush with the right edge at two thirds of the height: width 1080,
		// height 1920 and a 210-pixel square give x 870 and y 1280.
		params.x = Util.getwidth(this) - params.width;
		params.y = Util.getHeight(this) * 2 / 3;
		// Posted to the decor view so the window is added after the activity window is attached;
		// the finishing check skips pages closed in between.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					getWindowManager().addView(mFloatView, params);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored Intent so later getIntent calls see the newest extras.
		setIntent(intent);
		dealIntent(intent);
	}

	/** 根据intent中的tab、类型、model、页码切换tab */
	private void dealIntent(Intent intent) {
		// Without a tab extra the current tab is kept, or home on first launch; an out-of-range
		// tab is dropped by showTab.
		int tab = intent.getIntExtra(KeyConstant.KEY_MAIN_TAB, mCurTab < 0 ? Config.MAIN_TAB_HOME : mCurTab);
		// Only an explicit tab extra records a pending jump and raises IS_NEED_REFRESH; a bare
		// relaunch just reshows the tab.
		if (intent.hasExtra(KeyConstant.KEY_MAIN_TAB)) {
			dealTabId = tab;
			dealTypeId = intent.getStringExtra(KeyConstant.KEY_TYPE_ID);
			dealRequestModelType = intent.getStringExtra(KeyConstant.KEY_REQUEST_MODEL_TYPE);
			String pageIndex = intent.getStringExtra(KeyConstant.KEY_PAGE_INDEX);
			dealPageIndex = pageIndex == null || pageIndex.equals("") ? "1" : pageIndex;
			IS_NEED_REFRESH = true;
		}
		showTab(tab);
	}

	/** 比较服务器版本与本地版本，有新版本时提示更新 */
	private void checkVersion() {
		// A missing server version reads as 0, and a failed lookup leaves the local version at 0,
		// so both compare as no update.
		int versionCode = getIntent().getIntExtra("VersionCode", 0);
		int curVersionCode = 0;
		try {
			curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean isNeedToUpdate = versionCode > curVersionCode;
		// Stored either way so other pages can read the current update state.
		PreferenceUtils.setNeedToUpdate(this, isNeedToUpdate);
		if (!isNeedToUpdate) {
			return;
		}
		final String downloadURL = getIntent().getStringExtra("DownloadURL");
		final boolean isForce = getIntent().getIntExtra("forceUpdate", 0) == 1;
		mUpdateDialog = new SPHDialog(this, null, null);
		mUpdateDialog.setTitle("发现新版本");
		String desc = getIntent().getStringExtra("UpdateDescription");
		mUpdateDialog.setMessage(desc == null ? "" : desc);
		// A forced update has one button and cannot be cancelled; its listener never dismisses, so
		// the dialog stays up after the download link opens.
		if (isForce) {
			mUpdateDialog.setBtnCount(1);
			mUpdateDialog.setleftBtnText("立即更新");
			mUpdateDialog.setCancelable(false);
		} else {
			mUpdateDialog.setBtnCount(2);
			mUpdateDialog.setleftBtnText("以后再说");
			mUpdateDialog.setrightBtnText("立即更新");
		}
		View.OnClickListener updateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isForce) {
					mUpdateDialog.dismiss();
				}
				// An empty or missing link leaves the click with no effect beyond closing an
				// optional dialog.
				if (downloadURL != null && !downloadURL.equals("")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
				}
			}
		};
		// In forced mode the single left button carries the update action; otherwise left just
		// dismisses and right updates.
		if (isForce) {
			mUpdateDialog.setLeftOnClickListener(updateListener);
		} else {
			mUpdateDialog.setLeftOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.setRightOnClickListenr(updateListener);
		}
		mUpdateDialog.show();
	}

	/** 主页是否正在显示自己的弹窗 */
	public boolean IsShowDialog() {
		return (mUpdateDialog != null && mUpdateDialog.isShowing())
				|| (mTipDialog != null && mTipDialog.isShowing());
	}

	@Override
	public void onClick(View v) {
		// Compares view identity, so the index of the tapped label is the tab to show.
		for (int i = 0; i < mTabTvs.length; i++) {
			if (mTabTvs[i] == v) {
				showTab(i);
			}
		}
	}

	/** 用hide/show切换tab，保留各tab的状态 */
	private void showTab(int tab) {
		// Ignores invalid indexes and the tab already showing, so repeated taps build no
		// transaction.
		if (tab < 0 || tab >= mFragments.length || tab == mCurTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurTab >= 0 && mFragments[mCurTab] != null) {
			ft.hide(mFragments[mCurTab]);
		}
		// After the activity is recreated the FragmentManager restores fragments while this array
		// starts empty; they are found again by tag, given their listeners back, and hidden unless
		// they are the target, so restored tabs never overlap.
		for (int i = 0; i < mFragments.length; i++) {
			if (mFragments[i] == null) {
				mFragments[i] = getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
				if (mFragments[i] != null) {
					setTabListener(mFragments[i]);
					if (i != tab) {
						ft.hide(mFragments[i]);
					}
				}
			}
		}
		// A tab without a fragment yet is created and added under the same "main_tab_" tag the
		// lookup above uses.
		if (mFragments[tab] == null) {
			mFragments[tab] = createFragment(tab);
			ft.add(R.id.activity_main_content, mFragments[tab], "main_tab_" + tab);
		} else {
			ft.show(mFragments[tab]);
		}
		// Allows a switch that arrives after state has been saved, such as one from onNewIntent.
		ft.commitAllowingStateLoss();
		for (int i = 0; i < mTabTvs.length; i++) {
			mTabTvs[i].setSelected(i == tab);
			mTabTvs[i].setTextColor(getResources().getColor(i == tab ? R.color.z : R.color.k));
		}
		mCurTab = tab;
	}

	/**
	 * Only the message and profile fragments get listeners here; an index no constant matches
	 * yields an empty Fragment.
	 */
	private Fragment createFragment(int tab) {
		if (tab == Config.MAIN_TAB_HOME) {
			return new HomeFragmentV170();
		} else if (tab == Config.MAIN_TAB_SPECIAL_TOPIC) {
			return new HomeSpecialTopicFrag();
		} else if (tab == Config.MAIN_TAB_MESSAGE) {
			SysMessageFragment sysMessageFragment = new SysMessageFragment();
			setTabListener(sysMessageFragment);
			return sysMessageFragment;
		} else if (tab == Config.MAIN_TAB_PROFILE) {
			MineFragmentV170 mineFragment = new MineFragmentV170();
			setTabListener(mineFragment);
			return mineFragment;
		} else if (tab == Config.MAIN_TAB_SECOND_HAND) {
			return new SecondHandFragment();
		}
		return new Fragment();
	}

	/** 消息、个人中心tab的监听：新建的和恢复的fragment都要设置 */
	private void setTabListener(Fragment fragment) {
		if (fragment instanceof SysMessageFragment) {
			((SysMessageFragment) fragment).setOnRedPointListener(new IRedPointListener() {
				@Override
				public void onChangePointState(boolean isShow, boolean isShowNum, int num) {
					// Only isShow drives the dot; the count arguments are not used here.
					mMsgPointView.setVisibility(isShow ? View.VISIBLE : View.GONE);
				}
			});
		} else if (fragment instanceof MineFragmentV170) {
			// 个人中心显示时已登录：聊天未登录（如重启后）则重新登录聊天
			((MineFragmentV170) fragment).setIOnclickListener(new IOnClickListener() {
				@Override
				public void onClick(View v, String str) {
					// Logs into chat only on a "login" event when no chat user is active and a
					// chat ID is stored; the password comes from the same preferences.
					if ("login".equals(str) && EMChatManager.getInstance().getCurrentUser() == null
							&& !"".equals(PreferenceUtils.getEasemobID(MainActivity.this))) {
						EMChatManager.getInstance().login(PreferenceUtils.getEasemobID(MainActivity.this),
								PreferenceUtils.getEasemobPwd(MainActivity.this), new EMCallBack() {
									@Override
									public void onSuccess() {
										// Conversations are loaded only after a successful login.
										EMChatManager.getInstance().loadAllConversations();
									}

									@Override
									public void onError(int code, String message) {
									}

									@Override
									public void onProgress(int progress, String status) {
									}
								});
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// Drops a pending tip message so the dialog can't be built for a destroyed page.
		handler.removeMessages(0);
		// The float is removed only if it was actually attached; its window token is null when the
		// posted add never ran.
		if (mFloatView != null && mFloatView.getWindowToken() != null) {
			getWindowManager().removeView(mFloatView);
		}
		INSTANCE = null;
		ExitAppUtils.getInstance().delActivity(this);
	}
}
