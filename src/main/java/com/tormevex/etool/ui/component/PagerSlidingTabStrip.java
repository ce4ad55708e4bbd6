/*
 * Keeps a row of equal-width text tabs in step with a ViewPager. setViewPager builds one tab per
 * page and takes over the pager's page listener. That listener updates the scroll position, the
 * indicator offset and the selected tab, then forwards each event to the delegate. onDraw reads
 * currentPosition and currentPositionOffset to place the indicator between two tabs. The pager
 * must already have its adapter when setViewPager is called.
 */
package com.tormevex.etool.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签条: 标题取自 adapter.getPageTitle, 点标签翻页, 当前页下方画指示条 (随滑动移动),
 * 底部画细线, 标签之间画分隔线, 选中的标签用选中色. 翻页事件在自身处理后转给 setOnPageChangeListener 的监听.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the tab container to at least the strip's width, and
		// setWillNotDraw(false) is needed, or this ViewGroup would skip onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		// Sizes are dp converted to pixels: at density 2.0 the indicator is 6px tall and each tab
		// has 32px of side padding.
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (1 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (16 * density);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager, so other code must register through
		// setOnPageChangeListener on this strip to keep receiving page events.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the container's width equally among the tabs.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		// The indicator and the highlight both start at the pager's current page, because no
		// scroll event has arrived yet.
		selectedPosition = currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition
					? selectedTextColor : textColor);
		}
	}

	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab in the strip. For example, with a strip width of 400 and a tab at
			// left 300 and width 100, offset 0 scrolls to 300 − 150 = 150, and offset 0.5 adds
			// another 50. HorizontalScrollView clamps targets outside the scroll range.
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth())
					- (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// While a drag heads to the next page, the indicator edges blend linearly. With offset
		// 0.25, a current tab spanning 0–100 and a next tab spanning 100–200, it spans 25–125. The
		// last tab has no next tab to blend with.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(underlineColor);
		// The underline spans the container's full width, which can be wider than the visible
		// strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		// Draws count − 1 dividers, one at the right edge of each tab but the last, inset by
		// dividerPadding at the top and bottom.
		for (int i = 0; i < count - 1; i++) {
			float x = tabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, dividerPadding, x, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page of the two in view, and positionOffset is how far the drag
			// has moved toward the next one.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling settles, the current page's tab is centred with no offset.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection changes only the text colours; the indicator follows onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		setDividerColor(getResources().getColor(resId));
	}

	/**
	 * Text colours are applied at once to the tabs that exist and are reused by updateTabStyles on
	 * each later selection or setViewPager.
	 */
	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		setTextColor(getResources().getColor(resId));
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		setSelectedTextColor(getResources().getColor(resId));
	}

	/**
	 * This setter and setIndicatorHeight take raw pixels, unlike the defaults, which the
	 * constructor derives from dp.
	 */
	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}
}
