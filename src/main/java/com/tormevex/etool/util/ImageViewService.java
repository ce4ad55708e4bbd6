package com.tormevex.etool.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tormevex.etool.common.EToolLog;
import com.tormevex.etool.common.Utils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageViewService {

    /**
     * Maps each ImageView to the id of its most recent request. The keys are weak, so a discarded
     * view drops out of the map. A callback applies its bitmap only if its id is still the one
     * stored here, so a reused view ends up showing only the last image requested for it.
     */
    private final static WeakHashMap<ImageView, Long> sImageViewRequestIds = new WeakHashMap<ImageView, Long>();

    private ImageViewService() {
    }

    public static void loadImageView(String url, ImageView imageView) {
        if (imageView == null) {
            EToolLog.d("Attempted to load an image into a null ImageView");
            return;
        }
        // Runs on every call with the view's context, before any request is made.
        ImageService.initialize(imageView.getContext());
        if (url != null) {
            // A fresh id marks this request as the newest for the view, so earlier pending
            // requests will discard their results. With a null url the stored id is left as it
            // was, so an earlier pending request can still set the image.
            final long uniqueId = Utils.generateUniqueId();
            sImageViewRequestIds.put(imageView, uniqueId);
            ImageService.get(Arrays.asList(url), new MyImageViewServiceListener(url, imageView,
                    uniqueId));
        }
    }

    public static void loadXiaoYouImageView(String url, ImageView imageView, String type) {
        if (imageView == null) {
            EToolLog.d("Attempted to load an image into a null ImageView");
            return;
        }
        ImageService.initialize(imageView.getContext());
        // Clears the old image at once, so the view stays empty while loading and also after a
        // failure. loadImageView instead keeps the previous image until the new one arrives.
        imageView.setImageDrawable(null);
        if (url != null) {
            final long uniqueId = Utils.generateUniqueId();
            sImageViewRequestIds.put(imageView, uniqueId);
            ImageService.get(Arrays.asList(url), new MyXiaoYouImageViewServiceListener(url, imageView,
                    uniqueId, type));
        }
    }

    public static void loadCircleImageView(String url, ImageView imageView) {
        loadXiaoYouImageView(url, imageView, "circle");
    }

    public static void loadRoundImageView(String url, ImageView imageView) {
        loadXiaoYouImageView(url, imageView, "round");
    }

    /**
     * Lets other code in the package claim the view under its own id. Pending requests from this
     * class then drop their results.
     */
    static void setImageViewUniqueId(ImageView imageView, long uniqueId) {
        sImageViewRequestIds.put(imageView, uniqueId);
    }

    private static class MyImageViewServiceListener implements ImageService.ImageServiceListener {
        private final String mUrl;

        /**
         * Weak reference so a pending request does not keep the view alive. onSuccess treats a
         * cleared reference as nothing to do.
         */
        private final WeakReference<ImageView> mImageView;

        private final long mUniqueId;

        MyImageViewServiceListener(String url, ImageView imageView, long uniqueId) {
            mUrl = url;
            mImageView = new WeakReference<ImageView>(imageView);
            mUniqueId = uniqueId;
        }

        @Override
        public void onSuccess(Map<String, Bitmap> bitmaps) {
            final ImageView imageView = mImageView.get();
            if (imageView == null || bitmaps == null || !bitmaps.containsKey(mUrl)) {
                // The imageView was null, bitmaps were null, or there wasn't
                // an entry for the given url
                // inside the result map.
                return;
            }

            // Check whether the request id for the imageView is the same as
            // uniqueId.
            // If they are not, then we can cancel the operation.
            final Long uniqueId = sImageViewRequestIds.get(imageView);
            if (uniqueId == null || mUniqueId != uniqueId) {
                // Another request for a different image was started, thus the
                // uniqueId's
                // were not equal.
                return;
            }

            imageView.setImageBitmap(bitmaps.get(mUrl));
        }

        @Override
        public void onFail() {
            // Failure only logs, and the view keeps whatever it was showing.
            EToolLog.d("Failed to load image for ImageView");
        }
    }

    private static class MyXiaoYouImageViewServiceListener implements ImageService.ImageServiceListener {
        private final String mUrl;

        private final WeakReference<ImageView> mImageView;

        private final long mUniqueId;

        private String mType;

        MyXiaoYouImageViewServiceListener(String url, ImageView imageView, long uniqueId, String type) {
            mUrl = url;
            mImageView = new WeakReference<ImageView>(imageView);
            mUniqueId = uniqueId;
            mType = type;
        }

        @Override
        public void onSuccess(Map<String, Bitmap> bitmaps) {
            final ImageView imageView = mImageView.get();
            if (imageView == null || bitmaps == null || !bitmaps.containsKey(mUrl)) {
                // The imageView was null, bitmaps were null, or there wasn't
                // an entry for the given url
                // inside the result map.
                return;
            }

            // Check whether the request id for the imageView is the same as
            // uniqueId.
            // If they are not, then we can cancel the operation.
            final Long uniqueId = sImageViewRequestIds.get(imageView);
            if (uniqueId == null || mUniqueId != uniqueId) {
                // Another request for a different image was started, thus the
                // uniqueId's
                // were not equal.
                return;
            }

            // "round" and "circle" reshape the bitmap through ImageManager. Any other type,
            // including null, sets the bitmap as it is.
            if ("round".equals(mType)) {
                imageView.setImageBitmap(ImageManager.createRoundCornerImage(bitmaps.get(mUrl), 5));
            }
            else if ("circle".equals(mType)) {
                Bitmap bm = ImageManager.toRoundBitmap(bitmaps.get(mUrl));
                imageView.setImageBitmap(bm);
            }
            else {
                imageView.setImageBitmap(bitmaps.get(mUrl));
            }
        }

        @Override
        public void onFail() {
            EToolLog.d("Failed to load image for ImageView");
        }
    }

}
