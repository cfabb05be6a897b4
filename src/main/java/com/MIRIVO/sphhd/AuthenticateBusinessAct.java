/*
 * Loads the user's supplier verification record from the "supplier/supplierInfo" endpoint and
 * shows it either as a read-only summary with pull-to-refresh or as an editable two-page form.
 * onNetResult copies the response into sBean and the banner list into tmpTopList; onNetComplete
 * then picks the mode from the "flag" extra, supplierId and verifyStatus, and fills the views.
 * Page one collects the real name, ID number and front/back ID photos, each taken with the camera
 * or picked from the gallery and then cropped square. Page two collects optional social and store
 * fields and hands sBean to AuthenticateInfoAct. The tag on toNextBtn (null or PAGE_2) records
 * which page is showing, and the tag on rightBtn decides whether that button reopens this screen
 * for editing or skips the licence photo.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.MIRIVO.sphhd.adapter.HomeViewPagerAdapter;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.SupplierBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.FileUtils;
import com.MIRIVO.sphhd.util.JsonUtil;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.crop.Crop;
import com.MIRIVO.sphhd.widget.dialog.DoubleItemDialog;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click, network, pull-to-refresh and banner page listeners itself, so one instance is
 * registered everywhere, including on the photo-source dialog's buttons.
 */
