/*
 * Callback for a comment tap, given the comment or its source and target id.
 */
package com.tormevex.etool.comment;

import com.tormevex.etool.listen.Comment;

public interface CommentHandler {
 public void handleClick(Comment bean);

public void handleClick(String source,Long targetId);
}
