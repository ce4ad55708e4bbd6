/*
 * Stores favorite books in a favorite_book table of the system database, one row per book holding
 * its id, title, save time and the whole book as JSON. Each call takes a fresh DbContext from
 * getSystemDbContext, because a context closes the database after its call. Reads turn the JSON
 * back into Book objects, either alone or wrapped with their save time, and writes insert or
 * delete by book id. DBConnection does not create this table, so it is made when the singleton is
 * first built.
 */
package com.tormevex.etool.book.db;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.FavoriteBook;

import java.util.ArrayList;
import java.util.List;

public class BookHSQLDataMan extends DbSupport {

    private BookHSQLDataMan() {

    }

    private static BookHSQLDataMan dbDataManager;

    public static BookHSQLDataMan getDbDataManager() {
        if (dbDataManager == null) {
            dbDataManager = new BookHSQLDataMan();
            // Runs checkFavoriteBook here, so the table exists before any other method is called
            // on this instance.
            dbDataManager.checkFavoriteBook();
        }
        return dbDataManager;
    }

    // Creates the favorite_book table when querying it fails
    public void checkFavoriteBook() {
        try {
            String sql = "select id from favorite_book limit 1";
            // This probe fails when the table is missing, and that exception is the only signal
            // used to create the table.
            getSystemDbContext().queryList(sql, new String[]{});
        } catch (Exception e) {
            String favorite_book_SQL = "create table favorite_book(id integer primary key autoincrement,bookId bigint(20),time bigint(20),title varchar(200),content text);";
            getSystemDbContext().execSQL(favorite_book_SQL);
        }
    }

    public List<FavoriteBook> listFavoriteBook() {
        String sql = "select id,time,content from favorite_book order by id";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{});
        List<FavoriteBook> books = new ArrayList<FavoriteBook>();
        FavoriteBook fb;
        String content;
        Book bk;
        // Rows come back oldest first by row id; column 1 holds the save time in milliseconds and
        // column 2 holds the book JSON.
        for (String[] data : datas) {
            content = data[2];
            bk = EToolMan.getMananger().getGson().fromJson(content, Book.class);
            fb = new FavoriteBook();
            fb.setBook(bk);
            fb.setTime(Long.parseLong(data[1]));
            books.add(fb);
        }
        return books;
    }

    public List<Book> listFavoriteSimpleBook() {
        String sql = "select id,time,content from favorite_book order by id";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{});
        List<Book> books = new ArrayList<Book>();
        Book fb;
        String content;
        for (String[] ss : datas) {
            content = ss[2];
            fb = EToolMan.getMananger().getGson().fromJson(content, Book.class);
            books.add(fb);
        }
        return books;
    }

    public int listFavorBookSize() {
        String sql = "select count(*) from favorite_book ";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{});
        int r = 0;
        if (datas != null && datas.size() > 0) {
            try {
                // count(*) gives one row with one column; if that value cannot be parsed, the
                // result stays 0.
                r = Integer.parseInt(datas.get(0)[0]);
            } catch (NumberFormatException e) {
            }
        }
        return r;
    }

    public String listBookIds() {
        String sql = "select bookId,time from favorite_book order by id desc";
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{});
        StringBuilder sb = new StringBuilder("");
        // Output is newest first with a trailing comma: saving book 7 and then book 3 gives
        // "3,7,", and an empty table gives an empty string.
        for (String[] data : datas) {
            sb.append(data[0]).append(",");
        }
        return sb.toString();
    }

    public void deleteFavoriteBook(Book book) {
        String delSQL = "delete from favorite_book where bookId = ?";
        getSystemDbContext().executeSQL(delSQL, new String[]{String.valueOf(book.getId())});
    }

    public void deleteFavoriteBook(List<String> bookIds) {
        // One placeholder per id; the ids are bound as arguments
        StringBuilder sb = new StringBuilder("");
        // For the ids ["12","40"], this builds "?,?," and the trim below turns it into "?,?".
        for (String bookId : bookIds) {
            sb.append("?").append(",");
        }
        String bookIdString = sb.toString();
        if (bookIdString.endsWith(",")) {
            bookIdString = bookIdString.substring(0, bookIdString.length() - 1);
        }
        String delSQL = "delete from favorite_book where bookId  in (" + bookIdString + ")";
        getSystemDbContext().executeSQL(delSQL, bookIds.toArray(new String[0]));
    }

    public void saveFavoriteBook(Book book) {
        if (book == null || book.getId() == null) return;
        // A book id that is already present is skipped, so this method adds at most one row per
        // book id.
        if (isExistBook(book.getId())) return;

        String insertSQL = "insert into favorite_book(time,title ,bookId,content ) values(?,?,?,?)";
        String[] datas = new String[4];
        String content = EToolMan.getMananger().getGson().toJson(book);
        // The values follow the column order of the insert: time, title, bookId, content.
        datas[0] = String.valueOf(System.currentTimeMillis());
        datas[1] = book.getTitle();
        datas[2] = String.valueOf(book.getId());
        datas[3] = content;
        getSystemDbContext().executeSQL(insertSQL, datas);
    }

    public boolean isExistBook(long bookId) {
        String sql = "select id,time from favorite_book where bookId = " + bookId;
        List<String[]> datas = getSystemDbContext().queryList(sql, new String[]{});
        // Any matching row counts as present.
        return datas != null && datas.size() > 0;
    }
}
