/*
 * Loads system message texts from "Customer/GetSystemCustomerMessage" into a pull-to-refresh list,
 * one page at a time. request tags each call with a pull-down or pull-up flag. onNetResult leaves
 * its results in shared fields, and onNetComplete reads them to replace or append adapter rows,
 * set the pull mode, notify the red-point listener and reset success. The first onResume starts a
 * refresh. A logout broadcast clears the list and arms a new refresh for the next resume.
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
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.SysMsgAdapter;
import com.MIRIVO.sphhd.listener.IRedPointListener;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息 Fragment
 * 
 *
 */
public class SysMessageFragment extends Fragment implements OnRefreshListener2<ListView>, OnNetResultListener {

	private IRedPointListener redPointListener;
	private PullToRefreshListView listView;
	private SysMsgAdapter adapter;
	/**
	 * Starts as null and is replaced by a new list of message strings for every successful
	 * response.
	 */
	private List<String> data;
	private NetController mNetController;
	private int page = 1;
	private boolean success = false;
	private String errorMsg = null;
	private int pageCount = 0; // pageCount=返回的MessageCount

	/**
	 * Saved from pull-down responses only and sent with each pull-up; a pull-down always sends
	 * "1".
	 */
	private String maxValue ;
	private final int FLAG_PULL_DOWN = 291;
	private final int FLAG_PULL_UP = 292;
	private int perPageCount = 0;
	
	/**
	 * Arms the one-time automatic refresh in onResume. A logout broadcast sets it again, so the
	 * cleared list reloads on the next resume.
	 */
	private boolean isCanloading = true;
	private LogoutReceiver logoutReceiver;
	
	public void setOnRedPointListener(IRedPointListener redPointListener) {
		this.redPointListener = redPointListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registLogoutReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sys_msg_fragment, container, false);

		if (mNetController == null) {
			mNetController = new NetController();
		}
		listView = (PullToRefreshListView) view.findViewById(R.id.sys_msg_fragment_listView);
		adapter = new SysMsgAdapter(data);
		listView.setAdapter(adapter);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		// The null guard makes this call a no-op while the onCreate registration is still held.
		// Because onDestroyView unregisters and nulls the receiver, a recreated view registers it
		// again here.
		registLogoutReceiver();

		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_DOWN);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		request(FLAG_PULL_UP);
	}

	/**
	 * 请求网络数据（上拉加载/下拉刷新）
	 * 
	 * @param flag
	 */
	private void request(int flag) {
		String[] keys = mNetController.getStrArr("CustomerID", "PageIndex", "Maxvalue");
		// 如果是刷新，Maxvalue传默认值1
		String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(getActivity()),
				(flag == FLAG_PULL_DOWN ? 1 : page) + "", flag == FLAG_PULL_DOWN ? "1" : maxValue);
		try {
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetSystemCustomerMessage", param, this, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject obj = new JSONObject(jsonResult);
			if (CommonUtils.checkKey(obj, "Success")) {
				success = obj.getBoolean("Success");
			}
			if (CommonUtils.checkKey(obj, "Maxvalue")) {
				if (flag == FLAG_PULL_DOWN) {
					maxValue = obj.getString("Maxvalue"); // 保存最大值
				}
			}
			
			if(CommonUtils.checkKey(obj, "PerPageCount")) {
				perPageCount = obj.getInt("PerPageCount");
			}
			
			if (success) { // 数据获取成功
				// Only items that have MessageContent are kept, so a page can hold fewer strings
				// than the server sent.
				data = new ArrayList<String>();
				if (CommonUtils.checkKey(obj, "data")) {
					JSONArray dataArr = obj.getJSONArray("data");
					if (dataArr != null) {
						JSONObject dataObj;
						for (int i = 0; i < dataArr.length(); i++) {
							dataObj = dataArr.getJSONObject(i);
							if(CommonUtils.checkKey(dataObj, "MessageContent")) {
								data.add(dataObj.getString("MessageContent"));
							}
						}
					}
				}
				
				if(CommonUtils.checkKey(obj, "MessageCount")) { 
					pageCount = obj.getInt("MessageCount");
				}
			} else {
				if (CommonUtils.checkKey(obj, "ErrorMessage")) {
					errorMsg = obj.getString("ErrorMessage");
				}
			}
		} catch (JSONException e) {
			// A parse error leaves success unchanged; it is false here because onNetComplete
			// resets it after each request.
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		listView.onRefreshComplete();
		
		if (success) {
			
			// A MessageCount equal to PerPageCount, such as 20 and 20, allows pulling up for more;
			// any other value limits the list to pull-down.
			if (pageCount == perPageCount) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_START);
			}
		
			switch (flag) {
			case FLAG_PULL_DOWN:
				// page is set after a refresh too. Refresh sends PageIndex 1 and leaves page
				// at 2, so the next pull-up sends 2.
				page = 2;
				adapter.refresh(data);
				break;
			case FLAG_PULL_UP:
				page++;
				adapter.addAll(data);
				break;
			}
			
			// Called with fixed arguments after every successful load, whether it was a refresh or
			// a page append.
			if (redPointListener != null) {
				redPointListener.onChangePointState(false, false, 0);
			}
			
		} else {
			if (errorMsg != null) {
				// 信息获取失败
				SToast.showToast(errorMsg, getActivity());
				errorMsg = null;
			} else { // 网络请求失败
				SToast.showToast(R.string.net_err, getActivity());
			}
		}
		
		// Reset here rather than in request, so the next response starts from false.
		success = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("系统消息列表页面"); // 统计页面
		
		// Only the first resume, or the first one after a logout broadcast, starts a refresh;
		// later resumes keep the current list.
		if(isCanloading) {
			listView.setRefreshing();
			isCanloading = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("系统消息列表页面"); // 统计页面
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is released with the view and nulled, so onCreateView can register it
		// again.
		unregistLogoutReceiver();
		if (mNetController != null) {
			mNetController.cancelTask();
		}
	}
	
	/**
	 * 注册用于接收“退出登录成功”广播的接收者对象
	 */
	private void registLogoutReceiver() {
		if(logoutReceiver == null) {
			logoutReceiver = new LogoutReceiver();
			IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action_logout");
			getActivity().registerReceiver(logoutReceiver, filter);
		}
	}

	/**
	 * 注销用于接收“退出登录成功”广播的接收者对象
	 */
	private void unregistLogoutReceiver() {
		if(logoutReceiver != null) {
			getActivity().unregisterReceiver(logoutReceiver);
			logoutReceiver = null;
		}
	}
	
	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals("com.MIRIVO.sphhd.action_logout")) {
				if(adapter != null) {
					// Clears the shown messages and re-arms the refresh. The broadcast is ignored
					// if no adapter exists yet.
					adapter.clear();
					isCanloading = true;
				}
			}
		}
	}

}
