/*
 * Binds order beans to list rows and turns row button taps into navigation, dialogs and order
 * requests. When producttype is 1, each row uses a fixed two-button layout whose buttons depend on
 * the numeric order state. Any other value uses a layout whose buttons are built from the bean's
 * server-supplied operation list. Cancel, confirm-receipt and operation requests all go through
 * the shared NetController with this adapter as listener, and a per-request flag routes each
 * reply. onNetResult parses a reply into the shared isSuccess and errMsg fields, and onNetComplete
 * reads them, shows a toast or reloads data, then clears both.
 */
package com.MIRIVO.sphhd.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.LogisticsInfoAct;
import com.MIRIVO.sphhd.OrderMaintainActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.UpdateOrderAct;
import com.MIRIVO.sphhd.bean.MaintainOrderListBean;
import com.MIRIVO.sphhd.bean.ProductDetailBean;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF1;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF2;
import com.MIRIVO.sphhd.fragment.MaintainOrderListF3;
import com.MIRIVO.sphhd.hx.activity.ChatActivity;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.DbUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.Util;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.CancelOrderDialog;
import com.MIRIVO.sphhd.widget.SPHDialog;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses imageLoader and options from FatherBaseAdapter for thumbnails, and is its own network
 * callback for all three request kinds, so the fields below are shared between them.
 */
public class MaintainOrderListAdapter extends FatherBaseAdapter implements OnNetResultListener {

    /**
     * Request tags passed to requestNet and handed back to onNetResult and onNetComplete:
     * ORDER_FLAG marks confirm receipt, FLAG marks cancel, and OPERATION_BTN marks an operation
     * request sent from the cancel dialog.
     */
    private static final int ORDER_FLAG = 0x124;
    private static final int FLAG = 0x123;
    private static final int OPERATION_BTN = 0x125;

    private Context context;
    private List<MaintainOrderListBean> list;
    /**
     * Selects the row layout in getView: 1 gives the state-driven layout and any other value the
     * operation-list layout. It also picks which analytics event name is logged.
     */
    private int producttype;//0表示二手 1表示维修
    /**
     * Confirm-receipt dialog. It is replaced on each confirm tap and is also closed by
     * dismissDialog.
     */
    private SPHDialog dialog;
    private NetController mNetController;
    /**
     * Outcome of the last parsed reply. onNetResult writes it, and onNetComplete resets it to
     * false after use.
     */
    private boolean isSuccess;
    /**
     * Server error text from the last failed reply. When it is null or empty, onNetComplete falls
     * back to a generic message.
     */
    private String errMsg;
    /**
     * ID of the operation most recently tapped in any row. The cancel dialog's confirm handler
     * sends whatever value it holds at that moment, which is "007" when that dialog is opened.
     */
    private String operationID;
    /**
     * Row whose operation list the next OPERATION_BTN reply replaces. A value of -1 means no such
     * request is pending, and onNetResult sets it back to -1 after applying a reply.
     */
    private int clickPosition = -1;
    /**
     * Built once on the first "007" tap and then reused. Its confirm handler reads tmpPosition, so
     * it acts on whichever row opened it last.
     */
    private CancelOrderDialog cancelDialog;
    /**
     * Hint lines handed to the cancel dialog, filled once in the constructor.
     */
    private List<String> hintList = new ArrayList<String>();
    /**
     * Row that last opened the cancel dialog. It is copied into clickPosition only when the user
     * confirms.
     */
    private int tmpPosition;

