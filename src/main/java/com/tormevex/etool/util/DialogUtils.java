/*
 * Shows a two-button confirmation AlertDialog and passes each button press to an optional
 * View.OnClickListener.
 */
package com.tormevex.etool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {
	public static void showConfirmNormalDia(String title, String subTitle,
			String okText, String canceText, Context context,
			final View.OnClickListener clickListener) {

		// Same dialog with no action on the cancel button.
		showConfirmNormalDia(title, subTitle, okText, canceText, context,
				clickListener, null);
	}

	public static void showConfirmNormalDia(String title, String subTitle,
			String okText, String canceText, Context context,
			final View.OnClickListener clickListener, final View.OnClickListener cancelClickListener ) {
		// Listeners receive null as their View, so they must not use that argument. A null
		// listener means the button only closes the dialog.
		AlertDialog.Builder normalDia = new AlertDialog.Builder(context);

		normalDia.setTitle(title);
		normalDia.setMessage(subTitle);
		normalDia.setPositiveButton(okText,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (clickListener != null)
							clickListener.onClick(null);
					}
				});
		normalDia.setNegativeButton(canceText,
				new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cancelClickListener != null)
							cancelClickListener.onClick(null);
					}
				});
		normalDia.create().show();
	}
}
