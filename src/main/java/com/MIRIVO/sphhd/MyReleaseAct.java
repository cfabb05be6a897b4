/*
 * Shows the user's posted items under three tabs backed by a ViewPager: pending review, on sale
 * and sold, in that order. Tab labels and pager pages share the indexes 0 to 2, so tapping a label
 * moves the pager and each page change recolors the labels to mark the selected one.
 */
package com.MIRIVO.sphhd;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.CleanPagerAdapter;
import com.MIRIVO.sphhd.fragment.SalesFragment;
import com.MIRIVO.sphhd.fragment.SoldFragment;
import com.MIRIVO.sphhd.fragment.WattingCheckFragment;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发布：待审核、在售、已售三个标签
 */
public class MyReleaseAct extends BaseTouchBackActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ImageButton backBtn;
	private TextView titleTv;
	private TextView[] tabs;
	private ViewPager viewPager;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_release);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		// The top bar's right button is hidden because this page has no action for it.
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		tabs = new TextView[] { (TextView) findViewById(R.id.my_release_wattingTv),
				(TextView) findViewById(R.id.my_release_salesTv), (TextView) findViewById(R.id.my_release_soldTv) };
		viewPager = (ViewPager) findViewById(R.id.my_release_viewpager);
	}

	@Override
	protected void init() {
		titleTv.setText("我的发布");
		backBtn.setOnClickListener(this);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Fragment order must match the tabs array and the indexes used in onClick.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new WattingCheckFragment());
		fragments.add(new SalesFragment());
		fragments.add(new SoldFragment());
		viewPager.setAdapter(new CleanPagerAdapter(getSupportFragmentManager(), fragments));
		// Keeps both neighbours alive, so with three pages every fragment stays loaded while
		// switching.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		// Called directly because setting the adapter does not report page 0 as selected, so the
		// first label would otherwise stay uncolored.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.my_release_wattingTv:
			viewPager.setCurrentItem(0);
			break;
		case R.id.my_release_salesTv:
			viewPager.setCurrentItem(1);
			break;
		case R.id.my_release_soldTv:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// R.color.z marks the selected label and R.color.k the rest, the same pair
			// MainActivity uses for its tabs.
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.z : R.color.k));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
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
}