    /**
     * Keeps the caller's list and NetController. Every request this adapter makes later goes
     * through that controller.
     */
    public MaintainOrderListAdapter(NetController netController, Context context, List<MaintainOrderListBean> list, int producttype, PullToRefreshListView listView) {
        this.context = context;
        this.list = list;
        this.producttype = producttype;
        this.mNetController = netController;
        hintList.add("1.付款后，如遇联系不上卖家、卖家无货、或卖家收到平台寄出的铅封迟迟不发货的行为，您可申请取消订单。其它情况不适用于“取消订单”的操作");
        hintList.add("2.卖家需要在5天之内确认您的操作。确认后，我们会将退款（原路径退回）到您的账号。卖家逾期不处理的，平台将在5天后自动给您退款");
        hintList.add("3.操作取消订单后将不能撤回，请谨慎操作");
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Swaps in a new list and mode, then redraws. When context is null the call does nothing and
     * the old data stays.
     */
    public void Refresh(List<MaintainOrderListBean> list, int producttype) {
        if (context != null) {
            this.list = list;
            this.producttype = producttype;
            notifyDataSetChanged();
        }
    }

    @Override
    public MaintainOrderListBean getItem(int position) {
        // Returns null only when no list is set; an out-of-range position still throws from
        // List.get.
        return list == null ? null : list.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only producttype 1 takes this branch; every other value uses the operation-list layout
        // in the else branch.
        if (producttype == 1) {
            ViewHolder holder;
            // A recycled view is reused only if its tag is this layout's holder. A row left over
            // from the other layout carries a SecondViewHolder tag and is reinflated.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.maintain_order_list_item, null);
                holder.ordernum = (TextView) convertView.findViewById(R.id.maintain_order_list_item_ordernum);
                holder.title = (TextView) convertView.findViewById(R.id.maintain_order_list_item_title);
                holder.num = (TextView) convertView.findViewById(R.id.maintain_order_list_item_num);
                holder.price = (TextView) convertView.findViewById(R.id.maintain_order_list_item_price);
                holder.state = (TextView) convertView.findViewById(R.id.maintain_order_list_item_state);
                holder.btn = (Button) convertView.findViewById(R.id.maintain_order_list_item_btn);
                holder.btn2 = (Button) convertView.findViewById(R.id.maintain_order_list_item_btn2);
                holder.image = (ImageView) convertView.findViewById(R.id.maintain_order_list_item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ordernum.setText(list.get(position).getOrderNumber());
            holder.title.setText(list.get(position).getProductTitle());
            holder.num.setText(list.get(position).getBookingNum());
            // The price string must parse as a number. A value above zero is shown with the
            // currency sign, so "128.5" becomes "¥128.5", while "0" or "0.00" shows the consult
            // label instead.
            Double orderPrice = Double.parseDouble(list.get(position).getOrderPrice());
            if (orderPrice > 0.00) {
                holder.price.setText("¥" + list.get(position).getOrderPrice());
            } else {
                holder.price.setText("咨询");
            }
            holder.state.setText(list.get(position).getOrderStateName());
            // The thumbnail URL is cached in a view tag, so a recycled row showing the same
            // picture skips another displayImage call. A different URL, or an untagged view,
            // triggers a load.
            if (holder.image.getTag(R.id.home_imageview_tag1) == null || !(list.get(position).getThumbnail()).equals(holder.image.getTag(R.id.home_imageview_tag1))) {
                holder.image.setTag(R.id.home_imageview_tag1, list.get(position).getThumbnail());
                imageLoader.displayImage(list.get(position).getThumbnail(), holder.image, options);
            }

            // A missing or non-integer state id counts as 0, which sets no button.
            int stateId = 0;
            try {
                stateId = Integer.valueOf(list.get(position).getOrderStateID());
            } catch (NumberFormatException e) {
            }

            // State 1 shows cancel plus a black consult button, and state 2 shows cancel plus a
            // white-on-filled pay button. State 6 shows only confirm receipt, and states 3, 4 and
            // 5 hide both buttons. Listener later chooses the action from this same stateId.
            if (stateId == 1) {
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn.setText("取消订单");
                holder.btn2.setText("咨询");
                holder.btn.setTextColor(convertView.getResources().getColor(android.R.color.black));
                holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.black));
                holder.btn2.setBackgroundResource(R.drawable.btn_round_selector);

            } else if (stateId == 2) {
                holder.btn.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn.setText("取消订单");
                holder.btn2.setText("立即支付");
                holder.btn.setTextColor(convertView.getResources().getColor(android.R.color.black));
                holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.white));
                holder.btn2.setBackgroundResource(R.drawable.btn_login_selector);
            } else if (stateId == 3) {
                holder.btn.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
                holder.btn2.setText("查看物流");
                holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.black));
                holder.btn2.setBackgroundResource(R.drawable.btn_round_selector);
            } else if (stateId == 6) {
                holder.btn.setVisibility(View.GONE);
                holder.btn2.setText("确认收货");
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn2.setBackgroundResource(R.drawable.btn_round_selector);
                holder.btn2.setTextColor(convertView.getResources().getColor(android.R.color.black));
            } else if (stateId == 4) {
                holder.btn.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
            } else if (stateId == 5) {
                holder.btn.setVisibility(View.GONE);
                holder.btn2.setVisibility(View.GONE);
            }
            // A fresh Listener on each bind captures this row's state and position, so a recycled
            // button never acts on the row it showed before. Listener tells the two buttons apart
            // by view id.
            holder.btn.setOnClickListener(new Listener(stateId, position));
            holder.btn2.setOnClickListener(new Listener(stateId, position));
        } else {
            SecondViewHolder sHolder;
            if (convertView == null || !(convertView.getTag() instanceof SecondViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.new_second_order_list_item, null);
                sHolder = new SecondViewHolder();
                sHolder.image = (ImageView) convertView.findViewById(R.id.new_second_order_list_item_img);
                sHolder.orderNumT = (TextView) convertView.findViewById(R.id.new_second_order_list_item_ordernumber);
                sHolder.priceT = (TextView) convertView.findViewById(R.id.new_second_order_list_item_price);
                sHolder.stateT = (TextView) convertView.findViewById(R.id.new_second_order_list_item_state);
                sHolder.timeT = (TextView) convertView.findViewById(R.id.new_second_order_list_item_time);
                sHolder.titleT = (TextView) convertView.findViewById(R.id.new_second_order_list_item_title);
                sHolder.btnLinear = (LinearLayout) convertView.findViewById(R.id.new_second_order_list_item_btnLinear);
                sHolder.requestLinear = (LinearLayout) convertView.findViewById(R.id.new_second_order_list_item_requeststatelinear);
                sHolder.requestTv = (TextView) convertView.findViewById(R.id.new_second_order_list_item_requeststate);
                convertView.setTag(sHolder);
            } else {
                sHolder = (SecondViewHolder) convertView.getTag();
            }

            // A null or empty prompt hides the text as INVISIBLE, which, unlike GONE, keeps its
            // space in the layout.
            if (list.get(position).getOrderPrompt() == null || list.get(position).getOrderPrompt().equals("")) {
                sHolder.requestTv.setVisibility(View.INVISIBLE);
            } else {
                sHolder.requestTv.setVisibility(View.VISIBLE);
                sHolder.requestTv.setText(list.get(position).getOrderPrompt());
            }
            // Labels are built by prefixing fixed text. The price is shown as sent, with no
            // numeric check, unlike the other layout.
            sHolder.orderNumT.setText("订单号： " + list.get(position).getOrderNumber());
            sHolder.priceT.setText("¥  " + list.get(position).getOrderPrice());
            sHolder.stateT.setText(list.get(position).getOrderStateName());
            sHolder.timeT.setText(list.get(position).getOrderTime());
            sHolder.titleT.setText(list.get(position).getProductTitle());
            // Unlike the other layout, this branch loads the thumbnail on every bind without
            // checking a tag.
            imageLoader.displayImage(list.get(position).getThumbnail(), sHolder.image, options);

            // Recycled rows still hold the previous row's generated buttons, so they are cleared
            // before rebuilding.
            sHolder.btnLinear.removeAllViews();

            // An absent or empty operation list hides the whole button container.
            if (list.get(position).getOperationList() == null || list.get(position).getOperationList().size() == 0) {
                sHolder.btnLinear.setVisibility(View.GONE);
            } else {
                sHolder.btnLinear.setVisibility(View.VISIBLE);
                // Operations are added from last to first, so the last list entry ends up first in
                // the container; for operations [A, B, C] the buttons appear as C, B, A.
                for (int i = list.get(position).getOperationList().size() - 1; i >= 0; i--) {
                    Button btn = new Button(context);
                    // Zero width with weight 1 gives every generated button an equal share of the
                    // container's space. Each button is 33dp high with a 9dp right gap.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Util.dip2px(context, 33));
                    params.weight = 1;
                    params.rightMargin = Util.dip2px(context, 9);
                    btn.setLayoutParams(params);
                    btn.setBackgroundResource(R.drawable.btn_logout_selector);
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // A missing OperationName yields a null label, which the Button shows as empty
                    // text.
                    btn.setText(list.get(position).getOperationList().get(i).get("OperationName"));
                    btn.setPadding(0, 0, 0, 0);
                    // Final copy of the loop index for the click handler, which looks the
                    // operation up again when tapped.
                    final int operationIndex = i;
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The operation is read from the list at tap time, not at draw time,
                            // and an entry without an OperationID does nothing. The tapped ID is
                            // also stored in the shared operationID field, which the cancel dialog
                            // reads later.
                            if (list.get(position).getOperationList().get(operationIndex).containsKey("OperationID")) {
                                operationID = list.get(position).getOperationList().get(operationIndex).get("OperationID");
                                // 001 cancels at once with no confirmation, unlike 007, which asks
                                // first through the cancel dialog.
                                if ("001".equals(operationID)) {
                                    CancelOrder(list.get(position).getOrderNumber());
                                } else if ("002".equals(operationID)) {
                                    // The analytics event name depends on producttype, and any
                                    // other value logs nothing. The pay screen opens either way.
                                    if (1 == producttype) {
                                        MobclickAgent.onEvent(context, "maintain_order_list_topay");
                                    } else if (producttype == 0) {
                                        MobclickAgent.onEvent(context, "second_order_list_topay");
                                    }
                                    // Opens the pay screen with flag 1, the title and the order
                                    // number, using the same extras as Listener's state 2. context
                                    // must be an Activity, because the transition call that
                                    // follows casts it.
                                    Intent intent = new Intent(context, UpdateOrderAct.class);
                                    intent.putExtra("type", producttype);
                                    intent.putExtra("flag", 1);
                                    intent.putExtra("title", list.get(position).getProductTitle());
                                    intent.putExtra("OrderNubmer", list.get(position).getOrderNumber());
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                                } else if ("003".equals(operationID)) {
                                    // 003 opens a chat with the seller. An empty seller chat ID
                                    // shows the network error toast, and a chat with the user's
                                    // own ID is refused with a toast and an early return.
                                    ContentValues userCV = new ContentValues();
                                    String easeMobID = list.get(position).getEaseMobID();
                                    String sellerHead = list.get(position).getSellerHead();
                                    String sellerName = list.get(position).getSellerName();
                                    if (easeMobID == null || easeMobID.equals("")) {
                                        SToast.showToast(R.string.net_err, context);
                                    } else {
                                        if (easeMobID.equals(PreferenceUtils.getEasemobID(context))) {
                                            SToast.showToast("您不能和自己聊天哦~", context);
                                            return;
                                        }
                                        // Before the chat opens, the seller is saved as a local
                                        // user row with hxid, a default image URL when none is
                                        // set, and a nickname that falls back to the chat ID when
                                        // the seller name is empty.
                                        userCV.put("hxid", easeMobID);
                                        if (sellerHead == null || sellerHead.equals("")) {
                                            sellerHead = "http://img.example/Thumbnail/kf.png";
                                        }
                                        userCV.put("imgurl", sellerHead);
                                        if (sellerName == null || sellerName.equals("")) {
                                            userCV.put("nickname", easeMobID);
                                        } else {
                                            userCV.put("nickname", sellerName);
                                        }
                                        DbUtils.handleUserDb(context, userCV);

                                        Intent chatIntent = new Intent(context, ChatActivity.class);
                                        chatIntent.putExtra("userId", easeMobID);
                                        if (sellerName == null || sellerName.equals("")) {
                                            sellerName = easeMobID;
                                        }
                                        chatIntent.putExtra("nickName", sellerName);
                                        // A product card is attached only when all five product
                                        // fields are non-null and non-empty. A product status of
                                        // "1" replaces the price with the sold-out text.
                                        if (list.get(position).getProductID() != null && list.get(position).getProductPrice() != null &&
                                                list.get(position).getDesc() != null && list.get(position).getThumbnail() != null && list.get(position).getOldDegree() != null) {
                                            if (!list.get(position).getProductID().equals("") && !list.get(position).getProductPrice().equals("") && !list.get(position).getDesc().equals("") &&
                                                    !list.get(position).getThumbnail().equals("") && !list.get(position).getOldDegree().equals("")) {
                                                ProductDetailBean productDetailBean = new ProductDetailBean("",
                                                        list.get(position).getProductID(), list.get(position).getProductStatusId() != null && list.get(position).getProductStatusId().equals("1") ? "已售罄" : list.get(position).getProductPrice(),
                                                        list.get(position).getDesc(), list.get(position).getThumbnail(), list.get(position).getOldDegree(), "1");
                                                chatIntent.putExtra("productDetailBean", productDetailBean);
                                            }
                                        }
                                        context.startActivity(chatIntent);
                                    }
                                } else if ("004".equals(operationID)) {
                                    // 004 opens the logistics screen for this order. The fixed
                                    // layout's state 3 goes to OrderMaintainActivity through
                                    // startactivity instead.
                                    Intent expressIntent = new Intent(context, LogisticsInfoAct.class);
                                    expressIntent.putExtra("orderNumber", list.get(position).getOrderNumber());
                                    context.startActivity(expressIntent);
                                } else if ("005".equals(operationID)) {
                                    // A new dialog is created on every click and replaces the
                                    // field, after the previous one is dismissed.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    // The left button only hides the dialog. The right button
                                    // sends the confirm-receipt request for this row and then
                                    // hides it.
                                    dialog = new SPHDialog(context, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.hide();
                                        }
                                    },
                                            new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    OrderComplete(list.get(position).getOrderNumber(), list.get(position).getProductServiceID());
                                                    dialog.hide();
                                                }
                                            }
                                    );
                                    dialog.setMessage("确认已收到货物");
                                    dialog.setBtnCount(2);
                                    dialog.setleftBtnText("取消");
                                    dialog.setrightBtnText("确定");
                                    dialog.show();
                                } else if ("007".equals(operationID)) {
                                    // 007 records the row before showing the dialog, because the
                                    // dialog built on the first tap is reused and must act on the
                                    // current row.
                                    tmpPosition = position;
                                    if (cancelDialog == null) {
                                        cancelDialog = new CancelOrderDialog(context, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                // Without a network, the dialog stays open and only
                                                // a toast appears. With one, the dialog closes, the
                                                // row is marked in clickPosition, and the request
                                                // carries the customer ID, the order number and the
                                                // current operationID.
                                                if (CommonUtils.isNetWorkConnected(context)) {
                                                    cancelDialog.dismiss();
                                                    ViewUtils.showLoadingDialog(context, true);
                                                    clickPosition = tmpPosition;
                                                    String[] keys = mNetController.getStrArr("CustomerID", "OrderNumber", "OperationID");
                                                    String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(context), list.get(tmpPosition).getOrderNumber(), operationID);
                                                    try {
                                                        String param = mNetController.getJsonStr(keys, values);
                                                        // The reply returns through onNetResult under
                                                        // OPERATION_BTN, which replaces this row's operation
                                                        // list and prompt.
                                                        mNetController.requestNet("Order/OrderOperationBtn", param, MaintainOrderListAdapter.this, OPERATION_BTN);
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    SToast.showToast(R.string.net_err, context);
                                                }

                                            }
                                        }, hintList);
                                        // The first use calls showDialog; later uses call plain
                                        // show on the same instance.
                                        cancelDialog.showDialog();
                                    } else {
                                        cancelDialog.show();
                                    }
                                }
                            }
                        }
                    });
                    sHolder.btnLinear.addView(btn);
                }
            }
        }
        return convertView;
    }

    /**
     * Opens OrderMaintainActivity for the row's order. context must be an Activity, since the
     * transition call casts it.
     */
    public void startactivity(int position, Context context) {
        Intent intent = new Intent(context, OrderMaintainActivity.class);
        intent.putExtra("OrderNumber", list.get(position).getOrderNumber());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
    }

    /**
     * Sends the confirm-receipt request with the order number and service ID. The loading dialog
     * opened here is closed in onNetComplete under ORDER_FLAG.
     */
    private void OrderComplete(String OrderNubmer, String ProductServicerID) {
        try {
            ViewUtils.showLoadingDialog(context, true);
            String[] keys = mNetController.getStrArr("OrderNubmer", "ProductServicerID");
            String[] values = mNetController.getStrArr(OrderNubmer, ProductServicerID);
            String param = mNetController.getJsonStr(keys, values);
            mNetController.requestNet("Order/OrderComplete", param, MaintainOrderListAdapter.this, ORDER_FLAG);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cancel request for one order number. FLAG routes the reply, and onNetComplete
     * closes the loading dialog opened here.
     */
    public void CancelOrder(String ordernumber) {
        ViewUtils.showLoadingDialog(context, true);
        try {
            String[] keys = mNetController.getStrArr("OrderNubmer");
            String[] values = mNetController.getStrArr(ordernumber);
            String param = mNetController.getJsonStr(keys, values);
            mNetController.requestNet("Order/CancelOrder", param, MaintainOrderListAdapter.this, FLAG);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetResult(String jsonResult, int flag) {
        // Only parses and stores the outcome; all UI work waits for onNetComplete with the same
        // flag.
        switch (flag) {
            case FLAG:
                try {
                    JSONObject jobj = new JSONObject(jsonResult);
                    // A cancel reply counts as success only when Success is the string "true". A
                    // missing key or any other value is a failure, and ErrorMessage is kept when
                    // present.
                    if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                        if (CommonUtils.checkKey(jobj, "ErrorMessage")) {
                            errMsg = jobj.getString("ErrorMessage");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ORDER_FLAG:
                try {
                    JSONObject jobj = new JSONObject(jsonResult);
                    // Same rule for the confirm-receipt reply as for cancel.
                    if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                        if (CommonUtils.checkKey(jobj, "ErrorMessage")) {
                            errMsg = jobj.getString("ErrorMessage");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case OPERATION_BTN:
                try {
                    JSONObject operationObj = new JSONObject(jsonResult);
                    if (CommonUtils.checkKey(operationObj, "Success")) {
                        // Here Success is read with getBoolean, which in org.json accepts a
                        // boolean or the strings "true"/"false" and otherwise throws, landing in
                        // the catch with isSuccess unchanged.
                        isSuccess = operationObj.getBoolean("Success");
                        if (isSuccess) {
                            if (CommonUtils.checkKey(operationObj, "OperationData")) {
                                JSONArray operationArr = operationObj.getJSONArray("OperationData");
                                // Each entry becomes a map holding only the keys the server sent,
                                // so a map may lack OperationID. A button built from such a map
                                // does nothing when tapped.
                                List<HashMap<String, String>> operationList = new ArrayList<HashMap<String, String>>();
                                if (operationArr != null) {
                                    for (int i = 0; i < operationArr.length(); i++) {
                                        JSONObject operationSonObj = operationArr.getJSONObject(i);
                                        HashMap<String, String> operationMap = new HashMap<String, String>();
                                        if (CommonUtils.checkKey(operationSonObj, "OperationID")) {
                                            operationMap.put("OperationID", operationSonObj.getString("OperationID"));
                                        }
                                        if (CommonUtils.checkKey(operationSonObj, "OperationName")) {
                                            operationMap.put("OperationName", operationSonObj.getString("OperationName"));
                                        }
                                        operationList.add(operationMap);
                                    }
                                }
                                // The new prompt and operation list replace the bean's old ones in
                                // place. The redraw happens later, in onNetComplete.
                                if (CommonUtils.checkKey(operationObj, "OrderPrompt")) {
                                    list.get(clickPosition).setOrderPrompt(operationObj.getString("OrderPrompt"));
                                }
                                // Resetting clickPosition marks the pending operation request as
                                // handled.
                                if (clickPosition != -1) {
                                    list.get(clickPosition).setOperationList(operationList);
                                    clickPosition = -1;
                                }
                            }
                        } else {
                            if (CommonUtils.checkKey(operationObj, "ErrorMessage")) {
                                errMsg = operationObj.getString("ErrorMessage");
                            }
                        }
                    } else {
                        if (CommonUtils.checkKey(operationObj, "ErrorMessage")) {
                            errMsg = operationObj.getString("ErrorMessage");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onNetComplete(int flag) {
        // Runs for a flag whose reply onNetResult has stored. It closes the loading dialog,
        // reports the outcome, then clears isSuccess and errMsg.
        switch (flag) {
            case FLAG:
                ViewUtils.dismissLoadingDialog(context);
                if (isSuccess) {
                    if (1 == producttype) {
                        MobclickAgent.onEvent(context, "maintain_order_list_cancel");
                    } else if (producttype == 0) {
                        MobclickAgent.onEvent(context, "second_order_list_cancel");
                    }
                    SToast.showToast("订单取消成功", context);
                    // After a successful cancel, the first and second order fragments, if they
                    // exist, scroll to the top, switch to pull-down-only mode and reload page 1.
                    if (MaintainOrderListF1.INSTANCE != null) {
                        MaintainOrderListF1.INSTANCE.listView.getRefreshableView().setSelection(0);
                        MaintainOrderListF1.INSTANCE.listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        MaintainOrderListF1.INSTANCE.getData(1);
                    }
                    if (MaintainOrderListF2.INSTANCE != null) {
                        MaintainOrderListF2.INSTANCE.listView.getRefreshableView().setSelection(0);
                        MaintainOrderListF2.INSTANCE.listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        MaintainOrderListF2.INSTANCE.getData(1);
                    }
                } else {
                    // A null or empty error text falls back to a generic network message.
                    SToast.showToast(errMsg != null && !errMsg.equals("") ? errMsg : "网络连接异常", context);
                }
                break;
            case ORDER_FLAG:
                ViewUtils.dismissLoadingDialog(context);
                if (isSuccess) {
                    // Only producttype 0 logs an analytics event for a confirmed receipt.
                    if (producttype == 0) {
                        MobclickAgent.onEvent(context, "second_order_list_got");
                    }
                    SToast.showToast("确认收货成功", context);
                    // A confirmed receipt reloads the first and third fragments, rather than the
                    // first and second.
                    if (MaintainOrderListF1.INSTANCE != null) {
                        MaintainOrderListF1.INSTANCE.listView.getRefreshableView().setSelection(0);
                        MaintainOrderListF1.INSTANCE.listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        MaintainOrderListF1.INSTANCE.getData(1);
                    }
                    if (MaintainOrderListF3.INSTANCE != null) {
                        MaintainOrderListF3.INSTANCE.listView.getRefreshableView().setSelection(0);
                        MaintainOrderListF3.INSTANCE.listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        MaintainOrderListF3.INSTANCE.getData(1);
                    }
                } else {
                    SToast.showToast(errMsg != null && !errMsg.equals("") ? errMsg : "网络连接异常", context);
                }
                break;
            case OPERATION_BTN:
                ViewUtils.dismissLoadingDialog(context);
                if (isSuccess) {
                    // The bean was already changed in onNetResult, so redrawing rebuilds that
                    // row's buttons from its new operation list.
                    notifyDataSetChanged();
                } else {
                    if (errMsg == null || errMsg.equals("")) {
                        // With no server text, the network error string resource is shown.
                        SToast.showToast(R.string.net_err, context);
                    } else {
                        SToast.showToast(errMsg, context);
                    }
                }
                break;
        }
        // The reset runs for every flag, including unknown ones, so a stale success cannot carry
        // into the next reply.
        isSuccess = false;
        errMsg = null;
    }

    /**
     * Click handler for the fixed layout, bound per row with the state and position from getView.
     * The outer switch picks the button by view id, and the inner switch picks the action by
     * state.
     */
    class Listener implements View.OnClickListener {
        private int stateId;
        private int position;

        public Listener(int stateId, int position) {
            this.stateId = stateId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The first button only cancels, and only in states 1 and 2; in other states a tap
                // does nothing.
                case R.id.maintain_order_list_item_btn:
                    switch (stateId) {
                        case 1:
                            CancelOrder(list.get(position).getOrderNumber());
                            break;
                        case 2:
                            CancelOrder(list.get(position).getOrderNumber());
                            break;
                    }
                    break;
                case R.id.maintain_order_list_item_btn2:
                    switch (stateId) {
                        // State 1 opens a chat with a fixed user ID and logs an analytics event
                        // tagged with this list as its source.
                        case 1:
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("from", "MaintainOrderList");
                            MobclickAgent.onEvent(context, "chat_online", map);
                            Intent chatIntent = new Intent(context, ChatActivity.class);
                            chatIntent.putExtra("userId", "400-000-0000");
                            context.startActivity(chatIntent);
                            ((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                            break;
                        // State 2 opens the pay screen with the same extras as operation 002.
                        case 2:
                            if (1 == producttype) {
                                MobclickAgent.onEvent(context, "maintain_order_list_topay");
                            } else if (producttype == 0) {
                                MobclickAgent.onEvent(context, "second_order_list_topay");
                            }
                            Intent intent = new Intent(context, UpdateOrderAct.class);
                            intent.putExtra("type", producttype);
                            intent.putExtra("flag", 1);
                            intent.putExtra("title", list.get(position).getProductTitle());
                            intent.putExtra("OrderNubmer", list.get(position).getOrderNumber());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
                            break;
                        // State 3 opens OrderMaintainActivity through startactivity.
                        case 3:
                            startactivity(position, context);
                            break;
                        // State 6 shows the same confirm-receipt dialog as operation 005,
                        // dismissing any earlier one first.
                        case 6:
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = new SPHDialog(context, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.hide();
                                }
                            },
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            OrderComplete(list.get(position).getOrderNumber(), list.get(position).getProductServiceID());
                                            dialog.hide();
                                        }
                                    }
                            );
                            dialog.setMessage("确认已收到货物");
                            dialog.setBtnCount(2);
                            dialog.setleftBtnText("取消");
                            dialog.setrightBtnText("确定");
                            dialog.show();

                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Closes the confirm-receipt dialog if one was ever made; the cancel dialog is not touched.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Views of one row in the operation-list layout, kept in the row's tag so getView can tell the
     * two layouts apart.
     */
    class SecondViewHolder {
        public TextView titleT;
        public ImageView image;
        public TextView orderNumT;
        public TextView timeT;
        public TextView stateT;
        public TextView priceT;
        public LinearLayout btnLinear;
        TextView requestTv;
        public LinearLayout requestLinear;
    }

    /**
     * Views of one row in the fixed two-button layout, kept in the row's tag.
     */
    class ViewHolder {
        public TextView title;
        public ImageView image;
        public TextView ordernum;
        public TextView num;
        public TextView state;
        public TextView price;
        public Button btn;
        public Button btn2;
    }
}
