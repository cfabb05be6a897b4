/*
 * Backs the "mine" profile screen. The screen has a header with the avatar, the login or nickname
 * text and an edit-profile area, plus eight menu rows. Every tap goes through one onClick that
 * switches on the view id. Rows that need an account open their screen when logged in; otherwise
 * they log an analytics "login" event tagged with the entry point and open LoginActivity. The
 * header is rebuilt from PreferenceUtils in init, onResume and onHiddenChanged, and again by a
 * broadcast receiver when the avatar update action arrives. The avatar ImageView's tag records
 * which image is currently shown, so the avatar is not reloaded needlessly.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.AuthenticateBusinessAct;
import com.MIRIVO.sphhd.EditProfileAct;
import com.MIRIVO.sphhd.LoginActivity;
import com.MIRIVO.sphhd.MaintainOrderListActivity;
import com.MIRIVO.sphhd.MineSetAct;
import com.MIRIVO.sphhd.MyCouponAct;
import com.MIRIVO.sphhd.MyFavorAct;
import com.MIRIVO.sphhd.MyGlovesAct;
import com.MIRIVO.sphhd.MyReleaseAct;
import com.MIRIVO.sphhd.MyearmAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.listener.IOnClickListener;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.CircleImageView;
import com.MIRIVO.sphhd.widget.MineFragmentItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Implements View.OnClickListener so every row and header view can share this fragment as their
 * listener and be told apart by id in onClick.
 */
public class MineFragmentV170 extends Fragment implements View.OnClickListener {


    /**
     * Reassigned on every onCreateView call, so findView always searches the newest inflated
     * layout.
     */
    private View rootView;//缓存Fragment view
    private MineFragmentItem secondOrderItem;//闲置订单
    private MineFragmentItem maintainOrderItem;//养护订单
    private MineFragmentItem myReleaseItem;//我的发布
    private MineFragmentItem myCouponItem;//我的优惠券
    private MineFragmentItem myEarmItem;//我的收入
    private MineFragmentItem myLikeItem;//我的喜欢
    private MineFragmentItem businessItem;//商家认证
    private MineFragmentItem glovesItem;//白手套
    private ImageButton setBtn;
    private CircleImageView headImgIv;
    private TextView loginBtn;
    private RelativeLayout topBgLayout;
    private LinearLayout editProfileLayout;
    /**
     * Shown in onResume only when PreferenceUtils.getSupplierStateID returns 1, and GONE for any
     * other value.
     */
    private ImageView authImg;

    /**
     * Non-null once registered; registHeadReceiver checks it so a second call does not register a
     * second receiver.
     */
    private HeadReceiver headReceiver;

