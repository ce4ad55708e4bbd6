/*
 * Robolectric tests with native graphics checking that ImageManager shows remote images, rounding
 * them for bindCircleImage, and that EToolApplication loads its typefaces. shown() polls an
 * ImageView until it has a drawable. drawn() renders a drawable that is not a bitmap into a 40x40
 * bitmap so its pixels can be checked.
 */
package com.tormevex.etool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.tormevex.etool.util.ImageManager;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesAndFontsTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    private static Bitmap shown(ImageView view) throws InterruptedException {
        // Up to 100 rounds of idling and 50 ms sleeps, returning null if no drawable ever appears.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = view.getDrawable();
            if (d != null) {
                // A BitmapDrawable's bitmap is used as is; any other drawable is drawn first.
                return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : drawn(d);
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Bitmap drawn(Drawable d) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new android.graphics.Canvas(b));
        return b;
    }

    @Test
    public void remoteImageIsShownAndRoundedWhereAsked() throws Exception {
        ImageView plain = new ImageView(RuntimeEnvironment.getApplication());
        ImageManager.bindImage(plain, "http://img.example/default_avatar.png");
        Bitmap square = shown(plain);
        assertNotNull(square);
        // Alpha is the top byte, so 255 at the corner shows the plain image is opaque there.
        assertEquals(255, square.getPixel(0, 0) >>> 24);

        ImageView head = new ImageView(RuntimeEnvironment.getApplication());
        ImageManager.bindCircleImage(head, "http://static.example/dhead.png", 1000);
        Bitmap round = shown(head);
        assertNotNull(round);
        // The round image must be fully transparent at the corner and opaque at the centre.
        assertEquals(0, round.getPixel(0, 0) >>> 24);
        assertEquals(255, round.getPixel(round.getWidth() / 2, round.getHeight() / 2) >>> 24);
    }

    @Test
    public void fontsLoadFromAssets() {
        // Both typefaces must be available without any prior setup in the test.
        assertNotNull(EToolApplication.getTypeFace());
        assertNotNull(EToolApplication.getRobotTypeFace());
    }
}
