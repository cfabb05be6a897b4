package com.MIRIVO.sphhd.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MIRIVO.sphhd.listener.IOnScrollListener;

/**
 * Pull-to-refresh ListView. Its loading header is the list's first header view (not selectable),
 * so item positions in onItemClick are one ahead of the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private IOnScrollListener mIOnScrollListener;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return attrs == null ? new ListView(context) : new ListView(context, attrs);
	}

	@Override
	protected void addHeaderLoadingView(TextView header) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(header, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mRefreshableView.addHeaderView(frame, null, false);
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int childCount = mRefreshableView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 1
				&& mRefreshableView.getChildAt(childCount - 1).getBottom() <= mRefreshableView
						.getHeight() - mRefreshableView.getPaddingBottom();
	}

	@Override
	protected void onPullScroll(int value) {
		if (mIOnScrollListener != null) {
			mIOnScrollListener.onScroll(value);
		}
	}

	public void setIOnScrollListener(IOnScrollListener listener) {
		mIOnScrollListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}
}
