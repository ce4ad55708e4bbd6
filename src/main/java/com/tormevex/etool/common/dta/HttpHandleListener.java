/*
 * Callback pair for an HTTP request: failure with a message, or completion with the response.
 */
package com.tormevex.etool.common.dta;

import com.tormevex.etool.common.DownloadResponse;

public interface HttpHandleListener {
    public void onFail(String url, String errMsg);

    public void onComplete(String url, DownloadResponse res, String response);
}
