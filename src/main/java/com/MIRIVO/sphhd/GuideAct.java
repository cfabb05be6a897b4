/*
 * Shows a swipeable guide of full-screen image pages with a row of indicator dots that follows the
 * current page. onCreate builds one inflated page per drawable in resIDs, hands the pages to
 * GuideAdapter and creates a matching dot for each page, and onPageSelected keeps the dots in step
 * with the pager. Tapping the last page opens MainActivity, passing on extras received from the
 * launching intent, and closes the guide. The activity registers with ExitAppUtils on create,
 * unregisters on destroy, and reports resume and pause to MobclickAgent.
 */
package com.MIRIVO.sphhd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.MIRIVO.sphhd.adapter.GuideAdapter;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 *
 */
public class GuideAct extends Activity  implements ViewPager.OnPageChangeListener{

    private ViewPager vp;
    private GuideAdapter adapter;
    private List<View> data;
    private ImageView pointIVs[];
    private LinearLayout pointLayout;
    /**
     * The length of this array sets the page count, the dot count and which page is clickable (the
     * last one), so adding a drawable adds a page and a dot with no other change.
     */
    private int[] resIDs = {R.drawable.guide_1,R.drawable.guide_2,R.drawable.guide_3,R.drawable.guide_4};//图片资源


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ExitAppUtils.getInstance().addActivity(this);

        vp = (ViewPager) findViewById(R.id.activity_guide_vp);
        pointLayout = (LinearLayout) findViewById(R.id.activity_guide_pointLayout);

        data = new ArrayList<View>();
        for(int i=0;i<resIDs.length;i++){
            View guidItemView = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
            LinearLayout bgLayout = (LinearLayout) guidItemView.findViewById(R.id.guide_item_bgLayout);
            bgLayout.setBackgroundResource(resIDs[i]);
            // Only the final page gets a click listener; with four images, index 3 is the only way
            // out of the guide.
            if(i==resIDs.length-1){
                guidItemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GuideAct.this,MainActivity.class);

                        //上一页传过来的
                        intent.putExtra("VersionCode", getIntent().getIntExtra("VersionCode", 0));
                        intent.putExtra("DownloadURL", getIntent().getStringExtra("DownloadURL"));
                        intent.putExtra("UpdateDescription", getIntent().getStringExtra("UpdateDescription"));
                        // The cast selects the Parcelable overload of putExtra, because
                        // getParcelableExtra has a generic return type.
                        intent.putExtra("homeFloatPageBean", (Parcelable) getIntent().getParcelableExtra("homeFloatPageBean"));
                        intent.putExtra("appId", getIntent().getStringExtra("appId"));
                        // Missing extras pass on as defaults: forceUpdate falls back to 1,
                        // VersionCode and unReadSysMsgCount to 0, and the strings and parcelable
                        // to null.
                        intent.putExtra("forceUpdate", getIntent().getIntExtra("forceUpdate", 1));
                        intent.putExtra("unReadSysMsgCount", getIntent().getIntExtra("unReadSysMsgCount", 0));

                        startActivity(intent);
                        // finish() removes the guide, so Back from MainActivity does not return
                        // here; the transition override follows the start and the finish.
                        finish();
                        overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
                    }
                });
            }
            data.add(guidItemView);
        }
        adapter = new GuideAdapter(data);//创建page适配器
        vp.setAdapter(adapter);

        // pointIVs uses the same index as the pages, and onPageSelected depends on that match.
        pointIVs = new ImageView[resIDs.length];//创建引导点
        pointLayout.removeAllViews();
        for(int i=0;i<resIDs.length;i++){
            pointIVs[i] = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp, so dot spacing changes with screen density.
            lp.leftMargin = 15;
            lp.rightMargin = 15;
            pointIVs[i].setLayoutParams(lp);
            pointIVs[i].setScaleType(ImageView.ScaleType.CENTER);
            if(i==0){//默认选中第一个
                pointIVs[i].setImageResource(R.drawable.banner_glide_h);
            }else{
                pointIVs[i].setImageResource(R.drawable.banner_glide_n);
            }
            pointLayout.addView(pointIVs[i]);
        }

        // The listener is attached only after every dot exists, so onPageSelected always finds a
        // filled array.
        vp.setOnPageChangeListener(this);//设置滑动事件监听

    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Selecting page 2, for example, shows the highlighted drawable on dot 2 and the normal
        // drawable on all the others.
        for(int i=0;i<resIDs.length;i++){
            if(arg0==i){
                pointIVs[i].setImageResource(R.drawable.banner_glide_h);
            }else{
                pointIVs[i].setImageResource(R.drawable.banner_glide_n);
            }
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
        // Removes the entry that onCreate added to ExitAppUtils.
        ExitAppUtils.getInstance().delActivity(this);
    }

}
