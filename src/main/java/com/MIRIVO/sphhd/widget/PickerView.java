package com.MIRIVO.sphhd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A three-row picker column. Its list starts and ends with an empty padding item, so every real
 * item can stand in the centre row, which is the selection; it snaps to whole rows and a tapped
 * row moves to the centre. getSeletedIndex() is the index of the selected real item (0 = the first
 * after the padding); getIndexByItem() is an item's index in the padded list.
 */
public class PickerView extends ListView {

	interface OnSelectListener {
		void onSelect(int index);
	}

	private List<String> mData = new ArrayList<String>();
	private int mSelected = 0;
	private int mItemHeight;
	private OnSelectListener mOnSelectListener;
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
			}
			tv.setText(mData.get(position));
			tv.setTextColor(position == mSelected + 1 ? Color.BLACK : Color.GRAY);
			return tv;
		}
	};

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mItemHeight = getResources().getDimensionPixelSize(R.dimen.picker_item_height);
		setDivider(null);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setAdapter(mAdapter);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时对齐到整行
				if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0) {
					int first = getFirstVisiblePosition();
					if (-getChildAt(0).getTop() > mItemHeight / 2) {
						first++;
					}
					select(first);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position - 1);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mItemHeight * 3, MeasureSpec.EXACTLY));
	}

	/** The padded list: an empty item first and last. */
	public void setData(List<String> data) {
		mData = data;
		mAdapter.notifyDataSetChanged();
		select(mSelected);
	}

	void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	/** Puts the real item at index (clamped) in the centre row. */
	void select(int index) {
		mSelected = Math.max(0, Math.min(index, mData.size() - 3));
		setSelection(mSelected);
		mAdapter.notifyDataSetChanged();
		if (mOnSelectListener != null) {
			mOnSelectListener.onSelect(mSelected);
		}
	}

	String getCenterItem() {
		return mData.size() > mSelected + 1 ? mData.get(mSelected + 1) : "";
	}

	public int getSeletedIndex() {
		return mSelected;
	}

	public int getIndexByItem(String item) {
		return mData.indexOf(item);
	}
}
