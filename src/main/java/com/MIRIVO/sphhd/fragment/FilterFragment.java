/*
 * One page of a filter screen hosted by FilterActivity, showing the option array of the
 * SecondHand_ListAct2.TYPE_MAP entry named by the key argument. Tapping a row only asks the
 * adapter to change that row's arrow state. A receiver registered on the activity for the clean
 * action clears the temporary selection of every cell the activity holds for this page's position,
 * unless the adapter exists and its cleanState returns true. The position is kept in the saved
 * state so it survives re-creation.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.MIRIVO.sphhd.FilterActivity;
import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.SecondHand_ListAct2;
import com.MIRIVO.sphhd.adapter.FilterRightAdapter;
import com.MIRIVO.sphhd.bean.FilterCellBean;

import java.util.Iterator;

public class FilterFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Index passed to FilterActivity.getDataListByPosition; set by the constructor or restored
     * from saved state.
     */
    private int position;

    private FilterRightAdapter adapter;

    private ListView lv;

    private String key;

    private CleanReceiver cleanReceiver;

    public FilterFragment()
    {
    }

    public FilterFragment(int position)
    {
        this.position = position;
    }

    private void clean()
    {
        if (((FilterActivity)getActivity()).getDataListByPosition(position) != null)
        {
            Iterator<FilterCellBean> it = ((FilterActivity)getActivity()).getDataListByPosition(position).iterator();

            while (it.hasNext())
            {
                // Only the temporary selection flag is reset; the cells themselves stay in the
                // list.
                it.next().setTmpSel(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Android re-creates fragments with the no-argument constructor, so the position must
            // come back from here.
            position = savedInstanceState.getInt("position", position);
        }

        // Registered at most once per instance and removed in onDestroy.
        if (cleanReceiver == null)
        {
            cleanReceiver = new CleanReceiver();
            IntentFilter filter = new IntentFilter("com.MIRIVO.sphhd.action.clean");
            getActivity().registerReceiver(cleanReceiver, filter);
        }

        key = getArguments().getString("key");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (cleanReceiver != null)
        {
            getActivity().unregisterReceiver(cleanReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.filter_frag, container, false);

        lv = (ListView)view.findViewById(R.id.filter_frag_lv);

        if (key == null || key.equals(""))
        {
            key = getArguments().getString("key");
        }
        // The key must name an existing TYPE_MAP entry.
        adapter = new FilterRightAdapter(SecondHand_ListAct2.TYPE_MAP.get(key).getDataArr());

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Here position is the tapped row, shadowing the field of the same name.
        adapter.changeArrowState(position);
    }

    class CleanReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            if (intent.getAction().equals("com.MIRIVO.sphhd.action.clean"))
            {
                // Cells are cleared when the adapter is not built yet or cleanState returns false.
                if (adapter == null || !adapter.cleanState())
                {
                    FilterFragment.this.clean();
                }
            }
        }

    }
}