public class AuthenticateBusinessAct extends BaseTouchBackActivity implements View.OnClickListener,
        OnNetResultListenerV170, PullToRefreshBase.OnRefreshListener<ScrollView>,ViewPager.OnPageChangeListener {


    /**
     * Banner adapter. init creates it before the first request is sent, because every render path
     * calls adapter.refresh.
     */
    private HomeViewPagerAdapter adapter;

    private LinearLayout infoLayout1, infoLayout2;
    /**
     * Its tag is the page marker: null means page one, PAGE_2 means page two. onBackPressed, the
     * top-bar back button and toNextLayout all branch on it.
     */
    private Button toNextBtn;
    private TextView photoHintT, faceHintT, backHintT, commitHintT;
    /**
     * Marker stored as a view tag on toNextBtn and rightBtn. It is compared with equals, so only a
     * tag holding this same string value counts as page two.
     */
    private static final String PAGE_2 = "1";
    private ImageButton backBtn, faceIdBtn, backIdBtn, businessLicenseBtn;
    /**
     * Created on first use in showPicDialog and reused afterwards, so its click listener is
     * attached only once.
     */
    private DoubleItemDialog dialog;
    /**
     * Request flag handed to requestNet and passed back to onNetResult and onNetComplete.
     */
    private static final int FLAG_SUPPLIER_INFO = 291;
    private RelativeLayout errLayout;
    private ImageView errImg;
    private TextView errText;
    private NetControllerV170 mNetController;
    /**
     * Banner list currently handed to the adapter. It is refilled only from tmpTopList, and only
     * when that list is non-empty.
     */
    private List<AdvBean> topList;
    /**
     * Banner list parsed from the latest successful response. It stays null until the first
     * success, and it is cleared once its items move into topList.
     */
    private List<AdvBean> tmpTopList;
    /**
     * Server message from a failed response. onNetComplete shows it and then resets it to null.
     */
    private String errMsg;
    /**
     * Record shared by the server response, the form fields, the crop callbacks and the screens
     * started from here. Its values survive reloads unless a response carries the matching key.
     */
    private SupplierBean sBean;
    /**
     * Set in onNetResult and read in onNetComplete, which resets it to false, so each request
     * reports only its own outcome.
     */
    private boolean isSucc;
    private PullToRefreshScrollView refreshView;
    /**
     * The "flag" extra. A value of 1 forces the editable form even when a record already exists. A
     * COMMIT_SUCC result resets it to 0.
     */
    private int flag;
    private Button rightBtn;
    private TextView titleT, passHintT;
    private ViewPager bannerPager;
    private LinearLayout pointLayout;
    /**
     * Kept in the same order as the dot views inside pointLayout, so onPageSelected can index both
     * by page position.
     */
    private List<ImageView> images; // 用于添加在布局中的点
    private RelativeLayout bannerLayout;
    private EditText realNameE, idE, wechatE, weiboE, taobaoE, storeE;
    private TextView realNameT, idT, wechatT, weiboT, taobaoT, storeT;
    private View grayView;
    private DisplayImageOptions options;
    /**
     * Enabled state applied to every input and photo button at the end of a successful
     * onNetComplete. It is true only in the editable branch.
     */
    private boolean isNeedTouch = false;

    /**
     * Which photo slot (TAKE_PICTURE_FACE, _BACK or _LICENSE) the next crop result fills. It is
     * saved in the instance state so it survives the activity being recreated while the camera,
     * gallery or crop screen is in front.
     */
    private int photoFlag;

    /**
     * These three values only mark photo slots in photoFlag. They are never used as request codes.
     */
    private static final int TAKE_PICTURE_FACE = 293;
    private static final int TAKE_PICTURE_BACK = 294;
    private static final int TAKE_PICTURE_LICENSE = 295;

    /**
     * Request code for the system camera. Its result is matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 296;
    /**
     * Name of the file the camera writes into the "camera" directory. It is also stored in
     * preferences because this field is lost if the activity is recreated.
     */
    private String cameraFileName = null;

    /**
     * Inflates the layout, uploads a history entry when Util.isNeedUpHistory accepts the advert
     * extras, and registers with ExitAppUtils. The null checks keep an existing controller and
     * existing image options if this runs again.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_authenticate_business);
        if (Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"), getIntent().getStringExtra("key_modularType"))) {
            GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"), "1", getIntent().getStringExtra("key_advertID"), null);
        }
        ExitAppUtils.getInstance().addActivity(this);
        if (mNetController == null) {
            mNetController = new NetControllerV170();
        }
        if (options == null) {
            // Shared options for the two ID-photo buttons. The same placeholder is shown while
            // loading, for an empty URI and on failure, so a slot without a photo looks the same
            // as one still loading.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.authentication_pic1)
                    .showImageForEmptyUri(R.drawable.authentication_pic1)
                    .showImageOnFail(R.drawable.authentication_pic1).resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in setContentView.
        ExitAppUtils.getInstance().delActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only photoFlag is saved here. cameraFileName is restored from preferences in
        // onActivityResult instead.
        outState.putInt("photoFlag", photoFlag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Passes the current value as the default, so a bundle without the key leaves photoFlag
        // unchanged.
        photoFlag = savedInstanceState.getInt("photoFlag", photoFlag);
    }

    @Override
    protected void findView() {
        infoLayout1 = (LinearLayout) findViewById(R.id.act_authenticate_business_item1);
        infoLayout2 = (LinearLayout) findViewById(R.id.act_authenticate_business_item2);
        toNextBtn = (Button) findViewById(R.id.act_authenticate_business_nextBtn);

        photoHintT = (TextView) findViewById(R.id.act_authenticate_business_photo_hintT);
        faceHintT = (TextView) findViewById(R.id.act_authenticate_business_faceHintT);
        backHintT = (TextView) findViewById(R.id.act_authenticate_business_backHintT);

        errLayout = (RelativeLayout) findViewById(R.id.net_err);
        errImg = (ImageView) findViewById(R.id.net_err_imageView);
        errText = (TextView) findViewById(R.id.net_err_textview);

        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        titleT = (TextView) findViewById(R.id.top_bar_titleTv);
        rightBtn = (Button) findViewById(R.id.top_bar_rightTextBtn);
        // Hides the icon-style right button. The text button rightBtn takes its place.
        findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);

        passHintT = (TextView) findViewById(R.id.act_authenticate_business_pass_hintT);
        bannerPager = (ViewPager) findViewById(R.id.home_viewpager_v170_viewpager);
        pointLayout = (LinearLayout) findViewById(R.id.home_viewpager_v170_pointGroup);
        bannerLayout = (RelativeLayout) findViewById(R.id.home_viewpager_v170_layout);

        // All six input rows reuse one row layout with the same child ids, so each label and field
        // is looked up inside its own row container rather than from the activity root.
        realNameT = (TextView) findViewById(R.id.act_authenticate_business_nameLayout).findViewById(R.id.edit_authenticate_text);
        realNameE = (EditText) findViewById(R.id.act_authenticate_business_nameLayout).findViewById(R.id.edit_authenticate_editT);

        idT = (TextView) findViewById(R.id.act_authenticate_business_idLayout).findViewById(R.id.edit_authenticate_text);
        idE = (EditText) findViewById(R.id.act_authenticate_business_idLayout).findViewById(R.id.edit_authenticate_editT);

        wechatT = (TextView) findViewById(R.id.act_authenticate_business_wechatLayout).findViewById(R.id.edit_authenticate_text);
        wechatE = (EditText) findViewById(R.id.act_authenticate_business_wechatLayout).findViewById(R.id.edit_authenticate_editT);

        weiboT = (TextView) findViewById(R.id.act_authenticate_business_weiboLayout).findViewById(R.id.edit_authenticate_text);
        weiboE = (EditText) findViewById(R.id.act_authenticate_business_weiboLayout).findViewById(R.id.edit_authenticate_editT);

        taobaoT = (TextView) findViewById(R.id.act_authenticate_business_taobaoLayout).findViewById(R.id.edit_authenticate_text);
        taobaoE = (EditText) findViewById(R.id.act_authenticate_business_taobaoLayout).findViewById(R.id.edit_authenticate_editT);

        storeT = (TextView) findViewById(R.id.act_authenticate_business_storeLayout).findViewById(R.id.edit_authenticate_text);
        storeE = (EditText) findViewById(R.id.act_authenticate_business_storeLayout).findViewById(R.id.edit_authenticate_editT);

        faceIdBtn = (ImageButton) findViewById(R.id.act_authenticate_business_faceId);
        backIdBtn = (ImageButton) findViewById(R.id.act_authenticate_business_backId);
        businessLicenseBtn = (ImageButton) findViewById(R.id.act_authenticate_business_License);
        commitHintT = (TextView) findViewById(R.id.act_authenticate_business_commitHint);
        refreshView = (PullToRefreshScrollView) findViewById(R.id.act_authenticate_business_refreshView);
        grayView = findViewById(R.id.act_authenticate_business_grayView);
    }

    /**
     * Wires the listeners, sets the labels and hints, sizes the banner and right button, reads the
     * "flag" extra and then requests the record. flag has to be read before questInfo, because
     * onNetComplete uses it to choose the mode.
     */
    @Override
    protected void init() {
        backBtn.setOnClickListener(this);
        toNextBtn.setOnClickListener(this);
        topList = new ArrayList<>();
        sBean = new SupplierBean();
        titleT.setText("商家认证");
        rightBtn.setText("修改");
        rightBtn.setBackgroundResource(R.drawable.btn_logout_selector);
        // Right button as "modify": 60×27 dp with a 20 dp right margin. refreshView(int) applies
        // the same sizing again after toNextLayout has switched it to "skip".
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(Util.dip2px(this, 60), Util.dip2px(this, 27));
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rightParam.rightMargin = Util.dip2px(this, 20);
        rightParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightBtn.setLayoutParams(rightParam);
        rightBtn.setPadding(0, 0, 0, 0);

        realNameE.setHint("姓名与身份证名字保持一致");
        realNameT.setText("真实姓名：");

        idE.setHint("请输入中国居民身份证");
        idT.setText("身份证号：");

        wechatE.setHint("(可选填)");
        wechatT.setText("微信账号：");

        weiboE.setHint("(可选填)");
        weiboT.setText("微博id：");


        taobaoE.setHint("(可选填)");
        taobaoT.setText("淘宝店铺链接：");

        storeE.setHint("(可选填)");
        storeT.setText("实体店地址：");

        faceIdBtn.setOnClickListener(this);
        backIdBtn.setOnClickListener(this);
        businessLicenseBtn.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
        rightBtn.setOnClickListener(this);

        // tmpTopList is still null here. Real content arrives through adapter.refresh after the
        // first response.
        adapter = new HomeViewPagerAdapter(tmpTopList, this);
        bannerPager.setAdapter(adapter);
        // Keeps a 750:300 aspect ratio. For example, a 1080 px wide screen gives 1080 × 300 / 750
        // = 432 px.
        adapter.setHeight(Util.getwidth(this) * 300 / 750);
        Util.setLinearHeight(bannerLayout, 300, -1, Util.getwidth(this), 0, 0, 0, 0);

        // Must exist before addPoint2Layout or onPageSelected run. addPoint2Layout skips adding
        // dots when it is null.
        images = new ArrayList<>();
        bannerPager.setOnPageChangeListener(this);
        flag = getIntent().getIntExtra("flag", 0);
        questInfo(true);
    }

    /**
     * On page two, back returns to page one instead of leaving. Any tag other than null or PAGE_2
     * leaves the press unhandled.
     */
    @Override
    public void onBackPressed() {
        if (toNextBtn.getTag() == null) {
            back();
        } else if (PAGE_2.equals(toNextBtn.getTag())) {
            back2Page1();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_authenticate_business_nextBtn:
                toNextLayout();
                break;
            case R.id.act_authenticate_business_faceId:
                showPicDialog(TAKE_PICTURE_FACE);
                break;
            case R.id.act_authenticate_business_backId:
                showPicDialog(TAKE_PICTURE_BACK);
                break;
            case R.id.act_authenticate_business_License:
                showPicDialog(TAKE_PICTURE_LICENSE);
                break;
            // Camera button of the photo-source dialog. The slot was already recorded in photoFlag
            // by showPicDialog.
            case R.id.dialog_double_item_top_btn:// 拍照
                if (dialog != null) {
                    dialog.dismiss();
                }
                String dir = FileUtils.getDir("camera");
                // A null directory means there is nowhere to save the picture, so the camera is
                // not launched.
                if (dir == null) {
                    SToast.showToast(R.string.no_sd_card, this);
                    return;
                }
                // 调用系统相机
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraFileName = getFileName();
                // The name is stored in preferences before launching, so onActivityResult can
                // rebuild the path if the activity is recreated while the camera is open.
                PreferenceUtils.setCameraFileName(cameraFileName, this);
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, cameraFileName)));
                startActivityForResult(i, TAKE_PICTURE);
                break;
            case R.id.dialog_double_item_bottom_btn:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // 从系统相册选择
                Crop.pickImage(this);
                break;
            case R.id.top_bar_backBtn:
                if (toNextBtn.getTag() == null) {
                    back();
                } else if (PAGE_2.equals(toNextBtn.getTag())) {
                    back2Page1();
                }
                break;
            case R.id.top_bar_rightTextBtn:
                // A null tag means the button reads "modify": it opens a fresh copy of this screen
                // with flag 1, which forces the editable form there.
                if (rightBtn.getTag() == null) {// 重新认证
                    Intent intent = new Intent(this, AuthenticateBusinessAct.class);
                    intent.putExtra("flag", 1);
                    intent.putExtra("bean", sBean);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                } else {// 跳过
                    sBean.setLicenseImg("");
                    Intent intent = new Intent(this, AuthenticateInfoAct.class);
                    intent.putExtra("bean", sBean);
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    /**
     * 前往微信、微博等页面
     */
    private void toNextLayout() {
        if (toNextBtn.getTag() == null) {
            sBean.setRealName(realNameE.getText().toString().trim());
            sBean.setPersonID(idE.getText().toString().trim());
            if (Util.isEmpty(sBean.getRealName())) {
                SToast.showToast("请填写姓名", this);
            } else if (Util.isEmpty(sBean.getPersonID())) {
                SToast.showToast("请填写身份证号", this);
            } else if (!CommonUtils.isRealPersonId(sBean.getPersonID())) {
                SToast.showToast("身份证号输入有误", this);
            } else if (Util.isEmpty(sBean.getPersonImgFrontImg()) || Util.isEmpty(sBean.getPersonImgBackImg())) {
                SToast.showToast("您还没有选择照片呢~", this);
            } else {
                toNextBtn.setTag(PAGE_2);
                infoLayout1.setVisibility(View.GONE);
                infoLayout2.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setBackground(null);
                rightBtn.setText("跳过");
                rightBtn.setTag(PAGE_2);
                RelativeLayout.LayoutParams rightparam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rightparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightparam.addRule(RelativeLayout.CENTER_VERTICAL);
                rightBtn.setLayoutParams(rightparam);
                final int padding = Util.dip2px(this, 10);
                rightBtn.setPadding(padding, padding, padding, padding);
            }
        } else if (PAGE_2.equals(toNextBtn.getTag())) {
            sBean.setChatId(wechatE.getText().toString().trim());
            sBean.setSinaId(weiboE.getText().toString().trim());
            sBean.setTbLink(taobaoE.getText().toString().trim());
            sBean.setDetailAddress(storeE.getText().toString().trim());
            Intent intent = new Intent(this, AuthenticateInfoAct.class);
            intent.putExtra("bean", sBean);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 获取页面信息
     *
     * @param isNeedLoading 是否需要loading
     */
    private void questInfo(boolean isNeedLoading) {
        errImg.setVisibility(View.GONE);
        errText.setVisibility(View.GONE);
        if (isNeedLoading) {
            ViewUtils.showLoadingDialog(this, false);
        }

        try {
            // If building the parameters or the request throws, the exception is only printed, and
            // no result or complete callback follows.
            String param = mNetController.getParams(null, null);
            mNetController.requestNet("supplier/supplierInfo", param, this, false, false,
                    FLAG_SUPPLIER_INFO, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第二页返回第一页
     */
    private void back2Page1() {
        toNextBtn.setTag(null);
        rightBtn.setTag(null);
        infoLayout1.setVisibility(View.VISIBLE);
        infoLayout2.setVisibility(View.GONE);
        toNextBtn.setVisibility(View.VISIBLE);
        faceHintT.setVisibility(View.VISIBLE);
        backHintT.setVisibility(View.VISIBLE);
        photoHintT.setVisibility(View.VISIBLE);
        passHintT.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
        if (tmpTopList != null && tmpTopList.size() > 0) {
            topList.clear();
            topList.addAll(tmpTopList);
            tmpTopList.clear();
        }
        if (topList.size() > 1) {
            adapter.refresh(topList, false);
            addPoint2Layout(pointLayout, topList.size());
        } else {
            pointLayout.setVisibility(View.GONE);
            adapter.refresh(topList, true);
        }
    }

    @Override
    public void onLoadCache(Object obj) {

    }

    /**
     * Runs before onNetComplete. It only records the outcome and data; all view changes wait for
     * onNetComplete.
     */
    @Override
    public void onNetResult(BaseParamBean baseBean, int flag) {
        if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
            isSucc = true;
            JSONObject jobj = baseBean.getData();
            try {
                // Parsed before the verifyStatus check, so banners update even when the response
                // carries no record.
                tmpTopList = JsonUtil.getAdvList("advList", jobj);
                // The record fields are read only when verifyStatus is present. Each field is
                // overwritten only if its key exists, so a missing key keeps the earlier value in
                // sBean.
                if (CommonUtils.checkKey(jobj, "verifyStatus")) {
                    sBean.setVerifyStatus(jobj.getInt("verifyStatus"));
                    if (CommonUtils.checkKey(jobj, "verifyMsg")) {
                        sBean.setVerifyMsg(jobj.getString("verifyMsg"));
                    }
                    if (CommonUtils.checkKey(jobj, "realName")) {
                        sBean.setRealName(jobj.getString("realName"));
                    }
                    if (CommonUtils.checkKey(jobj, "personID")) {
                        sBean.setPersonID(jobj.getString("personID"));
                    }
                    if (CommonUtils.checkKey(jobj, "personImgFrontImg")) {
                        sBean.setPersonImgFrontImg(jobj.getString("personImgFrontImg"));
                    }
                    if (CommonUtils.checkKey(jobj, "personImgBackImg")) {
                        sBean.setPersonImgBackImg(jobj.getString("personImgBackImg"));
                    }
                    if (CommonUtils.checkKey(jobj, "chatId")) {
                        sBean.setChatId(jobj.getString("chatId"));
                    }
                    if (CommonUtils.checkKey(jobj, "sinaId")) {
                        sBean.setSinaId(jobj.getString("sinaId"));
                    }
                    if (CommonUtils.checkKey(jobj, "tbLink")) {
                        sBean.setTbLink(jobj.getString("tbLink"));
                    }
                    if (CommonUtils.checkKey(jobj, "detailAddress")) {
                        sBean.setDetailAddress(jobj.getString("detailAddress"));
                    }
                    if (CommonUtils.checkKey(jobj, "licenseImg")) {
                        sBean.setLicenseImg(jobj.getString("licenseImg"));
                    }
                    if (CommonUtils.checkKey(jobj, "supplierId")) {
                        sBean.setSupplierId(jobj.getInt("supplierId"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isSucc = false;
            errMsg = baseBean.getMsg();
        }
    }

    /**
     * Chooses the screen mode. With flag other than 1 and a positive supplierId, the record is
     * shown read-only. For example, supplierId 15 with verifyStatus 0 gives no modify button;
     * status 1, -1 or 2 shows it. Any other case gives the editable form, with pull-to-refresh
     * disabled and the stored values and photos pre-filled. In every successful case, the inputs
     * are then enabled or disabled from isNeedTouch.
     */
    @Override
    public void onNetComplete(boolean isNeedSaveCache, int flag) {
        ViewUtils.dismissLoadingDialog(this);
        // Called on every completion, so a refresh started by pulling is always closed, whatever
        // the result.
        refreshView.onRefreshComplete();
        if (isSucc) {
            errLayout.setVisibility(View.GONE);
            if (this.flag != 1 && sBean.getSupplierId() > 0) {// 已提交过认证信息
                if (sBean.getVerifyStatus() == 0) {// 审核中，不能编辑
                    refreshView(View.GONE);
                    isNeedTouch = false;
                } else if (sBean.getVerifyStatus() == 1 || sBean.getVerifyStatus() == -1) {
                    refreshView(View.VISIBLE);
                    isNeedTouch = false;
                } else if (sBean.getVerifyStatus() == 2) {
                    refreshView(View.VISIBLE);
                    isNeedTouch = false;
                }
            } else {// 重审或重新修改信息
                grayView.setVisibility(View.GONE);
                isNeedTouch = true;
                refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                infoLayout1.setVisibility(View.VISIBLE);
                infoLayout2.setVisibility(View.GONE);
                toNextBtn.setVisibility(View.VISIBLE);
                faceHintT.setVisibility(View.VISIBLE);
                backHintT.setVisibility(View.VISIBLE);
                photoHintT.setVisibility(View.VISIBLE);
                passHintT.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                commitHintT.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(sBean.getPersonImgFrontImg(), faceIdBtn, options);
                ImageLoader.getInstance().displayImage(sBean.getPersonImgBackImg(), backIdBtn, options);
                if (!Util.isEmpty(sBean.getLicenseImg())) {
                    // The licence image uses the loader's default options rather than options, so
                    // the authentication_pic1 placeholder does not apply to it.
                    ImageLoader.getInstance().displayImage(sBean.getLicenseImg(), businessLicenseBtn);
                } else {
                    // With no licence on record, a different placeholder image from the ID slots
                    // is shown.
                    businessLicenseBtn.setImageResource(R.drawable.authentication_pic2);
                }

                setText2EditT(sBean.getRealName(), realNameE);
                setText2EditT(sBean.getPersonID(), idE);
                setText2EditT(sBean.getChatId(), wechatE);
                setText2EditT(sBean.getSinaId(), weiboE);
                setText2EditT(sBean.getTbLink(), taobaoE);
                setText2EditT(sBean.getDetailAddress(), storeE);

                // Same banner hand-off as in back2Page1 and refreshView(int).
                if (tmpTopList != null && tmpTopList.size() > 0) {
                    topList.clear();
                    topList.addAll(tmpTopList);
                    tmpTopList.clear();
                }
                if (topList.size() > 1) {
                    adapter.refresh(topList, false);
                    addPoint2Layout(pointLayout, topList.size());
                } else {
                    pointLayout.setVisibility(View.GONE);
                    adapter.refresh(topList, true);
                }
            }

            realNameE.setEnabled(isNeedTouch);
            idE.setEnabled(isNeedTouch);
            wechatE.setEnabled(isNeedTouch);
            weiboE.setEnabled(isNeedTouch);
            taobaoE.setEnabled(isNeedTouch);
            storeE.setEnabled(isNeedTouch);
            faceIdBtn.setEnabled(isNeedTouch);
            backIdBtn.setEnabled(isNeedTouch);
            businessLicenseBtn.setEnabled(isNeedTouch);
        } else {
            errLayout.setVisibility(View.VISIBLE);
            errText.setText(errMsg);
            errImg.setVisibility(View.VISIBLE);
            errText.setVisibility(View.VISIBLE);
            // Tapping the error area retries with the loading dialog shown. The listener is
            // replaced on each failure rather than added again.
            errLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    questInfo(true);
                }
            });
        }
        // Reset here so a later completion without a matching successful result does not reuse
        // stale values.
        isSucc = false;
        errMsg = null;
    }

    /**
     * Empty or null text leaves the field as it is, so a blank server value does not erase what is
     * already typed.
     */
    private void setText2EditT(String text, EditText editT) {
        if (!Util.isEmpty(text)) {
            editT.setText("");
            editT.append(text);
        }
    }

    /**
     * 刷新页面
     *
     * @param rightBtnvisible 右边按钮是否显示
     */
    private void refreshView(int rightBtnvisible) {
        refreshView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        if (tmpTopList != null && tmpTopList.size() > 0) {
            topList.clear();
            topList.addAll(tmpTopList);
            tmpTopList.clear();
        }
        if (topList.size() > 1) {
            adapter.refresh(topList, false);
            addPoint2Layout(pointLayout, topList.size());
        } else {
            pointLayout.setVisibility(View.GONE);
            adapter.refresh(topList, true);
        }
        commitHintT.setVisibility(View.GONE);
        infoLayout1.setVisibility(View.VISIBLE);
        infoLayout2.setVisibility(View.VISIBLE);
        toNextBtn.setVisibility(View.GONE);
        faceHintT.setVisibility(View.GONE);
        backHintT.setVisibility(View.GONE);
        photoHintT.setVisibility(View.GONE);
        if (!Util.isEmpty(sBean.getVerifyMsg())) {
            passHintT.setText(sBean.getVerifyMsg());
            passHintT.setVisibility(View.VISIBLE);
        } else {
            passHintT.setVisibility(View.GONE);
        }

        rightBtn.setVisibility(rightBtnvisible);
        rightBtn.setText("修改");
        rightBtn.setBackgroundResource(R.drawable.btn_logout_selector);
        RelativeLayout.LayoutParams rightParam = new RelativeLayout.LayoutParams(Util.dip2px(this, 60), Util.dip2px(this, 27));
        rightParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        rightParam.rightMargin = Util.dip2px(this, 20);
        rightParam.addRule(RelativeLayout.CENTER_VERTICAL);
        rightBtn.setLayoutParams(rightParam);
        rightBtn.setPadding(0, 0, 0, 0);

        setText2EditT(sBean.getRealName(), realNameE);
        setText2EditT(sBean.getPersonID(), idE);
        setText2EditT(sBean.getChatId(), wechatE);
        setText2EditT(sBean.getSinaId(), weiboE);
        setText2EditT(sBean.getTbLink(), taobaoE);
        setText2EditT(sBean.getDetailAddress(), storeE);

        ImageLoader.getInstance().displayImage(sBean.getPersonImgFrontImg(), faceIdBtn, options);
        ImageLoader.getInstance().displayImage(sBean.getPersonImgBackImg(), backIdBtn, options);
        if (!Util.isEmpty(sBean.getLicenseImg())) {
            ImageLoader.getInstance().displayImage(sBean.getLicenseImg(), businessLicenseBtn);
        } else {
            businessLicenseBtn.setImageResource(R.drawable.authentication_pic2);
        }
    }

    /**
     * Records the slot before the dialog opens, because the crop result that eventually arrives
     * carries no slot of its own. The first call uses showDialog and later calls use show.
     */
    private void showPicDialog(int photoFlag) {
        this.photoFlag = photoFlag;
        if (dialog == null) {
            dialog = new DoubleItemDialog(this, R.style.Theme_LoginWarmDialog);
            dialog.setOnClickListener(this);
            dialog.showDialog();
        } else {
            dialog.show();
        }
    }

    /**
     * Builds "img" + a 14-digit yyyyMMddHHmmss timestamp + ".jpg". It also stores the name in
     * cameraFileName, so two captures within the same second share one name.
     */
    private String getFileName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(new Date(System.currentTimeMillis()));
        cameraFileName = "img" + time + ".jpg";
        return cameraFileName;
    }

    /**
     * Gallery picks and camera shots both lead into beginCrop. Every crop result goes to
     * handleCrop, whatever its result code, and cancelled picks or shots do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // 读取系统相册返回，获取照片
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            // 照片剪切完毕，回调
            handleCrop(requestCode, resultCode, data);
        } else if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
            String dir = FileUtils.getDir("camera");
            if (dir == null) {
                SToast.showToast(R.string.no_sd_card, this);
                return;
            }
            // Falls back to the name saved in preferences when the field is null, which is the
            // case if the activity was recreated while the camera was open.
            beginCrop(Uri.fromFile(new File(dir, cameraFileName == null ? PreferenceUtils.getCameraFileName(this) : cameraFileName)));
        }
        // Checked independently of requestCode. Any result COMMIT_SUCC returns to page 1 in the
        // normal (non-forced) mode and reloads the info from the server.
        if (resultCode == AuthenticateInfoAct.COMMIT_SUCC) {
            // Clearing the force flag and both tags lets the reload below show the read-only mode
            // for the submitted record. errLayout stays visible until that reload succeeds.
            flag = 0;
            toNextBtn.setTag(null);
            rightBtn.setTag(null);
            errLayout.setVisibility(View.VISIBLE);
            questInfo(true);
        }
    }

    /**
     * Crops into the app cache as "sphhd" + the current milliseconds, so each crop gets its own
     * file. Crop.of(...).start(this) reports back through Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "sphhd" + System.currentTimeMillis()));
        Crop.of(source, destination, false).asSquare(1, 1).start(this);
    }

    /**
     * On success, shows the cropped file in the button for photoFlag's slot. sBean is updated only
     * in onLoadingComplete, so a failed load keeps the previous value and the page-one photo check
     * may still fail. RESULT_ERROR shows the cropper's error message; any other result code is
     * ignored.
     */
    private void handleCrop(int requestCode, int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // uri is final because the loading listeners read it later, once the image has loaded.
            final Uri uri = Crop.getOutput(result);
            switch (photoFlag) {
                case TAKE_PICTURE_FACE:
                    ImageLoader.getInstance().displayImage(uri.toString(), faceIdBtn, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            sBean.setPersonImgFrontImg(uri.toString());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    break;
                case TAKE_PICTURE_BACK:
                    ImageLoader.getInstance().displayImage(uri.toString(), backIdBtn, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            sBean.setPersonImgBackImg(uri.toString());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    break;
                case TAKE_PICTURE_LICENSE:
                    ImageLoader.getInstance().displayImage(uri.toString(), businessLicenseBtn, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            sBean.setLicenseImg(uri.toString());
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    break;
            }
            // Dismisses the source dialog again in case it is still showing after the crop flow
            // returns.
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads without the loading dialog. onNetComplete then ends the pull animation.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        questInfo(false);
    }

    /**
     * 将点点添加到点点布局中
     *
     * @param rootLayout 点的容器
     * @param pointSize  点点的个数
     */
    private void addPoint2Layout(LinearLayout rootLayout, int pointSize) {
        rootLayout.setVisibility(View.VISIBLE);// 设置点点的可视性
        if (rootLayout.getChildCount() != 0) {
            // Old dots are removed first so a reload does not append a second set.
            rootLayout.removeAllViews();
        }
        if (images != null) {
            // Cleared together with the layout so images and the dot views stay the same length.
            images.clear();
            for (int i = 0; i < pointSize; i++) {
                ImageView imageView = new ImageView(this);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.banner_glide_h);
                } else {
                    imageView.setImageResource(R.drawable.banner_glide_n);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(lp);
                rootLayout.addView(imageView);
                images.add(imageView);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Highlights the dot whose index equals the selected page and dims all others. A position at
     * or beyond images.size() matches no dot, so every dot ends up dimmed.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < images.size(); i++) {
            if (i == position) {
                images.get(i).setImageResource(R.drawable.banner_glide_h);
            } else {
                images.get(i).setImageResource(R.drawable.banner_glide_n);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
