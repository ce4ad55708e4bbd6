/*
 * PopupWindow subclass whose constructors and dismiss only pass through to PopupWindow, adding no
 * behavior of their own.
 */
package com.tormevex.gaokao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class NewsPopupWindow extends PopupWindow {

	public NewsPopupWindow() {
		super();
	};

	public NewsPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NewsPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public NewsPopupWindow(Context context) {
		super(context);
	}

	public NewsPopupWindow(int width, int height) {
		super(width, height);
	}

	/**
	 * This form and the single-view form set the content directly; the other forms need
	 * setContentView before the popup is shown.
	 */
	public NewsPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public NewsPopupWindow(View contentView) {
		super(contentView);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
