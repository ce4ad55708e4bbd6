/*
 * Fragment version of the favourite-books grid, built from the book_index layout instead of an
 * activity content view. onCreateView wires the grid, its empty view, the edit title and the item
 * clicks, and it must run before onResume because onLoad uses the adapter it creates. Each resume
 * passes the cached last index list and then the database favourites to the adapter. Taps open a
 * book's detail screen only while the adapter is not in edit mode.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.db.BookHSQLDataMan;

import java.util.ArrayList;
import java.util.List;

public class MyBookFragment extends Fragment {
    private BooIndexAdapter<Book> mAdapter;

    private ArrayList<Book> items = new ArrayList<Book>();

    private boolean isFirst = true;

    private TextView editTitle;

    private GridView gridView;

    private View headBar;

    private View editCloseBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_index, container, false);
        headBar = view.findViewById(R.id.headBar);
        // Looked up from the same inflated layout as the grid.
        editCloseBtn = view.findViewById(R.id.editCloseBtn);

        gridView = (GridView) view.findViewById(R.id.topicList);
        // The empty-state view comes from this fragment's layout, so it is shown when the adapter
        // holds no books.
        gridView.setEmptyView(view.findViewById(R.id.TextView_empty));
        editTitle = (TextView) view.findViewById(R.id.editTitle);

        setOverScrollMode();

        mAdapter = new BooIndexAdapter<Book>(getActivity(), items);
        // The adapter is given the title view so it can update the title itself.
        mAdapter.setEditTitle(editTitle);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While the adapter is editable, item taps are ignored here.
                if (!mAdapter.isEditable()) {
                    Book book = mAdapter.getItem(position);
                    if (book != null) {
                        BookDetailActivity.openBookDetail(book, getActivity());
                    }
                }
            }
        });

        return view;
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        this.gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    /**
     * Reloads on each resume, so favourites changed elsewhere appear when the fragment returns.
     */
    public void onResume() {
        super.onResume();
        onLoad();
    }

    /**
     * Does nothing before the view exists; otherwise scrolls to the first cell and reloads.
     */
    public void toTop() {
        if (this.gridView != null) {
            this.gridView.setSelection(0);
            onLoad();
        }
    }

    /**
     * Passes the cached last index list, when present, and then the database favourites to the
     * adapter, so the database list is always applied last.
     */
    private void onLoad() {
        BooksList booksList = BookDataMan.getBookDataMan().getCacheLastIndexBook();
        if (booksList != null) {
            if (booksList.getDatas() != null) {
                refreshData(booksList.getDatas());
            }
        }
        List<Book> books = BookHSQLDataMan.getDbDataManager().listFavoriteSimpleBook();

        refreshData(books);

    }

    public void refreshData(List<Book> books) {
        mAdapter.addBooks(books);
    }

    /**
     * Single-method callback for a book deletion.
     */
    public interface DeleteBookListener {
        void deleteBook();
    }
}
