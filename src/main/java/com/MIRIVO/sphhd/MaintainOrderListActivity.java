/*
 * Shows four order lists in a ViewPager, one per tab, with a sliding indicator under the tab row.
 * Taps on a tab and swipes of the pager both end in startAnimation, which moves the indicator by a
 * step width worked out from the screen width and the indicator image width. currIndex records
 * which tab the indicator sits on, so each animation starts where the last one ended. Ordertype
 * comes from the launching intent and picks the title and the analytics event names. On page
 * selection the matching fragment's list view may be told to start refreshing.
 */
package com.MIRIVO.sphhd;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.CleanPagerAdapter;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF1;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF2;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF3;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF4;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MaintainOrderListActivity extends BaseTouchBackActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Static handle to the live screen. It is set in setContentView, set again in onResume if it
     * is null, and cleared in onDestroy.
     */
    public static MaintainOrderListActivity INSTANCE;

    private static final int PAGESIZE = 4;

    private RelativeLayout imageView;

    /**
     * Tab the indicator currently rests on (0..3). startAnimation uses it as the start point and
     * then moves it to the new position.
     */
    private int currIndex = 0;

    private int bmpW;// 横线图片宽度

    private int offset = 0;// 动画图片偏移量

    private ImageButton backBtn;

    private ImageButton rightBtn;

    public TextView title;

    private List<Fragment> fragments;

    private ViewPager viewPager;

    private TextView all;

    private TextView notmoney;

    private TextView moneyed;

    private TextView done;

    /**
     * Width of one indicator step, equal to offset * 2 + bmpW. It is recomputed on every animation
     * from offset and bmpW, which init sets.
     */
    private int onebmpW;

    /**
     * 1 and 0 each pick a title and a set of event names. A missing extra gives 0. Any other value
     * leaves the title unchanged and logs no tab events.
     */
    public int Ordertype;

    @Override
    protected void setContentView() {
        setContentView(R.layout.maintain_order_list);
        // The history upload reads the advert ID and modular type extras. It runs only when
        // Util.isNeedUpHistory accepts that pair.
        if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),
                getIntent().getStringExtra("key_modularType"))) {
            GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1",
                    getIntent().getStringExtra("key_advertID"), null);
        }

        // Registered here and removed again in onDestroy, so the exit helper's list holds only
        // screens that are still alive.
        ExitAppUtils.getInstance().addActivity(this);
        INSTANCE = this;
    }

    @Override
    protected void findView() {
        viewPager = (ViewPager)findViewById(R.id.maintain_order_list_viewpager);
        all = (TextView)findViewById(R.id.maintain_order_list_all);
        notmoney = (TextView)findViewById(R.id.maintain_order_list_notmoney);
        moneyed = (TextView)findViewById(R.id.maintain_order_list_moneyed);
        done = (TextView)findViewById(R.id.maintain_order_list_done);

        imageView = (RelativeLayout)findViewById(R.id.maintain_order_list_image);
        backBtn = (ImageButton)findViewById(R.id.top_bar_backBtn);
        rightBtn = (ImageButton)findViewById(R.id.top_bar_rightBtn);
        title = (TextView)findViewById(R.id.top_bar_titleTv);
    }

    @Override
    protected void init() {
        // This uses views looked up in findView, so findView must already have run.
        backBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.INVISIBLE);
        all.setOnClickListener(this);
        notmoney.setOnClickListener(this);
        done.setOnClickListener(this);
        moneyed.setOnClickListener(this);
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.work_bottom).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centers the indicator inside one quarter of the screen. For example, with screenW 1080
        // and bmpW 60, offset = (270 - 60) / 2 = 105.
        offset = (screenW / 4 - bmpW) / 2; // 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        Ordertype = getIntent().getIntExtra("Ordertype", 0);

        // Order matters: onPageSelected casts fragments.get(i) to MaintainOrderListF(i+1), so
        // index 0 must be F1, 1 must be F2, and so on.
        fragments = new ArrayList<Fragment>();
        fragments.add(new MaintainOrderListF1());
        fragments.add(new MaintainOrderListF2());
        fragments.add(new MaintainOrderListF3());
        fragments.add(new MaintainOrderListF4());

        viewPager.setAdapter(new CleanPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), which sets the starting page before
        // this class is listening.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (INSTANCE == null) {
            INSTANCE = this;
        }
        // Redone on each resume, so the title tracks Ordertype as it is now.
        if (1 == Ordertype) {
            title.setText("养护订单");
        } else if (Ordertype == 0) {
            title.setText("闲置订单");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (INSTANCE != null) {
            INSTANCE = null;
        }
        ExitAppUtils.getInstance().delActivity(this);
    }

    // 指示器动画效果
    private void startAnimation(int position) {
        // With the numbers above, onebmpW = 105 * 2 + 60 = 270, one quarter of a 1080-pixel
        // screen. Integer division can make the sum slightly less than the quarter.
        onebmpW = offset * 2 + bmpW;
        // TranslateAnimation deltas are measured from the view's laid-out spot, and fillAfter does
        // not move that spot. So both ends are absolute multiples of the step. Going from tab 1 to
        // tab 3 slides from 270 to 810.
        Animation animation = new TranslateAnimation(onebmpW * currIndex, onebmpW * position, 0, 0);
        // Updated after the animation is built so the from-value above still uses the old tab.
        currIndex = position;
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(200);
        imageView.startAnimation(animation);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.maintain_order_list_all:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_all");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_all");
            }
            // Each tab case logs an event named by Ordertype, then points the pager and the
            // indicator at the same index.
            startAnimation(0);
            viewPager.setCurrentItem(0);
            break;
        case R.id.maintain_order_list_notmoney:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_notmoney");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_notmoney");
            }
            viewPager.setCurrentItem(1);
            startAnimation(1);
            break;
        case R.id.maintain_order_list_moneyed:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_moneyed");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_moneyed");
            }
            viewPager.setCurrentItem(2);
            startAnimation(2);
            break;
        case R.id.maintain_order_list_done:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_done");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_done");
            }
            viewPager.setCurrentItem(3);
            startAnimation(3);
            break;
        // The shared top bar's back button is routed through the base class's back().
        case R.id.top_bar_backBtn:
            back();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The page index comes from the pager adapter. It matches the fragment order set in init.
        switch (arg0) {
        case 0:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_all");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_all");
            }
            // This runs only when the fragment's isCanloading flag is set and its listView is not
            // null. A fragment whose view is not yet created is skipped rather than dereferenced.
            if (((MaintainOrderListF1)fragments.get(arg0)).isCanloading && ((MaintainOrderListF1)fragments.get(arg0)).listView != null) {
                ((MaintainOrderListF1)fragments.get(arg0)).listView.setRefreshing(true);
            }
            break;
        case 1:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_notmoney");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_notmoney");
            }
            if (((MaintainOrderListF2)fragments.get(arg0)).isCanloading && ((MaintainOrderListF2)fragments.get(arg0)).listView != null) {
                ((MaintainOrderListF2)fragments.get(arg0)).listView.setRefreshing(true);
            }
            break;
        case 2:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_moneyed");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_moneyed");
            }
            if (((MaintainOrderListF3)fragments.get(arg0)).isCanloading && ((MaintainOrderListF3)fragments.get(arg0)).listView != null) {
                ((MaintainOrderListF3)fragments.get(arg0)).listView.setRefreshing(true);
            }
            break;
        case 3:
            if (1 == Ordertype) {
                MobclickAgent.onEvent(this, "maintain_order_list_done");
            } else if (Ordertype == 0) {
                MobclickAgent.onEvent(this, "second_order_list_done");
            }
            if (((MaintainOrderListF4)fragments.get(arg0)).isCanloading && ((MaintainOrderListF4)fragments.get(arg0)).listView != null) {
                ((MaintainOrderListF4)fragments.get(arg0)).listView.setRefreshing(true);
            }
            break;
        }
        // Swipes reach the indicator only through this call. Indices outside 0..3 still animate
        // but touch no fragment.
        startAnimation(arg0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
