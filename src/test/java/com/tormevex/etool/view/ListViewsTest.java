/*
 * Drives EListView and SwipeListView with made-up touch drags in a plain activity. The
 * pull-refresh list must call onRefresh after a downward drag and onLoadMore once per footer
 * cycle, and it must hide the footer when paging is turned off. The swipe list must open a row on
 * a left swipe, close it on a tap without opening the item, and delete through the revealed right
 * view. The calls list records callbacks in order, so each assertion checks order and count
 * together.
 */
package com.tormevex.etool.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.gaokao.AppTestRunner;

/** Pull-refresh / load-more list (J6) and swipe-to-delete list (J7). */
@RunWith(AppTestRunner.class)
public class ListViewsTest {

	private Activity activity;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Sets the list as content and idles the looper, so the list is laid out and has children
	 * before any touch is sent.
	 */
	private void show(ListView list) {
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a down event, ten evenly spaced moves 10 ms apart, and an up event at 120 ms. It then
	 * advances the looper 500 ms so posted scrolls and animations finish. For example, from y 20
	 * to y 300 each move steps 28 px. Equal start and end points make a tap.
	 */
	private static void drag(View target, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	@Test
	public void pullToRefreshAndLoadMore() {
		EListView list = new EListView(activity);
		list.setPullLoadEnable(true);
		list.setXListViewListener(new EListView.IXListViewListener() {
			public void onRefresh() { calls.add("refresh"); }
			public void onLoadMore() { calls.add("more"); }
		});
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		list.setOnItemClickListener((p, v, position, id) -> calls.add("click"));
		show(list);
		// the header row is position 0: row 1 is data item 0
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("a", list.getItemAtPosition(1));

		// A downward drag of 280 px from near the top pulls the header far enough to call
		// onRefresh.
		drag(list, 50, 20, 50, 300);
		assertEquals(List.of("refresh"), calls);
		// Ends the refresh before the footer is tested.
		list.stopRefresh();

		// The footer is the list's last child, and its first child is the text view that takes
		// clicks.
		TextView footer = (TextView) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		footer.performClick(); // once until stopLoadMore
		assertEquals(List.of("refresh", "more"), calls);
		// After stopLoadMore, the next footer click calls onLoadMore again, giving three recorded
		// calls.
		list.stopLoadMore();
		footer.performClick();
		assertEquals(3, calls.size());

		list.setPullLoadEnable(false); // an empty page ends paging
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void swipeRowToDelete() {
		final SwipeListView list = new SwipeListView(activity, null);
		final List<String> data = new ArrayList<>(Arrays.asList("one", "two"));
		// Each row has a left text view as wide as the list and a right delete view as wide as
		// getRightViewWidth. The row is therefore wider than the list, and swiping scrolls it by
		// the right view's width to reveal delete.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, data) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(activity);
				TextView left = new TextView(activity);
				left.setText(getItem(position));
				TextView right = new TextView(activity);
				right.setText("删除");
				right.setOnClickListener(v -> { data.remove(position); notifyDataSetChanged(); });
				row.addView(left, new LinearLayout.LayoutParams(parent.getWidth(), 60));
				row.addView(right, new LinearLayout.LayoutParams(list.getRightViewWidth(), 60));
				return row;
			}
		};
		list.setAdapter(adapter);
		// When a tap only closes an open row, the list sets cancel. The listener clears that flag
		// and skips opening, so the next tap opens normally.
		list.setOnItemClickListener((p, v, position, id) -> {
			if (list.isCancel()) {
				list.setCancel(false);
			} else {
				calls.add("open " + data.get(position));
			}
		});
		show(list);

		View row = list.getChildAt(0);
		// A 180 px leftward drag on the first row, which spans y 0 to 60, scrolls that row fully
		// open.
		drag(list, 200, 30, 20, 32);
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		// a tap elsewhere only closes the open row
		drag(list, 100, 90, 100, 90);
		assertEquals(0, row.getScrollX());
		assertTrue(calls.isEmpty());
		drag(list, 100, 90, 100, 90);
		assertEquals(List.of("open two"), calls);

		drag(list, 200, 30, 20, 32);
		// The x coordinate is the centre of the revealed delete view, measured from the list's
		// right edge.
		float x = list.getWidth() - list.getRightViewWidth() / 2f;
		drag(list, x, 30, x, 30); // tap on item_right deletes
		assertEquals(List.of("two"), data);
		shadowOf(Looper.getMainLooper()).idle();
		// After the adapter changes, the row now at position 0 is shown closed.
		assertEquals(0, list.getChildAt(0).getScrollX());
	}
}
