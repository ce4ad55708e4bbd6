/*
 * Receives a raw request's outcome: the response with its parsed JSON, or the url with an error
 * message.
 */
package com.tormevex.gaokao.dta;

import com.tormevex.etool.common.DownloadResponse;

import org.json.JSONObject;

public interface HttpHandleListener {

	void onComplete(String url, DownloadResponse downloadResponse,
			JSONObject json);

	void onFail(String url, String msg);
}
