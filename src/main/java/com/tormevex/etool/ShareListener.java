package com.tormevex.etool;

import android.app.Activity;
import android.view.View;

/**
 * Shows the share panel for an article; set by the home screen on the detail screens.
 */
public interface ShareListener {
    public void show(Object value, Activity context, View parent);
}
