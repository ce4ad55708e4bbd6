/*
 * Starts the follow-read screens by passing extras that the started activities read, and applies
 * the same open animation pair after each startActivity. The create screen receives the sentence
 * fields as separate strings. The comment screen receives the follow-read's id as its target and
 * the sentence's content.
 */
package com.tormevex.etool.readfollow;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentActivity;

/**
 * Static launchers for the follow-read screens.
 */
public class FollowReadForwardHelper {

	public static void toCreateFollowReadActivity(Activity activity, String source, String content, String fromTitle, String fromId) {
		Intent intent = new Intent(activity, CreateFollowReadActivity.class);
		// These extra keys must match the names the started activity reads; renaming one here
		// breaks the hand-over.
		intent.putExtra("source", source);
		intent.putExtra("content", content);
		intent.putExtra("fromTitle", fromTitle);
		intent.putExtra("fromId", fromId);
		activity.startActivity(intent);
		// overridePendingTransition affects the transition just started, so it has to follow
		// startActivity.
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}

	/**
	 * Everyone's follow-reads of this sentence: the comment list, scored against the sentence.
	 */
	public static void toFollowReadCommentActivity(Activity activity, FollowRead followRead) {
		Intent intent = new Intent(activity, CommentActivity.class);
		// longValue() unboxes the Long id, so a follow-read whose id is null throws here;
		// FollowReadFactory always sets one.
		intent.putExtra("targetId", followRead.getId().longValue());
		intent.putExtra("source", "followread");
		intent.putExtra("title", followRead.getContent());
		// The same content is sent twice, as the screen title and under the "followread" key.
		intent.putExtra("followread", followRead.getContent());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}
}
