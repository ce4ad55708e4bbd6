/*
 * Delegates resource decoding to ImageManager.getRes, which prefers RGB_565.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtils {

    public static Bitmap readBitMap(Context context, int resId) {
        return ImageManager.getRes(context, resId);
    }
}
