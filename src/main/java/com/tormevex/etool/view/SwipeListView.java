/*
 * Splits touch handling between ListView's two hooks. onInterceptTouchEvent records the down
 * point, picks the swipeable row under it and closes any open row unless the touch landed on that
 * row's delete area. It then takes over the gesture once the move turns horizontal. onTouchEvent
 * scrolls the touched row's content by the leftward distance and, on release, snaps it fully open
 * or shut. Only one row is open at a time, tracked in openRow, and any adapter data change closes
 * it.
 */
package com.tormevex.etool.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 左滑显示删除按钮的列表. 每行是横向的 item_left (屏宽) + item_right (getRightViewWidth()),
 * 左滑把整行向左滚出 item_right. 有一行打开时, 再点列表只关闭它并置 cancel, 宿主的点击据此只清标志.
 * 只有一个子 view 的行 (如标题行) 不滑动.
 */
public class SwipeListView extends ListView {

	/**
	 * 80 dp converted to pixels in init, e.g. 240 px at density 3.0.
	 */
	private int rightViewWidth;
	/**
	 * The platform's minimum drag distance before a move counts as a swipe.
	 */
	private int touchSlop;
	/**
	 * Set only when a tap closed an open row, and cleared only through setCancel.
	 */
	private boolean cancel = false;
	private float downX, downY;
	private boolean swiping = false;
	/**
	 * The row under the current gesture's down point; null when the touch is not on a swipeable
	 * row or only closed an open one.
	 */
	private ViewGroup touchedRow;
	/**
	 * The one row currently scrolled open, or null.
	 */
	private ViewGroup openRow;
	/**
	 * Kept so the observer can be unregistered from this adapter when another one is set.
	 */
	private ListAdapter adapter;

	/**
	 * Any data change closes the open row, because its view may now show a different item.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeRow();
		}

		@Override
		public void onInvalidated() {
			closeRow();
		}
	};

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 每行右侧删除按钮的宽度, 像素 */
	public int getRightViewWidth() {
		return rightViewWidth;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so its later changes no longer close rows here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
	}

	private void closeRow() {
		if (openRow != null) {
			// Scrolls the row's content back to offset 0, which hides the delete area.
			openRow.scrollTo(0, 0);
			openRow = null;
		}
	}

	private ViewGroup rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// Children are indexed from the first visible position, so position 12 with first visible
		// 10 is child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		// Rows with a single child are returned as null, which makes them unswipeable.
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			return (ViewGroup) row;
		}
		return null;
	}

	private boolean isHorizontalMove(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// The move counts as horizontal only when it passes the touch slop and goes farther across
		// than down. With slop 8, dx 20 and dy 5 qualifies, but dx 20 and dy 25 does not.
		return touchedRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// Reset on every down so a previous swipe's state cannot carry into this gesture.
			swiping = false;
			touchedRow = rowAt(downX, downY);
			if (openRow != null) {
				// 点在打开那行的删除按钮上时照常点击, 否则只关闭
				if (touchedRow != openRow || downX < openRow.getWidth() - rightViewWidth) {
					closeRow();
					// The closing tap still reaches ListView, so the item click that follows can
					// check this flag.
					cancel = true;
					// Clearing it stops this gesture from swiping any row.
					touchedRow = null;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE && isHorizontalMove(ev)) {
			swiping = true;
			// Returning true takes the rest of the gesture away from the child view, which
			// receives ACTION_CANCEL.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			// Handles gestures that reach this method before interception has set swiping, such as
			// when no child took the down event. ListView's pending press or scroll is cancelled
			// with a synthetic ACTION_CANCEL before the row moves.
			if (!swiping && isHorizontalMove(ev)) {
				swiping = true;
				// A copy is altered and recycled, so the original event stays unchanged for the
				// caller.
				MotionEvent c = MotionEvent.obtain(ev);
				c.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(c);
				c.recycle();
			}
			if (swiping) {
				int x = (int) (downX - ev.getX());
				// The offset is the leftward distance clamped to 0..rightViewWidth: at width 240,
				// dragging 300 px left gives 240, and dragging right gives 0.
				touchedRow.scrollTo(Math.max(0, Math.min(rightViewWidth, x)), 0);
				return true;
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& swiping) {
			swiping = false;
			// Snaps open only past half the delete width: at 240, an offset of 130 opens and 120
			// closes.
			if (touchedRow.getScrollX() > rightViewWidth / 2) {
				touchedRow.scrollTo(rightViewWidth, 0);
				// The down handling has already closed any other open row, so at most one stays
				// open.
				openRow = touchedRow;
			} else {
				touchedRow.scrollTo(0, 0);
			}
			// Cleared so that moves without a new down event cannot scroll this row.
			touchedRow = null;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
