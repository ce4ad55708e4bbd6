/*
 * Shows the user's favourite books in a grid whose edit mode is managed by BooIndexAdapter.
 * Tapping a book opens its detail screen only when the adapter is not in edit mode. Every resume
 * reloads the grid, passing the cached last index list to the adapter first and the favourites
 * read from the local database last.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormevex.etool.EToolActivity;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BooksList;
import com.tormevex.etool.book.db.BookHSQLDataMan;

import java.util.ArrayList;
import java.util.List;

public class MyBookActivity extends EToolActivity {
    private BooIndexAdapter<Book> mAdapter;

    private ArrayList<Book> items = new ArrayList<Book>();

    private boolean isFirst = true;

    private TextView editTitle;

    private GridView gridView;

    private View headBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_favorite_index);

        headBar = findViewById(R.id.headBar);
        gridView = (GridView) findViewById(R.id.topicList);
        // The empty-state text is shown by the grid whenever the adapter has no items.
        gridView.setEmptyView(findViewById(R.id.TextView_empty));
        editTitle = (TextView) findViewById(R.id.editTitle);

        setOverScrollMode();

        mAdapter = new BooIndexAdapter<Book>(MyBookActivity.this, items);
        // The adapter receives the title view so it can update it itself.
        mAdapter.setEditTitle(editTitle);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // While the adapter is editable, taps do nothing here.
                if (!mAdapter.isEditable()) {
                    Book book = mAdapter.getItem(position);
                    if (book != null) {
                        BookDetailActivity.openBookDetail(book, MyBookActivity.this);
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public void setOverScrollMode() {
        this.gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
    }

    /**
     * Reloads on each resume, so changes to favourites made in other screens show up on return.
     */
    public void onResume() {
        super.onResume();
        onLoad();
    }

    public void toTop() {
        if (this.gridView != null) {
            this.gridView.setSelection(0);
            onLoad();
        }
    }

    /**
     * Feeds the adapter twice, cached list then database favourites; what the grid finally holds
     * depends on how BooIndexAdapter.addBooks handles the second call.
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
