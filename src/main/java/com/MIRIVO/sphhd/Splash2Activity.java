/*
 * Shows a second splash screen with a stored image as background and a five-second countdown, then
 * opens MainActivity. A Handler message ticks once per second and launches MainActivity when the
 * count runs out. Tapping the image opens MainActivity and, when an ad target exists, the ad
 * screen on top of it. The skip area jumps straight to MainActivity. Both taps cancel the
 * countdown first, so the timer cannot start MainActivity a second time.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.HomeListHeadBean;
import com.MIRIVO.sphhd.util.AdsUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;

public class Splash2Activity extends BaseActivity implements View.OnClickListener{

	private LinearLayout layout;
	private LinearLayout skipLayout;
	private TextView countdownTv;
	
	//浮层广告栏
	private HomeListHeadBean homeFloatPageBean;
	private HomeListHeadBean secondStartPageBean;
	
	//设置闪屏时间
	private final int sleep_time = 5;
	/**
	 * Number shown in the countdown, lowered by one on each handler tick.
	 */
	private int cur_sleep = sleep_time;
	
	//控制图片回收
	private Bitmap bmp = null;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_splash2);
	}

	@Override
	protected void findView() {
		layout = (LinearLayout)findViewById(R.id.activity_splash2_layout);
		skipLayout = (LinearLayout)findViewById(R.id.activity_splash2SkipLayout);
		countdownTv = (TextView)findViewById(R.id.activity_splash2_secondTv);
	}

	@Override
	protected void init() {
		homeFloatPageBean = getIntent().getParcelableExtra("homeFloatPageBean");
		secondStartPageBean = getIntent().getParcelableExtra("secondStartPageBean");
		// The image path comes from preferences; decodeFile returns null if the file can't be
		// decoded, which is why onDestroy checks bmp before recycling.
		bmp = BitmapFactory.decodeFile(PreferenceUtils.getSecondSplashUrl(Splash2Activity.this));
		layout.setBackground(new BitmapDrawable(bmp));
		
		layout.setOnClickListener(this);
		skipLayout.setOnClickListener(this);
		
		countdownTv.setText(cur_sleep+"");
		// Starts the countdown: the first tick arrives one second after the initial 5 is shown.
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending ticks so no launch happens after the screen is gone, then frees the
		// bitmap memory.
		stopCountdown();
		if(bmp!=null){
			bmp.recycle();
		}
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_splash2_layout:{
			//停止计时
			stopCountdown();
			
			//广告页面的点击事件
			Intent mainIntent = new Intent(Splash2Activity.this,MainActivity.class);
			// Forwards the same launch extras as toMainAct, with the same defaults (0 for counts
			// and version, 1 for forceUpdate).
			int unReadSysMsgCount = getIntent().getIntExtra("unReadSysMsgCount",0);
			mainIntent.putExtra("unReadSysMsgCount", unReadSysMsgCount);
			mainIntent.putExtra("VersionCode",getIntent().getIntExtra("VersionCode",0));
			mainIntent.putExtra("DownloadURL",getIntent().getStringExtra("DownloadURL"));
			mainIntent.putExtra("UpdateDescription",getIntent().getStringExtra("UpdateDescription"));
			mainIntent.putExtra("appId", getIntent().getStringExtra("appId"));
			mainIntent.putExtra("forceUpdate", getIntent().getIntExtra("forceUpdate", 1));
			if(homeFloatPageBean!=null){
				mainIntent.putExtra("homeFloatPageBean",homeFloatPageBean);
			}
			
			Intent adIntent=null;
			//是二级启动页的跳转
			if(secondStartPageBean!=null && secondStartPageBean.getParameter()!=null){
				adIntent = AdsUtil.go2NextAct(Splash2Activity.this, Uri.parse(secondStartPageBean.getParameter()));
				adIntent.putExtra("key_touchback", false);
			}
			
			//跳转页面
			if(mainIntent!=null && adIntent!=null){
				// startActivities puts MainActivity underneath and the ad screen on top, so
				// leaving the ad returns to MainActivity.
				Intent[] intents = new Intent[2];
				intents[0] = mainIntent;
				intents[1] = adIntent;
				startActivities(intents);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				finish();
			}else{
				startActivity(mainIntent);
				overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
				finish();
			}
		}
		break;
		case R.id.activity_splash2SkipLayout:
			stopCountdown();
			toMainAct();
			break;
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Ticks at 4, 3, 2 and 1 update the label; the tick after 1 launches MainActivity,
			// about five seconds after start.
			if(cur_sleep<=1){
				toMainAct();
			}else{
				cur_sleep--;
				countdownTv.setText(cur_sleep+"");
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		};
	};
	
	private void stopCountdown(){
		// Removes all pending tick messages, so handleMessage can't run again after a tap.
		if(handler!=null){
			handler.removeMessages(0);
		}
	}
	
	/**
	 * Opens MainActivity with the launch extras passed on from this activity's intent, then
	 * finishes so the splash isn't left in the back stack.
	 */
	private void toMainAct(){
		Intent intent = new Intent(Splash2Activity.this,MainActivity.class);
		
		int unReadSysMsgCount = getIntent().getIntExtra("unReadSysMsgCount",0);
		intent.putExtra("unReadSysMsgCount", unReadSysMsgCount);
		intent.putExtra("VersionCode",getIntent().getIntExtra("VersionCode",0));
		intent.putExtra("DownloadURL",getIntent().getStringExtra("DownloadURL"));
		intent.putExtra("UpdateDescription",getIntent().getStringExtra("UpdateDescription"));
		intent.putExtra("appId", getIntent().getStringExtra("appId"));
		intent.putExtra("forceUpdate", getIntent().getIntExtra("forceUpdate", 1));
		if(homeFloatPageBean!=null){
			intent.putExtra("homeFloatPageBean",homeFloatPageBean);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
		finish();
	}
}
