package com.tormevex.etool;

import android.app.Application;
import android.graphics.Typeface;

/**
 * Holds the application context for the etool module and the fonts its lists use.
 */
public class EToolApplication {

    private static Application instance;

    private static Typeface typeFace;

    private static Typeface robotTypeFace;

    public static void initConfig(Application app) {
        instance = app;
    }

    public static Application getInstance() {
        return instance;
    }

    // Null when the font asset is absent; callers pass it to setTypeface, which accepts null.
    public static Typeface getTypeFace() {
        if (typeFace == null) {
            typeFace = loadFont("fonts/segoeui.ttf");
        }
        return typeFace;
    }

    public static Typeface getRobotTypeFace() {
        if (robotTypeFace == null) {
            robotTypeFace = loadFont("fonts/Roboto-Light.ttf");
        }
        return robotTypeFace;
    }

    private static Typeface loadFont(String path) {
        try {
            return Typeface.createFromAsset(instance.getAssets(), path);
        } catch (Exception e) {
            return null;
        }
    }
}
