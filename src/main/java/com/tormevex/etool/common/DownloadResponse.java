/*
 * Carries the URL, status, body bytes and headers of one finished HTTP request; DownloadTask
 * builds one only for 2xx statuses.
 */
package com.tormevex.etool.common;

import org.apache.http.Header;

/**
 * The body and headers of a finished request.
 */
public class DownloadResponse {

    private final String url;

    private final int statusCode;

    private final byte[] byteArray;

    private final Header[] allHeaders;

    /**
     * Keeps the array and headers as passed, without copying, so callers share them.
     */
    public DownloadResponse(String url, int statusCode, byte[] byteArray, Header[] allHeaders) {
        this.url = url;
        this.statusCode = statusCode;
        this.byteArray = byteArray;
        this.allHeaders = allHeaders;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public Header[] getAllHeaders() {
        return allHeaders;
    }
}
