/*
 * Wraps the Universal Image Loader singleton for remote images, with every request built on the
 * options() base: memory and disk caching on, EXIF orientation ignored. It also offers local
 * bitmap helpers. These cover two-pass downsampled decoding, circular and rounded-corner cropping,
 * and RGB_565 resource decoding. The crops draw an opaque mask shape first and then composite the
 * picture onto it with SRC_IN. ImageLoader must be initialised before the bind methods run.
 */
package com.tormevex.etool.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Remote images through the image loader (memory and disk cache), and local bitmap helpers.
 */
public class ImageManager {

    /**
     * Target for the longer edge in compressImageSize. A source of 1600 pixels or more comes out
     * between 800 and just under 1600; a smaller source is not scaled.
     */
    private static final int MAX_EDGE = 800;

    /**
     * Returns a fresh builder on each call, so a caller can add a displayer or other settings
     * without affecting any other request.
     */
    public static DisplayImageOptions.Builder options() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(false);
    }

    public static void bindImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, options().build());
    }

    /**
     * Rounded corners of the given radius in pixels; a radius past half the side gives a circle.
     */
    public static void bindCircleImage(ImageView imageView, String url, int radius) {
        ImageLoader.getInstance().displayImage(url, imageView,
                options().displayer(new RoundedBitmapDisplayer(radius)).build());
    }

    /**
     * The picture at path, scaled down so its longer edge is about 800 pixels; null when it can't be read.
     */
    public static Bitmap compressImageSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. For an unreadable
        // file the sizes come back as -1, the loop below does nothing, and the second decode
        // returns null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while half the scaled edge still reaches 800. For 4000x3000: 2000 ≥
        // 800 gives 2, 1000 ≥ 800 gives 4, 500 stops, so the result is 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_EDGE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        // A power-of-two inSampleSize makes the decoder keep every n-th row and column, so 4 uses
        // a sixteenth of the memory.
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * The largest centred circle of the bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Crops to the shorter side. For 300x200 that gives side 200, left 50 and top 0, so the
        // central 200x200 square is used.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is the mask; SRC_IN then keeps bitmap pixels only where the circle was
        // drawn, leaving the corners transparent.
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rect selects the centred square, and the destination rect fills the whole
        // output.
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
        return output;
    }

    public static Bitmap createRoundCornerImage(Bitmap bitmap, int radius) {
        // Uses the same mask technique with a full-size rounded rectangle; ARGB_8888 is needed so
        // the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap getRes(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Asks for RGB_565, which takes two bytes per pixel instead of four and has no alpha
        // channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opts);
    }
}
