/*
 * Shows the result of an order payment and offers follow-up actions that depend on the boolean
 * "result" extra. On success it offers a coupon share through WeChat or Weibo and a link to the
 * order list; on failure it offers a retry through UpdateOrderAct. setContentView reads the
 * outcome and registers a share-success receiver, and init then fills the views from that flag.
 * The Weibo callbacks carry authorisation into sharing and report its outcome. A static INSTANCE
 * exposes the live screen, and any earlier UpdateOrderAct is finished so only one order screen
 * remains.
 */
package com.MIRIVO.sphhd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.AccessTokenKeeper;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.util.WeiboUtils;
import com.MIRIVO.sphhd.util.WindowUtils;
import com.MIRIVO.sphhd.widget.SharedDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: PayresultActivity.java
 * @Package com.MIRIVO.sphhd
 * @Description: 支付结果页面
 */
public class PayresultActivity extends BaseActivity implements View.OnClickListener, WeiboAuthListener, RequestListener {
    private SharedDialog shareDialog = null;
    private RefreshReceiver refreshReceiver = null;
    public static PayresultActivity INSTANCE;
    private String title, OrderNumber;
    private int Ordertype;
    private Intent intent;
    private Button rightButton, topBtn, bottomBtn;
    private ImageView payresultV;
    private TextView payresultT;
    private Oauth2AccessToken mAccessToken;
    private boolean isSucc;

    @Override
    protected void setContentView() {
        // A missing "result" extra defaults to false, so the failure layout is shown unless the
        // caller passes true.
        isSucc = getIntent().getBooleanExtra("result", false);
        if (isSucc) {
            setContentView(R.layout.pay_result_success);
        } else {
            setContentView(R.layout.pay_result_fail);
        }
        // INSTANCE is set here and cleared in onDestroy, so other code sees it as non-null only
        // while this screen is alive.
        INSTANCE = this;
        registReReceiver();
        // Finishes any order screen that is still open, so returning from here does not land on
        // the form that was just paid.
        if (UpdateOrderAct.INSTANCE != null) {
            UpdateOrderAct.INSTANCE.finish();
        }

        ExitAppUtils.getInstance().destory(UpdateOrderAct.INSTANCE);
        ExitAppUtils.getInstance().addActivity(this);
    }

    @Override
    protected void findView() {
        rightButton = (Button) findViewById(R.id.pay_result_rightBtn);
        topBtn = (Button) findViewById(R.id.pay_result_topBtn);
        bottomBtn = (Button) findViewById(R.id.pay_result_bottomBtn);

        payresultT = (TextView) findViewById(R.id.pay_result_t);
        payresultV = (ImageView) findViewById(R.id.pay_result_v);
    }

