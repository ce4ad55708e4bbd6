/*
 * Receives gesture callbacks: drag deltas, a fling's start point with its velocity, and a scale
 * factor with its origin.
 */
package com.tormevex.etool.ui.component.gesture;

public interface OnGestureListener {

    public abstract void onDrag(float dx, float dy);

    public abstract void onFling(float startX, float startY,
            float velocityX, float velocityY);

    public abstract void onScale(float scaleFactor, float originX,
            float originY);

}
