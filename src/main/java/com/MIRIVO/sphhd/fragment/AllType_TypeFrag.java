/*
 * Shows a pull-to-refresh list of AdvBean entries from the homePage/category request, with this
 * fragment as the controller's listener. The first request allows the cache. onLoadCache shows
 * cached data or, if there is none, cancels the task and switches the list to refreshing. Each
 * pull-down requests again without the cache. onNetResult stores the success flag, message and
 * parsed list in fields, which onNetComplete then reads to save the cache and update the list or
 * show a toast, and then resets.
 */
package com.MIRIVO.sphhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.AllType_TypeAdapter;
import com.MIRIVO.sphhd.bean.AdvBean;
import com.MIRIVO.sphhd.bean.BaseParamBean;
import com.MIRIVO.sphhd.constant.NetConstant;
import com.MIRIVO.sphhd.listener.OnNetResultListenerV170;
import com.MIRIVO.sphhd.net.NetControllerV170;
import com.MIRIVO.sphhd.util.JsonUtil;
import com.MIRIVO.sphhd.util.SToast;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshBase;
import com.MIRIVO.sphhd.widget.pulltorefresh.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AllType_TypeFrag extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, OnNetResultListenerV170
{
    private PullToRefreshListView refreshLv;

    private AllType_TypeAdapter adapter;

    private ArrayList<AdvBean> typeList;

    private NetControllerV170 mNetController;

    /**
     * Cache key handed to the controller with the request, naming where this list's data is saved
     * and loaded.
     */
    private final String ALL_TYPE_TYPE_CACHE_NAME = "all_type_type_cache_data";

    /**
     * Outcome of the latest response, set by onNetResult and cleared by onNetComplete.
     */
    private boolean isSuc = false;

    private String msg = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.all_type_type_frag, container, false);

        refreshLv = (PullToRefreshListView)view.findViewById(R.id.all_type_type_frag_lv);

        init();

        return view;
    }

    private void init()
    {
        refreshLv.setOnRefreshListener(this);
        refreshLv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        // typeList is still null here on first creation; rows arrive later through refreshData.
        adapter = new AllType_TypeAdapter(typeList);
        refreshLv.setAdapter(adapter);
        if (mNetController == null){
            mNetController = new NetControllerV170();
        }
        // The first load allows the cache so stored rows can show before the network answers.
        request(true);
    }

    private void request(boolean isNeedCache)
    {
        try
        {
            String param = mNetController.getParams(null, null);
            mNetController.requestNet("homePage/category", param, AllType_TypeFrag.this, isNeedCache, true, 0, ALL_TYPE_TYPE_CACHE_NAME);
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

    @Override
    public void onLoadCache(Object obj){
        if (obj == null) {
            // No cached data: cancel the cache task and refresh from the network
            mNetController.cancelTask();
            refreshLv.setRefreshing(true);
        } else {
            // The cached object is the AdvBean list that onNetComplete saved.
            typeList = (ArrayList<AdvBean>)obj;
            adapter.refreshData(typeList);
        }
    }

    @Override
    public void onNetResult(BaseParamBean baseBean, int flag)
    {
        if (baseBean.getCode() == NetConstant.ERROR_CODE_OK)
        {
            isSuc = true;
            JSONObject dataObj = baseBean.getData();
            try
            {
                // If parsing throws, the response is treated as failed.
                typeList = (ArrayList)JsonUtil.getAdvList("advList", dataObj);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                isSuc = false;
                msg = "数据解析异常";
            }
        }
        else
        {
            isSuc = false;
            msg = baseBean.getMsg();
        }
    }

    @Override
    public void onNetComplete(boolean isNeedSaveCache, int flag)
    {
        // The spinner stops whatever the outcome.
        refreshLv.onRefreshComplete();

        // Only a successful, non-empty list is cached, and only when asked, so an empty response
        // never replaces stored data.
        if (isSuc && isNeedSaveCache && typeList != null && typeList.size() > 0)
        {
            mNetController.saveCacheData(typeList);
        }
        if (isSuc && typeList != null && typeList.size() > 0)
        {
            adapter.refreshData(typeList);
        }
        else
        {
            // On failure or an empty list the old rows stay and msg is shown.
            SToast.showToast(msg, getActivity());
        }

        // Reset so the next response starts from a failed state with no message.
        msg = null;
        isSuc = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {

        // A pull-down skips the cache and goes to the network.
        request(false);
    }

}
