/*
 * Creates one AlertDialog.Builder holding the title, the message, a cancel button that only
 * closes, and a confirm button. The confirm handler reads okListener at click time, so
 * setOkListener can be called any time before the press. Each show() creates and shows a new
 * dialog from the same builder.
 */
package com.tormevex.etool.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tormevex.etool.R;

/**
 * 确认对话框: 标题 + 内容 + 确定/取消, 确定时调用 DialogListener.handle().
 */
public class SwDialog {

	private AlertDialog.Builder builder;
	private DialogListener okListener;

	public SwDialog(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, confirm just closes the dialog.
						if (okListener != null) {
							okListener.handle();
						}
					}
				});
	}

	public void setOkListener(DialogListener listener) {
		okListener = listener;
	}

	/**
	 * Calling this twice opens two separate dialogs.
	 */
	public void show() {
		builder.show();
	}

	public interface DialogListener {
		void handle();
	}
}
