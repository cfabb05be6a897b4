/*
 * Shows a list of ChooseTypeBean items received in the "type" extra and lets the user pick one
 * across two levels. At the first level ("key_from" true or absent), tapping an item opens another
 * instance of this activity with that item's category list and name as title. At the second level,
 * tapping an item returns that bean as RESULT_OK. The first level then passes that result on to
 * its own caller and finishes.
 */
package com.MIRIVO.sphhd;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.adapter.ChooseTypeAdapter;
import com.MIRIVO.sphhd.bean.ChooseTypeBean;
import com.MIRIVO.sphhd.reporterror.ExitAppUtils;

import java.util.ArrayList;

/**
 * 选择类型Activity
 */
public class ChooseTypeAct extends BaseTouchBackActivity implements AdapterView.OnItemClickListener {
	private ImageButton backBtn;
	private TextView titleTv;
	private ListView lv;
	private ChooseTypeAdapter adapter;
	/**
	 * Defaults to true, so a caller that omits "key_from" gets the first level that drills down
	 * rather than returning a pick.
	 */
	private boolean isFromRelease = true;
	private final String key_from = "key_from";
	@Override
	protected void setContentView() {
		ExitAppUtils.getInstance().addActivity(ChooseTypeAct.this);
		setContentView(R.layout.activity_choose_type);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(ChooseTypeAct.this);
	}

	@Override
	protected void findView() {
		backBtn = (ImageButton) findViewById(R.id.top_bar_backBtn);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		
		lv = (ListView) findViewById(R.id.activity_choose_typeLv);
	}

	@Override
	protected void init() {
		// Read from the launching intent; a nested instance receives false here from onItemClick.
		isFromRelease = getIntent().getBooleanExtra(key_from, true);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title stays hidden unless the caller supplied "key_title".
		titleTv.setVisibility(View.INVISIBLE);
		String title = getIntent().getStringExtra("key_title");
		if (title != null) {
			titleTv.setText(title);
			titleTv.setVisibility(View.VISIBLE);
		}
		
		ArrayList<ChooseTypeBean> data = getIntent().getParcelableArrayListExtra("type");
		adapter = new ChooseTypeAdapter(data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isFromRelease) {// 来源于发布闲置/求购 显示二层类别
			Intent intent = new Intent(this, ChooseTypeAct.class);
			intent.putParcelableArrayListExtra("type", (ArrayList<? extends Parcelable>) this.adapter.getItem(position).getCategoryList());
			intent.putExtra("key_title", this.adapter.getItem(position).getName());
			// Passing false makes the child return the tapped bean instead of opening yet another
			// level.
			intent.putExtra(key_from, false);
			// Request code 0; onActivityResult does not check it, so any RESULT_OK with data is
			// forwarded.
			startActivityForResult(intent, 0);
		} else {
			Intent intent = new Intent();
			intent.putExtra("type", this.adapter.getItem(position));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or a result without data, this level stays open so another top category can be
		// chosen.
		if (resultCode == Activity.RESULT_OK && data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

}
