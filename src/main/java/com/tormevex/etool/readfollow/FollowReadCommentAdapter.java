package com.tormevex.etool.readfollow;

import android.content.Context;
import android.os.Handler;

import com.tormevex.etool.comment.CommentAdapter;
import com.tormevex.etool.listen.Comment;

import java.util.List;

/**
 * The comment adapter of a follow-read: each comment's recognised text is scored against the
 * follow-read's sentence.
 */
public class FollowReadCommentAdapter extends CommentAdapter {

	public FollowReadCommentAdapter(Context context, List<Comment> items, Handler handler) {
		super(context, items, handler);
	}

	public void setFollowRead(FollowRead followRead) {
		setFollowRead(followRead == null ? null : followRead.getContent());
	}
}
