/*
 * Hosts the book-mall list with pull-to-refresh. onLoad first shows any cached mall data at once,
 * then, if the network is up, pulls fresh data, caches it and shows it. The refresh spinner is
 * stopped on failure, on completion and when there is no network. isFirst makes the first
 * automatic load run once, from whichever of onResume or setUserVisibleHint reaches it first after
 * the view exists.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookMall;
import com.tormevex.etool.book.data.BookMallCategory;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class BookMallFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private BookMallAdapter<BookMallCategory> mAdapter;

    /**
     * Starts empty and is handed to the adapter, which clears and refills its list on each
     * refreshData.
     */
    private ArrayList<BookMallCategory> items = new ArrayList<BookMallCategory>();

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Cleared by the first automatic load, so later resumes or visibility changes do not reload by
     * themselves.
     */
    private boolean isFirst = true;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_mall, container, false);
        this.listView = (ListView) view.findViewById(R.id.topicList);
        setOverScrollMode();
        mAdapter = new BookMallAdapter<>(getActivity(), items);
        listView.setAdapter(mAdapter);
        // The two true flags pause image loading both while the list is dragged and while it
        // flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_dark);
        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        this.listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
            onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can arrive before onCreateView; the listView check keeps isFirst
            // true then, so onResume still does the first load.
            if (isFirst & listView != null) {
                isFirst = false;
                onLoad();
            }
        }
    }

    @Override
    public void onRefresh() {
        onLoad();
    }

    /**
     * Scrolls back to the first row and reloads; it does nothing before the view is created.
     */
    public void toTop() {
        if (this.listView != null) {
            this.listView.setSelection(0);
            onLoad();
        }
    }

    /**
     * Cached data goes to the adapter before the network call, so the list is filled even offline
     * or while the pull is running.
     */
    private void onLoad() {
        BookMall bm = BookDataMan.getBookDataMan().getCacheBookMall();
        if (bm != null) {
            refreshData(bm.getDatas());
        }

        if (AndroidUtils.isNetworkConnected(getActivity())) {

            BookDataMan.getBookDataMan().pullBookMall(new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onComplete(Object input, Object datas) {
                    // Neither the cache nor the list changes when the result or its category list
                    // is null, so the previous data stays on screen.
                    BookMall mal = (BookMall) datas;
                    if (mal != null) {
                        if (mal.getDatas() != null) {

                            BookDataMan.getBookDataMan().putCacheBookMall(mal);
                            refreshData(mal.getDatas());
                        }
                    }
                    // Runs whether or not usable data came back, so the spinner never stays on
                    // after a completed pull.
                    mSwipeLayout.setRefreshing(false);
                }
            });
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    public void refreshData(List<BookMallCategory> books) {
        mAdapter.addBooks(books);
    }
}