    /**
     * Supplied by the host through setIOnclickListener and may stay null, so every call site
     * checks it first.
     */
    private IOnClickListener mOnClickListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, and unregistered in onDestroy, so avatar
        // broadcasts are heard for the whole fragment lifetime, even while hidden.
        registHeadReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater
                .inflate(R.layout.mine_fragment_v170, container, false);
        // findView must run before init, because init calls methods on every field that findView
        // assigns.
        findView();
        init();
        return rootView;
    }


    /**
     * Looks up each view in rootView and casts it to its widget type; an id missing from the
     * layout leaves that field null, and init then fails on it.
     */
    private void findView() {
        secondOrderItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_secondOrderItem);
        maintainOrderItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_maintainOrderItem);
        myReleaseItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_releaseOrderItem);
        glovesItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_glovesOrderItem);
        myCouponItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_couponOrderItem);
        myEarmItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_earmOrderItem);
        myLikeItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_likeOrderItem);
        businessItem = (MineFragmentItem) rootView.findViewById(R.id.mine_fragment_v170_businessOrderItem);
        authImg = (ImageView) rootView.findViewById(R.id.mine_fragment_v170_auth_img);
        setBtn = (ImageButton) rootView.findViewById(R.id.mine_fragment_v170_set);
        headImgIv = (CircleImageView) rootView.findViewById(R.id.mine_fragment_v170_photo);
        loginBtn = (TextView) rootView.findViewById(R.id.mine_fragment_v170_loginBtn);
        topBgLayout = (RelativeLayout) rootView.findViewById(R.id.mine_fragment_v170_topBgLayout);
        editProfileLayout = (LinearLayout) rootView.findViewById(R.id.mine_fragment_v170_editProfileLayout);
    }


    private void init() {
        secondOrderItem.setItemName("闲置订单");
        maintainOrderItem.setItemName("养护订单");
        myReleaseItem.setItemName("我的发布");
        glovesItem.setItemName("已预约白手套寄售");
        myCouponItem.setItemName("我的优惠券");
        myEarmItem.setItemName("我的收入");
        myLikeItem.setItemName("我的喜欢");
        businessItem.setItemName("商家认证");

        secondOrderItem.setleftImg(R.drawable.mine_icon_second);
        maintainOrderItem.setleftImg(R.drawable.mine_icon_maintain);
        myReleaseItem.setleftImg(R.drawable.mine_icon_relaese);
        glovesItem.setleftImg(R.drawable.mine_icon_gloves);
        myCouponItem.setleftImg(R.drawable.mine_icon_coupon);
        myEarmItem.setleftImg(R.drawable.mine_icon_eram);
        myLikeItem.setleftImg(R.drawable.mine_icon_like);
        businessItem.setleftImg(R.drawable.mine_icon_busi);

        // Hides the short separator on three rows and shows the long separator under the business
        // row; how the rows are grouped on screen depends on the layout.
        maintainOrderItem.setBottomLineVisibility(View.GONE);
        myEarmItem.setBottomLineVisibility(View.GONE);
        myLikeItem.setBottomLineVisibility(View.GONE);
        businessItem.setLongBottomLineVisibility(View.VISIBLE);

        // Every listener is this fragment, so any row added here also needs a case in onClick, or
        // the default branch ignores its taps.
        secondOrderItem.setOnClickListener(this);
        maintainOrderItem.setOnClickListener(this);
        myReleaseItem.setOnClickListener(this);
        glovesItem.setOnClickListener(this);
        myCouponItem.setOnClickListener(this);
        myEarmItem.setOnClickListener(this);
        myLikeItem.setOnClickListener(this);
        businessItem.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        headImgIv.setOnClickListener(this);
        topBgLayout.setOnClickListener(this);
        editProfileLayout.setOnClickListener(this);

        headImgIv.setOnClickListener(this);

        // Logged out shows the login prompt and hides the edit-profile area with INVISIBLE, which
        // keeps its space. Logged in shows the stored nickname. onResume and onHiddenChanged
        // repeat this same block, so change all three together.
        if (!PreferenceUtils.isLogin(getActivity())) {
            loginBtn.setText("点击登录");
            handleHeadImgIv();
            editProfileLayout.setVisibility(View.INVISIBLE);
        } else {
            loginBtn.setText(PreferenceUtils.getNickName(getActivity()));
            handleHeadImgIv();
            editProfileLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Most gated cases follow one pattern: log the row's own event, then open the target with the
     * slide animations if logged in. Otherwise they log "login" with a "from" map naming the entry
     * point and open LoginActivity with the open and fade animations. For example, a coupon tap
     * while logged out logs "my_coupon" and then "login" with from=my_coupon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar and the top background only start login; when already logged in, tapping
            // them does nothing.
            case R.id.mine_fragment_v170_photo:
                if (!PreferenceUtils.isLogin(getActivity())) {
                    MobclickAgent.onEvent(getActivity(), "mine_login");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "mine_login");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    // 进行登陆
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_v170_topBgLayout:
                if (!PreferenceUtils.isLogin(getActivity())) {
                    MobclickAgent.onEvent(getActivity(), "mine_login");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "mine_login");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    // 进行登陆
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            // Passes the current header text as "nick"; when logged in, the header refresh has set
            // that text to the stored nickname.
            case R.id.mine_fragment_v170_editProfileLayout:
                Intent editProfileIntent = new Intent(getActivity(), EditProfileAct.class);
                editProfileIntent.putExtra("nick", loginBtn.getText().toString());
                startActivity(editProfileIntent);
                getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                break;
            // Settings opens without checking login.
            case R.id.mine_fragment_v170_set:
                startActivity(new Intent(getActivity(), MineSetAct.class));
                getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                break;
            case R.id.mine_fragment_v170_secondOrderItem:
                MobclickAgent.onEvent(getActivity(), "secondhand_order");
                if (PreferenceUtils.isLogin(getActivity())) {
                    // Both order rows open MaintainOrderListActivity; only the "Ordertype" extra
                    // differs, 0 here and 1 for the maintain row.
                    startActivity(new Intent(getActivity(), MaintainOrderListActivity.class).putExtra("Ordertype", 0));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "secondhand_order");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_v170_maintainOrderItem:
                MobclickAgent.onEvent(getActivity(), "maintain_order");
                if (PreferenceUtils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MaintainOrderListActivity.class).putExtra("Ordertype", 1));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "maintain_order");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_v170_releaseOrderItem:
                MobclickAgent.onEvent(getActivity(), "my_release");
                if (PreferenceUtils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyReleaseAct.class));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "my_release");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            // Unlike the other gated rows, this row logs analytics only when logged in; its login
            // path logs no events.
            case R.id.mine_fragment_v170_glovesOrderItem:
                if (PreferenceUtils.isLogin(getActivity())) {
                    //我的白手套
                    MobclickAgent.onEvent(getActivity(), "Mine_WhiteGloves");
                    Intent gloveIntent = new Intent(getActivity(), MyGlovesAct.class);
                    startActivity(gloveIntent);
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                } else {
                    // 进行登陆
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_v170_couponOrderItem:
                MobclickAgent.onEvent(getActivity(), "my_coupon");
                if (PreferenceUtils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyCouponAct.class).putExtra("from", 0));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "my_coupon");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_v170_earmOrderItem:
                MobclickAgent.onEvent(getActivity(), "my_earm");
                if (PreferenceUtils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyearmAct.class));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);

                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "my_earm");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }

                break;
            case R.id.mine_fragment_v170_likeOrderItem:
                MobclickAgent.onEvent(getActivity(), "my_favor");
                if (PreferenceUtils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), MyFavorAct.class));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);

                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "my_favor");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            // Logs nothing on the logged-in path; the logged-out path reuses the "mine_login" tags
            // of the header taps.
            case R.id.mine_fragment_v170_businessOrderItem:
                if (PreferenceUtils.isLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), AuthenticateBusinessAct.class));
                    getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                } else {
                    MobclickAgent.onEvent(getActivity(), "mine_login");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("from", "mine_login");
                    MobclickAgent.onEvent(getActivity(), "login", map);
                    // 进行登陆
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    getActivity().overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;

            // Ids with no case are ignored, including loginBtn, which never gets a listener.
            default:
                break;
        }
    }

    /**
     * Puts nothing into outState; the header is rebuilt from PreferenceUtils on each refresh
     * instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The stored listener is called with a null view and "login" from onResume and
     * onHiddenChanged, but only while logged in.
     */
    public void setIOnclickListener(IOnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Uses the view tag as the record of what is displayed. If the stored URL is "a" and the tag
     * is null, the tag becomes "a" and the image loads; a later call with the same URL sees a
     * matching tag and skips loading. With no URL, the tag becomes "unlogin" and the default
     * drawable is shown once; a later login with a URL makes the tags differ, so the image loads.
     */
    private void handleHeadImgIv() {
        String tag = (String) headImgIv.getTag();
        if (PreferenceUtils.getHeadImgUrl(getActivity()) != null && !PreferenceUtils.getHeadImgUrl(getActivity()).equals("")) { // 有头像地址
            if (tag == null || tag.equals("") || !tag.equals(PreferenceUtils.getHeadImgUrl(getActivity()))) {
                headImgIv.setTag(PreferenceUtils.getHeadImgUrl(getActivity()));
                ImageLoader.getInstance().displayImage(PreferenceUtils.getHeadImgUrl(getActivity()), headImgIv);
            }
        } else {
            if (tag == null || tag.equals("") || !tag.equals("unlogin")) {
                headImgIv.setTag("unlogin");
                headImgIv.setImageResource(R.drawable.default_profile_icon);
            }
        }
    }

    /**
     * Unregistering here matches the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistHeadReceiver();
    }


    /**
     * The action string in the filter must match the one HeadReceiver checks in onReceive, or
     * nothing is handled.
     */
    private void registHeadReceiver() {
        if (headReceiver == null) {
            headReceiver = new HeadReceiver();
            IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_update_head");
            getActivity().registerReceiver(headReceiver, filter);
        }
    }

    /**
     * Skips unregistering when no receiver was ever registered.
     */
    private void unRegistHeadReceiver() {
        if (headReceiver != null) {
            getActivity().unregisterReceiver(headReceiver);
        }
    }

    /**
     * Runs on both hide and show and refreshes the header each time. The host listener is notified
     * only when the fragment becomes visible while logged in.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!PreferenceUtils.isLogin(getActivity())) {
            loginBtn.setText("点击登录");
            handleHeadImgIv();
            editProfileLayout.setVisibility(View.INVISIBLE);
        } else {
            loginBtn.setText(PreferenceUtils.getNickName(getActivity()));
            handleHeadImgIv();
            editProfileLayout.setVisibility(View.VISIBLE);

            if (mOnClickListener != null && !hidden) {
                mOnClickListener.onClick(null, "login");
            }
        }
    }

    /**
     * Sets the supplier badge first, then refreshes the header. Unlike onHiddenChanged, this
     * notifies the listener on every resume while logged in, with no hidden check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceUtils.getSupplierStateID(getActivity()) == 1) {
            authImg.setVisibility(View.VISIBLE);
        } else {
            authImg.setVisibility(View.GONE);
        }
        if (!PreferenceUtils.isLogin(getActivity())) {
            loginBtn.setText("点击登录");
            handleHeadImgIv();
            editProfileLayout.setVisibility(View.INVISIBLE);
        } else {
            loginBtn.setText(PreferenceUtils.getNickName(getActivity()));
            handleHeadImgIv();
            editProfileLayout.setVisibility(View.VISIBLE);

            if (mOnClickListener != null) {
                mOnClickListener.onClick(null, "login");
            }
        }
    }

    /**
     * An inner class, so it can call handleHeadImgIv on this fragment; it reads the new avatar URL
     * from PreferenceUtils, not from the intent's extras.
     */
    class HeadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the same action the filter registered for; the intent's extras are not read.
            if (intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_update_head")) {
                handleHeadImgIv();
            }
        }

    }

}