    @Override
    protected void init() {
        intent = getIntent();


        // Relies on isSucc having been read in setContentView, because that method is the only
        // place it is assigned.
        if (isSucc) {
            payresultT.setText("支付成功");
            payresultV.setImageResource(R.drawable.payment_icon);
            topBtn.setText("分享给好友抢红包");

            // 注册到微信
            CommonUtils.regWxApi(this, topBtn);

            bottomBtn.setText("查看订单");
        } else {
            payresultT.setText("支付失败");
            payresultV.setImageResource(R.drawable.payment_icon2);
            topBtn.setText("重新支付");
        }


        // Ordertype defaults to 0, and title and OrderNumber stay null if absent; the order number
        // is read under the key "OrderNubmer", which the retry intent below also uses.
        Ordertype = intent.getIntExtra("Ordertype", 0);
        title = intent.getStringExtra("title");
        OrderNumber = intent.getStringExtra("OrderNubmer");
        rightButton.setOnClickListener(this);
        topBtn.setOnClickListener(this);
        bottomBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // 关闭对话框
        super.onResume();
        // The dialog exists only after the share button was tapped once, so this closes the dialog
        // and loading spinner left open when returning from a sharing app.
        if (shareDialog != null) {
            shareDialog.dismiss();
            ViewUtils.dismissLoadingDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is not kept reachable.
        if (INSTANCE != null) {
            INSTANCE = null;
        }
        // Pairs with registReReceiver in setContentView; leaving the receiver registered would
        // leak this activity.
        unregistReceiver();
        ExitAppUtils.getInstance().delActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        ExitAppUtils.getInstance().destory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_result_rightBtn:
                ExitAppUtils.getInstance().destory();
                break;


            case R.id.pay_result_topBtn:

                if (isSucc) {
                    // The dialog is built lazily on the first tap and reused afterwards. Its share
                    // payload is the query string, e.g. customer 42 and order A1 give
                    // "CustomerID=42&OrderNumber=A1".
                    if (shareDialog == null) {
                        shareDialog = Util.showSharedDialog(this, BitmapFactory.decodeResource(getResources(),
                                        R.drawable.share_red_package_icon), "【知物——最专业的奢侈品闲置养护交易平台】",
                                "立即领取优惠券，享超值优惠服务", 2, "CustomerID=" + PreferenceUtils.getCustomerID
                                        (this) + "&OrderNumber="
                                        + OrderNumber,
                                this, this);
                    } else {
                        shareDialog.showDialog();
                    }
                } else {

                    // On failure, logs an analytics event and replaces any open order screen with
                    // a fresh one. It passes flag 1, the title, the order number and the order
                    // type (under "type"), then closes this result screen.
                    MobclickAgent.onEvent(INSTANCE, "upload_order_payagain");
                    if (UpdateOrderAct.INSTANCE != null) {
                        UpdateOrderAct.INSTANCE.finish();
                    }
                    Intent intent = new Intent(this, UpdateOrderAct.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("title", title);
                    intent.putExtra("OrderNubmer", OrderNumber);
                    intent.putExtra("type", Ordertype);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.pay_result_bottomBtn:
                // On success, opens the order list filtered by the same Ordertype passed in. On
                // failure, only ExitAppUtils.destory runs.
                if (isSucc) {
                    ExitAppUtils.getInstance().destory();
                    Intent intent = new Intent(this, MaintainOrderListActivity.class);
                    intent.putExtra("Ordertype", Ordertype);
                    startActivity(intent);
                    finish();
                } else {
                    ExitAppUtils.getInstance().destory();
                }

                break;

            default:
                break;
        }

    }

    /**
     * 注册微信分享成功的广播
     */
    private void registReReceiver() {

        // The null check keeps a second call from registering the same receiver twice.
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            IntentFilter filter = new IntentFilter(
                    "com.MIRIVO.sphhd.action_share_suc");

            registerReceiver(refreshReceiver, filter);
        }

    }

    private void unregistReceiver() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * @ClassName: RefreshReceiver
     * @Description: 接收微信分享成功的广播
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the share-success action is handled; it calls ExitAppUtils.destory and
                // toasts through the application context, which stays valid whatever
                // ExitAppUtils.destory does to activities.
                if (intent.getAction().equals("com.MIRIVO.sphhd.action_share_suc")) {
                    ExitAppUtils.getInstance().destory();
                    SToast.showToast("微信分享成功", getApplicationContext());
                }
            }
        }
    }

    @Override
    public void onCancel() {
        SToast.showToast("取消授权", this);

    }


    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        // 使用该方法授权成功即可
        if (WeiboUtils.mSsoHandler != null) {
            // Forwards the result to the Weibo SSO handler, which then calls onComplete(Bundle),
            // onCancel or onWeiboException on this listener.
            WeiboUtils.mSsoHandler.authorizeCallBack(arg0, arg1, arg2);
        }
    }

    @Override
    public void onComplete(Bundle arg0) {
        // 拿到token
        mAccessToken = Oauth2AccessToken.parseAccessToken(arg0);

        // A valid session is saved, then the same title, payload and image as the share dialog are
        // posted to Weibo with this activity as the request listener.
        if (mAccessToken.isSessionValid()) {

            AccessTokenKeeper.writeAccessToken(this, mAccessToken);

            SToast.showToast("授权成功", this);

            WeiboUtils.share2Weibo(
                    "【知物——最专业的奢侈品闲置养护交易平台】   " + "立即领取优惠券，享超值优惠服务",
                    PayresultActivity.this,
                    this,
                    2,
                    "CustomerID="
                            + PreferenceUtils
                            .getCustomerID(PayresultActivity
                                    .this)
                            + "&OrderNumber="
                            + OrderNumber,
                    this,
                    BitmapFactory
                            .decodeResource(
                                    getResources(),
                                    R.drawable.share_red_package_icon));
        } else {
            // 错误号错误信息处理
            String code = arg0.getString("code", "");
            // An invalid token shows the "code" value from the bundle, or an empty toast if it has
            // none.
            SToast.showToast(code, this);
        }

    }

    @Override
    public void onWeiboException(WeiboException arg0) {
        WindowUtils.setText(arg0.getMessage());
        ViewUtils.dismissLoadingDialog(this);

        try {
            // The exception message is parsed as JSON; a message that is not JSON falls into the
            // catch and gets the generic failure toast.
            JSONObject jobj = new JSONObject(arg0.getMessage());
            if (CommonUtils.checkKey(jobj, "error_code")) {
                String error_code = jobj.getString("error_code");

                // Only this one error_code string gets its own message; any other code, or a
                // missing one, shows the generic failure toast.
                if ("20019".equals(error_code)) {
                    SToast.showToast("不要太贪心哦，发一次就够啦", this);
                } else {
                    SToast.showToast("分享失败了", this);
                }
            } else {
                SToast.showToast("分享失败了", this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SToast.showToast("分享失败了", this);
        }

        // Whatever the error, the share dialog and any open order screen are closed.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        if (UpdateOrderAct.INSTANCE != null) {
            UpdateOrderAct.INSTANCE.finish();
        }

    }

    @Override
    public void onComplete(String arg0) {
        // Called when the Weibo share request succeeds. It hides the loading dialog and share
        // dialog, finishes any order screen, then calls ExitAppUtils.destory as the WeChat success
        // broadcast does.
        WindowUtils.setText(arg0);
        ViewUtils.dismissLoadingDialog(this);

        SToast.showToast("分享成功", this);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }

        if (UpdateOrderAct.INSTANCE != null) {
            UpdateOrderAct.INSTANCE.finish();
        }

        ExitAppUtils.getInstance().destory();

    }
}
