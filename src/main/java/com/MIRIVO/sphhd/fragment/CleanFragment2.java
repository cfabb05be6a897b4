/*
 * Shows the second service list from CleanAndMaintainAct, read through getServiceList2, and
 * follows the same flow as the other two service list pages: a tap opens WareDetailActivity for
 * the row's product id, and page visits are reported to Umeng.
 */
package com.MIRIVO.sphhd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MIRIVO.sphhd.CleanAndMaintainAct;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.WareDetailActivity;
import com.MIRIVO.sphhd.adapter.CleanListAdapter;
import com.MIRIVO.sphhd.bean.ServiceListBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CleanFragment2 extends Fragment implements AdapterView.OnItemClickListener
{
    private View view;

    private ListView listView;

    private List<ServiceListBean> list;

    private CleanListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No parent is passed to inflate, so the XML root's layout_ attributes are dropped.
        view = inflater.inflate(R.layout.viewpager2_clean, null);
        findView();
        init();
        return view;
    }

    public void findView()
    {
        listView = (ListView)view.findViewById(R.id.cleanlist_2);
    }

    public void init()
    {
        // Works only inside CleanAndMaintainAct, whose second list backs this page.
        list = ((CleanAndMaintainAct)getActivity()).getServiceList2();
        adapter = new CleanListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // All three service list pages count taps under this same event id.
        MobclickAgent.onEvent(getActivity(), "maintain_total_count");
        // Row position arg2 indexes list directly, matching the adapter's order.
        startActivity(new Intent(getActivity(), WareDetailActivity.class).putExtra("key_product_id", list.get(arg2).getProductID()));
        // 设置页面转场动画
        getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Started here and ended in onPause, so analytics time only the visible span.
        MobclickAgent.onPageStart("养护列表页"); //统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("养护列表页");
    }
}
