package com.tormevex.etool.book;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows one chapter laid out in CSS columns, one page per screen width. The page script
 * (assets/scripts/book_page.js) reports the page count through the "bookPage" bridge and calls the
 * activity's "readBrowserApi" bridge on taps.
 */
public class BookWebView extends WebView {
    private static String pageScript;
    private Activity act;
    private SuccessListener successListener;
    private volatile int totalPage = 1;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public BookWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        addJavascriptInterface(new PageApi(), "bookPage");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (successListener != null) {
                    successListener.success();
                }
            }
        });
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    public void setSuccessListener(SuccessListener l) {
        this.successListener = l;
    }

    /**
     * Wraps the chapter fragment in a page with the column CSS and the page script.
     */
    public void loadBookData(String chapterHtml) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        totalPage = 1;
        String html = "<html><head><meta charset=\"utf-8\"><style>"
                + EpubJavaScript.getWebCss(dm.widthPixels, dm.heightPixels, 20, act)
                + "</style><script>" + getPageScript() + "</script></head><body>"
                + chapterHtml + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private String getPageScript() {
        if (pageScript == null) {
            try {
                InputStream in = getContext().getAssets().open("scripts/book_page.js");
                Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
                pageScript = s.hasNext() ? s.next() : "";
                in.close();
            } catch (Exception e) {
                pageScript = "";
            }
        }
        return pageScript;
    }

    /**
     * Pages of the loaded chapter as the page script counted them; 1 before it reports.
     */
    public int getTotalPage() {
        return totalPage;
    }

    public void smoothScrollTo(int x, int y) {
        ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200).start();
    }

    class PageApi {
        @JavascriptInterface
        public void setPageCount(int n) {
            totalPage = n;
        }
    }

    public interface SuccessListener {
        void success();
    }
}
