/*
 * Settings screen: a list of items that open web pages, chat, a hotline call or logout, all
 * handled by one click dispatcher keyed on view ID. init labels the items, reads the app's version
 * name from the package manager and shows the update badge and logout button from stored
 * preferences. Web items start WebViewClientAct with key_title and key_url extras. Chat needs a
 * logged-in user and otherwise goes to LoginActivity. Calling and logging out each go through a
 * two-button SPHDialog; the right button does the action and the left button only dismisses.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.hx.controller.HXSDKHelper;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.widget.MineFragmentItem;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MineSetAct extends BaseTouchBackActivity implements View.OnClickListener {

    private TextView titleTv;

    private Button logoutBtn;

    private MineFragmentItem versionInfoItem, toPhoneItem, toChatItem, returnGoodsItem, qqItem, aboutItem;

    private ImageButton backBtn;

    /**
     * Set once in init. It is shown in the version item's label and sent as the VersionName query
     * value when that item is tapped.
     */
    private String curVerName;

    /**
     * Fields rather than locals, so the anonymous button listeners can reach the dialog they
     * belong to.
     */
    private SPHDialog exitDialog, dialog;

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_mine_set);
    }

    @Override
    protected void findView() {
        backBtn = (ImageButton)findViewById(R.id.top_bar_backBtn);
        titleTv = (TextView)findViewById(R.id.top_bar_titleTv);
        findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
        aboutItem = (MineFragmentItem)findViewById(R.id.act_mine_set_aboutItem);
        toChatItem = (MineFragmentItem)findViewById(R.id.act_mine_set_2ChatItem);
        toPhoneItem = (MineFragmentItem)findViewById(R.id.act_mine_set_2PhoneItem);
        versionInfoItem = (MineFragmentItem)findViewById(R.id.act_mine_set_versionInfoItem);
        returnGoodsItem = (MineFragmentItem)findViewById(R.id.act_mine_set_returnGoods_Item);
        qqItem = (MineFragmentItem)findViewById(R.id.act_mine_set_qqItem);
        logoutBtn = (Button)findViewById(R.id.act_mine_set_logoutBtn);
    }

    @Override
    protected void init() {
        backBtn.setOnClickListener(this);
        titleTv.setText("设置");
        aboutItem.setItemName("关于我们");
        toChatItem.setItemName("超级客服在线 (9:00-18:00)");
        toPhoneItem.setItemName("客服400-000-0000 (9:00-18:00)");

        PackageManager manager = SphApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            // NameNotFoundException is only logged. info stays null and the version falls back to
            // "1.0" below.
            info = manager.getPackageInfo(SphApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        curVerName = info == null ? "1.0" : info.versionName;

        versionInfoItem.setItemName("版本信息 V" + curVerName);

        returnGoodsItem.setItemName("关于退货");
        qqItem.setItemName("官方QQ群：100000000");
        versionInfoItem.setLongBottomLineVisibility(View.VISIBLE);

        aboutItem.setleftImg(R.drawable.mine_icon_aboutus);
        returnGoodsItem.setleftImg(R.drawable.mine_icon_returngs);
        toChatItem.setleftImg(R.drawable.mine_icon_2chat);
        toPhoneItem.setleftImg(R.drawable.mine_icon_2phone);
        qqItem.setleftImg(R.drawable.mine_icon_qq);
        versionInfoItem.setleftImg(R.drawable.mine_icon_versioninfo);

        aboutItem.setOnClickListener(this);
        toChatItem.setOnClickListener(this);
        toPhoneItem.setOnClickListener(this);
        versionInfoItem.setOnClickListener(this);
        returnGoodsItem.setOnClickListener(this);
        qqItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);

        logoutBtn.setOnClickListener(this);
        // The update badge follows the stored PreferenceUtils flag as of when this screen was
        // built. It is not checked again while the screen stays open.
        if (PreferenceUtils.isNeedToUpdate(this)) {
            versionInfoItem.setUpdateImgVisibility(View.VISIBLE);
        } else {
            versionInfoItem.setUpdateImgVisibility(View.GONE);
        }

        // Logout is offered only to a logged-in user. The confirm path below also hides the
        // button.
        if (PreferenceUtils.isLogin(this)) {
            logoutBtn.setVisibility(View.VISIBLE);
        } else {
            logoutBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.act_mine_set_aboutItem:
            MobclickAgent.onEvent(this, "about_us");
            // WebViewClientAct receives its page title and address through the key_title and
            // key_url extras. Each web item here uses the same pair.
            Intent aboutIntent = new Intent(this, WebViewClientAct.class);
            aboutIntent.putExtra("key_title", "关于我们");
            aboutIntent.putExtra("key_url", "http://app.example/YHPage/About.html");
            startActivity(aboutIntent);
            overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
            break;
        case R.id.act_mine_set_returnGoods_Item:
            Intent returnIntent = new Intent(this, WebViewClientAct.class);
            returnIntent.putExtra("key_title", "退换货政策");
            returnIntent.putExtra("key_url", "http://app.example/YHPage/RefundPolicy.html");
            startActivity(returnIntent);
            overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
            break;
        case R.id.act_mine_set_2ChatItem:
            MobclickAgent.onEvent(this, "service_online");

            // Login state is checked at tap time, not reused from init. A user who logged in
            // elsewhere since init goes straight to chat.
            if (PreferenceUtils.isLogin(this)) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("from", "MineFragment");
                MobclickAgent.onEvent(this, "chat_online", map1);
                Intent chatIntent = new Intent(this, ChatActivity.class);
                // The chat screen is opened with the hotline number string as its userId extra.
                chatIntent.putExtra("userId", "400-000-0000");
                startActivity(chatIntent);
                overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);

            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("from", "service_online");
                MobclickAgent.onEvent(this, "login", map);
                // The login screen opens with a different transition pair from the other screens.
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
            }
            break;
        case R.id.act_mine_set_2PhoneItem:
            // Kept in a field because the anonymous listeners close it through that field. Each tap
            // builds a new dialog and replaces the previous reference.
            dialog = new SPHDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(MineSetAct.this, "call_hot_line");
                    // ACTION_CALL dials straight away, with no dialer confirmation step. It needs
                    // the CALL_PHONE permission, so this dialog is the user's only chance to
                    // cancel.
                    Intent phoneIntent =
                            new Intent("android.intent.action.CALL", Uri.parse("tel:"
                                    + "400-000-0000"));
                    // Dismissed before the call screen starts so it is not left showing on return.
                    dialog.dismiss();
                    startActivity(phoneIntent);
                    overridePendingTransition(R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                }
            });
            dialog.setMessage("拨打官方客服电话400-000-0000");
            // Two buttons: the left one only dismisses, and the right one runs the second listener
            // passed to the constructor.
            dialog.setBtnCount(2);
            dialog.setleftBtnText("取消");
            dialog.setrightBtnText("拨打");
            dialog.show();
            break;
        case R.id.act_mine_set_qqItem:
            MobclickAgent.onEvent(this, "mine_companyQQ");
            Intent intent = new Intent(this, WebViewClientAct.class);
            intent.putExtra("key_title", "官方QQ群");
            intent.putExtra("key_url", "http://app.example/YHPage/Group.html");
            startActivity(intent);
            overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
            break;
        case R.id.act_mine_set_versionInfoItem:
            MobclickAgent.onEvent(this, "version_info");
            Intent versionIntent = new Intent(this, WebViewClientAct.class);
            versionIntent.putExtra("key_title", "版本信息");
            // The version name is added to the query unencoded. When the package lookup failed it
            // is the "1.0" fallback.
            versionIntent.putExtra("key_url",
                    "http://app.example/About/AppVersion?DeviceType=Android&VersionName="
                            + curVerName);
            startActivity(versionIntent);
            overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
            // A second event is logged after the version page starts, on every tap of this item.
            MobclickAgent.onEvent(this, "update_dialog");
            break;
        case R.id.act_mine_set_logoutBtn:
            MobclickAgent.onEvent(this, "logout");
            // Same field pattern as the hotline dialog: the listeners below close it through
            // exitDialog.
            exitDialog = new SPHDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Steps on confirm: dismiss, broadcast the logout action to any registered
                    // receivers, clear stored user and order data, log out the application, reset
                    // chat notifications, then close this screen.
                    exitDialog.dismiss();
                    Intent logoutCastIntent = new Intent("com.MIRIVO.sphhd.action_logout");
                    sendBroadcast(logoutCastIntent);
                    PreferenceUtils.clearUserData(MineSetAct.this);
                    PreferenceUtils.clearOrderData(MineSetAct.this);
                    // A null argument is passed to the application's logout.
                    SphApplication.getInstance().logout(null);
                    logoutBtn.setVisibility(View.GONE);

                    HXSDKHelper.getInstance().getNotifier().reset();
                    // This closes the settings screen, so the user returns to the screen below it
                    // in the stack.
                    MineSetAct.this.finish();
                }
            });
            exitDialog.setMessage("是否确定退出登录");
            exitDialog.setBtnCount(2);
            exitDialog.setleftBtnText("取消");
            exitDialog.setrightBtnText("确认退出");
            exitDialog.show();
            break;
        // The top bar's back button is handled the same way as on the order list screen.
        case R.id.top_bar_backBtn:
            back();
            break;
        default:
            break;
        }

    }

}
