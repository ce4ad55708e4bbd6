/*
 * Callback that receives the MotionEvent of a touch going down.
 */
package com.tormevex.etool.ui.listview;

import android.view.MotionEvent;

public interface EListTouchListener {
    public void touchDown(MotionEvent motionEvent);
}
