/*
 * Lets the user pick a province, then a city, then a district from a JSON area table bundled as a
 * raw resource, one screen per level. Each screen reads its level and the choices made so far from
 * the Intent and lists the names for that level. A tap either opens another instance of this page
 * one level deeper or, at district level, returns the joined name. Results travel back up through
 * onActivityResult, so every open level finishes and the first caller receives the "name" extra.
 */
package com.MIRIVO.sphhd;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.reporterror.ExitAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择省市区：level "1" 省份，"2" 城市，"3" 区县。选到区县后以 "name" 返回完整地区名，逐级传回上一层。
 */
public class AddAreaAct extends BaseTouchBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for the deeper picker; only results under this code are passed upward.
	 */
	private static final int FLAG_NEXT_LEVEL = 0x127;
	private ImageButton back, rightbtn;
	private TextView title;
	private ListView listView;
	// 当前级别
	private String level;
	// 已选的省份、城市
	private String province, city;
	/**
	 * Names shown for this level, filled once by loadNames before the adapter is created; list
	 * positions index straight into it.
	 */
	private List<String> names = new ArrayList<String>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.add_area);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		rightbtn = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		listView = (ListView) findViewById(R.id.add_area_listView);
	}

	@Override
	protected void init() {
		// A missing or unknown level falls to the province case both here and in loadNames.
		level = getIntent().getStringExtra("level");
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		if ("3".equals(level)) {
			title.setText("选择区县");
		} else if ("2".equals(level)) {
			title.setText("选择城市");
		} else {
			title.setText("选择省份");
		}
		back.setOnClickListener(this);
		rightbtn.setVisibility(View.INVISIBLE);
		loadNames();
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.add_area_item, names));
		listView.setOnItemClickListener(this);
	}

	/**
	 * 从随应用发布的地区表 res/raw/area.json 读出本级的名称
	 */
	private void loadNames() {
		try {
			InputStream in = getResources().openRawResource(R.raw.area);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// Expected shape: an array of provinces, each with "name" and a "city" array whose
			// entries have "name" and an "area" array of plain strings.
			JSONArray provinces = new JSONArray(bos.toString("UTF-8"));
			for (int i = 0; i < provinces.length(); i++) {
				JSONObject p = provinces.getJSONObject(i);
				// At city and district level only the province whose name equals the chosen one is
				// searched; all others are skipped.
				if ("2".equals(level) || "3".equals(level)) {
					if (!p.getString("name").equals(province)) {
						continue;
					}
					JSONArray cities = p.getJSONArray("city");
					for (int j = 0; j < cities.length(); j++) {
						JSONObject c = cities.getJSONObject(j);
						if ("2".equals(level)) {
							names.add(c.getString("name"));
						} else if (c.getString("name").equals(city)) {
							JSONArray areas = c.getJSONArray("area");
							for (int k = 0; k < areas.length(); k++) {
								names.add(areas.getString(k));
							}
						}
					}
				} else {
					names.add(p.getString("name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = names.get(position);
		if ("3".equals(level)) {
			// The full name is plain concatenation with no separator: province "P", city "C" and
			// district "D" give "PCD".
			setResult(RESULT_OK, new Intent().putExtra("name", province + city + name));
			finish();
			overridePendingTransition(R.anim.activity_exit_in_anim, R.anim.activity_exit_out_anim);
			return;
		}
		// Province and city levels push a new picker carrying the choices so far, so the chain is
		// at most three screens deep.
		Intent intent = new Intent(this, AddAreaAct.class);
		if ("2".equals(level)) {
			intent.putExtra("level", "3");
			intent.putExtra("province", province);
			intent.putExtra("city", name);
		} else {
			intent.putExtra("level", "2");
			intent.putExtra("province", name);
		}
		startActivityForResult(intent, FLAG_NEXT_LEVEL);
		overridePendingTransition(R.anim.activity_start_int_anim, R.anim.activity_start_out_anim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 下一级选好后把结果原样传回上一层
		if (requestCode == FLAG_NEXT_LEVEL && resultCode == RESULT_OK) {
			// Each level relays the deeper result unchanged and closes, so a district pick unwinds
			// all open levels at once; a cancelled deeper screen leaves this one open.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}
}
