/*
 * Shows the first service list held by CleanAndMaintainAct, taken from its getServiceList, in a
 * plain ListView. A tapped row opens WareDetailActivity with that row's product id and a custom
 * transition, and the time the page is visible is reported to Umeng analytics.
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

public class CleanFragment1 extends Fragment implements AdapterView.OnItemClickListener
{
    private View view;

    private ListView listView;

    private List<ServiceListBean> list;

    private CleanListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflated with no parent, so the root's layout attributes from XML are not applied.
        view = inflater.inflate(R.layout.viewpager1_clean, null);
        findView();
        init();

        return view;
    }

    public void findView()
    {
        listView = (ListView)view.findViewById(R.id.cleanlist_1);
    }

    public void init()
    {
        listView.setOnItemClickListener(this);
        // The cast requires the host activity to be CleanAndMaintainAct.
        list = ((CleanAndMaintainAct)getActivity()).getServiceList();
        adapter = new CleanListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        MobclickAgent.onEvent(getActivity(), "maintain_total_count");
        // arg2 is the tapped row's position, used directly as an index into list, the same list
        // given to the adapter.
        startActivity(new Intent(getActivity(), WareDetailActivity.class).putExtra("key_product_id", list.get(arg2).getProductID()));
        // 设置页面转场动画
        getActivity().overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onPageEnd in onPause so the page's visible time is counted under this name.
        MobclickAgent.onPageStart("清洗列表页"); //统计页面
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("清洗列表页");
    }
}
