package com.tormevex.publish.view;

import android.content.Context;

/**
 * 评论框的登录检查, 由 Application 通过 PublishReplyView.setCommentListener 安装.
 */
public interface ICommentListener {

	void editClick(Context context);

	void editFocus(Context context, boolean isFocus);
}
