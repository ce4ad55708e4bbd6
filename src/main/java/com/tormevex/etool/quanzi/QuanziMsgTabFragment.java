/*
 * Hosts a three-page ViewPager holding QuanziMsgIndexFragment, QuanziMsgHotestIndexFragment and
 * QuanziMsgHighestScoresIndexFragment, kept in step with a PagerSlidingTabStrip and three header
 * TextViews. Clicking a header moves the pager to that header's page. The strip's page-change
 * listener calls selectTab, which sets each header's color and background to its selected or
 * unselected state. initView must run before initTabsValue, which styles the strip that initView
 * finds, and the pager opens on page 1.
 */
package com.tormevex.etool.quanzi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.ui.component.PagerSlidingTabStrip;

public class QuanziMsgTabFragment extends Fragment {

    private ViewPager contentPager;
    private PagerSlidingTabStrip tabs;
    /**
     * Supplies a new fragment for each of the three page indexes.
     */
    private mPagerAdapter adapter;
    private TextView lastestTabText;
    private TextView allTabText;
    private TextView strongText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.quanzimsgtab, container, false);

        initView(view);
        initTabsValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void initView(View view) {
        contentPager = (ViewPager) view.findViewById(R.id.pager);
        // The page fragments are held by this fragment's own child FragmentManager.
        adapter = new mPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(adapter);

        // One page on each side of the current one is kept created; from page 1, that covers all
        // three.
        contentPager.setOffscreenPageLimit(1);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setTextColorResource(R.color.black);
        tabs.setDividerColorResource(R.color.common_list_divider);
        tabs.setIndicatorColorResource(R.color.red);
        tabs.setSelectedTextColorResource(R.color.red);

        tabs.setViewPager(contentPager);
        // The listener is registered on the strip, which passes on the pager's page changes; only
        // onPageSelected does anything.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                selectTab(page);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        lastestTabText = (TextView) view.findViewById(R.id.lastestTabText);
        allTabText = (TextView) view.findViewById(R.id.allTabText);
        strongText = (TextView) view.findViewById(R.id.strongText);

        lastestTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Header views map to page indexes: left is 0, middle is 1 and right is 2, the
                // same order that getItem and selectTab use.
                contentPager.setCurrentItem(0);
            }
        });

        allTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(1);
            }
        });

        strongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentPager.setCurrentItem(2);
            }
        });

        // Opens on the middle page, QuanziMsgHotestIndexFragment.
        contentPager.setCurrentItem(1);
    }

    /**
     * Index 1 selects the middle header, 0 the left one, and any other value the right one. Each
     * branch sets all three views, so no earlier selection is left showing.
     */
    public void selectTab(int i) {
        int selectColor = 0xff333333;
        int unselectColor = 0xff808080;

        if (i == 1) {
            lastestTabText.setTextColor(unselectColor);
            lastestTabText.setBackgroundResource(R.drawable.btn_head_left_disselect);
            allTabText.setTextColor(selectColor);
            allTabText.setBackgroundResource(R.drawable.btn_head_middle_select);
            strongText.setTextColor(unselectColor);
            strongText.setBackgroundResource(R.drawable.btn_head_right_disselect);

        } else if (i == 0) {
            lastestTabText.setTextColor(selectColor);
            lastestTabText.setBackgroundResource(R.drawable.btn_head_left_select);
            allTabText.setTextColor(unselectColor);
            allTabText.setBackgroundResource(R.drawable.btn_head_middle_disselect);
            strongText.setTextColor(unselectColor);
            strongText.setBackgroundResource(R.drawable.btn_head_right_disselect);
        } else {
            lastestTabText.setTextColor(unselectColor);
            lastestTabText.setBackgroundResource(R.drawable.btn_head_left_disselect);
            allTabText.setTextColor(unselectColor);
            allTabText.setBackgroundResource(R.drawable.btn_head_middle_disselect);
            strongText.setTextColor(selectColor);
            strongText.setBackgroundResource(R.drawable.btn_head_right_select);
        }
    }

    private void initTabsValue() {
        // These values replace the red indicator, divider and selected-text colors set in
        // initView, because this method runs after it.
        tabs.setIndicatorColor(Color.WHITE);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setBackgroundColor(Color.WHITE);
        // Converts 1 dip to pixels for this screen; at a density of 3, that is 3 px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));

        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));

        // 设置选中Tab标题文字的颜色
        tabs.setSelectedTextColor(0xff333333);

        tabs.setTextColor(0xffa0a0a0);
    }

    private class mPagerAdapter extends FragmentStatePagerAdapter {
        public mPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment ft;
            if (i == 0) {
                ft = new QuanziMsgIndexFragment();
            } else if (i == 1) {
                ft = new QuanziMsgHotestIndexFragment();
            } else {
                ft = new QuanziMsgHighestScoresIndexFragment();
            }
            return ft;
        }


        @Override
        public int getCount() {
            // Must match the three indexes handled by getItem and selectTab.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page returns the same fixed title.
            return "示例应用";
        }
    }

}
