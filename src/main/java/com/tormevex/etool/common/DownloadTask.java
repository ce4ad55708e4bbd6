/*
 * Sends one request on an AsyncTask thread through a single Apache HttpClient shared by all tasks,
 * turns a 2xx reply into a DownloadResponse and hands it, or null for any other status or failure,
 * to the listener from onPostExecute on the main thread. The url field carries the request address
 * from the background step to that callback.
 */
package com.tormevex.etool.common;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Runs one request off the main thread and hands the response (null on failure) to the listener on the main thread.
 */
public class DownloadTask extends AsyncTask<HttpUriRequest, Void, DownloadResponse> {

    public interface DownloadTaskListener {
        void onComplete(String url, DownloadResponse downloadResponse);
    }

    /**
     * Used for both the connect timeout and the socket read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    // Honours http(s).proxyHost/http(s).proxyPort through the JVM's ProxySelector.
    private static HttpClient client = HttpClientBuilder.create()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", SSLConnectionSocketFactory.getSocketFactory()).build()))
            .useSystemProperties()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build())
            .build();

    private final DownloadTaskListener listener;

    private String url;

    public DownloadTask(DownloadTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResponse doInBackground(HttpUriRequest... requests) {
        HttpUriRequest request = requests[0];
        url = request.getURI().toString();
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read in full before the status check, so the entity is consumed whatever
            // the status; a reply with no entity gives an empty array.
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            if (status < 200 || status >= 300) {
                return null;
            }
            return new DownloadResponse(url, status, body, response.getAllHeaders());
        } catch (Throwable e) {
            EToolLog.d("download failed: " + url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(DownloadResponse downloadResponse) {
        // With a null listener the task runs and its result is dropped.
        if (listener != null) {
            listener.onComplete(url, downloadResponse);
        }
    }
}
