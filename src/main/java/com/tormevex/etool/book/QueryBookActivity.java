/*
 * Runs a keyword book search screen: the user types or picks a past keyword, loadData requests the
 * first page and records the keyword, and pulling up the list fetches later pages through
 * loadQueryMore. A shared page counter starts at -1, is set to 0 by each new search and grows by
 * one per load-more, stepping back on failure. While the query box is empty, a panel of past
 * keywords is shown, refilled by loadHistorywords from HistoryDataMan. Typing hides both that
 * panel and the results list until the next search. Results go to a QueryBookAdapter, and tapping
 * a row opens the book's detail screen.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.data.HistoryDataMan;
import com.tormevex.etool.book.data.SystemDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.ui.listview.EListView;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryBookActivity extends EToolActivity implements SwipeRefreshLayout.OnRefreshListener,
        EListView.IXListViewListener {
    private EListView mListView;
    private QueryBookAdapter mAdapter;
    private InputMethodManager imm;
    private TipAdapter historyAdapter;
    private View hotwordPanel;
    private View clearBtn;
    private View closeBtn;
    private View historyLabel;
    private EditText queryEditText;
    /**
     * Last submitted search text; loadQueryMore pages against this value, not against whatever is
     * typed in the box now.
     */
    String query;
    private boolean isFirst = true;
    /**
     * Backing list shared with historyAdapter; it is refilled in place so the adapter sees each
     * change.
     */
    private List<String> historys = new ArrayList<String>();
    /**
     * Index of the last requested page: -1 before any search. loadData resets it to 0 and each
     * load-more adds one, so after a search the first pull asks for page 1.
     */
    private int page = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_query_list);

        mListView = (EListView) this.findViewById(R.id.xListView);
        queryEditText = (EditText) this.findViewById(R.id.queryText);

        mAdapter = new QueryBookAdapter(this, new ArrayList<Book>());
        mListView.setAdapter(mAdapter);
        // Load-more stays off until loadData starts a search, so no paging happens without a
        // query.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are shifted down by one before lookup; a null item is ignored.
                Book book = mAdapter.getItem(position - 1);
                if (book != null) {
                    BookForwardHelper.toBookDetailActivity(QueryBookActivity.this, book);
                }
            }
        });


        View queryBtn = this.findViewById(R.id.queryBtn);
        queryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Enter in the box starts a search; returning false leaves the key event to the EditText
        // as well.
        queryEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    loadData();
                }
                return false;
            }
        });
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        GridView historyGridView = (GridView) this.findViewById(R.id.historyList);
        historyAdapter = new TipAdapter(this, historys);
        historyGridView.setAdapter(historyAdapter);
        // Picking a past keyword fills the box, puts the cursor at its end and searches at once.
        // Setting the text fires the watcher below, which hides the results list; loadData then
        // shows it again.
        historyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String keyword = historyAdapter.getItem(position);
                if (keyword != null) {
                    queryEditText.setText(keyword);
                    queryEditText.setSelection(keyword.length());
                    hotwordPanel.setVisibility(View.GONE);
                    loadData();
                }
            }
        });

        hotwordPanel = this.findViewById(R.id.hotwordpanel);

        // The watcher and history callbacks read hotwordPanel, closeBtn and historyLabel, which
        // are looked up further down in onCreate; they are only read once a callback fires.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit hides the results list; only loadData makes it visible again.
                mListView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(charSequence)) {
                    hotwordPanel.setVisibility(View.GONE);
                    closeBtn.setVisibility(View.VISIBLE);
                } else {
                    closeBtn.setVisibility(View.GONE);
                    hotwordPanel.setVisibility(View.VISIBLE);
                    loadHistorywords();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);
                        }

                    }, 100);
                }
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        };
        queryEditText.addTextChangedListener(watcher);

        clearBtn = findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the stored keywords, then reloads so the grid empties and the clear
                // button and label hide.
                HistoryDataMan.getHistoryDataMan().clearHistoryBookQueryKeyword();
                loadHistorywords();
            }
        });
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher's empty branch, which shows the history
                // panel.
                queryEditText.setText("");
            }
        });


        historyLabel = findViewById(R.id.historyLabel);
    }

    /**
     * Left empty; pull-to-refresh is turned off on the list in onCreate.
     */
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
        loadHistorywords();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);
            }

        }, 100);
        if (SystemDataMan.isReadChange){
            SystemDataMan.isReadChange=false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of the shared historys list with the stored keywords. The clear button
     * and label both hide when there are none and both show otherwise.
     */
    public void loadHistorywords() {
        historys.clear();
        historys.addAll(HistoryDataMan.getHistoryDataMan().getHistoryBookQueryKeywords());
        historyAdapter.notifyDataSetChanged();
        if (historys.size() < 1) {
            clearBtn.setVisibility(View.GONE);
            historyLabel.setVisibility(View.GONE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
            historyLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the next page for the last submitted query and appends it; with no query or a blank
     * one it only stops the footer. Example: after a search page is 0, so this asks for page 1. An
     * empty or missing page shows a toast and turns load-more off, and stopLoadMore runs on every
     * outcome.
     */
    public void loadQueryMore() {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            mListView.stopLoadMore();
            return;
        }

        page += 1;

        BookDataMan.getBookDataMan().queryBook(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("搜索无结果");
                // The next load-more asks for the same page again.
                page -= 1;
                mListView.stopLoadMore();
            }

            @Override
            public void onComplete(Object input, Object output) {
                // The output is cast to BooksList; any other type throws here.
                List<Book> books = ((BooksList) output).getDatas();

                if (books == null || books.size() == 0) {
                    ToastUtils.show("搜索无结果");
                    mListView.setPullLoadEnable(false);
                } else {
                    mAdapter.updateTailBooks(books);
                }

                mListView.stopLoadMore();
            }
        });
    }

    /**
     * Starts a new search from the box text; blank or whitespace-only text only shows a prompt
     * toast. Otherwise it empties the list, turns load-more on, hides the keyboard, tags the
     * adapter with the keyword, resets page to 0, saves the keyword to history and requests page
     * 0.
     */
    public void loadData() {
        query = queryEditText.getText().toString();
        if (TextUtils.isEmpty(query) || query.trim().length() < 1) {
            ToastUtils.show("请输入搜索关键值");
            return;
        }
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setPullLoadEnable(true);

        imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);

        mAdapter.keyword = query;
        mListView.setVisibility(View.VISIBLE);
        page = 0;
        HistoryDataMan.getHistoryDataMan().addHistoryBookQueryKeyword(query);

        BookDataMan.getBookDataMan().queryBook(query, page, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("搜索无结果");
                // A failed first page leaves the list empty and turns load-more off until the next
                // search.
                mListView.setPullLoadEnable(false);
            }

            @Override
            public void onComplete(Object input, Object output) {
                List<Book> books = ((BooksList) output).getDatas();
                // Clears again when the response arrives, so only this response's books remain,
                // whatever was appended in the meantime.
                mAdapter.clear();
                if (books == null || books.size() == 0) {
                    ToastUtils.show("搜索无结果");
                    mListView.setPullLoadEnable(false);
                    // Needed here because the adapter's clear() does not notify. updateTailBooks
                    // notifies on its own.
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.updateTailBooks(books);
                }
            }
        });
    }

    /**
     * Empties the result list and redraws it.
     */
    public void clearData() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows keyword strings from a list it holds by reference rather than from ArrayAdapter's own
     * storage. The super constructor gets no objects, so getCount and getItem are overridden to
     * read that list; out-of-range positions give null.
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

        /**
         * Inflates a row only when no recycled view is given, storing its TextView in a tag
         * holder; recycled rows reuse that holder and only get new text.
         */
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
        // Back finishes the screen, and the event still goes on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
