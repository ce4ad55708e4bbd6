/*
 * Static helpers that open the comment list screens from an activity, passing source and userId as
 * intent extras and applying the app's open transition.
 */
package com.tormevex.etool.comment;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class CommentForwardHelper {
    /**
     * overridePendingTransition must follow startActivity to affect this launch; a null userId
     * makes the screen list the signed-in user's own comments.
     */
    public static void toMyCommentActivity(Activity activity, String source, String userId) {
        final Intent in = new Intent(activity, MyCommentActivity.class);
        in.putExtra("source", source);
        in.putExtra("userId", userId);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * Same extras and transition, targeting ToMyCommentActivity.
     */
    public static void toToMyCommentActivity(Activity activity, String source,String userId) {
        final Intent in = new Intent(activity, ToMyCommentActivity.class);
        in.putExtra("source", source);
        in.putExtra("userId", userId);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
