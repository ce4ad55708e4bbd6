/*
 * Lists the books of one category passed in the intent, paging through them as the user pulls up
 * the list. The category comes from the "type" extra, and the banner shows the "showType" extra if
 * present, else the category. onCreate calls loadQueryMore right away; since page starts at -1,
 * the first request is page 0 and each later pull asks for the next one. Results go to a
 * QueryBookAdapter, and tapping a row opens the book's detail screen. loadData runs a keyword
 * query instead, starting again from page 0 and recording the keyword in history.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.data.HistoryDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryCategoryBookActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener,
        EListView.IXListViewListener {
    private EListView mListView;
    private QueryBookAdapter mAdapter;
    String query;
    /**
     * Last requested page; -1 means none yet, so the first loadQueryMore asks for page 0.
     */
    private int page = -1;
    /**
     * Display name for the banner, used in place of query when it is non-empty.
     */
    String showQuery;

    private String bannerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_query_category_list);

        mListView = (EListView) this.findViewById(R.id.xListView);

        mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());
        mListView.setAdapter(mAdapter);
        // Load-more is on from the start; it is switched off only when a page comes back empty or
        // loadData fails.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        // Image loading pauses while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        query = this.getIntent().getStringExtra("type");
        showQuery = this.getIntent().getStringExtra("showType");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are shifted down by one before lookup; a null item is ignored, and any
                // other book opens through BookDetailActivity.openBookDetail.
                Book book = mAdapter.getItem(position - 1);
                if (book != null) {
                    BookDetailActivity.openBookDetail(book, QueryCategoryBookActivity.this);
                }
            }
        });


        TextView bannerTitle = (TextView) this.findViewById(R.id.bannerTitle);
        // showQuery is used before query; if both are empty, the banner keeps its layout text.
        if (!TextUtils.isEmpty(showQuery)) {
            bannerTitle.setText(showQuery);
        } else if (!TextUtils.isEmpty(query)) {
            bannerTitle.setText(query);
        }

        // The first page is requested at once, without user action.
        loadQueryMore();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        loadQueryMore();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the next category page and appends it; a blank category only stops the footer.
     * Example: with page 2 loaded, the next pull asks for page 3. An empty or missing result turns
     * load-more off instead of appending, and stopLoadMore runs after every response.
     */
    public void loadQueryMore() {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }

        page += 1;

        BookDataMan.getBookDataMan().queryBooksByCategory(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // Failures are silent; the footer is stopped and the next load-more asks for the
                // same page again.
                page -= 1;
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object input, Object output) {
                List<Book> books = ((BooksList) output).getDatas();

                if (books == null || books.size() == 0) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mAdapter.updateTailBooks(books);
                }

                mListView.stopLoadMore();
            }
        });
    }

    /**
     * Starts a keyword search over query. Blank text and text shorter than two characters after
     * trimming are rejected with a prompt toast: " a " trims to length 1 and is rejected, while
     * "ab" passes. It then empties the list, turns load-more on, resets page to 0, records the
     * keyword and requests page 0 through queryBook.
     */
    public void loadData() {
        if (TextUtils.isEmpty(query) ||query.trim().length() < 2) {
            ToastUtils.show("请输入搜索关键值");
            return;
        }
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);


        mAdapter.keyword = query;
        mListView.setVisibility(View.VISIBLE);
        page = 0;
        HistoryDataMan.getHistoryDataMan().addHistoryQueryKeyword(query);

        BookDataMan.getBookDataMan().queryBook(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                // On failure only load-more is turned off; no toast is shown here.
                mListView.setPullLoadEnable(false);
            }

            @Override
            public void onComplete(Object input, Object output) {
                List<Book> books = ((BooksList) output).getDatas();
                // The list is cleared again on arrival, so only this response's books remain.
                mAdapter.clear();
                if (books == null || books.size() == 0) {
                    mListView.setPullLoadEnable(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.updateTailBooks(books);
                }
            }
        });
    }

    /**
     * Empties the list and redraws it, because the adapter's clear does not notify.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same keyword adapter as in the search screen: it reads a list held by reference, returns
     * null for out-of-range positions and reuses a tag holder on recycled rows.
     */
    static class TipAdapter extends ArrayAdapter {
        private List<String> items;

        public TipAdapter(Context context, List<String> objects) {
            super(context, 0);

            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItem(int position) {
            return position >= 0 && position < getCount() ? items.get(position)
                    : null;
        }

        public View createView(int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.news_query_keyword_row, parent, false);

            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            String title = getItem(position);

            if (view == null) {
                view = createView(position, parent);

                ViewHolder holder = new ViewHolder();
                if (view != null) {
                    holder.title = (TextView) view.findViewById(R.id.title);

                    view.setTag(holder);
                }
            }

            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();

                if (holder.title != null) {
                    holder.title.setText(title);
                }
            }

            return view;
        }

        class ViewHolder {
            TextView title;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the event still reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
