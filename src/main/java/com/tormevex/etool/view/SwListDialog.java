/*
 * Builds the item dialog once, from an array copied from the list when the dialog is constructed.
 * A click reports its index together with the string read from the original list at that index. It
 * goes to whichever ItemListener is set when the click happens.
 */
package com.tormevex.etool.view;

import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选项列表对话框: 点某项时调用 ItemListener.click(序号, 文字) 并关闭.
 */
public class SwListDialog {

	private AlertDialog.Builder builder;
	private ItemListener itemListener;

	public SwListDialog(Context context, final List<String> items) {
		builder = new AlertDialog.Builder(context).setItems(items.toArray(new String[0]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (itemListener != null) {
							// Reads the live list, so the text reported here differs from the text
							// shown if the list has changed since construction.
							itemListener.click(which, items.get(which));
						}
					}
				});
	}

	public void setItemListener(ItemListener listener) {
		itemListener = listener;
	}

	public void show() {
		builder.show();
	}

	public static interface ItemListener {
		void click(int position, String title);
	}
}
