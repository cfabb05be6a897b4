/*
 * Shows the details of one glove booking: a header with booking number, state, time, consignee,
 * description and shipping rows, a pull-to-refresh list of products, and a footer built from the
 * "rejuct" items plus an optional refund-express note. setContentView inflates the header and
 * footer and creates the NetController. findView binds views inside them, and init reads the
 * intent extras, attaches header, footer and adapter, then calls getData. getData sends request
 * code 291, and onNetResult parses the reply into headBean, orderList, tmpData, footData, isSucc
 * and errMsg. onNetComplete renders from those fields or shows the error panel, then resets the
 * flags.
 */
package com.MIRIVO.sphhd;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.MyGloveAdapter;
import com.MIRIVO.sphhd.bean.MyGloveBean;
import com.MIRIVO.sphhd.bean.MyGloveFootBean;
import com.MIRIVO.sphhd.bean.MyGloveHeadBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.GuestUtil;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的/我的白手套/预约白手套详情
 * */
public class MyGlovesDetailAct extends BaseTouchBackActivity implements View.OnClickListener, OnNetResultListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private ImageButton backBtn;
    private TextView titleT;
    private PullToRefreshListView listView;
    private NetController mNetController;
    /**
     * data is the list instance handed to MyGloveAdapter, so it is refilled in place rather than
     * replaced. tmpData is a staging list that onNetResult fills and onNetComplete sorts, copies
     * into data and empties.
     */
    private List<MyGloveBean> data, tmpData;
    private MyGloveAdapter adapter;
    private View headView;
    private View footView;
    /**
     * Rebuilt on every successful parse and read only in onNetComplete when isSucc is true, so it
     * can stay null until the first success.
     */
    private MyGloveHeadBean headBean;
    private TextView bookingsNumberT, stateT, timeT, nameAndPhoneT, xinshangHintT, addrT;
    private LinearLayout footViewRoot, emsLinear;
    /**
     * Replaced only when a reply contains "order"; otherwise the previous reply's shipping entries
     * are shown again.
     */
    private List<MyGloveHeadBean.OrderBean> orderList;
    /**
     * Emptied only when a reply contains "rejuct", so items from an earlier reply survive a reply
     * without that key.
     */
    private List<MyGloveFootBean> footData;
    /**
     * Kept from an earlier reply when the key is absent; while null, no note is appended to the
     * footer.
     */
    private String refundExpress; //快递公司信息
    /**
     * Set by onNetResult and forced back to false at the end of onNetComplete, so each response
     * starts out counted as a failure.
     */
    private boolean isSucc;
    /**
     * Filled only from "ErrorMessage"; null makes onNetComplete show the default network-error
     * text.
     */
    private String errMsg;
    private ImageView errImg;
    private TextView errText;
    private RelativeLayout errLayout;
    /**
     * Start as intent extras, are overwritten by server values when present, and are passed to the
     * adapter on every refresh.
     */
    private String EasemobID, HeadImage, NickName;
    private LinearLayout addrLayout;

    /**
     * Both come from the intent in init and are sent as request parameters on every load and
     * refresh.
     */
    String  bookingsID;
    String  bookingsNumber;

    
    /**
     * Registers the activity with ExitAppUtils, which onDestroy undoes. It uploads a history
     * record when Util.isNeedUpHistory accepts the advert and modular-type extras. It also
     * inflates the header and footer before findView needs them.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.act_my_gloves_detail);
        ExitAppUtils.getInstance().addActivity(this);

        if(Util.isNeedUpHistory(getIntent().getStringExtra("key_advertID"),getIntent().getStringExtra("key_modularType")))
            GuestUtil.getInstance().uploadHistory(getIntent().getStringExtra("key_modularType"),"1",getIntent().getStringExtra("key_advertID"),null);
        
        // The null check keeps an existing controller instead of creating a second one.
        if (mNetController == null) {
            mNetController = new NetController();
        }
        // Inflated with no parent, because they are attached to the list later in init as header
        // and footer views.
        headView = LayoutInflater.from(this).inflate(R.layout.act_my_gloves_detail_head, null);
        footView = LayoutInflater.from(this).inflate(R.layout.act_my_gloves_detail_footerview, null);
    }

    /**
     * Header and footer children are looked up in headView and footView, not through the activity,
     * because those views are not attached yet. This is why setContentView must have inflated them
     * first.
     */
    @Override
    protected void findView() {
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        // INVISIBLE hides the right button but keeps its space in the top bar.
        findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
        titleT = (TextView) findViewById(R.id.top_bar_titleTv);
        listView = (PullToRefreshListView) findViewById(R.id.act_my_gloves_detail_listView);
        bookingsNumberT = (TextView) headView.findViewById(R.id.my_gloves_item_gloves_detail_id);
        stateT = (TextView) headView.findViewById(R.id.my_gloves_item_gloves_detail_state);
        timeT = (TextView) headView.findViewById(R.id.my_gloves_item_gloves_detail_time);
        nameAndPhoneT = (TextView) headView.findViewById(R.id.my_gloves_item_gloves_detail_nameandphone);
        xinshangHintT = (TextView) headView.findViewById(R.id.my_gloves_item_gloves_detail_xinshang_hint);
        addrT = (TextView) headView.findViewById(R.id.my_gloves_item_gloves_detail_addr);
        emsLinear = (LinearLayout) headView.findViewById(R.id.my_gloves_item_gloves_detail_ems_linear);
        addrLayout = (LinearLayout) headView.findViewById(R.id.my_gloves_item_gloves_detail_addrlinear);
        footViewRoot = (LinearLayout) footView.findViewById(R.id.act_my_gloves_detail_footview);

        errLayout = (RelativeLayout) findViewById(R.id.net_err);
        errImg = (ImageView) findViewById(R.id.net_err_imageView);
        errText = (TextView) findViewById(R.id.net_err_textview);

    }

    /**
     * Headers and footers are added before setAdapter, which older ListView versions require. The
     * first load runs with the loading dialog shown.
     */
    @Override
    protected void init() {
        bookingsNumber = getIntent().getStringExtra("key_booknumber");
        bookingsID = getIntent().getStringExtra("key_bookid");
        backBtn.setOnClickListener(this);
        titleT.setText("预约白手套详情");

        data = new ArrayList<>();
        tmpData = new ArrayList<>();
        footData = new ArrayList<>();
        orderList = new ArrayList<>();
        adapter = new MyGloveAdapter(data, this, mNetController);
        // Passing false for isSelectable keeps the header and footer from being selected or
        // clicked as list items.
        listView.getRefreshableView().addHeaderView(headView, null, false);
        listView.getRefreshableView().addFooterView(footView, null, false);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        listView.setOnRefreshListener(this);

        NickName = getIntent().getStringExtra("nickName");
        EasemobID = getIntent().getStringExtra("EasemobID");
        HeadImage = getIntent().getStringExtra("HeadImage");
        getData(true);
    }

    /**
     * Builds a JSON body from the booking number and ID and posts it to Gloves/GetGlovesDetails
     * with request code 291, with this activity as listener. When isNeedLoading is false, the
     * pull-to-refresh spinner is the only progress shown. If building the body throws, the request
     * is not sent and the exception is only printed.
     */
    public void getData(boolean isNeedLoading) {
        if (isNeedLoading) {
            ViewUtils.showLoadingDialog(this, true);
        }
        // Keys and values are matched by position, so the two arrays must stay in the same order.
        String[] keys = mNetController.getStrArr("BookingsNumber","BookingsID");
        String[] values = mNetController.getStrArr(bookingsNumber,bookingsID);
        try {
            String param = mNetController.getJsonStr(keys, values);
            mNetController.requestNet("Gloves/GetGlovesDetails", param, this, 291);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from ExitAppUtils and calls cancelTask on the controller when the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
        if (mNetController != null) {
            mNetController.cancelTask();
        }
    }

    /**
     * Only the back button is routed here; the error panel gets its own listener in onNetComplete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                back();
                break;
        }
    }

    /**
     * Parses the reply into fields only; all drawing happens in onNetComplete. Every key is
     * optional and is read only when CommonUtils.checkKey accepts it. A JSONException at any point
     * marks the reply as failed.
     */
    @Override
    public void onNetResult(String results, int e) {
        try {
            JSONObject jobj = new JSONObject(results);
            if (CommonUtils.checkKey(jobj, "Success")) {
                isSucc = true;
                // A fresh bean each time means keys missing from this reply leave default values
                // instead of the previous reply's values.
                headBean = new MyGloveHeadBean();
                // Cleared at the start of a successful parse so products from an earlier reply are
                // not appended twice.
                tmpData.clear();
                // Server-sent chat details override the values that came with the intent.
                if (CommonUtils.checkKey(jobj, "NickName")) {
                    NickName = jobj.getString("NickName");
                }
                if (CommonUtils.checkKey(jobj, "HeadImage")) {
                    HeadImage = jobj.getString("HeadImage");
                }
                if (CommonUtils.checkKey(jobj, "EasemobID")) {
                    EasemobID = jobj.getString("EasemobID");
                }

                if (CommonUtils.checkKey(jobj, "BookingsNumber")) {
                    headBean.setBookingsNumber(jobj.getString("BookingsNumber"));
                }

                if (CommonUtils.checkKey(jobj, "GlovesTime")) {
                    headBean.setGlovesTime(jobj.getString("GlovesTime"));
                }
                if (CommonUtils.checkKey(jobj, "Consignee")) {
                    headBean.setConsignee(jobj.getString("Consignee"));
                }
                if (CommonUtils.checkKey(jobj, "GlovesListStateID")) {
                    headBean.setGlovesListStateID(jobj.getString("GlovesListStateID"));
                }
                if (CommonUtils.checkKey(jobj, "GlovesListState")) {
                    headBean.setGlovesListState(jobj.getString("GlovesListState"));
                }
                if (CommonUtils.checkKey(jobj, "Phone")) {
                    headBean.setPhone(jobj.getString("Phone"));
                }
                if (CommonUtils.checkKey(jobj, "Address")) {
                    headBean.setAddress(jobj.getString("Address"));
                }
                if (CommonUtils.checkKey(jobj, "GlovesDescription")) {
                    headBean.setGlovesDescription(jobj.getString("GlovesDescription"));
                }
                if (CommonUtils.checkKey(jobj, "RefundExpress")) {
                    refundExpress = jobj.getString("RefundExpress");
                }
                if (CommonUtils.checkKey(jobj, "order")) {
                    // A new list replaces the old one, so shipping rows always match the latest
                    // reply that contains "order".
                    JSONArray jarr = jobj.getJSONArray("order");
                    orderList = new ArrayList<>();
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject obj = jarr.getJSONObject(i);
                        MyGloveHeadBean.OrderBean bean = new MyGloveHeadBean.OrderBean();
                        if (CommonUtils.checkKey(obj, "ExpressName")) {
                            bean.setExpressName(obj.getString("ExpressName"));
                        }
                        if (CommonUtils.checkKey(obj, "ExpressNumber")) {
                            bean.setExpressNumber(obj.getString("ExpressNumber"));
                        }
                        if (CommonUtils.checkKey(obj, "ExpressState")) {
                            bean.setExpressState(obj.getString("ExpressState"));
                        }
                        if (CommonUtils.checkKey(obj, "ExpressStateID")) {
                            bean.setExpressStateId(obj.getString("ExpressStateID"));
                        }
                        orderList.add(bean);
                    }
                }

                if (CommonUtils.checkKey(jobj, "product")) {
                    JSONArray arr = jobj.getJSONArray("product");
                    for (int i = 0; i < arr.length(); i++) {
                        MyGloveBean bean = new MyGloveBean();
                        JSONObject obj = arr.getJSONObject(i);
                        if (CommonUtils.checkKey(obj, "ProductID")) {
                            bean.setProductID(obj.getString("ProductID"));
                        }
                        if (CommonUtils.checkKey(obj, "ProductTitle")) {
                            bean.setProductTitle(obj.getString("ProductTitle"));
                        }
                        if (CommonUtils.checkKey(obj, "ProductPrice")) {
                            bean.setProductPrice(obj.getString("ProductPrice"));
                        }
                        if (CommonUtils.checkKey(obj, "Thumbnail")) {
                            bean.setThumbnail(obj.getString("Thumbnail"));
                        }
                        if (CommonUtils.checkKey(obj, "ProductStateID")) {
                            // ProductStateID is read as an int because sort orders products by it.
                            bean.setProductStateID(obj.getInt("ProductStateID"));
                        }
                        if (CommonUtils.checkKey(obj, "ProductStateName")) {
                            bean.setProductStateName(obj.getString("ProductStateName"));
                        }
                        if (CommonUtils.checkKey(obj, "PublishNumber")) {
                            bean.setPublishNumber(obj.getString("PublishNumber"));
                        }
                        if(CommonUtils.checkKey(obj,"PublishID")){
                            bean.setPublishID(obj.getString("PublishID"));
                        }
                        if (CommonUtils.checkKey(obj, "IsShowPriceBtn")) {
                            bean.setShowPriceBtn(obj.getBoolean("IsShowPriceBtn"));
                        }
                        if (CommonUtils.checkKey(obj, "Maxvalue")) {
                            bean.setMaxValue(obj.getString("Maxvalue"));
                        }
                        if (CommonUtils.checkKey(obj, "Minvalue")) {
                            bean.setMinValue(obj.getString("Minvalue"));
                        }
                        if (CommonUtils.checkKey(obj, "TimeoutDescribe")){
                            bean.setTimeoutDescribe(obj.getString("TimeoutDescribe"));
                        }
                        if(CommonUtils.checkKey(obj,"PublishTitle")){
                            bean.setPublishTitle(obj.getString("PublishTitle"));
                        }
                        if(CommonUtils.checkKey(obj,"IsShowAppraisers")){
                            // IsShowAppraisers is read as a string and turned into a boolean by
                            // CommonUtils.isLike.
                            bean.setShow2ChatBtn(CommonUtils.isLike(obj.getString("IsShowAppraisers")));
                        }
                        // Products are appended, not replaced. tmpData is emptied when a
                        // successful response starts parsing, and onNetComplete clears it after copying.
                        tmpData.add(bean);
                    }
                }
                if (CommonUtils.checkKey(jobj, "rejuct")) {
                    JSONArray jsonarr = jobj.getJSONArray("rejuct");
                    // Cleared before refilling so a refresh does not duplicate footer items.
                    if (footData != null && footData.size() > 0) {
                        footData.clear();
                    }
                    for (int i = 0; i < jsonarr.length(); i++) {
                        JSONObject obj = jsonarr.getJSONObject(i);
                        MyGloveFootBean footBean = new MyGloveFootBean();
                        if (CommonUtils.checkKey(obj, "ProductTitle")) {
                            footBean.setProductTitle(obj.getString("ProductTitle"));
                        }
                        if (CommonUtils.checkKey(obj, "ProductPrice")) {
                            footBean.setProductPrice(obj.getString("ProductPrice"));
                        }
                        if (CommonUtils.checkKey(obj, "Thumbnail")) {
                            footBean.setThumbnail(obj.getString("Thumbnail"));
                        }
                        if (CommonUtils.checkKey(obj, "PublishNumber")) {
                            footBean.setPublishNumber(obj.getString("PublishNumber"));
                        }
                        footData.add(footBean);
                    }
                }
            } else {
                // An unsuccessful reply keeps the earlier parsed data but is shown as an error
                // panel.
                isSucc = false;
                if(CommonUtils.checkKey(jobj,"ErrorMessage")){
                    errMsg = jobj.getString("ErrorMessage");
                }
            }
        } catch (JSONException e1) {
            // Parsing can stop partway, leaving some fields updated. Setting isSucc to false here
            // also undoes the true set at the start of parsing.
            e1.printStackTrace();
            isSucc = false;
        }
    }

    /**
     * Always dismisses the loading dialog and ends the refresh spinner before it draws either the
     * parsed data or the error panel. It finishes by resetting isSucc and errMsg for the next
     * request.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onNetComplete(int e) {
        ViewUtils.dismissLoadingDialog(this);
        listView.onRefreshComplete();
        if (isSucc) {
            errLayout.setVisibility(View.GONE);
            bookingsNumberT.setText("预约号： " + headBean.getBookingsNumber());
            stateT.setText(headBean.getGlovesListState());
            timeT.setText(headBean.getGlovesTime());

            // The consignee row is shown only when both name and phone are non-empty; either one
            // empty hides the whole address block.
            if(Util.isEmpty(headBean.getConsignee()) || Util.isEmpty(headBean.getPhone())){
                addrLayout.setVisibility(View.GONE);
            }else{
                addrLayout.setVisibility(View.VISIBLE);
                nameAndPhoneT.setText(headBean.getConsignee() + "  " + headBean.getPhone());
            }
            xinshangHintT.setText(headBean.getGlovesDescription());
            addrT.setText(headBean.getAddress());

            // Keeps child 0, the static first child from the layout, and removes the rows added by
            // the last render. For example, 4 children gives removeViews(1, 3), leaving 1, so
            // refreshes do not stack duplicate rows.
            if (emsLinear.getChildCount() != 0) {
                emsLinear.removeViews(1, emsLinear.getChildCount() - 1);
            }
            if (orderList == null || orderList.isEmpty()) {
                emsLinear.setVisibility(View.GONE);
            } else {
                emsLinear.setVisibility(View.VISIBLE);
                // Each shipping entry becomes a row with the courier name and number on the left,
                // 35dp in and 15dp down. Its state is right-aligned with a 50dp right margin.
                for (MyGloveHeadBean.OrderBean bean : orderList) {
                    RelativeLayout relative = new RelativeLayout(this);
                    TextView numberT = new TextView(this);
                    TextView stateT = new TextView(this);
                    ViewGroup.MarginLayoutParams numMp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    numMp.setMargins(Util.dip2px(this, 35), Util.dip2px(this, 15), 0, 0);
                    ViewGroup.MarginLayoutParams stateMp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    stateMp.setMargins(0, Util.dip2px(this, 15), Util.dip2px(this, 50), 0);
                    // Building RelativeLayout params from the MarginLayoutParams carries the
                    // margins set above into the row.
                    RelativeLayout.LayoutParams numLP = new RelativeLayout.LayoutParams(numMp);
                    RelativeLayout.LayoutParams stateLP = new RelativeLayout.LayoutParams(stateMp);
                    stateLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    numberT.setLayoutParams(numLP);
                    stateT.setLayoutParams(stateLP);
                    numberT.setText(bean.getExpressName() + "   " + bean.getExpressNumber());
                    stateT.setText(bean.getExpressState());
                    numberT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    stateT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // An ExpressStateId of "2" draws both texts in R.color.d; every other ID,
                    // including null, draws them in black.
                    if("2".equals(bean.getExpressStateId())){
                        numberT.setTextColor(getResources().getColor(R.color.d));
                        stateT.setTextColor(getResources().getColor(R.color.d));
                    }else{
                        numberT.setTextColor(getResources().getColor(R.color.black));
                        stateT.setTextColor(getResources().getColor(R.color.black));
                    }
                    relative.addView(numberT);
                    relative.addView(stateT);
                    emsLinear.addView(relative);
                }
            }

            if (footViewRoot.getChildCount() != 0) {
                // Keeps the first child and drops the previously added product views and refund
                // note, same as the shipping rows above.
                footViewRoot.removeViews(1, footViewRoot.getChildCount()-1);
            }

            if (footData == null || footData.size() <= 0) {
                // The whole footer is hidden when there are no "rejuct" items. A refund note added
                // below is then not visible either.
                footView.setVisibility(View.GONE);
            }else{
                footView.setVisibility(View.VISIBLE);
                for (MyGloveFootBean footBean : footData) {
                    View productLayout = LayoutInflater.from(this).inflate(R.layout.layout_my_glove_footview_product, null);
                    ImageView img = (ImageView) productLayout.findViewById(R.id.layout_my_glove_footview_product_img);
                    TextView titleT = (TextView) productLayout.findViewById(R.id.layout_my_glove_footview_product_title);
                    TextView priceT = (TextView) productLayout.findViewById(R.id.layout_my_glove_footview_product_price);
                    ImageLoader.getInstance().displayImage(footBean.getThumbnail(), img);
                    titleT.setText(footBean.getProductTitle());
                    // The price string from the server is shown after a fixed prefix.
                    priceT.setText("估价参考：¥ " + footBean.getProductPrice());
                    footViewRoot.addView(productLayout);
                }
            }
            // The refund note goes after the footer products; margins are 15dp on the sides and
            // 46dp on top.
            if(refundExpress != null){
                TextView emshintT = new TextView(this);
                emshintT.setText(refundExpress);
                emshintT.setTextColor(getResources().getColor(R.color.e));
                emshintT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                RelativeLayout.LayoutParams emsLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                emsLp.setMargins(Util.dip2px(this, 15), Util.dip2px(this, 46), Util.dip2px(this, 15), 0);
                footViewRoot.addView(emshintT, emsLp);
            }

            // sort returns a new list, so tmpData is then emptied for the next parse. data is
            // cleared and refilled rather than swapped, so the adapter keeps the same list object.
            tmpData = sort(tmpData);
            if (tmpData != null) {
                data.clear();
                data.addAll(tmpData);
                // The adapter also receives the chat identity, which may have been updated by this
                // reply.
                adapter.Refresh(data, NickName, HeadImage, EasemobID);
                tmpData.clear();
            }
        }else{
            // The error panel covers the content. Tapping it retries with the loading dialog, and
            // each failure installs a fresh click listener.
            errLayout.setVisibility(View.VISIBLE);
            errText.setVisibility(View.VISIBLE);
            errImg.setVisibility(View.VISIBLE);
            errText.setText(errMsg==null ? "网络连接异常,触摸以重试" : errMsg);
            errLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData(true);
                }

            });
        }
        // Reset here so a later reply that omits "Success" or "ErrorMessage" is not judged by this
        // one's values.
        isSucc = false;
        errMsg = null;
    }

    //排序：显示估价按钮的在前，其余按状态升序排在后面
    private List<MyGloveBean> sort(List<MyGloveBean> data) {
        // Products are split into two groups that keep the server's order: those showing the price
        // button, then the rest. Only the second group is sorted.
        List<MyGloveBean> sortData = new ArrayList<>();
        List<MyGloveBean> stateSortData = new ArrayList<>();
        for (MyGloveBean myGloveBean : data) {
            if (myGloveBean.isShowPriceBtn()) {
                sortData.add(myGloveBean);
            } else {
                stateSortData.add(myGloveBean);
            }
        }
        // Collections.sort is stable, so products with equal state IDs keep their server order.
        // For example, A(price button, state 3), B(no, 2), C(no, 1), D(price button, 1) becomes A,
        // D, C, B.
        Collections.sort(stateSortData, new Comparator<MyGloveBean>() {

            @Override
            public int compare(MyGloveBean lhs, MyGloveBean rhs) {
                // Compares explicitly instead of subtracting, so large or negative state IDs
                // cannot overflow the result.
                return lhs.getProductStateID()>rhs.getProductStateID() ? 1 : (lhs.getProductStateID()<rhs.getProductStateID() ? -1 : 0);
            }
        });
        sortData.addAll(stateSortData);
        return sortData;
    }

    /**
     * A pull-down reload shows no dialog; onNetComplete ends the spinner when the reply has been
     * handled.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getData(false);
    }

}
