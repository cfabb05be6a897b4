/*
 * Full-screen viewer for web images: a ViewPager builds one ImageView per page on demand and hands
 * the URL to the shared ImageLoader. The title shows the current page as "n/total", and a tap on
 * an image or on back closes the viewer.
 */
package com.MIRIVO.sphhd;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏查看网络图片：KEY_IMGLIST 图片地址，position 起始页，showTitle 是否显示页码标题
 */
public class ScanNetPicAct extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private TextView titleTv;
	private ImageButton backBtn;
	private ArrayList<String> imgList;

	@Override
	protected void setContentView() {
		setContentView(R.layout.scan_net_pic);
	}

	@Override
	protected void findView() {
		viewPager = (ViewPager) findViewById(R.id.scan_net_pic_vp);
		titleTv = (TextView) findViewById(R.id.scan_net_pic_titleTv);
		backBtn = (ImageButton) findViewById(R.id.scan_net_pic_backBtn);
	}

	@Override
	protected void init() {
		imgList = getIntent().getStringArrayListExtra("KEY_IMGLIST");
		// A missing list becomes empty, so the pager has no pages and the title reads "1/0".
		if (imgList == null) {
			imgList = new ArrayList<String>();
		}
		// The page title shows unless the showTitle extra is explicitly false.
		if (!getIntent().getBooleanExtra("showTitle", true)) {
			titleTv.setVisibility(View.INVISIBLE);
		}
		backBtn.setOnClickListener(this);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, which destroyItem removes from
				// the container.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ScanNetPicAct.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(imgList.get(position), imageView);
				// Tapping an image closes the viewer like the back button.
				imageView.setOnClickListener(ScanNetPicAct.this);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// Opens at the requested picture, or the first when no position is given.
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(position);
		// Called directly so the title is set even when the start page is 0, where the pager
		// reports no change; e.g. position 2 of 5 images shows "3/5".
		onPageSelected(position);
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		titleTv.setText((position + 1) + "/" + imgList.size());
	}
}
