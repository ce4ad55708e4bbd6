/*
 * Builds the overlay once in the constructor. The host then attaches it with addToRoot on top of
 * the chosen root and detaches it with removeFromRoot from whatever parent it has.
 */
package com.tormevex.etool.book;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 忙碌遮罩: 半透明底上的转圈, 盖满 anchor 所在的根 view (anchor 还没挂上窗口时盖满 activity 的窗口); 可点击 (宿主可设点击关闭).
 */
public class SpinningProgressView extends FrameLayout {

    public SpinningProgressView(Context context) {
        super(context);
        // ARGB black at alpha 0x40, about 25% opaque.
        setBackgroundColor(0x40000000);
        // Being clickable makes touches stop here instead of reaching the views below.
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void addToRoot(View anchor) {
        // When anchor is not yet attached, its context must be an Activity for this cast.
        View root = anchor.isAttachedToWindow() ? anchor.getRootView()
                : ((Activity) anchor.getContext()).getWindow().getDecorView();
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeFromRoot() {
        ViewParent parent = getParent();
        // Does nothing when the view was never added.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }
}
