/*
 * Builds the second-hand trading home screen. The top bar has a hidden back button, a title, and a
 * right button that opens the release screen, or the login screen when the user is not logged in.
 * Below it, three child fragments (new, recommended, popular) share one container in the child
 * fragment manager. Each child gets this fragment as its click listener, so its tab buttons come
 * back to onClick. onClick hides the visible child, shows or adds the chosen one, and records its
 * index in Fragment_Flag. The screened buttons open SecondHand_ListAct2 instead of switching tabs.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.MainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.ReleaseSecondHandAct;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 二手首页
 * 
 */
public class SecondHandFragment extends Fragment implements View.OnClickListener {
	private TextView titleTv;
	private RelativeLayout takePhotoBtn;
	
	private FragmentManager fManager;
	/**
	 * Each switch begins its own transaction and stores it here.
	 */
	private FragmentTransaction fTransaction;
	/**
	 * Indexes 0, 1 and 2 are the new, recommended and popular children, matching the values of
	 * Fragment_Flag.
	 */
	private List<Fragment> fragments;
	/**
	 * Index of the child currently shown. It is updated after each switch, because the switch
	 * reads the old value to know which child to hide.
	 */
	private int Fragment_Flag=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.secondhand_fragment, container, false);
		
		rootView.findViewById(R.id.top_bar_backBtn).setVisibility(View.INVISIBLE);
		titleTv = (TextView) rootView.findViewById(R.id.top_bar_titleTv);
		takePhotoBtn=(RelativeLayout) rootView.findViewById(R.id.top_bar_rightBtn);
		
		titleTv.setText("心上-闲置交易");
		takePhotoBtn.setOnClickListener(this);
		init();
		return rootView;
	}
	
	private void init(){
		SecondHandNewFragment shnf=new SecondHandNewFragment();
		shnf.setOnClickListener(this);
		SecondHandRecommendFragment shrf=new SecondHandRecommendFragment();
		shrf.setOnClickListener(this);
		SecondHandPopularFragment shpf=new SecondHandPopularFragment();
		shpf.setOnClickListener(this);
		
		fManager=getChildFragmentManager();
		fragments=new ArrayList<Fragment>();
		fragments.add(shnf);
		fragments.add(shrf);
		fragments.add(shpf);
		
		// Only the first child is placed now, with replace; the others are added the first time
		// their tab is chosen.
		SwitchFragment(fragments.get(0));
		Fragment_Flag=0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_rightBtn://拍照发布
			MobclickAgent.onEvent(getActivity(), "release_secondhand");
			if(PreferenceUtils.isLogin(getActivity())){
				Intent secondhand_Add=new Intent(getActivity(),ReleaseSecondHandAct.class);
				startActivity(secondhand_Add);
				getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("from", "release_secondhand");
				// Logs the login event with its source before sending the user to log in.
				MobclickAgent.onEvent(getActivity(), "login", map);
				Intent login=new Intent(getActivity(),LoginActivity.class);
				startActivity(login);
				getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
			}
			break;
		case R.id.secondhand_fragment_newBtn:		//最新
		case R.id.secondhand_fragment_newBtn2:
			// Example: with Fragment_Flag 1, this hides the recommended child, shows the new one,
			// and then Fragment_Flag becomes 0.
			SwitchFragment(fragments.get(Fragment_Flag), fragments.get(0));
			Fragment_Flag=0;
			break;
		case R.id.secondhand_fragment_recommendBtn:	//推荐
		case R.id.secondhand_fragment_recommendBtn2:
			SwitchFragment(fragments.get(Fragment_Flag), fragments.get(1));
			Fragment_Flag=1;
			break;
		case R.id.secondhand_fragment_popularBtn:	//热门
		case R.id.secondhand_fragment_popularBtn2:
			SwitchFragment(fragments.get(Fragment_Flag), fragments.get(2));
			Fragment_Flag=2;
			break;
		case R.id.secondhand_fragment_screenedBtn:	//精选
		case R.id.secondhand_fragment_screenedBtn2:
			// The list screen is started from MainActivity.INSTANCE; when that is null, the tap
			// does nothing.
			if(MainActivity.INSTANCE!=null){
				startActivity(new Intent(MainActivity.INSTANCE,SecondHand_ListAct2.class).putExtra("isFromHome", false));
				MainActivity.INSTANCE.overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 用于启动Fragment
	 * @param first_f
	 */
	private void SwitchFragment(Fragment first_f){
		if(first_f!=null){
			fTransaction=fManager.beginTransaction();
			fTransaction.replace(R.id.secondhand_fragment_container, first_f).commit();
		}
	}
	
	/**
	 * 切换Fragment
	 * @param from_f
	 * @param to_f
	 */
	private void SwitchFragment(Fragment from_f,Fragment to_f){
		System.gc();
		if(from_f!=null&&to_f!=null){
			// Choosing the tab already shown changes nothing.
			if(from_f!=to_f){
				fTransaction=fManager.beginTransaction();
				// A child is added on its first visit and only shown on later ones, so hidden
				// children stay in the manager with their state.
				if(!to_f.isAdded()){//先判断是否添加过
					fTransaction.hide(from_f)
						.add(R.id.secondhand_fragment_container, to_f)
						.commit();
				}else{
					fTransaction.hide(from_f)
						.show(to_f)
						.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("二手首页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("二手首页面");
	}
}
