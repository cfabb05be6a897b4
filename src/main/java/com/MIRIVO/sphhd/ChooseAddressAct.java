/*
 * Shows the customer's saved delivery addresses and sends the one the user taps back to the
 * calling screen as a list of strings. init asks for the list through mNetController;
 * onNetResult(String, int) parses the JSON into the shared list and sets isSucc, and
 * onNetComplete(int) then either attaches the adapter and swipe-delete menu or shows an error
 * frame that retries when tapped. The Edit button switches to a mode in which a tap opens the edit
 * screen instead of selecting the row. A swipe-delete goes through mNetControllerV170, whose
 * callbacks reuse isSucc and curPosition to remove the row, broadcast the deletion and clear any
 * stored order address with the same ID.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.ChooseAddressAdapter;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.bean.ChooseAddressBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenu;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenuCreator;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenuItem;
import com.MIRIVO.sphhd.widget.swipemenulv.SwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAddressAct extends BaseTouchBackActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnNetResultListener, OnNetResultListenerV170 {
    /**
     * Used as the request code for the add screen and also as the result code this screen returns,
     * both after a successful add and after a row is picked.
     */
    public static final int ADDRESS = 1;// 添加
    /**
     * Request flag for the list fetch. It has the same value as AddNewAddressAct.ADDNEWADD, the
     * add screen's result code, which onActivityResult compares against.
     */
    private static int FLAG = 291;
    /**
     * Key of the address array in the list response.
     */
    private static final String DATA = "data";
    // 地址列表 JSON 字段
    private static final String CONSIGNEE = "Consignee";
    private static final String PHONE = "Phone";
    private static final String CITY = "City";
    private static final String DETAILADDRESS = "DetailAddress";
    /**
     * Request flag passed with the delete call in initLv.
     */
    private static final int FLAG_EDIT_ADDR = 294;

    // 顶部相关部件
    private TextView title;
    private ImageButton back;
    private ImageButton rightbtn;
    private Button editBtn;

    // 锁定屏幕
    private RelativeLayout frame;
    private ImageView errImage;
    // 错误信息
    private TextView errText;

    // 内容listview相关
    private SwipeMenuListView listView;
    private View list_footView;
    private LinearLayout addBtn; // 添加收获地址

    /**
     * Scratch bean for parsing; each array element gets a new instance that is then appended to
     * list.
     */
    private ChooseAddressBean bean;
    /**
     * Backing list shared by the adapter, item clicks, edit results and deletes; every row
     * position is used directly as an index into it.
     */
    private List<ChooseAddressBean> list;
    private ArrayList<String> str;
    private ChooseAddressAdapter adapter;

    /**
     * Edit mode: when true, taps open the edit screen and the adapter shows arrows; also passed to
     * listView.setSwitch.
     */
    private boolean isShowDel = false; // 是否显示删除箭头

    private NetController mNetController;

    private NetControllerV170 mNetControllerV170;

    // 是否有记录
    private boolean isSucc;
    private String errMsg;

    /**
     * Index of the row with a pending edit or delete; -1 means none. It is reset to -1 once the
     * result is handled.
     */
    private int curPosition = -1;
    // 修改地址请求码
    public static final int EDIT_ADDRESS = 2;

    /**
     * Error text from a failed delete; shown as a toast in onNetComplete(boolean, int) and then
     * cleared.
     */
    private String msg = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.choose_address);
        ExitAppUtils.getInstance().addActivity(this);
        // Both controllers are created here, before init calls getAddress.
        if (mNetController == null) {
            mNetController = new NetController();
        }
        if (mNetControllerV170 == null) {
            mNetControllerV170 = new NetControllerV170();
        }
    }

    @Override
    protected void findView() {
        // Inflated without a parent; it holds the add button shown below the last address.
        list_footView = getLayoutInflater().inflate(
                R.layout.choose_address_list_foot, null);

        title = (TextView) findViewById(R.id.top_bar_titleTv);
        back = (ImageButton) findViewById(R.id.top_bar_backBtn);
        rightbtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
        listView = (SwipeMenuListView) findViewById(R.id.choose_address_lv);
        addBtn = (LinearLayout) list_footView
                .findViewById(R.id.choose_address_list_foot_addBtn);

        // 获取错误显示页
        frame = (RelativeLayout) findViewById(R.id.net_err);
        errImage = (ImageView) findViewById(R.id.net_err_imageView);
        errText = (TextView) findViewById(R.id.net_err_textview);

        editBtn = (Button) findViewById(R.id.top_bar_rightTextBtn);
    }

    @Override
    protected void init() {
        rightbtn.setVisibility(View.INVISIBLE);
        title.setText("选择地址");
        back.setOnClickListener(this);

        // The footer is added as not selectable, so taps on it never reach onItemClick; only its
        // add button reacts, through onClick.
        listView.addFooterView(list_footView, null, false);
        listView.setOnItemClickListener(this);

        addBtn.setOnClickListener(this);

        editBtn.setText("编辑");
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);
        list = new ArrayList<>();
        // The first load starts here, after findView has bound every view that getAddress and
        // onNetComplete touch.
        getAddress();
    }

    /**
     * Sets up the swipe menu with a single red "删除" item 60dp wide and its delete handler; called
     * from onNetComplete after the adapter is attached.
     */
    private void initLv() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B,
                        0x30)));
                // set item width
                deleteItem.setWidth(CommonUtils.dp2px(
                        ChooseAddressAct.this, 60));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    // Index 0 is the only menu item, the delete button.
                    case 0:
                        // delete
                        ViewUtils.showLoadingDialog(ChooseAddressAct.this, true);
                        try {
                            // Kept so onNetComplete(boolean, int) knows which row to remove once
                            // the server confirms.
                            curPosition = position;
                            String[] keys = mNetControllerV170.getStrArr("addressID", "editType");
                            // editType "2" requests a delete; the same value is sent as
                            // key_editType in the broadcast after success.
                            Object[] values = mNetControllerV170.getObjArr(list.get(position).getAddressID(), "2");
                            String param = mNetControllerV170.getParams(keys, values);
                            mNetControllerV170.requestNet("customer/addressEdit", param,
                                    ChooseAddressAct.this, false, false, FLAG_EDIT_ADDR, null);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
        // Only the list-fetch controller's task is cancelled here.
        if (mNetController != null) {
            mNetController.cancelTask();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_address_list_foot_addBtn: // 跳到新增地址页面
                startActivityForResult(new Intent(ChooseAddressAct.this,
                        AddNewAddressAct.class), ADDRESS);
                overridePendingTransition(R.anim.activity_start_int_anim,
                        R.anim.activity_start_out_anim);

                break;

            case R.id.top_bar_backBtn: // 返回上一层

                back();
                break;

            case R.id.top_bar_rightTextBtn: // 编辑按钮：点击变为完成，显示箭头
                // Each tap flips the mode; the button label then shows the action that the next
                // tap will perform.
                isShowDel = isShowDel ? false : true;
                listView.setSwitch(isShowDel);
                if (isShowDel == true) {
                    editBtn.setText("完成");
                } else {
                    editBtn.setText("编辑");
                }
                // 列表未加载成功时还没有适配器
                if (adapter != null) {
                    adapter.setArrow(isShowDel);
                    adapter.notifyDataSetChanged();
                }
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case ADDRESS: // 新增成功后调到下单页面
                // The add screen's result intent is passed straight on to the caller, so a newly
                // added address counts as the selection and this screen closes.
                if (resultCode == AddNewAddressAct.ADDNEWADD) {
                    setResult(ADDRESS, data);
                    finish();
                    overridePendingTransition(R.anim.activity_open_out_anim,
                            R.anim.activity_start_out_anim);
                }
                break;
            case EDIT_ADDRESS:
                // 编辑地址返回
                if (resultCode == RESULT_OK && data != null) {
                    ChooseAddressBean caBean = (ChooseAddressBean) data
                            .getSerializableExtra("key_addr_bean");
                    if (caBean != null && curPosition != -1) {
                        list.set(curPosition, caBean);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Cleared whatever the result, so a cancelled edit leaves no stale row index.
                curPosition = -1;
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An empty or missing list means there is nothing to select.
        if (null == list || list.size() <= 0) {
            // 防止空指针异常
        } else {
            // In edit mode a tap opens the edit screen with the row's bean, and the result comes
            // back under EDIT_ADDRESS.
            if (isShowDel) {
                ChooseAddressBean caBean = list.get(position);
                curPosition = position;
                Intent intent = new Intent(this, AddNewAddressAct.class);
                intent.putExtra("key_addr_bean", caBean);
                startActivityForResult(intent, EDIT_ADDRESS);
            } else {
                // A row can be picked only if consignee, phone, ID and the joined city plus detail
                // address are all non-empty; the two address parts are checked as one string.
                if (!Util.isEmpty(list.get(position).getConsignee())
                        && !Util.isEmpty(list.get(position).getPhone())
                        && !Util.isEmpty(list.get(position).getCity()
                        + list.get(position).getDetailAddress())
                        && !Util.isEmpty(list.get(position).getAddressID())) {
                    // 添加进一个字符串
                    str = new ArrayList<String>();
                    // The fixed order is consignee, phone, city plus detail address, then address
                    // ID; a receiver of item_data has to read the entries by that index.
                    str.add(list.get(position).getConsignee());
                    str.add(list.get(position).getPhone());
                    str.add(list.get(position).getCity()
                            + list.get(position).getDetailAddress());
                    str.add(list.get(position).getAddressID());

                    setResult(ADDRESS, new Intent().putStringArrayListExtra(
                            "item_data", str));
                    finish();
                    overridePendingTransition(R.anim.activity_exit_in_anim,
                            R.anim.activity_exit_out_anim);
                } else {
                    SToast.showToast("请选择一个有效地址", this);
                }
            }
        }
    }

    /**
     * 获取地址列表
     */
    public void getAddress() {
        // Hides the list and error views but leaves the frame visible as a blank cover while the
        // request runs.
        ViewUtils.showLoadingDialog(this, true);
        // 锁定屏幕
        errImage.setVisibility(View.GONE);
        errText.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        frame.setVisibility(View.VISIBLE);
        try {
            // The request body is JSON holding only the CustomerID stored in preferences.
            String[] keys = mNetController.getStrArr("CustomerID");
            String[] values = mNetController.getStrArr(PreferenceUtils
                    .getCustomerID(this));
            String param = mNetController.getJsonStr(keys, values);
            mNetController.requestNet("Customer/GetCustomerAddress", param,
                    this, FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络请求监听
     */
    @Override
    public void onNetResult(String jsonResult, int flag) {
        try {
            JSONObject jsonobj = new JSONObject(jsonResult);

            // The Success value is compared as the text "true"; any other value, or a missing key,
            // takes the error branch.
            if (jsonobj.has("Success")
                    && "true".equals(jsonobj.getString("Success"))) {
                // 有数据，则保存进列表
                isSucc = true;
                // A successful response with no data array leaves the list as it was, so the empty
                // list is shown.
                if (jsonobj.has(DATA)) {
                    JSONArray jarr = jsonobj.getJSONArray(DATA);
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);
                        bean = new ChooseAddressBean();
                        // Each field is copied only when present, so absent fields keep the bean's
                        // defaults.
                        if (jobj.has(CONSIGNEE)) {
                            bean.setConsignee(jobj.getString(CONSIGNEE));
                        }
                        if (jobj.has(PHONE)) {
                            bean.setPhone(jobj.getString(PHONE));
                        }
                        if (jobj.has(CITY)) {
                            bean.setCity(jobj.getString(CITY));
                        }
                        if (jobj.has(DETAILADDRESS)) {
                            bean.setDetailAddress(jobj.getString(DETAILADDRESS));
                        }
                        if (jobj.has("AddressID")) {
                            bean.setAddressID(jobj.getString("AddressID"));
                        }
                        list.add(bean);
                    }
                }
            } else {
                isSucc = false;
                // Kept for onNetComplete; if the response has no message, errText keeps its layout
                // text.
                if (jsonobj.has("ErrorMessage")) {
                    errMsg = jsonobj.getString("ErrorMessage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetComplete(int flag) {
        ViewUtils.dismissLoadingDialog(this);
        // isSucc was set by onNetResult just before this callback.
        if (isSucc) {
            frame.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built over the shared list on each successful load.
            adapter = new ChooseAddressAdapter(list, this);

            listView.setAdapter(adapter);
            initLv();
            // Reapplies the current edit mode to the freshly attached list.
            listView.setSwitch(isShowDel);

        } else {
            frame.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            errImage.setVisibility(View.VISIBLE);
            errText.setVisibility(View.VISIBLE);
            if (errMsg != null) {
                errText.setText(errMsg);
            }
            // The whole error frame becomes a retry button that calls getAddress again.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAddress();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * No cache is used, so nothing is loaded here.
     */
    @Override
    public void onLoadCache(Object obj) {

    }

    @Override
    public void onNetResult(BaseParamBean baseBean, int flag) {
        // Only NetConstant.ERROR_CODE_OK counts as a successful delete; any other code keeps the
        // server message for the toast.
        if (baseBean.getCode() == NetConstant.ERROR_CODE_OK) {
            isSucc = true;

        } else {
            isSucc = false;
            msg = baseBean.getMsg();
        }
    }

    @Override
    public void onNetComplete(boolean isNeedSaveCache, int flag) {
        ViewUtils.dismissLoadingDialog(this);
        if (isSucc) {
            // The bounds check keeps a stale or reset curPosition from indexing the list.
            if (curPosition >= 0 && curPosition < list.size()) {
                // The ID is read before the row is removed, because the broadcast and preference
                // checks below need it.
                String delAddrId = list.get(curPosition).getAddressID();
                // 发送删除地址广播
                Intent editIntent = new Intent("com.MIRIVO.sphhd.action_edit_addr");
                editIntent.putExtra("key_editType", 2);
                editIntent.putExtra("key_addr_id", delAddrId);
                sendBroadcast(editIntent);
                // 若删除的地址是当前默认地址就清除默认地址
                // 急修维修覆膜
                String[] releaseAddr = PreferenceUtils.getReleaseAddr(this);
                if (releaseAddr != null && releaseAddr.length > 1
                        && releaseAddr[0] != null
                        && releaseAddr[0].equals(delAddrId)) {
                    // 清除默认地址
                    PreferenceUtils.cleanReleaseAddr(this);
                }
                // 选色覆膜
                String[] gloveAddr = PreferenceUtils.getGloveAddr(this);
                if (gloveAddr != null && gloveAddr.length > 1
                        && gloveAddr[0] != null && gloveAddr[0].equals(delAddrId)) {
                    // 清除默认地址
                    PreferenceUtils.cleanGlovesAddr(this);
                }
                // 购买图膜
                String[] secondOrderAddr = PreferenceUtils.getSecondOrderAddr(this);
                if (secondOrderAddr != null && secondOrderAddr.length > 1
                        && secondOrderAddr[0] != null
                        && secondOrderAddr[0].equals(delAddrId)) {
                    // 清除默认地址
                    PreferenceUtils.cleanSecondOrderAddr(this);
                }
                // 返厂维修
                String[] maintainOrderAddr = PreferenceUtils.getMaintainOrderAddr(this);
                if (maintainOrderAddr != null && maintainOrderAddr.length > 1
                        && maintainOrderAddr[0] != null
                        && maintainOrderAddr[0].equals(delAddrId)) {
                    // 清除默认地址
                    PreferenceUtils.cleanMaintainOrderAddr(this);
                }
                // 退换货
                String[] reverseGoodsAddr = PreferenceUtils.getReverseGoodsAddr(this);
                if (reverseGoodsAddr != null && reverseGoodsAddr.length > 1
                        && reverseGoodsAddr[0] != null
                        && reverseGoodsAddr[0].equals(delAddrId)) {
                    // 清除默认地址
                    PreferenceUtils.cleanReverseGoodsAddr(this);
                }
                // The row is removed locally only after the server confirmed the delete.
                list.remove(curPosition);
                adapter.notifyDataSetChanged();
            }
        } else {
            SToast.showToast(msg, this);
        }
        // Shared state is reset after every delete result so the next request starts clean.
        curPosition = -1;
        isSucc = false;
        msg = null;
    }
}
