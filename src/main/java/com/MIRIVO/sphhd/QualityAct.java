/*
 * Lists the item-condition options passed in as the degreeMap extra and returns the tapped row's
 * index as the integer extra selQuality with RESULT_OK. Leaving by back or swipe sets no result,
 * so the caller sees a cancellation.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.QualityAdapter;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;

/**
 * 选择新旧程度（成色），返回所选的序号selQuality
 */
public class QualityAct extends BaseTouchBackActivity implements AdapterView.OnItemClickListener {
	private ImageButton backBtn;
	private TextView titleTv;
	private ListView lv;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_quality);
		ExitAppUtils.getInstance().addActivity(this);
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
		lv = (ListView) findViewById(R.id.activity_quality_lv);
	}

	@Override
	protected void init() {
		titleTv.setText("成色");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		// 发布页传来的是上次所选序号减1
		lv.setAdapter(new QualityAdapter(getIntent().getStringArrayListExtra("degreeMap"),
				getIntent().getIntExtra("position", -2) + 1));
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The reply is the 0-based row index with no offset, unlike the incoming position extra,
		// whose -2 default reaches the adapter as -1.
		intent.putExtra("selQuality", position);
		setResult(RESULT_OK, intent);
		back();
	}
}
