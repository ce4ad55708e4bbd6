/*
 * A ListView whose header grows as the user drags down at the top. Releasing it past the threshold
 * calls onRefresh and holds the header open until stopRefresh. A footer text row, added on the
 * first setAdapter, calls onLoadMore when tapped or when the user drags up past the threshold at
 * the end of the list. The refreshing and loading flags block repeat callbacks until the host
 * calls the matching stop method.
 */
package com.tormevex.etool.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉 (或点底部) 加载更多的列表.
 * 构造时总是加一个刷新头 (header view 0, 平时高度为 0), 所以数据行从 position 1 开始.
 */
public class EListView extends ListView {

	/**
	 * Finger movement is divided by this ratio, so a 90px drag changes the header or overPull by
	 * 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener listener;
	private TextView headerText;
	private TextView footerView;
	private LinearLayout footerContainer;
	private boolean pullRefresh = true;
	private boolean pullLoad = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	private boolean pulling = false;
	private float lastY = -1;
	private int overPull = 0;
	private int threshold;

	public EListView(Context context) {
		super(context);
		init(context);
	}

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 60dp, for example 180px at density 3. It serves as the release threshold for both pulls
		// and as the height held while refreshing.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("下拉刷新");
		// Only the text child's height changes; setHeaderHeight edits this child's LayoutParams,
		// which start at 0.
		header.addView(headerText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// isSelectable false keeps the header from being clicked or selected.
		addHeaderView(header, null, false);

		footerContainer = new LinearLayout(context);
		footerContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		// Footer padding is a fifth of the threshold, which is 12dp.
		int pad = threshold / 5;
		footerView.setPadding(pad, pad, pad, pad);
		footerView.setText("点击加载更多");
		footerView.setVisibility(GONE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContainer.addView(footerView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added just before the first adapter is set, and the flag stops later
		// setAdapter calls from adding it again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerContainer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// The footer is shown only while load-more is enabled; enabling it also clears a pending
		// loading state.
		footerView.setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			loading = false;
			footerView.setText("点击加载更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerText.setText("下拉刷新");
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("点击加载更多");
	}

	private void startLoadMore() {
		// Taps and pulls are ignored while a load is pending, until stopLoadMore or
		// setPullLoadEnable(true) clears loading.
		if (pullLoad && !loading) {
			loading = true;
			footerView.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, so dragging back up collapses the header without going
		// below zero.
		headerText.getLayoutParams().height = Math.max(0, height);
		headerText.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates keep the deltas steady while the growing header moves the
			// list's own content.
			lastY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// After a reset to -1, the first MOVE only records the position and yields a dy of 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The pull applies only at the top of the list and while the header is open or the
			// finger moves down. Returning true keeps ListView from scrolling the rows as well.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				pulling = true;
				setHeaderHeight(getHeaderHeight() + (int) (dy / OFFSET_RATIO));
				headerText.setText(getHeaderHeight() > threshold ? "松开刷新" : "下拉刷新");
				return true;
			}
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (overPull > 0 || dy < 0)) {
				// overPull grows as the finger moves up at the last row: a dy of −90 adds 50. The
				// event still reaches super, so the list scrolls as usual.
				overPull = Math.max(0, overPull - (int) (dy / OFFSET_RATIO));
			}
			break;
		// UP, CANCEL and every other action end the gesture.
		default:
			lastY = -1;
			// Released past the threshold, the header stays at threshold height with the
			// refreshing text until stopRefresh. Released short of it, the header collapses unless
			// a refresh is already running.
			if (pullRefresh && !refreshing && getHeaderHeight() > threshold) {
				refreshing = true;
				setHeaderHeight(threshold);
				headerText.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (overPull > threshold) {
				startLoadMore();
			}
			// overPull resets on every release, so a new gesture starts counting from zero.
			overPull = 0;
			if (pulling) {
				// a pull is no tap on the row under it
				pulling = false;
				// A CANCEL copy tells ListView to drop the pressed row so no click fires, and the
				// original event is consumed.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
