/*
 * Hosts a two-page pager whose pages come from the child fragment manager, with a tab strip and
 * two header text buttons both driving it. initView wires the pager, strip and header clicks, and
 * initTabsValue then applies its own strip styling. Page changes reported through the strip record
 * the shown fragment in currentTab and recolour the header pair via selectTab. The fragment
 * registers on the default EventBus while its view exists and unregisters in onDestroyView.
 */
package com.tormevex.etool.listen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.etata.ListenTopFragment;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ListenTabFragment extends Fragment {

	private PagerSlidingTabStrip tabs;

	/**
	 * Fragment for the selected page, taken from the adapter's per-position cache.
	 */
	private Fragment currentTab;
	private ViewPager contentPager;
	private mPagerAdapter adapter;

	private TextView lastestTabText;
	private TextView allTabText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.listentab, container, false);
		initView(view);
		initTabsValue();
		return view;
	}

	private void initView(View view) {
		contentPager = (ViewPager) view.findViewById(R.id.pager);
		adapter = new mPagerAdapter(getChildFragmentManager());
		contentPager.setAdapter(adapter);
		// With only two pages, a limit of one keeps both pages alive whichever is shown.
		contentPager.setOffscreenPageLimit(1);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.common_list_divider);
		tabs.setIndicatorColorResource(R.color.red);
		tabs.setSelectedTextColorResource(R.color.red);
		tabs.setViewPager(contentPager);

		tabs.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Reads the cached fragment for this page, so no new fragment is built here after
				// the first request for that position.
				currentTab = adapter.getItem(page);
				selectTab(page);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		// Undone in onDestroyView, so each view creation is paired with one unregister.
		EventBus.getDefault().register(this);
		// Page 0 is the pager's starting page, so currentTab begins as the category fragment; this
		// call also creates and caches it.
		currentTab = adapter.getItem(0);

		lastestTabText = (TextView) view.findViewById(R.id.lastestTabText);
		allTabText = (TextView) view.findViewById(R.id.allTabText);

		lastestTabText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(0);
			}
		});

		allTabText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentPager.setCurrentItem(1);
			}
		});

		View indexRightBtn = view.findViewById(R.id.indexRightBtn);
		indexRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ListenForwardHelper.toListenQuery(getActivity());
			}
		});

		// Runs after the header text views are found, because a page change can reach selectTab,
		// which styles them; page 1 becomes the page shown on entry.
		contentPager.setCurrentItem(1);
	}

	/**
	 * Highlights the header pair by page: 0 marks the left text and any other value the right one,
	 * swapping text colour and left/right background drawables.
	 */
	public void selectTab(int i) {
		if (i != 0) {
			lastestTabText.setTextColor(0xff333333);
			lastestTabText.setBackgroundResource(R.drawable.btn_head_left_disselect);

			allTabText.setTextColor(0xff808080);
			allTabText.setBackgroundResource(R.drawable.btn_head_right_select);

		} else {
			lastestTabText.setTextColor(0xff808080);
			lastestTabText.setBackgroundResource(R.drawable.btn_head_left_select);

			allTabText.setTextColor(0xff333333);
			allTabText.setBackgroundResource(R.drawable.btn_head_right_disselect);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Empty handler for String events posted on the default EventBus; it gives register a
	 * subscriber method to find.
	 */
	public void onEventMainThread(String str) {
	}

	private class mPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * One fragment per position, created on first request and reused after that, so getItem
		 * and the page listener get the same object.
		 */
		Map<Integer, Fragment> cacheFragment = new HashMap<Integer, Fragment>();

		public mPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = cacheFragment.get(position);

			if (ft == null) {
				// Position 0 gets the category fragment; every other position, here only 1, gets
				// the top fragment.
				if (position != 0) {
					ft = new ListenTopFragment();
				} else {
					ft = new ListenCategoryFragment();
				}
				cacheFragment.put(position, ft);
			}
			return ft;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "test";
		}

	}

	/**
	 * Pixel sizes come from dp via the display metrics and are truncated by the int cast: at
	 * density 1.5 the 5 dp indicator is 7.5 px and becomes 7.
	 */
	private void initTabsValue() {
		// 底部游标颜色
		tabs.setIndicatorColor(0xffffffff);
		// tab的分割线颜色
		tabs.setDividerColor(0);
		// tab背景
		tabs.setBackgroundColor(0xffffffff);
		// tab底线高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		// 游标高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
		// 选中项的文字颜色
		tabs.setSelectedTextColor(0xff333333);
		tabs.setTextColor(0xffa0a0a0);
	}

}
