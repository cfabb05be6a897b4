/*
 * Pager over local image files chosen earlier, each decoded down to screen width; in edit mode a
 * delete button removes the current picture. The list lives in imgList and is handed back in the
 * KEY_IMGLIST extra when the page closes by either back path. The title tracks the position as
 * "n/total" and is refreshed on page changes and deletions.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CompressImgUtils;
import com.MIRIVO.sphhd.util.Util;

import java.util.ArrayList;

/**
 * 浏览已选的本地图片，可删除；返回时带回剩下的图片（全部删除时RESULT_CANCELED）
 */
public class ScanPicAct extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ImageButton backBtn;
	private TextView titleTv;
	private Button delBtn;
	private ViewPager viewPager;
	private ArrayList<String> imgList;
	private PagerAdapter adapter;

	@Override
	protected void setContentView() {
		setContentView(R.layout.scan_pic);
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
		delBtn = (Button) findViewById(R.id.scan_pic_delBtn);
		viewPager = (ViewPager) findViewById(R.id.scan_pic_vp);
	}

	@Override
	protected void init() {
		imgList = getIntent().getStringArrayListExtra("KEY_IMGLIST");
		if (imgList == null) {
			imgList = new ArrayList<String>();
		}
		backBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		// Deletion is offered only when the caller passes isEdit as true.
		delBtn.setVisibility(getIntent().getBooleanExtra("isEdit", false) ? View.VISIBLE : View.GONE);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setImageBitmap(CompressImgUtils.getCompressBitmap(imgList.get(position),
						Util.getwidth(ScanPicAct.this), true));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page after
				// notifyDataSetChanged, so a deleted picture's view isn't kept under a shifted
				// index.
				return POSITION_NONE;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		showTitle();
	}

	private void showTitle() {
		titleTv.setText((viewPager.getCurrentItem() + 1) + "/" + imgList.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			// Goes through onBackPressed rather than back() so the edited list is returned.
			onBackPressed();
			break;
		case R.id.scan_pic_delBtn:
			// Removes the picture under the current page: with 3 pictures while viewing the
			// second, the list drops to 2 and the former third shows as "2/2".
			imgList.remove(viewPager.getCurrentItem());
			// Deleting the last remaining picture closes the page at once with RESULT_CANCELED.
			if (imgList.isEmpty()) {
				onBackPressed();
			} else {
				adapter.notifyDataSetChanged();
				showTitle();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("KEY_IMGLIST", imgList);
		// The list is attached even with RESULT_CANCELED, where it is empty.
		setResult(imgList.isEmpty() ? RESULT_CANCELED : RESULT_OK, intent);
		back();
	}

	@Override
	public void onPageSelected(int position) {
		showTitle();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
