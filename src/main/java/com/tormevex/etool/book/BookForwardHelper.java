/*
 * Static navigation helpers that start the book screens with intents and apply the shared open
 * animations. The detail screen receives its Book through the "book" extra, and the category query
 * receives type and showType as string extras. Both query screens are started for a result with
 * request code 0.
 */
package com.tormevex.etool.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;

public class BookForwardHelper {
    /**
     * Only sets the exit animation, with none for the entering screen; it does not call finish
     * itself.
     */
    public static void finish(Activity context) {
        context.overridePendingTransition(0, R.anim.listen_activity_close_out_anim);
    }

    public static void toQueryBookActivity(Activity activity) {
        Intent in = new Intent(activity, QueryBookActivity.class);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toQueryCategoryBookActivity(Activity activity, String type, String showType) {
        Intent in = new Intent(activity, QueryCategoryBookActivity.class);
        in.putExtra("type", type);
        in.putExtra("showType", showType);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toMyBookActivity(Activity activity) {
        Intent in = new Intent(activity, MyBookActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toBookDetailActivity(Context activity, Book book) {
        Intent in = new Intent(activity, BookDetailActivity.class);
        in.putExtra("book", book);
        // The new-task flag lets a non-Activity context start this screen; the animation is
        // applied only when an Activity was passed.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(in);
        if (activity instanceof Activity) {
            Activity ac = (Activity) activity;
            ac.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
        }
    }

    public static void toExternBrowser(Activity activity,String url) {
        // Hands the URL to whichever app handles ACTION_VIEW for it; the string is parsed exactly
        // as given.
        Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");  
        Uri content_url = Uri.parse(url);   
        intent.setData(content_url);
        activity.startActivity(intent);
    }
}
