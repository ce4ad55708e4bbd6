package com.tormevex.etool.ui.component.gesture;

import android.view.MotionEvent;

/**
 * A class implementing the GestureDetector inspects MotionEvents and dispatches
 * callbacks to a given OnGestureListener when more specific gestures are
 * detected.
 * 
 */
public interface GestureDetector {

    public void setOnGestureListener(OnGestureListener listener);

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

}
