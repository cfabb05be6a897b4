/*
 * Shows the tracking steps for one order, named by the "orderNumber" extra, with the waybill
 * number in a list header. Each pull-down refresh calls getData, which posts the order number, the
 * fixed operation ID "002" and the stored customer ID to Publish/PublishOperationBtn. onNetResult
 * builds a fresh dataList, waybill number, success flag or error message. onNetComplete then
 * updates the header and adapter or shows a toast, and clears the flag and message. Any pending
 * request is cancelled when the activity is destroyed.
 */
package com.MIRIVO.sphhd;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.OrderMaintainListAdapter;
import com.MIRIVO.sphhd.bean.OrderMaintainBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsInfoAct extends BaseActivity implements View.OnClickListener, OnNetResultListener,PullToRefreshBase.OnRefreshListener<ListView>{
	
	private ImageButton backBtn,rightBtn;
	private TextView titleT,expressNumberT;
	private PullToRefreshListView listView;
	private OrderMaintainListAdapter adapter;
	/**
	 * operationID is fixed at "002" and sent with every request; errMsg holds a server error only
	 * until the next onNetComplete.
	 */
	private String operationID="002",expressNumber,orderNumber,errMsg;
	private List<OrderMaintainBean>dataList;
	private boolean succ;
	private NetController mNetController;
	private static final int NET_FLAG = 291;
	private View headView;

	
	@Override
	protected void setContentView() {
		setContentView(R.layout.logistics_info);
		// The header is inflated here, before findView, because findView looks up expressNumberT
		// inside it.
		headView = LayoutInflater.from(this).inflate(R.layout.logistics_info_listview_headview, null);

		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		titleT = (TextView) findViewById(R.id.top_bar_titleTv);
		listView = (PullToRefreshListView) findViewById(R.id.logistics_info_listView);
		expressNumberT = (TextView) headView.findViewById(R.id.logistics_info_listview_headview_express_number);
	}

	@Override
	protected void init() {
		orderNumber = getIntent().getStringExtra("orderNumber");
		// The header is added before setAdapter and is not selectable, so tapping it does nothing.
		listView.getRefreshableView().addHeaderView(headView, null, false);
		dataList = new ArrayList<OrderMaintainBean>();
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);
		titleT.setText("物流信息");
		// Only pull-down is enabled, so every refresh reloads the whole tracking list; there is no
		// paging.
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);
		adapter = new OrderMaintainListAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setRefreshing(true);
	}
	
	private void getData(){
		try {
			String[] keys = mNetController.getStrArr("OrderNumber","OperationID","CustomerID");
			String[] values = mNetController.getStrArr(orderNumber,operationID,PreferenceUtils.getCustomerID(this));
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Publish/PublishOperationBtn", param,this,NET_FLAG);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
	
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNetController != null) {
			// Cancels the pending request so no result arrives after the activity is gone.
			mNetController.cancelTask();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		// Each response builds a new list; onNetComplete passes this new reference to the adapter
		// through Refresh.
		dataList = new ArrayList<OrderMaintainBean>();
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			if (jobj.has("Success")&&jobj.getString("Success").equals("true")) {
				// succ is set before the rows are parsed; an exception later sets it back to false.
				succ = jobj.getBoolean("Success");
				if (jobj.has("WaybillNumber")) {
					expressNumber = jobj.getString("WaybillNumber");
				} else {
					expressNumber = null;
				}
				if (jobj.has("ExpressData")) {
					JSONArray jarr = jobj.getJSONArray("ExpressData");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject obj = jarr.getJSONObject(i);
						OrderMaintainBean bean = new OrderMaintainBean();
						if (obj.has("Description")) {
							bean.setDescription(obj.getString("Description"));
						}
						if (obj.has("CreateTime")) {
							bean.setCreateTime(obj.getString("CreateTime"));
						}
						dataList.add(bean);
					}
				}
			} else if (jobj.has("ErrorMessage")) {
					errMsg = jobj.getString("ErrorMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
			succ = false;
		}
	}

	@Override
	public void onNetComplete(int flag) {
		listView.onRefreshComplete();
		if (succ) {
			// The header shows the waybill number; when it is null or empty, the header is hidden.
			expressNumberT.setText(expressNumber != null && !expressNumber.equals("") ? expressNumber : "");
			if(expressNumber != null && !expressNumber.equals("")){
				headView.setVisibility(View.VISIBLE);
			}else {
				headView.setVisibility(View.GONE);
			}
			adapter.Refresh(this, dataList);
			// A successful response with no ExpressData entries shows a "no tracking info yet"
			// toast instead of an empty list.
			if (dataList == null || dataList.size() <= 0) {
				SToast.showToast("暂时没有物流信息", this);
			}
		} else if (errMsg != null && !"".equals(errMsg)) {
			SToast.showToast(errMsg, this);
		} else {
			SToast.showToast(R.string.net_err, this);
		}
		// Both are cleared so a later response cannot reuse this one's outcome or message.
		succ = false;
		errMsg = null;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

}
