/*
 * Builds a two-pane filter screen: a left list of filter categories, and a container that shows
 * one FilterFragment per category. The category data lives in the static
 * SecondHand_ListAct2.TYPE_MAP. When that map is empty, init requests it from the server.
 * onNetResult then parses the reply into TYPE_MAP and SORT_KEY_MAP, and onNetComplete marks
 * preselected ids from FILTER_V170_MAP before building the adapter and fragments. Each cell has a
 * committed flag (sel) and a pending flag (tmpSel). Opening the screen copies sel into tmpSel,
 * clearing resets tmpSel, and confirming copies tmpSel back into sel and returns RESULT_OK.
 */
package com.MIRIVO.sphhd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.FilterLeftAdapter;
import com.MIRIVO.sphhd.bean.FilterBean;
import com.MIRIVO.sphhd.bean.FilterCellBean;
import com.MIRIVO.sphhd.fragment.FilterFragment;
import com.MIRIVO.sphhd.listener.OnNetResultListener;
import com.MIRIVO.sphhd.net.NetController;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CommonUtils;
import com.MIRIVO.sphhd.util.PreferenceUtils;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.util.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnNetResultListener
{
	private ListView              leftLv;
	private Button                okBtn;
	private Button                rightBtn;
	private ImageButton           backBtn;
	private TextView              titleTv;
	private FilterLeftAdapter     leftAdapter;

	/**
	 * One cell list per category, in TYPE_MAP key order "0", "1", and so on, so index i here
	 * matches fragment i and is handed out by getDataListByPosition.
	 */
	private List<ArrayList<FilterCellBean>>    dataList;
	private List<FilterFragment>  fragments;

	private FragmentManager       fManager;
	private FragmentTransaction   fTransaction;

	private NetController         mNetController;

	/**
	 * Index of the fragment currently shown; onItemClick hides fragments.get(position), and the
	 * two-argument SwitchFragment then stores the new index.
	 */
	private int                   position = 0;
	/**
	 * success and errMsg are written by onNetResult and read by onNetComplete to choose between
	 * building the lists and showing a toast.
	 */
	private boolean               success;
	private String                errMsg;

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.activity_filter);
		ExitAppUtils.getInstance().addActivity(this);
		if (mNetController == null)
		{
			mNetController = new NetController();
		}

	}

	@Override
	protected void findView()
	{
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		rightBtn = (Button) findViewById(R.id.top_bar_rightTextBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		leftLv = (ListView) findViewById(R.id.activity_filter_leftList);
		okBtn = (Button) findViewById(R.id.activity_filter_okBtn);
	}

	@Override
	protected void init()
	{
		fManager = getSupportFragmentManager();
		dataList = new ArrayList<ArrayList<FilterCellBean>>();
		backBtn.setImageResource(R.drawable.login_close);
		rightBtn.setVisibility(View.VISIBLE);
		titleTv.setText("筛选");
		rightBtn.setText("清空");
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		leftLv.setOnItemClickListener(this);
		// TYPE_MAP is static, so a map filled on an earlier visit is reused without a request;
		// only a null or empty map triggers a fetch.
		if (SecondHand_ListAct2.TYPE_MAP == null || SecondHand_ListAct2.TYPE_MAP.isEmpty())
		{
			ViewUtils.showLoadingDialog(this, true);
			try
			{
				String[] keys = mNetController.getStrArr("Phone");
				// With no stored phone an empty string is sent instead of null.
				String[] values = mNetController.getStrArr(PreferenceUtils.getPhone(this) == null ? "" : PreferenceUtils
						.getPhone(this));
				String param = mNetController.getJsonStr(keys, values);
				mNetController.requestNet("ProductSecond/GetSearchModel", param, this, 0);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			leftAdapter = new FilterLeftAdapter(SecondHand_ListAct2.TYPE_MAP);
			leftLv.setAdapter(leftAdapter);

			fragments = new ArrayList<FilterFragment>();

			// Fragment i is bound to TYPE_MAP key i as a string, so the keys must run from "0" to
			// getCount()-1 for get(i + "") to find a bean.
			for (int i = 0; i < leftAdapter.getCount(); i++)
			{
				FilterFragment fragment = new FilterFragment(i);
				Bundle bundle = new Bundle();
				bundle.putString("key", i + "");
				dataList.add((ArrayList<FilterCellBean>) SecondHand_ListAct2.TYPE_MAP.get(i + "").getDataArr());
				fragment.setArguments(bundle);
				fragments.add(fragment);
				// The category flagged sel is shown first and position points at it; if several
				// are flagged the last one wins, and if none is flagged nothing is shown and
				// position stays 0.
				if (SecondHand_ListAct2.TYPE_MAP.get(i + "").isSel())
				{
					position = i;
					SwitchFragment(fragment);
				}
			}
			// Editing starts from the committed state, so if the screen is left without OK, every
			// sel value is unchanged.
			for (ArrayList<FilterCellBean> tmpdata : dataList)
			{
				for (FilterCellBean tmpBean : tmpdata)
				{
					tmpBean.setTmpSel(tmpBean.isSel());
				}
			}

		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.top_bar_rightTextBtn:
			// 清空
		{
			// Announces the clear with a broadcast, then resets only the pending flags; committed
			// sel values change only when OK is pressed.
			Intent cleanIntent = new Intent("com.MIRIVO.sphhd.action.clean");
			sendBroadcast(cleanIntent);
			for (ArrayList<FilterCellBean> tmpdata : dataList)
			{			
				for (FilterCellBean bean : tmpdata)
				{
					bean.setTmpSel(false);
					
				}
			}

		}
			break;
		case R.id.activity_filter_okBtn:
		{
			// Commits the edit: each cell's sel takes its pending value before RESULT_OK is
			// returned to the caller.
			for (ArrayList<FilterCellBean> tmpdata : dataList)
			{			
				for (FilterCellBean tmpBean : tmpdata)
				{
					tmpBean.setSel(tmpBean.isTmpSel());
				}
			}
			setResult(Activity.RESULT_OK);
			finish();
		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The parameter position shadows the field: this.position is the fragment currently shown,
		// and the clicked index becomes the new one.
		leftAdapter.changeItemSelect(position);
		SwitchFragment(fragments.get(this.position), fragments.get(position));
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
			JSONObject jsonOBJ = new JSONObject(jsonResult);
			// Success and ErrorMessage are read only when present; otherwise success keeps its
			// previous value, false on a first request, which onNetComplete treats as failure.
			if (CommonUtils.checkKey(jsonOBJ, "Success"))
			{
				success = jsonOBJ.getBoolean("Success");
			}

			if (CommonUtils.checkKey(jsonOBJ, "ErrorMessage"))
			{
				errMsg = jsonOBJ.getString("ErrorMessage");
			}
			// Every top-level key starting with "Parent" names a category. For "ParentBrandName"
			// the stem is "Brand", and the options come from the array "BrandData", whose items
			// use "BrandID", "BrandName" and "BrandImage".
			Iterator<String> fatherKeys = jsonOBJ.keys();
			String startWith = "Parent";
			String endWith = "Name";
			String dataEnd = "Data";
			// The static maps are replaced, not merged, so categories from an earlier response are
			// dropped.
			SecondHand_ListAct2.TYPE_MAP = new HashMap<String, FilterBean>();
			SecondHand_ListAct2.SORT_KEY_MAP = new HashMap<String, String>();
			int i = 0;
			// Slots "0" to "3" are reserved for the four fixed categories, so extra categories
			// start at 4.
			int otherIndex = 4;
			// Holds the option list of whichever of "类型" or "分类" is parsed first, so the two can
			// exchange lists.
			ArrayList<FilterCellBean> tmpFcbList = null;
			while (fatherKeys.hasNext())
			{
				String fatherKey = fatherKeys.next();
				// 过滤数据
				if (fatherKey != null && fatherKey.startsWith(startWith))
				{
					FilterBean filterBean = new FilterBean();

					// The type id is the count of categories parsed so far, which need not equal
					// the map slot the bean ends up in.
					filterBean.setTypeID(i + "");
					if (CommonUtils.checkKey(jsonOBJ, fatherKey))
					{
						filterBean.setTypeName(jsonOBJ.getString(fatherKey));
					}
					// The category named exactly "类型" is marked selected, so the cached path in
					// init opens on it.
					if (filterBean.getTypeName().equals("类型"))
					{
						filterBean.setSel(true);
					}
					String fatherStartName = fatherKey.substring(startWith.length(),
							fatherKey.lastIndexOf(endWith));
					if (CommonUtils.checkKey(jsonOBJ, fatherStartName + dataEnd))
					{
						JSONArray filterArr = jsonOBJ.getJSONArray(fatherStartName + dataEnd);
						ArrayList<FilterCellBean> filterList = new ArrayList<FilterCellBean>();

						if (filterArr != null)
						{
							for (int j = 0; j < filterArr.length(); j++)
							{
								JSONObject filterObj = filterArr.getJSONObject(j);
								FilterCellBean fcBean = new FilterCellBean();
								if (CommonUtils.checkKey(filterObj, fatherStartName + "ID"))
								{
									fcBean.setId(filterObj.getString(fatherStartName + "ID"));
								}
								if (CommonUtils.checkKey(filterObj, fatherStartName + "Name"))
								{
									// An option whose name contains "全部" is skipped entirely and
									// never added to the list.
									if (!filterObj.getString(fatherStartName + "Name").contains("全部"))
									{
										fcBean.setName(filterObj.getString(fatherStartName + "Name"));
									}
									else
									{
										continue;
									}
								}
								if (CommonUtils.checkKey(filterObj, fatherStartName + "Image"))
								{
									fcBean.setImgUrlStr(filterObj.getString(fatherStartName + "Image"));
								}
								filterList.add(fcBean);
							}
						}
						// Whatever their order in the reply, "类型" and "分类" swap option lists. If
						// "类型" comes first, it keeps its list L1 and stores it in tmpFcbList. When
						// "分类" arrives with L2, it takes L1 and puts L2 on the bean already in
						// slot "0". The reverse order ends the same way.
						if (filterBean.getTypeName().equals("类型"))
						{
							if (tmpFcbList == null)
							{
								tmpFcbList = filterList;
								filterBean.setDataArr(filterList);
							}
							else
							{
								filterBean.setDataArr(tmpFcbList);
								SecondHand_ListAct2.TYPE_MAP.get("3").setDataArr(filterList);
							}
						}
						else if (filterBean.getTypeName().equals("分类"))
						{
							if (tmpFcbList == null)
							{
								tmpFcbList = filterList;
								filterBean.setDataArr(filterList);
							}
							else
							{
								filterBean.setDataArr(tmpFcbList);
								SecondHand_ListAct2.TYPE_MAP.get("0").setDataArr(filterList);
							}
						}
						else
						{
							filterBean.setDataArr(filterList);
						}
						// Names containing 类型, 品牌, 成色 or 分类 go to the fixed slots 0, 1, 2 and 3.
						// Any other name takes the next key after the fixed slots, starting at 4.
						if (filterBean.getTypeName().contains("类型"))
						{
							SecondHand_ListAct2.TYPE_MAP.put("0", filterBean);
							SecondHand_ListAct2.SORT_KEY_MAP.put("0", fatherStartName);
						}
						else if (filterBean.getTypeName().contains("品牌"))
						{
							SecondHand_ListAct2.TYPE_MAP.put("1", filterBean);
							SecondHand_ListAct2.SORT_KEY_MAP.put("1", fatherStartName);
						}
						else if (filterBean.getTypeName().contains("成色"))
						{
							SecondHand_ListAct2.TYPE_MAP.put("2", filterBean);
							SecondHand_ListAct2.SORT_KEY_MAP.put("2", fatherStartName);
						}
						else if (filterBean.getTypeName().contains("分类"))
						{
							SecondHand_ListAct2.TYPE_MAP.put("3", filterBean);
							SecondHand_ListAct2.SORT_KEY_MAP.put("3", fatherStartName);
						}
						else
						{
							// SORT_KEY_MAP stores the stem under the same key as the bean, for
							// example "Brand" under "1".
							SecondHand_ListAct2.SORT_KEY_MAP.put(otherIndex + "", fatherStartName);
							SecondHand_ListAct2.TYPE_MAP.put((otherIndex++) + "", filterBean);
						}
						// i counts only categories that have a data array; SORT_KEY_MAP uses the
						// same key as TYPE_MAP.
						i++;
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag)
	{
		ViewUtils.dismissLoadingDialog(this);
		if (success)
		{
			// FILTER_V170_MAP holds earlier choices as "|"-separated ids. BrandID marks slot "1",
			// CategoryID slot "3", OldDegreeID slot "2", and OtherID slot "0". For example,
			// BrandID "3|7" selects the brand cells with ids 3 and 7.
			if (SecondHand_ListAct2.FILTER_V170_MAP != null && !SecondHand_ListAct2.FILTER_V170_MAP.isEmpty())
			{
				for (Map.Entry<String, String> entry : SecondHand_ListAct2.FILTER_V170_MAP.entrySet())
				{
					// key : CategoryID ; OldDegreeID ; BrandID ; OtherID
					if ("BrandID".equals(entry.getKey()))
					{
						// split takes a regular expression, so the pipe must be escaped.
						String[] brandIds = entry.getValue().split("\\|");
						for (FilterCellBean cellBean : SecondHand_ListAct2.TYPE_MAP.get("1").getDataArr())
						{
							for (String brandId : brandIds)
							{
								if (cellBean.getId().equals(brandId))
								{
									cellBean.setSel(true);
								}
							}
						}
					}
					else if ("CategoryID".equals(entry.getKey()))
					{
						String[] categoryIds = entry.getValue().split("\\|");
						for (FilterCellBean cellBean : SecondHand_ListAct2.TYPE_MAP.get("3").getDataArr())
						{
							for (String brandId : categoryIds)
							{
								if (cellBean.getId().equals(brandId))
								{
									cellBean.setSel(true);
								}
							}
						}
					}
					else if ("OldDegreeID".equals(entry.getKey()))
					{
						String[] olddegreeIds = entry.getValue().split("\\|");
						for (FilterCellBean cellBean : SecondHand_ListAct2.TYPE_MAP.get("2").getDataArr())
						{
							for (String brandId : olddegreeIds)
							{
								if (cellBean.getId().equals(brandId))
								{
									cellBean.setSel(true);
								}
							}
						}
					}
					else if ("OtherID".equals(entry.getKey()))
					{
						String[] otherIds = entry.getValue().split("\\|");
						for (FilterCellBean cellBean : SecondHand_ListAct2.TYPE_MAP.get("0").getDataArr())
						{
							for (String brandId : otherIds)
							{
								if (cellBean.getId().equals(brandId))
								{
									cellBean.setSel(true);
								}
							}
						}
					}
				}
			}

			// Same build as the cached path in init, except that the fragment at index 0 is always
			// shown first.
			leftAdapter = new FilterLeftAdapter(SecondHand_ListAct2.TYPE_MAP);
			leftLv.setAdapter(leftAdapter);
			fragments = new ArrayList<FilterFragment>();
			for (int i = 0; i < leftAdapter.getCount(); i++)
			{
				FilterFragment fragment = new FilterFragment(i);
				Bundle bundle = new Bundle();
				bundle.putString("key", i + "");
				fragment.setArguments(bundle);
				dataList.add((ArrayList<FilterCellBean>) SecondHand_ListAct2.TYPE_MAP.get(i + "").getDataArr());
				fragments.add(fragment);
				if (i == 0)
				{
					SwitchFragment(fragment);
				}
			}
			// Pending flags copy the committed ones, including those just set from
			// FILTER_V170_MAP.
			for (ArrayList<FilterCellBean> tmpdata : dataList)
			{
				for (FilterCellBean tmpBean : tmpdata)
				{
					tmpBean.setTmpSel(tmpBean.isSel());
				}
			}
		}
		else
		{// 请求数据失败
			// The server's message is preferred; a missing or empty one falls back to the generic
			// network error string.
			if (errMsg != null && !errMsg.equals(""))
			{
				SToast.showToast(errMsg, this);
			}
			else
			{
				SToast.showToast(getResources().getString(R.string.net_err), this);
			}
		}

	}

	public void SwitchFragment(Fragment fromF, Fragment toF)
	{
		System.gc();
		// Does nothing if either fragment is null or both are the same, so tapping the category
		// already shown leaves position unchanged.
		if (fromF != null && toF != null && fromF != toF)
		{
			fTransaction = fManager.beginTransaction();
			// The first visit adds the fragment to the container; later visits only hide and show,
			// so each fragment keeps its state while hidden.
			if (!toF.isAdded())
			{
				fTransaction.hide(fromF).add(R.id.activity_filter_container, toF).show(toF).commit();
			}
			else if (toF.isAdded())
			{
				fTransaction.hide(fromF);
				fTransaction.show(toF);
				fTransaction.commit();
			}
			position = fragments.indexOf(toF);
		}
	}

	public void SwitchFragment(Fragment firstF)
	{
		if (firstF != null)
		{
			fTransaction = fManager.beginTransaction();
			// Used for the first fragment: replace empties the container, and
			// commitAllowingStateLoss still commits if the reply arrives after the activity state
			// was saved.
			fTransaction.replace(R.id.activity_filter_container, firstF).commitAllowingStateLoss();
		}
	}

	public void setDataList(List<ArrayList<FilterCellBean>> dataList)
	{
		this.dataList = dataList;
	}

	public ArrayList<FilterCellBean> getDataListByPosition(int position)
	{
		// Returns null instead of throwing when the index is past the end.
		return dataList.size() > position ? dataList.get(position) : null;
	}

	public void addData(ArrayList<FilterCellBean> data)
	{
		dataList.add(data);
	}
}
