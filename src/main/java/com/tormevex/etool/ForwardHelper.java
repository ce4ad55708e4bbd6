/*
 * Maps an item's id and type string to a screen launch. A registered CommentHandler gets the first
 * chance to take the click; after that the type is matched case-insensitively against a fixed
 * list. Both comment launchers share one intent builder and the same open animation pair, and the
 * follow-read variant differs only by one extra.
 */
package com.tormevex.etool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.CommentHandler;
import com.tormevex.etool.listen.ListenerBrowserActivity;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.radio.Radio;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioDataMan;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadDetailActivity;

/**
 * Opens the detail screen of an item by its type, and the comment screen of an item.
 */
public class ForwardHelper {

    /**
     * Uses the application context stored by EToolApplication.initConfig, which stays null until
     * that has run.
     */
    public static void openDetail(String id, String type) {
        openDetail(id, type, EToolApplication.getInstance());
    }

    /**
     * A handler registered for the type opens it; otherwise the type picks the screen, as a push click does.
     * Unknown types and non-numeric ids open nothing.
     */
    public static void openDetail(String id, String type, Context context) {
        try {
            // A registered handler wins over every built-in type below, including the same names
            // such as "book".
            CommentHandler handler = CommentDataMan.getCommentDataMan().getCommentHandler(type);
            if (handler != null) {
                // Long.valueOf on a non-numeric id throws NumberFormatException, which the catch
                // below swallows. So id "abc" with type "read" opens nothing.
                handler.handleClick(type, Long.valueOf(id));
            } else if ("listen".equalsIgnoreCase(type) || "audio".equalsIgnoreCase(type)) {
                ListenerBrowserActivity.openMsgById(Long.valueOf(id), context);
            } else if ("read".equalsIgnoreCase(type)) {
                ReadBrowserActivity.open(Long.valueOf(id), context);
            } else if ("radio".equalsIgnoreCase(type)) {
                // A radio id that RadioDataMan does not return opens nothing.
                Radio radio = RadioDataMan.getDataMan().getRadio(Long.valueOf(id));
                if (radio != null) {
                    RadioBrowserActivity.open(radio, context);
                }
            } else if ("book".equalsIgnoreCase(type)) {
                BookDetailActivity.openBookDetail(Long.valueOf(id), context);
            } else if ("baike".equalsIgnoreCase(type)) {
                BaikeDetailActivity.open(Long.valueOf(id), context);
            } else if ("followread".equalsIgnoreCase(type)) {
                // followread and person/friend pass the id through as a string, so they open
                // without the id being parsed here.
                FollowReadDetailActivity.open(id, context);
            } else if ("person".equalsIgnoreCase(type) || "friend".equalsIgnoreCase(type)) {
                QuanziForwardHelper.toQuanziIndexActivity(context, id);
            }
        } catch (NumberFormatException e) {
        }
    }

    public static void toCommentActivity(Activity activity, Long targetId, String title, String source) {
        activity.startActivity(commentIntent(activity, targetId, title, source));
        // Called right after startActivity so the open animation applies to this transition.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toFollowReadCommentActivity(Activity activity, Long targetId, String title, String source) {
        Intent intent = commentIntent(activity, targetId, title, source);
        // The extra is keyed "followread" and carries the title; otherwise the intent matches
        // toCommentActivity's.
        intent.putExtra("followread", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    private static Intent commentIntent(Activity activity, Long targetId, String title, String source) {
        Intent intent = new Intent(activity, CommentActivity.class);
        // targetId must be non-null, since it is unboxed to a long extra.
        intent.putExtra("targetId", targetId.longValue());
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        return intent;
    }
}
