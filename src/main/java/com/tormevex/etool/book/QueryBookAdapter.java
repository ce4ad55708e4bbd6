/*
 * Binds Book search results to list rows and lets each row toggle the book as a favorite in the
 * local database. Rows come from one layout and one view type; getView inflates a row once and
 * reuses its tag holder on recycled views. Books are appended with updateTailBooks or prepended
 * with addBooksAtHead. clear empties the list without notifying, so callers redraw the list
 * themselves.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.db.BookHSQLDataMan;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class QueryBookAdapter extends AbstractListAdapter<Book> {
        public String keyword;

        public QueryBookAdapter(Context ctx, List<Book> items) {
            super(ctx, items);
        }

        /**
         * A single row type, so any recycled view fits any position.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }


        public View createView(int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.book_query_row, parent, false);

            return view;
        }

        /**
         * Appends to the end and always notifies, even when books is null.
         */
        public void updateTailBooks(List<Book> books) {
            if (books != null) {
                items.addAll(books);
            }

            notifyDataSetChanged();
        }


        /**
         * Inserts at the front; unlike updateTailBooks, nothing is notified when books is null.
         */
        public void addBooksAtHead(List<Book> books) {
            if (books != null) {
                items.addAll(0, books);
                notifyDataSetChanged();
            }
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = createView(position, parent);

                ViewHolder holder = new ViewHolder();
                if (view != null) {
                    holder.author = (TextView) view.findViewById(R.id.author);
                    holder.title = (TextView) view.findViewById(R.id.title);
                    holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
                    holder.mainimage = (ImageView) view.findViewById(R.id.mainimage);
                    holder.saveBtn = (ImageView) view.findViewById(R.id.saveBtn);
                    view.setTag(holder);
                }
            }
            // book is final so the save listener created below can use it.
            final Book book = getItem(position);

            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();

                String title = book.getTitle();

                if (holder.author != null) {
                    // The author view shows the size string from toBookSizeStr.
                    holder.author.setText(book.toBookSizeStr());
                }

                if (holder.title!= null) {
                    holder.title.setText(title);
                }

                if (holder.subtitle!= null) {
                    // The subtitle shows the chapter count from getChapterNum inside a fixed
                    // label.
                    holder.subtitle.setText("共"+book.getChapterNum()+"章节");
                }

                if (holder.mainimage != null) {
                    ImageManager.bindImage(holder.mainimage, book.getMainImage());
                }

                if (holder.saveBtn != null) {
                    // A new listener is set on every bind, so a recycled row acts on the book it
                    // now shows. On click it checks the database for the book's id: a saved book
                    // is removed and shows save_no, and an unsaved one is stored and shows save.
                    holder.saveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean flag=BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
                            if (flag){
                                BookHSQLDataMan.getDbDataManager().deleteFavoriteBook(book);
                                holder.saveBtn.setImageResource(R.drawable.save_no);
                            }else {
                                BookHSQLDataMan.getDbDataManager().saveFavoriteBook(book);
                                holder.saveBtn.setImageResource(R.drawable.save);
                            }
                        }
                    });
                    // The icon is set from the database on each bind, because a recycled button
                    // may still show the previous book's state.
                    boolean flag=BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
                    if (flag){
                        holder.saveBtn.setImageResource(R.drawable.save);
                    }else {
                        holder.saveBtn.setImageResource(R.drawable.save_no);
                    }
                }
            }

            return view;
        }

        class ViewHolder {
            TextView title;
            TextView author;
            TextView subtitle;
            ImageView mainimage;
            ImageView saveBtn;
        }


        /**
         * Empties the items without notifying; callers then call notifyDataSetChanged, or use
         * updateTailBooks, which notifies itself.
         */
        @Override
        public void clear() {
            items.clear();
        }
    }
