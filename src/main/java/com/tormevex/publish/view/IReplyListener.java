package com.tormevex.publish.view;

/**
 * 发表框的宿主回调: 点"发表"时 doReply(), 展开/收起时 onDisplayStatusChanged(View.VISIBLE / View.GONE).
 */
public interface IReplyListener {

	void doReply();

	void onDisplayStatusChanged(int visibility);
}
