/*
 * Lets the user enter a courier tracking number for the order passed in the launching intent and
 * submits it to the server. commit() validates the input, shows a loading dialog and sends the
 * order number, a fixed operation ID, the tracking number and the customer ID through
 * NetController. The reply comes back through two callbacks in order: onNetResult parses the JSON
 * into shared fields, then onNetComplete reads them. On success it shows a dialog whose button
 * broadcasts the new operations and opens the logistics screen. On failure it shows a toast.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sphhd.bean.OperationBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.SPHDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传快递单号信息
 */
public class UploadKuaidiNumberActivity extends BaseActivity implements View.OnClickListener, OnNetResultListener {

    private ImageButton backBtn;
    private ImageButton rightBtn;
    private TextView titleT;
    private EditText kuaidiE;// 快递单号输入框
    private Button commitBtn;// 提交按钮
    private NetController mNetController;
    /**
     * Read from the "orderNumber" extra in init(). It is sent as OrderNumber and passed on to
     * LogisticsInfoAct.
     */
    private String orderNumber;// 订单编号，本地
    /**
     * Fixed operation code sent with every submission.
     */
    private String OperationID = "001";
    private String errMsg;

    /**
     * Request flag given to requestNet. The callbacks here receive it but never check it.
     */
    private static final int NET_FLAG = 0x123;
    /**
     * Written by onNetResult and read by onNetComplete, which resets it to false afterwards.
     */
    private boolean succ;
    private String orderPrompt;
    /**
     * Rebuilt on each reply that has OperationData. If a reply lacks it, the list from an earlier
     * reply stays, or it stays null, and that value is what gets broadcast.
     */
    private List<OperationBean> operationList;
    private SPHDialog dialog;

    @Override
    protected void setContentView() {
        ExitAppUtils.getInstance().addActivity(this);
        setContentView(R.layout.upload_kuaidi);
        // Created only once, even if setContentView runs again.
        if (mNetController == null) {
            mNetController = new NetController();
        }
    }

    @Override
    protected void findView() {
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
        titleT = (TextView) findViewById(R.id.top_bar_titleTv);
        kuaidiE = (EditText) findViewById(R.id.upload_kuaidi_Edit);
        commitBtn = (Button) findViewById(R.id.upload_kuaidi_commitBtn);
    }

    @Override
    protected void init() {
        orderNumber = getIntent().getStringExtra("orderNumber");
        rightBtn.setVisibility(View.INVISIBLE);
        titleT.setText("物流信息");
        backBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                back();
                break;
            case R.id.upload_kuaidi_commitBtn:
                commit();
                break;
            default:
                break;
        }
    }
    
    // 提交
    private void commit() {
        String kuaidiNumber = kuaidiE.getText().toString().trim();
        // After trim() the text cannot be null, so only empty input is caught here. The next check
        // rejects anything shorter than six characters: "12345" fails, "123456" passes.
        if (kuaidiNumber == null || "".equals(kuaidiNumber)) {
            SToast.showToast("请输入快递单号", this);
            return;
        } else if (kuaidiNumber.length() < 6){
            SToast.showToast("请输入正确的快递单号", this);
            return;
        }
        try {
            // 弹出loading
            ViewUtils.showLoadingDialog(this, true);
            // Keys and values are matched by position, so ExpressName carries the tracking number.
            String[] keys = mNetController.getStrArr("OrderNumber",// 订单编号
                    "OperationID", // 操作ID
                    "ExpressName", // 快递单号
                    "CustomerID");
            String[] values = mNetController.getStrArr(orderNumber, OperationID,
                    kuaidiNumber, PreferenceUtils.getCustomerID(this));
            String param = mNetController.getJsonStr(keys, values);
            // The reply arrives through onNetResult and then onNetComplete, which also closes the
            // loading dialog.
            mNetController.requestNet("Publish/PublishOperationBtn", param, this, NET_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request task and closes the success dialog when the activity is destroyed.
        if (mNetController != null) {
            mNetController.cancelTask();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        ExitAppUtils.getInstance().delActivity(this);
    }

    @Override
    public void onNetResult(String jsonResult, int flag) {
        try {
            JSONObject jobj = new JSONObject(jsonResult);
            // A reply without Success leaves succ false, so onNetComplete shows ErrorMessage if
            // one was given, otherwise the generic network error.
            if (jobj.has("Success")) {
                succ = jobj.getBoolean("Success");
                if (succ) {
                    if (CommonUtils.checkKey(jobj, "OrderPrompt")) {
                        orderPrompt = jobj.getString("OrderPrompt");
                    }
                    if (CommonUtils.checkKey(jobj, "OperationData")) {
                        JSONArray operationData = jobj.getJSONArray("OperationData");
                        if (operationData != null) {
                            // A fresh list per reply. Entries missing OperationID or OperationName
                            // keep those bean fields unset but are still added.
                            operationList = new ArrayList<OperationBean>();
                            for (int i = 0; i < operationData.length(); i++) {
                                JSONObject operationObj = operationData.getJSONObject(i);
                                OperationBean operationBean = new OperationBean();
                                if (CommonUtils.checkKey(operationObj, "OperationID")) {
                                    operationBean.setOperationID(operationObj.getString("OperationID"));
                                }
                                if (CommonUtils.checkKey(operationObj, "OperationName")) {
                                    operationBean.setOperationName(operationObj.getString("OperationName"));
                                }
                                operationList.add(operationBean);
                            }
                        }
                    }
                } else {
                    if (jobj.has("ErrorMessage")) {
                        errMsg = jobj.getString("ErrorMessage");
                    }
                }
            } else {
                if (jobj.has("ErrorMessage")) {
                    errMsg = jobj.getString("ErrorMessage");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetComplete(int flag) {
        // 取消loading
        ViewUtils.dismissLoadingDialog(this);
        if (succ) {
            // The dialog and its listener are built on the first success only and reused after
            // that.
            if (dialog == null) {
                dialog  = new 
                        SPHDialog(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                                Intent receiveIntent = new Intent("com.MIRIVO.sphhd.action_receive_button");
                                // The prompt is forwarded only when it is non-empty and not the
                                // literal text "null".
                                if (orderPrompt != null && !orderPrompt.equals("") 
                                        && !orderPrompt.equals("null")) {
                                    receiveIntent.putExtra("key_prompt", orderPrompt);
                                }
                                receiveIntent.putParcelableArrayListExtra("key_operation", (ArrayList) operationList);
                                // Echoes the position from the launching intent, or -1 if it was
                                // absent.
                                receiveIntent.putExtra("key_position", getIntent().getIntExtra("key_position", -1));
                                sendBroadcast(receiveIntent);
                                
                                Intent intent = new Intent(UploadKuaidiNumberActivity.this, LogisticsInfoAct.class);
                                intent.putExtra("orderNumber", orderNumber);
                                startActivity(intent);
                                
                                // Closes this screen after starting the logistics screen, so Back
                                // does not return to the form.
                                finish();
                            }
                }, null);
                dialog.setleftBtnText("知道了");
                dialog.setMessage("成功提交快递单号！");
                dialog.setBtnCount(1);
            }
            dialog.show();

        } else {
            if (errMsg != null && !"".equals(errMsg)) {
                SToast.showToast(errMsg, this);
            } else {
                SToast.showToast(R.string.net_err, this);
            }
        }

        // Clears the result for the next submission. orderPrompt and operationList are not cleared
        // here.
        succ = false;
        errMsg = null;
    }
}
