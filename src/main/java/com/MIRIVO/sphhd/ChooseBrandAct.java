/*
 * Lists the phone brands passed in under the "brand" extra, grouped and sorted by the first letter
 * of their pinyin, and returns the tapped brand with RESULT_OK. init runs the incoming list
 * through filledData to assign each brand a sort letter, sorts it with PinyinComparator, then
 * hands it to the adapter. The side letter bar asks the adapter for the first row under the
 * touched letter and scrolls there.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.ChooseBrandAdapter;
import com.MIRIVO.sphhd.bean.ChooseBrandBean;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.MIRIVO.sphhd.util.CharacterParser;
import com.MIRIVO.sphhd.util.PinyinComparator;
import com.MIRIVO.sphhd.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择手机品牌页面
 */
public class ChooseBrandAct extends BaseTouchBackActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backBtn;
    private TextView titleTv;
    private ListView lv;
    private SideBar sideBar;
    private ChooseBrandAdapter adapter;
    private PinyinComparator pinyinComparator;

    @Override
    protected void setContentView() {
        ExitAppUtils.getInstance().addActivity(this);
        setContentView(R.layout.activity_choose_brand);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitAppUtils.getInstance().delActivity(this);
    }

    @Override
    protected void findView() {
        backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
        titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
        sideBar = (SideBar) findViewById(R.id.activity_choose_brand_sideBar);
        lv = (ListView) findViewById(R.id.activity_choose_brandLv);
    }

    @Override
    protected void init() {
        titleTv.setText("品牌");
        backBtn.setOnClickListener(this);


        // The caller must supply this list; filledData iterates it without a null check.
        List<ChooseBrandBean> sourceData = getIntent().getParcelableArrayListExtra("brand");
        pinyinComparator = new PinyinComparator();
        // filledData drops null entries and assigns a sort letter to each brand before the sort.
        sourceData = filledData(sourceData);

        Collections.sort(sourceData, pinyinComparator);
        adapter = new ChooseBrandAdapter(sourceData);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lv.setSelection(position);
                }

            }
        });
    }


    /**
     * 为ListView填充数据
     */
    private List<ChooseBrandBean> filledData(List<ChooseBrandBean> sourceBean) {
        List<ChooseBrandBean> mSortList = new ArrayList<>();

        for (ChooseBrandBean tmpBean : sourceBean) {
            if (tmpBean != null) {
                //汉字转换成拼音
                String pinyin = CharacterParser.getInstance().getSelling(tmpBean.getName());
                // The first pinyin letter, uppercased: a name whose pinyin starts with "x" gets
                // "X".
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // The brand with ID "100", and any name whose pinyin does not start with A to Z,
                // goes under "#".
                if (sortString.matches("[A-Z]") && !tmpBean.getId().equals("100")) {
                    tmpBean.setSortLetter(sortString.toUpperCase());
                } else {
                    tmpBean.setSortLetter("#");
                }
                mSortList.add(tmpBean);
            }
        }
        return mSortList;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The list has no header, so the click position indexes the adapter's items directly.
        intent.putExtra("brand", adapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();

    }
}
