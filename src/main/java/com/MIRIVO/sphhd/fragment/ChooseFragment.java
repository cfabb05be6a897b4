/*
 * Picks images in two levels that share one fragment class. Built with the album list, it shows a
 * ListView of albums. Built with a "dirName" argument, it shows a GridView of that album's image
 * paths read from MediaStore. Tapping an album hides the current fragment and adds a new grid
 * fragment into R.id.choose_layout. It also writes the album name onto the activity's back button,
 * which the hosting activity reads to decide how far back goes.
 */
package com.MIRIVO.sphhd.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;
import com.MIRIVO.sphhd.adapter.ChooseCellAdapter;
import com.MIRIVO.sphhd.bean.ChoosePicBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：相册列表；点击相册后，在同一位置显示该相册的图片（参数dirName），
 * 返回时由ChoosePicAct.backStep()恢复相册列表
 */
public class ChooseFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String KEY_DIR_NAME = "dirName";
	/**
	 * Only the album-level instance receives this. A grid instance made by the no-argument
	 * constructor keeps it null, which is harmless because the grid never installs the item-click
	 * listener that reads it.
	 */
	private ArrayList<ChoosePicBean> albumList;

	public ChooseFragment() {
	}

	public ChooseFragment(ArrayList<ChoosePicBean> albumList) {
		this.albumList = albumList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The presence of the argument chooses the mode. A missing Bundle or missing key falls
		// through to the album list.
		String dirName = getArguments() == null ? null : getArguments().getString(KEY_DIR_NAME);
		if (dirName != null) {
			GridView gv = (GridView) inflater.inflate(R.layout.choose_cell_grid, container, false);
			gv.setAdapter(new ChooseCellAdapter(getPathes(dirName)));
			return gv;
		}
		ListView lv = (ListView) inflater.inflate(R.layout.choose_album_list, container, false);
		lv.setAdapter(new AlbumAdapter());
		lv.setOnItemClickListener(this);
		return lv;
	}

	/** 该相册中大小大于0的图片，新的在前 */
	private List<String> getPathes(String dirName) {
		List<String> pathes = new ArrayList<String>();
		// Filters on the bucket display name plus a size above zero, and orders by date added
		// descending. A null cursor yields an empty list, so the grid just shows nothing.
		Cursor c = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? and " + MediaStore.Images.Media.SIZE + ">0",
				new String[] { dirName }, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (c != null) {
			while (c.moveToNext()) {
				pathes.add(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
			}
			c.close();
		}
		return pathes;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes albumList directly, which holds because the list adapter serves
		// exactly that list in order.
		ChoosePicBean bean = albumList.get(position);
		ChooseFragment cellFragment = new ChooseFragment();
		Bundle args = new Bundle();
		args.putString(KEY_DIR_NAME, bean.getDirName());
		cellFragment.setArguments(args);
		// hide plus add, rather than replace, keeps the album list alive underneath, so going back
		// can simply show it again.
		getFragmentManager().beginTransaction().hide(this).add(R.id.choose_layout, cellFragment).commit();
		// 返回按钮的文字不再是"  选择图片"，ChoosePicAct据此知道返回时回到相册列表
		((Button) getActivity().findViewById(R.id.choose_title_back)).setText("  " + bean.getDirName());
	}

	/** 相册列表：封面、名称和图片数量 */
	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null album list counts as zero rows instead of throwing.
			return albumList == null ? 0 : albumList.size();
		}

		@Override
		public ChoosePicBean getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_album_item, parent, false);
			}
			ChoosePicBean bean = albumList.get(position);
			ImageLoader.getInstance().displayImage("file://" + bean.getImagePath(),
					(ImageView) convertView.findViewById(R.id.choose_album_item_iv));
			((TextView) convertView.findViewById(R.id.choose_album_item_nameTv)).setText(bean.getDirName()
					+ "（" + bean.getCount() + "）");
			return convertView;
		}
	}
}
