/*
 * Shows the stores returned by the "Customer/GetDepartment" request for the logged-in user's phone
 * and returns the tapped store's address, id and phone to the caller with result code SHOPADRESS.
 * getshopInfo hides the list behind a blank placeholder and sends the request; onNetResult parses
 * the JSON into list and sets isSucc and errMsg, and onNetComplete then shows either the list or a
 * tappable retry panel. When the user is not logged in it opens LoginActivity and calls
 * onNetComplete directly, which shows the retry panel.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.ChooseShopAdapter;
import com.MIRIVO.sphhd.bean.ChooseShopBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择地址
 * 
 */
public class ChooseShopAdressAct extends BaseTouchBackActivity implements
		AdapterView.OnItemClickListener, OnNetResultListener, View.OnClickListener {

	/**
	 * 接口请求标识码
	 */
	private int FLAG = 0x123;
	/**
	 * 数据集合DepartmentID,DepartmentName,DepartAddress
	 */
	private List<ChooseShopBean> list;
	/**
	 * 实体类
	 */
	private ChooseShopBean bean;
	/**
	 * 网络请求类
	 */
	private NetController mNetController;
	/**
	 * 自定义adapter 类
	 */
	private ChooseShopAdapter adapter;
	/**
	 * Pull-to-refresh list of stores; onItemClick indexes list with position - 1.
	 */
	private PullToRefreshListView listView;
	/**
	 * 返回按钮
	 */
	private ImageButton backBtn;
	/**
	 * 右按钮
	 */
	private ImageButton rightBtn;
	/**
	 * 标题
	 */
	private TextView title;
	/**
	 * json字段名
	 */
	private static final String DEPARTMENTID = "DepartmentID";
	/**
	 * Field names read from each store object; any of them may be absent.
	 */
	private static final String DEPARTMENTNAME = "DepartmentName";
	private static final String DEPARTADDRESS = "DepartAddress";

	private static final String DEPARTPHONE = "DepartPhone";
	private static final String DATA = "data";
	/**
	 * Written by onNetResult and read by onNetComplete; isSucc starts false, so a parse exception
	 * or a skipped request leads to the retry panel.
	 */
	private String errMsg;
	private boolean isSucc;

	private RelativeLayout frame;
	private TextView errText;

	private ImageView errImg;

	// 底部界面返回码
	public static final int SHOPADRESS = 2;
	// 跳转到本界面的上一个界面访问code
	private boolean result = false;
	// 请求底部界面的是从哪里跳过来
	private Intent intent;

	@Override
	protected void setContentView() {
		setContentView(R.layout.choose_shop_adress);
		ExitAppUtils.getInstance().addActivity(this);
		// Created once; onDestroy cancels its pending task.
		if (mNetController == null) {
			mNetController = new NetController();
		}

	}

	@Override
	protected void findView() {
		listView = (PullToRefreshListView) findViewById(R.id.choose_shop_adress_listView);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
	}

	@Override
	protected void init() {
		// Starts with an empty adapter; onNetComplete swaps in one built from list.
		adapter = new ChooseShopAdapter();
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setRefreshing(true);
		list = new ArrayList<ChooseShopBean>();
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);
		title.setText("选择地址");
		listView.setOnItemClickListener(this);
		getshopInfo();
		intent = getIntent();
		// intent中传有值返回请求码
		result = intent.getBooleanExtra("result", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}

	/**
	 * 请求门店信息
	 */
	public void getshopInfo() {
		// The frame is shown with its error image and text hidden, acting as a blank placeholder
		// while loading.
		ViewUtils.showLoadingDialog(this, true);
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImg.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		if (PreferenceUtils.isLogin(this)) {
			try {

				// The body is built from the single key "Phone" and the stored phone number; FLAG
				// tags the callbacks for this request.
				String[] keys = mNetController.getStrArr("Phone");
				String[] values = mNetController.getStrArr(PreferenceUtils
						.getPhone(this));
				String params = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("Customer/GetDepartment", params,
						this, FLAG);
			} catch (Exception e) {
			}
		} else {
			// Not logged in: no request is made, and since isSucc is still false, onNetComplete
			// shows the retry panel.
			startActivity(new Intent(ChooseShopAdressAct.this,
					LoginActivity.class));
			// 关闭加载框并显示可点击重试的界面
			onNetComplete(FLAG);
			// 加入转场特效
			overridePendingTransition(R.anim.activity_open_in_anim,
					android.R.anim.fade_out);

		}
	}

	/**
	 * listView item 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted by one relative to list, so list.get(position - 1) is the tapped
		// store.
		if (list != null) {
			if (result) {
				setResult(SHOPADRESS, new Intent()
						.putExtra("shop_address", list.get(position - 1)
								.getAddress())
						.putExtra("shop_id", list.get(position - 1).getShopId())
						.putExtra("phone", list.get(position - 1).getPhone()));

			} else {
				setResult(SHOPADRESS, new Intent()
						.putExtra("shop_address", list.get(position - 1)
								.getAddress())
						.putExtra("shop_id", list.get(position - 1).getShopId())
						.putExtra("phone", list.get(position - 1).getPhone()));
			}
			finish();
			overridePendingTransition(R.anim.activity_exit_in_anim,
					R.anim.activity_exit_out_anim);
		}
	}

	/**
	 * 数据解析
	 */
	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			// Success must read as the string "true"; JSONObject.getString also turns a JSON
			// boolean true into "true".
			if (jobj.has("Success") && ("true".equals(jobj.getString("Success")))) {
				isSucc = true;
				if (jobj.has(DATA)) {
					JSONArray jarr = jobj.getJSONArray(DATA);
					for (int i = 0; i < jarr.length(); i++) {
						bean = new ChooseShopBean();
						JSONObject jsonobj = jarr.getJSONObject(i);
						if (jsonobj.has(DEPARTMENTID)) {
							bean.setShopId(jsonobj.getString(DEPARTMENTID));
						}
						if (jsonobj.has(DEPARTMENTNAME)) {
							bean.setShopName(jsonobj.getString(DEPARTMENTNAME));
						}
						if (jsonobj.has(DEPARTADDRESS)) {
							bean.setAddress(jsonobj.getString(DEPARTADDRESS));
						}

						if (jsonobj.has(DEPARTPHONE)) {
							bean.setPhone(jsonobj.getString(DEPARTPHONE));
						}
						// Fields missing from the item are left unset in the bean.
						list.add(bean);
					}
				}
			} else {
				isSucc = false;
				// errMsg is only replaced when the server sends ErrorMessage, so otherwise the
				// previous text stays.
				if (jobj.has("ErrorMessage")) {
					errMsg = jobj.getString("ErrorMessage");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		ViewUtils.dismissLoadingDialog(this);
		// onRefreshComplete stops the refresh indicator started in init.
		if (isSucc) {
			listView.setVisibility(View.VISIBLE);
			frame.setVisibility(View.GONE);
			listView.onRefreshComplete();
			adapter = new ChooseShopAdapter(this, list);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			frame.setVisibility(View.VISIBLE);
			errImg.setVisibility(View.VISIBLE);
			errText.setVisibility(View.VISIBLE);
			if (errMsg != null) {
				errText.setText(errMsg);
			}
			// Tapping the error panel repeats the whole request.
			frame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getshopInfo();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener.
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
