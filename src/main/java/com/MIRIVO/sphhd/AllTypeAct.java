/*
 * Shows two tabs, one with the brand fragment and one with the type fragment, in a ViewPager with
 * a cursor image under the tab labels that slides toward the selected tab. Both tapping a tab
 * label and swiping change the page, and MyOnPageChangeListener animates the cursor from the
 * previous page and updates currIndex. initImageView runs before the listener is built, because
 * the listener reads offset and bmpW when it is created. An intent extra tagId of "2" opens the
 * second tab.
 */
package com.MIRIVO.sphhd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.CleanPagerAdapter;
import com.MIRIVO.sphhd.fragment.AllType_BrandFrag;
import com.MIRIVO.sphhd.fragment.AllType_TypeFrag;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.Util;

import java.util.ArrayList;
import java.util.List;


public class AllTypeAct extends BaseTouchBackActivity implements View.OnClickListener {
	
	private ImageButton backBtn;
	private TextView leftTv,rightTv;
	private ViewPager mPager;
	private List<Fragment> listFragment;
	private ImageView cursor;
	private int offset = 0;
	private int bmpW;
	private int currIndex = 0;
	private String tagId;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_all_type_main);
		
		// Uploads a history entry built from the modular type and advert id when Util reports that
		// one is needed.
		if(Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),getIntent().getStringExtra("key_modularType"))){
			GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
		}
		
		ExitAppUtils.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(AllTypeAct.this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.activity_all_type_main_backBtn);
		leftTv = (TextView) findViewById(R.id.activity_all_type_leftBtn);
		rightTv = (TextView) findViewById(R.id.activity_all_type_rightBtn);
		mPager = (ViewPager) findViewById(R.id.activity_all_type_main_vPager);
		cursor = (ImageView) findViewById(R.id.activity_all_type_cursor);
	}

	@Override
	protected void init() {
		backBtn.setOnClickListener(this);
		leftTv.setOnClickListener(new MyOnClickListener(0));
		rightTv.setOnClickListener(new MyOnClickListener(1));
		initImageView();
		
		tagId = getIntent().getStringExtra("tagId");
		
		listFragment = new ArrayList<Fragment>();
		listFragment.add(new AllType_BrandFrag());
		listFragment.add(new AllType_TypeFrag());
		mPager.setAdapter(new CleanPagerAdapter(getSupportFragmentManager(), listFragment));
		
		if("2".equals(tagId)){
			mPager.setCurrentItem(1);
			currIndex = 1;
			// The page listener is not attached yet, so currIndex and the cursor move are set by
			// hand here; the cursor goes from offset to one tab step (offset*2+bmpW).
			TranslateAnimation animation = new TranslateAnimation(offset, offset*2+bmpW, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}else{
			mPager.setCurrentItem(0);
		}
		
		// Attached after the initial setCurrentItem, so that first selection does not trigger the
		// listener.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void initImageView() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.tab_cursor_bg);
		bmpW = bmp.getWidth();
		// The tabs share a 150dp strip, so each tab is half of it. For example, at 2 pixels per dp
		// the strip is 300px and its center is 150; with a 60px cursor, offset = (150-60)/2 = 45,
		// which centers the cursor in the first tab.
		int displayWidth = Util.dip2px(this, 150);
		int displayCenter = displayWidth / 2;
		offset = (displayCenter - bmpW ) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Distance from the cursor in one tab to the same place in the next tab; with the example
		 * above, 45*2+60 = 150px, one tab width. two is twice that distance.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Updated before the animation starts, so the next selection animates from this page.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this label switches the pager to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}

	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_all_type_main_backBtn:
			back();
			break;
		default:
			break;
		}
	}
		
}
