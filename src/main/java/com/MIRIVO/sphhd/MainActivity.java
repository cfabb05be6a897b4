package com.MIRIVO.sphhd;

import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.MIRIVO.sphhd.constant.Config;
import com.MIRIVO.sphhd.constant.KeyConstant;
import com.MIRIVO.sphhd.fragment.HomeSpecialTopicFrag;
import com.MIRIVO.sphhd.fragment.SysMessageFragment;
import com.MIRIVO.sphhd.listener.IRedPointListener;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页：首页、专题、消息、个人中心四个tab
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static MainActivity INSTANCE;
	/** 有待处理的跳转，对应tab的fragment在onResume中处理后置为false */
	public static boolean IS_NEED_REFRESH = false;
	public int dealTabId = Config.MAIN_TAB_HOME;
	public String dealTypeId;
	public String dealRequestModelType;
	public String dealPageIndex = "1";

	private TextView[] mTabTvs = new TextView[4];
	private Fragment[] mFragments = new Fragment[4];
	private View mMsgPointView;
	private int mCurTab = -1;
	private SPHDialog mUpdateDialog;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
		mMsgPointView.setVisibility(getIntent().getIntExtra(
				"unReadSysMsgCount", 0) > 0 ? View.VISIBLE : View.GONE);
		dealIntent(getIntent());
		checkVersion();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		dealIntent(intent);
	}

	/** 根据intent中的tab、类型、model、页码切换tab */
	private void dealIntent(Intent intent) {
		int tab = intent.getIntExtra(KeyConstant.KEY_MAIN_TAB, mCurTab < 0 ? Config.MAIN_TAB_HOME : mCurTab);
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
		int versionCode = getIntent().getIntExtra("VersionCode", 0);
		int curVersionCode = 0;
		try {
			curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean isNeedToUpdate = versionCode > curVersionCode;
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
				if (downloadURL != null && !downloadURL.equals("")) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
				}
			}
		};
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
		return mUpdateDialog != null && mUpdateDialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabTvs.length; i++) {
			if (mTabTvs[i] == v) {
				showTab(i);
			}
		}
	}

	/** 用hide/show切换tab，保留各tab的状态 */
	private void showTab(int tab) {
		if (tab < 0 || tab >= mFragments.length || tab == mCurTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurTab >= 0 && mFragments[mCurTab] != null) {
			ft.hide(mFragments[mCurTab]);
		}
		if (mFragments[tab] == null) {
			mFragments[tab] = createFragment(tab);
			ft.add(R.id.activity_main_content, mFragments[tab]);
		} else {
			ft.show(mFragments[tab]);
		}
		ft.commitAllowingStateLoss();
		for (int i = 0; i < mTabTvs.length; i++) {
			mTabTvs[i].setSelected(i == tab);
			mTabTvs[i].setTextColor(getResources().getColor(i == tab ? R.color.z : R.color.k));
		}
		mCurTab = tab;
	}

	private Fragment createFragment(int tab) {
		if (tab == Config.MAIN_TAB_SPECIAL_TOPIC) {
			return new HomeSpecialTopicFrag();
		} else if (tab == Config.MAIN_TAB_MESSAGE) {
			SysMessageFragment sysMessageFragment = new SysMessageFragment();
			sysMessageFragment.setOnRedPointListener(new IRedPointListener() {
				@Override
				public void onChangePointState(boolean isShow, boolean isShowNum, int num) {
					mMsgPointView.setVisibility(isShow ? View.VISIBLE : View.GONE);
				}
			});
			return sysMessageFragment;
		}
		return new Fragment();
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
		INSTANCE = null;
		ExitAppUtils.getInstance().delActivity(this);
	}
}
