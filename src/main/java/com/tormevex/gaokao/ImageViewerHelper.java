/*
 * Configures the global Universal Image Loader with ImageManager's default display options, and
 * returns at once if it is already initialized, so repeated calls keep the first configuration.
 */
package com.tormevex.gaokao;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormevex.etool.util.ImageManager;

/**
 * Sets up the image loader once for the whole process.
 */
public class ImageViewerHelper {

    public static void initialImageViewConfig(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // The application context is used so that the process-wide loader holds no reference to a
        // single Activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(ImageManager.options().build())
                .build();
        ImageLoader.getInstance().init(config);
    }
}
