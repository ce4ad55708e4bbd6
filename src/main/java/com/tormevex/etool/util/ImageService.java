/*
 * Starts one load per URL through the shared image loader with ImageManager's cached options,
 * collecting the bitmaps in a map keyed by URL. Completion is detected by comparing the map's size
 * with the list's size, at which point onSuccess receives the whole map. Each failed URL calls
 * onFail. initialize only passes the context on to ImageViewerHelper.initialImageViewConfig.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a set of bitmaps through the image loader and reports them together on the main thread.
 */
public class ImageService {

    public interface ImageServiceListener {
        void onSuccess(Map<String, Bitmap> bitmaps);

        void onFail();
    }

    public static void initialize(Context context) {
        com.tormevex.gaokao.ImageViewerHelper.initialImageViewConfig(context);
    }

    public static void get(final List<String> urls, final ImageServiceListener listener) {
        final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
        // An empty list starts no loads and calls neither listener method.
        for (final String url : urls) {
            ImageLoader.getInstance().loadImage(url, ImageManager.options().build(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmaps.put(url, loadedImage);
                    // Duplicate URLs share one key, so a list such as {a, a} stops at size 1 of 2
                    // and onSuccess does not fire.
                    if (bitmaps.size() == urls.size()) {
                        listener.onSuccess(bitmaps);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // onFail can fire once for each URL that fails, and after any failure the map
                    // stays short, so onSuccess is not reached.
                    listener.onFail();
                }
            });
        }
    }
}
