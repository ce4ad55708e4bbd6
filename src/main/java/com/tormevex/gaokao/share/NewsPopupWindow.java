/*
 * Wraps PopupWindow: each constructor forwards its arguments unchanged to the matching PopupWindow
 * constructor, and dismiss only calls the superclass, so an instance behaves exactly like a plain
 * PopupWindow.
 */
package com.tormevex.gaokao.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class NewsPopupWindow extends PopupWindow {


    public NewsPopupWindow() {
        super();
    }

    public NewsPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NewsPopupWindow(Context contentView, AttributeSet attrs) {
        super(contentView, attrs);
    }

    public NewsPopupWindow(Context contentView) {
        super(contentView);
    }

    public NewsPopupWindow(int width, int height) {
        super(width, height);
    }

    public NewsPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public NewsPopupWindow(View contentView) {
        super(contentView);
    }

    /**
     * Overridden only to delegate, so closing this popup runs the superclass dismissal and nothing
     * else.
     */
    public void dismiss() {
        super.dismiss();
    }
}
