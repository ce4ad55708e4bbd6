/*
 * Callbacks for one HTTP request: onComplete gets the URL, the response and extra data, and onFail
 * gets a message.
 */
package com.tormevex.etool.book.data;

import com.tormevex.etool.common.DownloadResponse;

/**
 * 提供http请求监听接口
 */
public interface HttpHandleListener {

	void onComplete(String url, DownloadResponse downloadResponse, Object data);

	void onFail(String url, String message);
}
