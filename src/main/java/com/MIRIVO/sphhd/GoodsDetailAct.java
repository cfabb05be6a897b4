/*
 * Shows the signed-in customer's financial transaction records. init calls getData, which shows a
 * loading dialog and a blank placeholder frame and posts the stored customer ID to
 * Customer/GetFinancialDetailList. onNetResult parses the reply into list and sets isSucce and
 * errMsg. onNetComplete then shows the list, an empty-state message, or an error frame that
 * retries on click. The analytics agent is notified on resume and pause.
 */
package com.MIRIVO.sphhd;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.GoodsDetailListAdapter;
import com.MIRIVO.sphhd.bean.GoodsDetailBean;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易明细
 * 
 */
public class GoodsDetailAct extends BaseTouchBackActivity implements OnNetResultListener, View.OnClickListener
{

	private ListView listView;
	private NetController mNetController;
	private ImageButton backBtn;
	private TextView titleTv;
	private ImageButton rightBtn;
	private GoodsDetailListAdapter adapter;
	/**
	 * Request flag passed to requestNet; neither callback here checks it.
	 */
	private static final int GOODS_DETAIL = 291;
	/**
	 * JSON field names of the reply: a "data" array whose items carry type, amount and date, all
	 * read as strings.
	 */
	private static final String DATA = "data";
	private static final String FINANCIALTYPE = "FinancialType";
	private static final String FINANCIALMONEY = "FinancialMoney";
	private static final String OPERATEDATE = "OperateDate";
	/**
	 * Rows accumulate across calls of onNetResult and are cleared only when parsing throws.
	 */
	private List<GoodsDetailBean> list = new ArrayList<GoodsDetailBean>();
	private GoodsDetailBean bean;
	// 错误信息
	private boolean isSucce;
	private String errMsg;
	private RelativeLayout frame;
	private ImageView errImage;
	private TextView errText;

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_goods__detail);
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null)
		{
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView()
	{
		listView = (ListView) findViewById(R.id.goods_detail_listView);
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightBtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		frame = (RelativeLayout) findViewById(R.id.net_err);
		errImage = (ImageView) findViewById(R.id.net_err_imageView);
		errText = (TextView) findViewById(R.id.net_err_textview);
	}

	@Override
	protected void init()
	{
		backBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.INVISIBLE);
		titleTv.setText("交易明细");
		getData();
	}

	private void getData()
	{
		ViewUtils.showLoadingDialog(this, true);
		// While loading, the list is hidden and the error frame is shown with its image and text
		// hidden, leaving a blank placeholder.
		listView.setVisibility(View.GONE);
		frame.setVisibility(View.VISIBLE);
		errImage.setVisibility(View.GONE);
		errText.setVisibility(View.GONE);
		try
		{
			// 客户ID作为json参数
			String[] keys = mNetController.getStrArr("CustomerID");
			String[] values = mNetController.getStrArr(PreferenceUtils.getCustomerID(this));
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/GetFinancialDetailList", param, this, GOODS_DETAIL);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (mNetController != null)
		{
			mNetController.cancelTask();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag)
	{
		try
		{
			JSONObject jsonobj = new JSONObject(jsonResult);
			// getString turns a JSON boolean true into "true", so either a boolean or the string
			// "true" counts as success; any other value, or a missing key, is a failure.
			if (jsonobj.has("Success") && "true".equals(jsonobj.getString("Success")))
			{
				isSucce = true;
				if (jsonobj.has(DATA))
				{
					JSONArray jarr = jsonobj.getJSONArray(DATA);
					for (int i = 0; i < jarr.length(); i++)
					{
						JSONObject jobj = jarr.getJSONObject(i);
						bean = new GoodsDetailBean();
						if (jobj.has(FINANCIALTYPE))
						{
							bean.setFinancialType(jobj.getString(FINANCIALTYPE));
						}
						if (jobj.has(FINANCIALMONEY))
						{
							bean.setFinancialMoney(jobj.getString(FINANCIALMONEY));
						}
						if (jobj.has(OPERATEDATE))
						{
							bean.setOperateDate(jobj.getString(OPERATEDATE));
						}
						list.add(bean);
					}
				}
			}
			else
			{
				isSucce = false;
				// Reset so a message from an earlier failure is not shown when this reply has
				// none.
				errMsg = null;
				if (jsonobj.has("ErrorMessage"))
				{
					errMsg = jsonobj.getString("ErrorMessage");
				}
			}
		}
		catch (Exception e)
		{
			// Any exception during parsing becomes a failure with a fixed message, and rows parsed
			// so far are discarded.
			isSucce = false;
			list.clear();
			errMsg = "数据解析异常";
		}
	}

	@Override
	public void onNetComplete(int flag)
	{
		ViewUtils.dismissLoadingDialog(this);
		if (isSucce)
		{
			// A successful reply with zero rows shows an empty-state image and text instead of the
			// list.
			if (list.size() > 0)
			{
				frame.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter = new GoodsDetailListAdapter(this, list);
				listView.setAdapter(adapter);
			}
			else
			{
				frame.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				errImage.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				errText.setText("暂时没有交易明细");
				errImage.setImageResource(R.drawable.siaieless1);
			}

		}
		else
		{
			// 显示load失败
			frame.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			errImage.setVisibility(View.VISIBLE);
			errImage.setImageResource(R.drawable.siaieless3);
			errText.setVisibility(View.VISIBLE);
			errText.setText("数据获取失败，请稍后再试");
			// The server's message, when present, replaces the default failure text.
			if (errMsg != null)
			{
				errText.setText(errMsg);
			}
			// The whole frame acts as a retry button, reissuing the same request through getData.
			frame.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 点击load请求数据
					getData();
				}
			});
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button registers this listener, so any click here closes the screen.
		back();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
}
